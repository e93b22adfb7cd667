package com.zenbefen.android.factory.views.recyclerview.listener;

/**
 * Called by a RecyclerDataLoadListener once its page is loaded.
 */
public interface RecyclerListener {
    /**
     * Shows the loaded rows; isFinal ends the refresh (false while a cached page shows).
     */
    void showData(boolean isFinal);
}

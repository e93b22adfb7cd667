package com.zenbefen.android.factory.views.listener;

/**
 * Told by the result page when the user wants to search anew.
 */
public interface OnSearchContentListener {
    /**
     * Carries no data; it only signals.
     */
    void setOnSearchContentListener();
}

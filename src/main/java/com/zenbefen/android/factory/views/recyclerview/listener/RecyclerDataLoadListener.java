package com.zenbefen.android.factory.views.recyclerview.listener;

/**
 * The loader reports back through the given RecyclerListener.
 */
public interface RecyclerDataLoadListener {
    /**
     * Loads the first page when isRefresh, else the next page.
     */
    void onLoadMore(RecyclerListener recyclerLayout, boolean isRefresh);
}

package com.zenbefen.android.factory.interfaces;

public interface DataLoadListener {
    /**
     * Loads the first page when isRefresh, else the next page.
     */
    void onLoadMore(DataListView listView, boolean isRefresh);
}

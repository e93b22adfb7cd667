package com.zenbefen.android.factory.interfaces;

import com.zenbefen.android.factory.adapter.DataListAdapter;

/**
 * A list that loads pages through a DataLoadListener.
 */
public interface DataListView {
    DataListAdapter getAdapter();

    /**
     * The time of the shown data (ms since 1970, as text), shown in the pull header.
     */
    void setRefreshTime(String time);

    void updateRefreshTime();

    /**
     * Shows the rows; isFinal ends the refresh (false while a cached page shows).
     */
    void showData(boolean isFinal);

    void showFailure();

    /**
     * Whether a next page may be asked for. Search results turn it off after a short page.
     */
    void setPullLoadEnable(boolean enable);
}

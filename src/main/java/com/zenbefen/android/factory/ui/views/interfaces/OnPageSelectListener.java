package com.zenbefen.android.factory.ui.views.interfaces;

/**
 * Told the index of the page a pager has moved to.
 */
public interface OnPageSelectListener {
    /**
     * Implementations get only the index; the pager itself is not passed.
     */
    void onPageSelect(int position);
}

package com.zenbefen.android.factory.views.jswebview;

/**
 * Hands an answer back to the page's call.
 */
public interface CallBackFunction {
    /**
     * data reaches the page as a quoted JavaScript string.
     */
    void onCallBack(String data);
}

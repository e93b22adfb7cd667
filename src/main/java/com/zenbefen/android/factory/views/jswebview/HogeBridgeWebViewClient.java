package com.zenbefen.android.factory.views.jswebview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenbefen.android.factory.util.Go2Util;

/**
 * The client of a bridge web view: the page's links open as the app's routes or in the browser,
 * not inside the page.
 */
public class HogeBridgeWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Go2Util.goTo(view.getContext(), null, url, null, null);
        // true means the web view never loads the url itself: every navigation goes through
        // Go2Util.
        return true;
    }
}

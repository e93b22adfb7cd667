package com.zenbefen.android.factory.views.jswebview;

/**
 * Answers a call of the page to the app: data is what the page sent, function takes the answer.
 */
public interface BridgeHandler {
    /**
     * SimpleBridgeWebView calls this on the main thread.
     */
    void handler(String data, CallBackFunction function);
}

package com.zenbefen.android.factory.views.jswebview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A web view whose page calls the app by name: the page's script calls
 * HogeBridge.send(name, data, callbackId); the handler registered under name (else the default
 * one) runs on the main thread, and its answer comes back to the page as
 * bridgeCallback(callbackId, answer).
 */
public class SimpleBridgeWebView extends WebView {
    /**
     * The name the page's script uses to reach Bridge.
     */
    public static final String BRIDGE = "HogeBridge";
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler;

    public SimpleBridgeWebView(Context context) {
        this(context, null);
    }

    public SimpleBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bridge works only with script enabled.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), BRIDGE);
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void setBridgeWebViewClient(HogeBridgeWebViewClient client) {
        setWebViewClient(client);
    }

    /**
     * What the page's script reaches.
     */
    public class Bridge {

        @JavascriptInterface
        public void send(final String name, final String data, final String callbackId) {
            // send runs on a WebView thread. Posting keeps the map and the handlers on the main
            // thread, where they are registered.
            main.post(new Runnable() {
                @Override
                public void run() {
                    // A name registered with null does not fall back to the default handler.
                    BridgeHandler handler = handlers.containsKey(name) ? handlers.get(name) : defaultHandler;
                    if (handler != null) {
                        handler.handler(data, new CallBackFunction() {
                            @Override
                            public void onCallBack(String answer) {
                                // JSONObject.quote turns both values into string literals with
                                // quotes and backslashes escaped; a null becomes an empty string.
                                loadUrl("javascript:bridgeCallback(" + JSONObject.quote(callbackId) + ","
                                        + JSONObject.quote(answer) + ")");
                            }
                        });
                    }
                }
            });
        }
    }
}

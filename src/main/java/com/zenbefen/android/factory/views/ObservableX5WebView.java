/*
 * Passes each scroll's vertical offsets, new and old, to the listener after the web view has
 * handled the scroll; the horizontal ones are dropped.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zenbefen.android.factory.views.jswebview.SimpleBridgeWebView;

/**
 * A bridge web view that tells its listener where it scrolled.
 */
public class ObservableX5WebView extends SimpleBridgeWebView {
    private OnScrollChangedListener listener;

    public interface OnScrollChangedListener {
        void onScrollChanged(int t, int oldt);
    }

    public ObservableX5WebView(Context context) {
        super(context);
    }

    public ObservableX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class goes first, so the web view has done its own work before the listener
        // runs.
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener the scroll is just not reported.
        if (listener != null) {
            listener.onScrollChanged(t, oldt);
        }
    }
}

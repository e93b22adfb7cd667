package com.zenbefen.android.factory.interfaces;

/**
 * Told when the launch ad is handled, so that the start can go on.
 */
public interface AdDownLoadListener {
    /**
     * Called when the launch ad has been handled; the start goes on from here.
     */
    void onNext();
}

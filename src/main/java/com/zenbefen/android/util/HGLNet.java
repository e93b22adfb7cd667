package com.zenbefen.android.util;

/**
 * The listener types of a network call. DataRequestUtil does the calls; each listener runs on the
 * main thread.
 */
public class HGLNet {

    /**
     * Each listener has a single method, so a lambda can stand for it.
     */
    public interface SuccessResponseListener {
        void successResponse(String response);
    }

    public interface ErrorResponseListener {
        void errorResponse(String error);
    }

    public interface ProgressResponseListener {
        void progressResponse(int progress);
    }
}

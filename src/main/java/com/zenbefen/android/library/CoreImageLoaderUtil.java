package com.zenbefen.android.library;

/**
 * The image loader's callbacks.
 */
public class CoreImageLoaderUtil {

    /**
     * Hears how an image load ended: failed, or ready with its resource.
     */
    public interface LoadingImageListener {
        /**
         * onResourceReady's type is chosen per call, so one listener takes any resource type.
         */
        void onLoadFailed();

        <T> void onResourceReady(T resource);
    }
}

package com.zenbefen.android.factory.videocache.util;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded media are kept.
 */
public class VideoCacheUtil {

    /**
     * The download folder (ends with "/"): the app's files on the external storage, or its own
     * files folder when there is none.
     */
    public static String getPath(Context context, String pkg) {
        // getExternalFilesDir gives null when shared storage is not available.
        File root = context.getExternalFilesDir(null);
        // The folder is not created here.
        return (root != null ? root : context.getFilesDir()).getPath() + "/videocache/";
    }
}

package com.zenbefen.android.util;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps downloaded files: its folder on the external storage, or its cache folder
 * when there is none.
 */
public class StorageUtils {

    public static String getPath(Context context) {
        // The external cache directory is null when external storage is not available. The system
        // may clear either directory.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // Ends in "/" so callers can append a file name directly.
        return dir.getPath() + "/";
    }
}

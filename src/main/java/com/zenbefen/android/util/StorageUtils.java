package com.zenbefen.android.util;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files.
 */
public class StorageUtils {

    /**
     * The app's folder on the external storage, or in its own storage when there is none; it ends
     * with "/".
     */
    public static String getPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath() + "/";
    }
}

package com.zenbefen.android.factory.utils;

import android.os.Bundle;

/**
 * The share settings of the app (default link, platforms, logo, name and platform keys), given
 * once at start.
 */
public class ShareCommonUtil {
    /**
     * Empty until init, so earlier reads get the defaults passed to getString. init keeps the
     * given bundle itself.
     */
    public static Bundle shareConfig = new Bundle();

    public static void init(Bundle bundle) {
        shareConfig = bundle;
    }
}

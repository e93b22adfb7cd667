package com.zenbefen.android.factory.util;

import android.content.Context;

/**
 * The app's hook for the user actions that third-party statistics SDKs count. This build holds no
 * such SDK, so nothing is reported.
 */
public class ThirdStatisticsUtil {

    /**
     * Reports nothing; any values, null included, may be passed.
     */
    public static void onNormalAction(Context context, String title, String id, String moduleId, String action, String columnName) {
    }
}

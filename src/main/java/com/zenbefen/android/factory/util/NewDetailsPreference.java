package com.zenbefen.android.factory.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbefen.android.factory.base.BaseApplication;

/**
 * What the device keeps per article: where it was scrolled to and when it was last loaded.
 */
public class NewDetailsPreference {

    private static SharedPreferences preferences() {
        return BaseApplication.getInstance().getSharedPreferences("news_detail", Context.MODE_PRIVATE);
    }

    /**
     * The scroll position, -1 when none is kept.
     */
    public static int getNewDetailPos(String id) {
        // Each kind of value has its own key prefix, so one id keeps both its position and its
        // time.
        return preferences().getInt("pos_" + id, -1);
    }

    public static void addNewsDetailPos(String id, int pos) {
        // apply writes in the background, and a read right after already sees the new value.
        preferences().edit().putInt("pos_" + id, pos).apply();
    }

    public static long getUpdateTime(String id) {
        // The result is 0 when the article has never been loaded.
        return preferences().getLong("time_" + id, 0);
    }

    public static void setUpdateTime(String id, long time) {
        preferences().edit().putLong("time_" + id, time).apply();
    }
}

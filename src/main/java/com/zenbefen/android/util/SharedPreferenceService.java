/*
 * Process-wide wrapper over the private SharedPreferences file "factory_settings", with typed put
 * and get pairs. The single instance is bound to the application context and is rebuilt when a
 * call comes with a different one. Each put commits asynchronously with apply, so a get made right
 * afterwards already sees the value in memory before it reaches disk.
 */
package com.zenbefen.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store, one SharedPreferences file.
 */
public class SharedPreferenceService {
    private static SharedPreferenceService instance;
    private final Context context;
    private final SharedPreferences preferences;

    private SharedPreferenceService(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("factory_settings", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferenceService getInstance(Context context) {
        // The comparison is with the application context, not the caller's, so passing an activity
        // neither keeps that activity alive nor forces a rebuild.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SharedPreferenceService(context.getApplicationContext());
        }
        return instance;
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String get(String key, String def) {
        return preferences.getString(key, def);
    }

    public int get(String key, int def) {
        return preferences.getInt(key, def);
    }

    public boolean get(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }
}

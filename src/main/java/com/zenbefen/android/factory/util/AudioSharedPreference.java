package com.zenbefen.android.factory.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the device keeps of the article audio: the audio bar's place per article and the playing
 * audio's url, name, time, state and progress.
 */
public class AudioSharedPreference {
    private final SharedPreferences preferences;

    private AudioSharedPreference(Context context) {
        // The application context keeps this from holding an activity; every instance reads the
        // same "news_audio" file.
        preferences = context.getApplicationContext().getSharedPreferences("news_audio", Context.MODE_PRIVATE);
    }

    public static AudioSharedPreference getInstance(Context context) {
        // A new wrapper on each call; the platform hands back one preferences object per name.
        return new AudioSharedPreference(context);
    }

    public void putString(String key, String value) {
        // apply writes to disk later, but a read right after still sees the value.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void clear() {
        // Drops every kept value, bar places and playing audio alike.
        preferences.edit().clear().apply();
    }
}

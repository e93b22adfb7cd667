/*
 * Keeps the history as one JSON array string in the shared preferences under a single key.
 * getHistory parses it, saveHistory reads it, changes it and writes the whole array back, and
 * clearHistory stores an empty array.
 */
package com.zenbefen.android.factory.utils;

import android.content.Context;
import android.widget.EditText;

import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.util.SharedPreferenceService;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The search keyboard and the search history: the last keywords, newest first, kept on the device.
 */
public class SearchUtil {
    private static final String HISTORY = "search_history";
    private static final int HISTORY_SIZE = 10;

    public static void showSoftInput(Context context, EditText editText) {
        Util.showSoftInput(editText);
    }

    public static List<String> getHistory(Context context) {
        List<String> words = new ArrayList<>();
        try {
            // Nothing stored yet gives "[]", so a first run returns an empty list.
            JSONArray array = new JSONArray(SharedPreferenceService.getInstance(context).get(HISTORY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                words.add(array.getString(i));
            }
        } catch (Exception e) {
            // no history
        }
        return words;
    }

    /**
     * Puts the keyword first; a keyword searched before moves up.
     */
    public static void saveHistory(Context context, String word) {
        List<String> words = getHistory(context);
        // remove(Object) drops the first equal entry, so a repeated keyword moves to the front and
        // is not stored twice.
        words.remove(word);
        words.add(0, word);
        // With 10 kept and a new keyword there are 11, so index 10, the oldest, is dropped.
        while (words.size() > HISTORY_SIZE) {
            words.remove(HISTORY_SIZE);
        }
        SharedPreferenceService.getInstance(context).put(HISTORY, new JSONArray(words).toString());
    }

    public static void clearHistory(Context context) {
        SharedPreferenceService.getInstance(context).put(HISTORY, "[]");
    }
}

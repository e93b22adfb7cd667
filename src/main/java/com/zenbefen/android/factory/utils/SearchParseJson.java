package com.zenbefen.android.factory.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Texts of the search results.
 */
public class SearchParseJson {

    /**
     * The title as HTML with each occurrence of the keyword (any case) in the colour.
     */
    public static String setWordColorByLabel2(String title, String color, String keyword) {
        if (title == null) {
            return "";
        }
        if (keyword == null || keyword.length() == 0) {
            return title;
        }
        // quote makes the keyword match literally, so "." or "+" is not a pattern.
        // quoteReplacement keeps "$" or "\" in the colour from being read as group references. $0
        // keeps the title's own case: "ab" in "xAbx" gives "x<font color='c'>Ab</font>x".
        return Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(title)
                .replaceAll("<font color='" + Matcher.quoteReplacement(color) + "'>$0</font>");
    }
}

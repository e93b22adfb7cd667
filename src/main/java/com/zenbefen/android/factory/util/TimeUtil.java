/*
 * Formats a millisecond count, given as a string, as zero-padded minutes and seconds.
 */
package com.zenbefen.android.factory.util;

public class TimeUtil {

    public static String formatAudioTime(String time) {
        if (Util.isEmpty(time)) {
            return "";
        }
        int minutes = 0;
        int seconds = 0;
        try {
            // For example, "125000" is 125 s, giving minutes 2 and seconds 5, so the result is
            // "02'05''". Non-numeric input gives "00'00''". Minutes are not capped, so 6000000
            // gives "100'00''".
            int mTime = Integer.parseInt(time);
            minutes = mTime / 1000 / 60;
            seconds = (mTime / 1000) % 60;
        } catch (Exception e) {

        }
        String minStr, secStr;
        if (minutes < 10) {
            minStr = "0" + minutes;
        } else {
            minStr = minutes + "";
        }
        if (seconds < 10) {
            secStr = "0" + seconds;
        } else {
            secStr = seconds + "";
        }
        return minStr + "'" + secStr + "''";
    }
}

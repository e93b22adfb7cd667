/*
 * Formats timestamps and date strings for list display using SimpleDateFormat in the CHINA locale
 * and the device's default time zone. A new formatter is built on each call, so no formatter is
 * shared between threads. standard_MixList picks a relative label by elapsed time and calls
 * getDaysBetween only to decide on 昨天.
 */
package com.zenbefen.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts of the lists.
 */
public class DataConvertUtil {

    public static String timestampToString(long ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }

    /**
     * A time relative to now: "刚刚", "N分钟前", "N小时前", "昨天", then the date.
     */
    public static String standard_MixList(long ms) {
        long diff = System.currentTimeMillis() - ms;
        // Integer division truncates, so 90 s gives 1分钟前 and 3 h 59 min gives 3小时前. A future
        // timestamp makes diff negative and so shows 刚刚.
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        } else if ("昨天".equals(getDaysBetween(new Date(ms)))) {
            return "昨天";
        }
        return timestampToString(ms, "yyyy-MM-dd");
    }

    /**
     * Whether the first time is later than the second, both in the given format.
     */
    public static boolean compareTime(String first, String second, String fmt) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(fmt, Locale.CHINA);
            // Input that fails to parse on either side gives false, the same result as equal or
            // earlier.
            return format.parse(first).getTime() > format.parse(second).getTime();
        } catch (Exception e) {
            return false;
        }
    }

    public static String formatTime(String time, String fmt) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(fmt, Locale.CHINA);
            // Parsing and then formatting normalises the text, so a month written as "1" comes
            // back as "01". Text that fails to parse is returned unchanged.
            return format.format(format.parse(time));
        } catch (Exception e) {
            return time;
        }
    }

    public static String getNowTime(String fmt) {
        return timestampToString(System.currentTimeMillis(), fmt);
    }

    /**
     * "今天" for today, "昨天" for yesterday, otherwise the month and day.
     */
    public static String getDaysBetween(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        if (today.get(Calendar.YEAR) == day.get(Calendar.YEAR)) {
            // Day-of-year is only compared within the same year, so the last day of one year, seen
            // on the first day of the next, is not yesterday and shows as MM-dd.
            int between = today.get(Calendar.DAY_OF_YEAR) - day.get(Calendar.DAY_OF_YEAR);
            if (between == 0) {
                return "今天";
            } else if (between == 1) {
                return "昨天";
            }
        }
        return new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
    }
}

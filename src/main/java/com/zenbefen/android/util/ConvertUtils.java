/*
 * Parses loosely formatted strings into numbers and booleans and returns a default instead of
 * throwing on null, blank or malformed input. It also rounds floats in decimal.
 */
package com.zenbefen.android.util;

import java.math.BigDecimal;

/**
 * Lenient conversions of server strings: anything that does not parse gives the default.
 */
public class ConvertUtils {

    public static int toInt(String value) {
        return toInt(value, 0);
    }

    public static int toInt(String value, int def) {
        try {
            // Parsing as a double accepts decimals and exponents and then truncates toward zero: "
            // 3.9 " gives 3, "-2.5" gives -2 and "1e3" gives 1000. A value beyond int range is
            // clamped by the cast, and null fails at trim, so it returns def.
            return (int) Double.parseDouble(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static float toFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(String value) {
        try {
            return (long) Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * "1" and "true" are true.
     */
    public static boolean toBoolean(String value) {
        return toBoolean(value, false);
    }

    public static boolean toBoolean(String value, boolean def) {
        if (value == null || value.trim().length() == 0) {
            return def;
        }
        // Only "1", or "true" in any case, counts as true. "yes" or "0" give false, not def, which
        // is used only for null or blank input.
        return "1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim());
    }

    /**
     * Rounds half up to the given number of decimals.
     */
    public static float round(float value, int digits) {
        // Going through Float.toString starts BigDecimal from the float's shortest decimal form,
        // so 2.675f rounds to 2.68 at 2 digits rather than to the binary value just below it.
        return new BigDecimal(Float.toString(value)).setScale(digits, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}

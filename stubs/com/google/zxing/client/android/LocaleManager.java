package com.google.zxing.client.android;

import java.util.Locale;

/**
 * Stand-in for the zxing fork's LocaleManager (no registry serves the fork): the Google domain of
 * the product search for the device's country.
 */
public final class LocaleManager {

    public static String getProductSearchCountryTLD() {
        String country = Locale.getDefault().getCountry();
        if ("GB".equals(country)) {
            return "co.uk";
        }
        if ("JP".equals(country)) {
            return "co.jp";
        }
        if ("DE".equals(country) || "FR".equals(country)) {
            return country.toLowerCase(Locale.ENGLISH);
        }
        return "com";
    }
}

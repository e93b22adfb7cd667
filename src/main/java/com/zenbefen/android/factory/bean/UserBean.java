package com.zenbefen.android.factory.bean;

/**
 * A text setting of the server: about is its HTML.
 */
public class UserBean {
    /**
     * Holds HTML markup, so shown as plain text its tags would appear.
     */
    private String about;

    public String getAbout() {
        return about;
    }
}

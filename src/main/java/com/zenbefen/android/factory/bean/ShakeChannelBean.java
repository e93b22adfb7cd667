package com.zenbefen.android.factory.bean;

/**
 * A channel of the shake game's picker.
 */
public class ShakeChannelBean {
    /**
     * There are no setters, so both fields may be null.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

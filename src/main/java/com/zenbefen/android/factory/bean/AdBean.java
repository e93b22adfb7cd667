package com.zenbefen.android.factory.bean;

/**
 * One ad of a video: its type ("video", otherwise an image), the material's URL, the link a tap
 * opens, whether it may be skipped (is_over "1") and how long it shows (time, seconds).
 */
public class AdBean {
    /**
     * Only getters. Every value arrives as a string, so time must be parsed and is_over compared
     * as text.
     */
    private String type;
    private String material;
    private String link;
    private String is_over;
    private String time;

    public String getType() {
        return type;
    }

    public String getMaterial() {
        return material;
    }

    public String getLink() {
        return link;
    }

    public String getIs_over() {
        return is_over;
    }

    public String getTime() {
        return time;
    }
}

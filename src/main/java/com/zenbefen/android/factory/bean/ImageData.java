package com.zenbefen.android.factory.bean;

/**
 * A picture of the server, by its address.
 */
public class ImageData {
    /**
     * Public and unchecked: null passes, and the field may be changed later.
     */
    public String url;

    public ImageData(String url) {
        this.url = url;
    }
}

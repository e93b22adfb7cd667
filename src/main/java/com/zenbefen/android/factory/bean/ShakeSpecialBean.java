package com.zenbefen.android.factory.bean;

/**
 * A channel's look in the shake game: its background image.
 */
public class ShakeSpecialBean {
    /**
     * bg may be null, so check it before reading its url.
     */
    private Image bg;

    public Image getBg() {
        return bg;
    }

    public void setBg(Image bg) {
        this.bg = bg;
    }

    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}

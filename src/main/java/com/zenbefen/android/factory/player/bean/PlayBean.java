package com.zenbefen.android.factory.player.bean;

/**
 * What a player plays: the stream URL and its title.
 */
public class PlayBean {
    private String id;
    private String m3u8;
    private String title;

    public void setId(String id) {
        this.id = id;
    }

    public String getM3u8() {
        return m3u8;
    }

    public void setM3u8(String m3u8) {
        this.m3u8 = m3u8;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

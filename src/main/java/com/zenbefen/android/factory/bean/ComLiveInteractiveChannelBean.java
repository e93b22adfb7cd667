package com.zenbefen.android.factory.bean;

import java.util.Map;

/**
 * A live channel: its name, brief, logo, stream, the programme on air, its page (content_url), the
 * picture's ratio (4:3 unless the channel gives its aspect), its share texts and how many hours of
 * past programmes it keeps (save_time).
 */
public class ComLiveInteractiveChannelBean {
    private String id;
    private String name;
    private String brief;
    private String cur_program_name;
    private String logo_square;
    private String content_url;
    private String m3u8;
    /**
     * save_time is a string of hours and must be parsed before use.
     */
    private String save_time;
    /**
     * The ratio is 4:3 until setRatio. A height follows as width × ratioHeight / ratioWidth, so
     * 1080 wide gives 810.
     */
    private int ratioWidth = 4;
    private int ratioHeight = 3;
    /**
     * Stored as given, not copied.
     */
    private Map<String, String> shareMap;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBrief() {
        return brief;
    }

    public String getCur_program_name() {
        return cur_program_name;
    }

    public String getLogo_square() {
        return logo_square;
    }

    public String getContent_url() {
        return content_url;
    }

    public String getM3u8() {
        return m3u8;
    }

    public String getSave_time() {
        return save_time;
    }

    public int getRatioWidth() {
        return ratioWidth;
    }

    public int getRatioHeight() {
        return ratioHeight;
    }

    public void setRatio(int ratioWidth, int ratioHeight) {
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
    }

    public Map<String, String> getShareMap() {
        return shareMap;
    }

    public void setShareMap(Map<String, String> shareMap) {
        this.shareMap = shareMap;
    }
}

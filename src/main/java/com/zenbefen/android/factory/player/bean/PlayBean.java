package com.zenbefen.android.factory.player.bean;

import com.zenbefen.android.factory.bean.VideoRateBean;

import java.util.ArrayList;

/**
 * What a player plays: the stream URL and its title. A live channel's bean also has its id and
 * whether it is live and may play; a programme of a channel's schedule has its theme, its day
 * (dates), its start (start_time, shown as stime), whether it is shown (display "0" is hidden) and
 * whether it is on air now (zhi_play "1").
 */
public class PlayBean {
    private String m3u8;
    private String title;
    /**
     * The id, canplay and live have setters only; nothing in this class reads them back.
     */
    private String id;
    private boolean canplay;
    private boolean live;
    private String theme;
    private String dates;
    /**
     * The start is kept twice, start_time as given and stime as shown; neither is derived from the
     * other here.
     */
    private String start_time;
    private String stime;
    private String display;
    private String zhi_play;
    /**
     * The class never creates this list, so the getter returns null until something fills it.
     */
    private ArrayList<VideoRateBean> channel_stream;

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

    public void setCanplay(boolean canplay) {
        this.canplay = canplay;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public String getTheme() {
        return theme;
    }

    public String getDates() {
        return dates;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getStime() {
        return stime;
    }

    public String getDisplay() {
        return display;
    }

    public String getZhi_play() {
        return zhi_play;
    }

    public ArrayList<VideoRateBean> getChannel_stream() {
        return channel_stream;
    }
}

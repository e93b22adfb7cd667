/*
 * Holds the shake game's data in one type, whichever reply it came from: a channel group fills
 * name and subList, and a shake result fills the flag, score and text fields. Only subList and
 * un_start_desc can be changed after the object is built; every other field is read through its
 * getter alone. All values are Strings, so the flag and the scores are text, not a boolean or a
 * number.
 */
package com.zenbefen.android.factory.bean;

import java.util.List;

/**
 * The shake game's data: a channel group (name and channels), or the result of a shake, won
 * (start_flag "true": the scores and the sense_* texts) or not (the un_start_* texts).
 */
public class ShakeBean {
    private String name;
    /**
     * The group's channels; null until setSubList or the parsing fills it.
     */
    private List<ShakeChannelBean> subList;
    private String start_flag;
    private String win_text;
    private String win_url;
    /**
     * The score won, kept as text; score_type goes with it.
     */
    private String scores;
    private String score_type;
    private String exchange_url;
    private String exchange_text;
    private String sense_desc;
    private String sense_tip;
    private String sense_icon;
    private String un_start_desc;
    private String un_start_tip;
    private String un_start_icon;

    public String getName() {
        return name;
    }

    public List<ShakeChannelBean> getSubList() {
        return subList;
    }

    public void setSubList(List<ShakeChannelBean> subList) {
        this.subList = subList;
    }

    public String getStart_flag() {
        return start_flag;
    }

    public String getWin_text() {
        return win_text;
    }

    public String getWin_url() {
        return win_url;
    }

    public String getScores() {
        return scores;
    }

    public String getScore_type() {
        return score_type;
    }

    public String getExchange_url() {
        return exchange_url;
    }

    public String getExchange_text() {
        return exchange_text;
    }

    public String getSense_desc() {
        return sense_desc;
    }

    public String getSense_tip() {
        return sense_tip;
    }

    public String getSense_icon() {
        return sense_icon;
    }

    public String getUn_start_desc() {
        return un_start_desc;
    }

    public void setUn_start_desc(String un_start_desc) {
        this.un_start_desc = un_start_desc;
    }

    public String getUn_start_tip() {
        return un_start_tip;
    }

    public String getUn_start_icon() {
        return un_start_icon;
    }
}

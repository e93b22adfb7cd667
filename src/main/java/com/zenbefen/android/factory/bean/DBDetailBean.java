/*
 * Pairs a request URL with the stored answer text and a save_time string, all freely settable;
 * DBListBean reuses these three fields by extending it.
 */
package com.zenbefen.android.factory.bean;

/**
 * A cached server answer, kept in FinalDb under its request URL.
 */
public class DBDetailBean {
    private String url;
    private String data;
    private String save_time;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSave_time() {
        return save_time;
    }

    public void setSave_time(String save_time) {
        this.save_time = save_time;
    }
}

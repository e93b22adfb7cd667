package com.zenbefen.android.factory.bean;

/**
 * An event of the spot lists (a slide, a preview, a live or a listed event), or the feed ad's
 * place in the list (cdsp). start_time is in epoch seconds; live_type "1" is a live event.
 */
public class SpotBean {
    private String id;
    private String title;
    private String indexPic;
    private String module_id;
    private String outlink;
    /**
     * Epoch seconds as text. Parse it and multiply by 1000 before comparing it with a Java
     * millisecond time.
     */
    private String start_time;
    private String clickCount;
    /**
     * Compare it with the string "1"; null or any other value is not live.
     */
    private String live_type;
    private String status;
    /**
     * True marks the feed ad's place, not an event. adcdsp_pos is that place and stays 0 until
     * set.
     */
    private boolean cdsp;
    private int adcdsp_pos;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIndexPic() {
        return indexPic;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getOutlink() {
        return outlink;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getClickCount() {
        return clickCount;
    }

    public String getLive_type() {
        return live_type;
    }

    public String getStatus() {
        return status;
    }

    public boolean isCdsp() {
        return cdsp;
    }

    public void setCdsp(boolean cdsp) {
        this.cdsp = cdsp;
    }

    public int getAdcdsp_pos() {
        return adcdsp_pos;
    }

    public void setAdcdsp_pos(int adcdsp_pos) {
        this.adcdsp_pos = adcdsp_pos;
    }
}

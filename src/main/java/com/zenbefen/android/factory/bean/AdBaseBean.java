package com.zenbefen.android.factory.bean;

/**
 * The ads of a video: before it starts, while it is paused and after its end; each may be null.
 */
public class AdBaseBean {
    /**
     * Setters store the given AdBean itself, so later changes to it show here.
     */
    private AdBean start_bean;
    private AdBean pause_bean;
    private AdBean end_bean;

    public AdBean getStart_bean() {
        return start_bean;
    }

    public void setStart_bean(AdBean start_bean) {
        this.start_bean = start_bean;
    }

    public AdBean getPause_bean() {
        return pause_bean;
    }

    public void setPause_bean(AdBean pause_bean) {
        this.pause_bean = pause_bean;
    }

    public AdBean getEnd_bean() {
        return end_bean;
    }

    public void setEnd_bean(AdBean end_bean) {
        this.end_bean = end_bean;
    }
}

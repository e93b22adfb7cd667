/*
 * Has setters but no getters, so its values can be read back only by reflection, such as
 * field-based JSON serialisation, which uses the field names as keys.
 */
package com.zenbefen.android.factory.bean;

/**
 * The launch ad's fields, stored as JSON under AD_BEAN.
 */
public class CustomAdBean {
    private String ad_id;
    private String ad_title;
    private String ad_brief;
    /**
     * Kept as a plain string; nothing here checks its form.
     */
    private String imptracker;
    private String clktracker;
    private String ad_outlink;

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setAd_title(String ad_title) {
        this.ad_title = ad_title;
    }

    public void setAd_brief(String ad_brief) {
        this.ad_brief = ad_brief;
    }

    public void setImptracker(String imptracker) {
        this.imptracker = imptracker;
    }

    public void setClktracker(String clktracker) {
        this.clktracker = clktracker;
    }

    public void setAd_outlink(String ad_outlink) {
        this.ad_outlink = ad_outlink;
    }
}

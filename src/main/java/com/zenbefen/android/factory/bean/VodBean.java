/*
 * One entry of the VOD lists and the detail list, handed to IVodStyle14PlayCallBack when tapped
 * and grouped under a title by VodCategoryBean. It has only getters, so its values come from
 * however the object was filled, and every field is a String, is_audio and click_num included.
 */
package com.zenbefen.android.factory.bean;

/**
 * A video, or a column of videos, of the VOD lists.
 */
public class VodBean {
    private String id;
    private String indexpic;
    private String icon;
    private String outlink;
    private String title;
    /**
     * A click count held as text, not a number.
     */
    private String click_num;
    private String video;
    private String is_audio;
    private String bundle_id;
    private String module_id;
    private String content_fromid;
    private String column_id;

    public String getId() {
        return id;
    }

    public String getIndexpic() {
        return indexpic;
    }

    public String getIcon() {
        return icon;
    }

    public String getOutlink() {
        return outlink;
    }

    public String getTitle() {
        return title;
    }

    public String getClick_num() {
        return click_num;
    }

    public String getVideo() {
        return video;
    }

    public String getIs_audio() {
        return is_audio;
    }

    public String getBundle_id() {
        return bundle_id;
    }

    public String getModule_id() {
        return module_id;
    }

    public String getContent_fromid() {
        return content_fromid;
    }

    public String getColumn_id() {
        return column_id;
    }
}

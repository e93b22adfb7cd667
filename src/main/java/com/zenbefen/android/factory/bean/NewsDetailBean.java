package com.zenbefen.android.factory.bean;

import java.util.ArrayList;
import java.util.Map;

/**
 * A news article: its text (HTML), its media (content_material_list, keyed by the m2o_mark of
 * their places in the text), its pictures and the ids its comments and likes go by.
 */
public class NewsDetailBean {
    private String id;
    private String title;
    private String brief;
    private String content;
    /**
     * content_material_list is a single unparsed string here.
     */
    private String content_material_list;
    private String column_id;
    private String column_name;
    private String module_id;
    private String bundle_id;
    private String content_id;
    private String content_fromid;
    private String content_url;
    private String keywords;
    /**
     * isComment and comm_num are strings, so a flag or count must be compared as text or parsed.
     */
    private String isComment;
    private String comm_num;
    private String video_url;
    private String duration;
    private String is_audio;
    private ImageData indexpicBean;
    private String[] material;
    private String[] outurl;
    private ArrayList<NewsBean> specialData;
    /**
     * shareMap and specialData are stored as given, not copied.
     */
    private Map<String, String> shareMap;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBrief() {
        return brief;
    }

    public String getContent() {
        return content;
    }

    public String getContent_material_list() {
        return content_material_list;
    }

    public String getColumn_id() {
        return column_id;
    }

    public String getColumn_name() {
        return column_name;
    }

    public String getModule_id() {
        return module_id;
    }

    public String getBundle_id() {
        return bundle_id;
    }

    public String getContent_id() {
        return content_id;
    }

    public String getContent_fromid() {
        return content_fromid;
    }

    public String getContent_url() {
        return content_url;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getIsComment() {
        return isComment;
    }

    public String getComm_num() {
        return comm_num;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getDuration() {
        return duration;
    }

    public String getIs_audio() {
        return is_audio;
    }

    /**
     * The address of the index picture, "" when it has none.
     */
    public String getIndexpic() {
        // An ImageData whose url is null still gives null, not "".
        return indexpicBean == null ? "" : indexpicBean.url;
    }

    public ImageData getIndexpicBean() {
        return indexpicBean;
    }

    public void setIndexpicBean(ImageData indexpicBean) {
        this.indexpicBean = indexpicBean;
    }

    /**
     * The pictures of the text, in the order of their places pic_0, pic_1, ...
     */
    public String[] getMaterial() {
        // Returns the array itself, not a copy.
        return material;
    }

    public void setMaterial(String[] material) {
        // Neither setter checks that material and outurl have the same length. Index i of one
        // belongs to index i of the other.
        this.material = material;
    }

    /**
     * The links of the pictures of getMaterial, "" for a picture without one.
     */
    public String[] getOuturl() {
        return outurl;
    }

    public void setOuturl(String[] outurl) {
        this.outurl = outurl;
    }

    public ArrayList<NewsBean> getSpecialData() {
        return specialData;
    }

    public void setSpecialData(ArrayList<NewsBean> specialData) {
        this.specialData = specialData;
    }

    public Map<String, String> getShareMap() {
        return shareMap;
    }

    public void setShareMap(Map<String, String> shareMap) {
        this.shareMap = shareMap;
    }
}

/*
 * One row of the search result list, built from the search response by JsonUtil.parseList in the
 * search result page and handed to its adapter. It has no setters, so its fields keep whatever the
 * parsing put in them, and every one is a String, the publish time and the video flag included.
 */
package com.zenbefen.android.factory.bean;

/**
 * One search result: a content of a module.
 */
public class SearchResultBean {
    private String id;
    private String title;
    private String img_url;
    private String bundle_id;
    private String module_id;
    private String ishavevideo;
    private String column_name;
    private String publish_time;
    private String content_fromid;
    private String outlink;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getBundle_id() {
        return bundle_id;
    }

    public String getModule_id() {
        return module_id;
    }

    public String getIshavevideo() {
        return ishavevideo;
    }

    public String getColumn_name() {
        return column_name;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public String getContent_fromid() {
        return content_fromid;
    }

    public String getOutlink() {
        return outlink;
    }
}

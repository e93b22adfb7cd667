/*
 * Holds one comment's fields, readable through getters only.
 */
package com.zenbefen.android.factory.bean;

/**
 * A comment of a content.
 */
public class CommentBean {
    private String id;
    private String app_uniqueid;
    private String mod_uniqueid;
    private String contentid;
    private String cmid;
    private String username;
    private String content;
    private String avatar;

    public String getId() {
        return id;
    }

    public String getApp_uniqueid() {
        return app_uniqueid;
    }

    public String getMod_uniqueid() {
        return mod_uniqueid;
    }

    /**
     * Getter names differ from the fields: getContentID reads contentid and getUserName reads
     * username, so code that maps by getter name sees other names than the field names.
     */
    public String getContentID() {
        return contentid;
    }

    public String getCmid() {
        return cmid;
    }

    public String getUserName() {
        return username;
    }

    public String getContent() {
        return content;
    }

    public String getAvatar() {
        return avatar;
    }
}

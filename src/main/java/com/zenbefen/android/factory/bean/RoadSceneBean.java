package com.zenbefen.android.factory.bean;

/**
 * A user who praised a live scene, as the praise list shows it.
 */
public class RoadSceneBean {
    /**
     * Either field may be null, since this class sets neither.
     */
    private String user_name;
    private String avatar;

    public String getUser_name() {
        return user_name;
    }

    public String getAvatar() {
        return avatar;
    }
}

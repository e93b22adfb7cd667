package com.zenbefen.android.factory.bean;

import java.util.ArrayList;

/**
 * A category of a VOD column: its title and its videos.
 */
public class VodCategoryBean {
    private String title;
    private ArrayList<VodBean> vodlist;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes show in the category.
     */
    public ArrayList<VodBean> getVodlist() {
        return vodlist;
    }

    public void setVodlist(ArrayList<VodBean> vodlist) {
        this.vodlist = vodlist;
    }
}

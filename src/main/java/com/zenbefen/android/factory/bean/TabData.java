package com.zenbefen.android.factory.bean;

/**
 * One tab of a column bar: its title and the tag (an id) of the page it shows.
 */
public class TabData {
    private String title;
    private String tag;

    public TabData() {
    }

    public TabData(String title, String tag) {
        this.title = title;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The tag is an id as text. It picks the page; the title only labels the tab.
     */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}

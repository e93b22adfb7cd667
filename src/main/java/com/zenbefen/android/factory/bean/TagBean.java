package com.zenbefen.android.factory.bean;

/**
 * A tag of a module's lists: its id filters the lists, its name titles the tab. A live room's tab
 * is a tag too: its sign names the page, its title labels the button.
 */
public class TagBean {
    /**
     * Column tags use id and name, while live room tabs use sign and title, so either kind may
     * leave the other pair null.
     */
    private String id;
    private String name;
    private String sign;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

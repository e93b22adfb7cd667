package com.zenbefen.android.factory.bean;

/**
 * A tag of a module's lists: its id filters the lists, its name titles the tab.
 */
public class TagBean {
    private String id;
    private String name;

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
}

package com.zenbefen.android.factory.bean;

/**
 * A header of the VOD detail list, open or closed. Two sections are equal only when they are the
 * same object.
 */
public class Section {
    private final String name;
    /**
     * Starts false, so a new section is closed.
     */
    public boolean isExpanded;

    public Section(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

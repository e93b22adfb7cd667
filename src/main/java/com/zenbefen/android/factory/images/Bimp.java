package com.zenbefen.android.factory.images;

import java.util.ArrayList;
import java.util.List;

/**
 * The images picked in the image picker, a screen of its own: it keeps them here and posts their
 * paths (a List of String) as the event imageSelectedAction.
 */
public class Bimp {
    public static final String imageSelectedAction = "image_selected_action";
    /**
     * Static and shared. Entries stay until clearContainer, so a later picker session starts with
     * them unless they are cleared.
     */
    public static final List<String> selected = new ArrayList<>();

    /**
     * Forgets the picked images once they are sent.
     */
    public static void clearContainer() {
        selected.clear();
    }
}

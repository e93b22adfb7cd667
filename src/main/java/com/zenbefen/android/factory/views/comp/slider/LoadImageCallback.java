package com.zenbefen.android.factory.views.comp.slider;

/**
 * Fills the slide at index (its image, its tap) when the slider is built.
 */
public interface LoadImageCallback {
    /**
     * index runs from 0 to count - 1 in order, before the slide joins the slider.
     */
    void loadImage(int index, SliderImageViewItem item);
}

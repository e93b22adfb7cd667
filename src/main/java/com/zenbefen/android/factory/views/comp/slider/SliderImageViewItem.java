package com.zenbefen.android.factory.views.comp.slider;

import android.content.Context;
import android.widget.ImageView;

/**
 * One slide of a SliderImageViewBase: the image that the LoadImageCallback fills.
 */
public class SliderImageViewItem {
    private final ImageView imageView;

    public SliderImageViewItem(Context context) {
        imageView = new ImageView(context);
        // CENTER_CROP fills the slide, cropping an image whose shape differs.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public ImageView getImageView() {
        return imageView;
    }
}

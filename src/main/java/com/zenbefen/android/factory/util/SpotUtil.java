package com.zenbefen.android.factory.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;

/**
 * Drawing helpers of the spot lists.
 */
public class SpotUtil {

    /**
     * A solid background of the colour with rounded corners (radius in px).
     */
    public static Drawable getGradientDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The same radius applies to all four corners.
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Loads the image at w x h px, with the placeholder (0 for none) until it arrives.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int w, int h, int placeholder) {
        // The placeholder comes before the size here, unlike in this method's own arguments.
        ImageLoaderUtil.loadingImg(context, url, imageView, placeholder, w, h);
    }
}

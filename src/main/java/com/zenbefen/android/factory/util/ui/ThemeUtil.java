package com.zenbefen.android.factory.util.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Backgrounds, state selectors and images for views.
 */
public class ThemeUtil {

    public static void setImageResource(Context context, ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * A rounded background of one colour.
     */
    public static void setSolideBgWithoutPush(View view, int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // radius is taken in pixels as given; nothing here converts from dp.
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }

    public static void setSolideBg(View view, int color, int radius) {
        setSolideBgWithoutPush(view, color, radius);
    }

    /**
     * A rounded outline of one colour, 1 px wide.
     */
    public static void setStrokeBg(View view, int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        // The width 1 is in pixels, so the outline looks thinner on denser screens.
        drawable.setStroke(1, color);
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }

    /**
     * pressed while the view is pressed (and, with selected, while it is selected), else normal.
     */
    public static StateListDrawable getButtonSelector(Drawable pressed, Drawable normal, boolean selected) {
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so it must stay last or it would hide pressed and selected.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        if (selected) {
            drawable.addState(new int[]{android.R.attr.state_selected}, pressed);
        }
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /**
     * Shows the raw GIF, playing, in the image view.
     */
    public static void loadGif(Context context, ImageView imageView, int rawRes) {
        // The application context ties the load to the app's lifetime rather than the activity's.
        Glide.with(context.getApplicationContext()).load(rawRes).asGif().into(imageView);
    }
}

package com.zenbefen.android.factory.views.comp;

import android.content.Context;

import com.zenbefen.android.factory.views.comp.slider.SliderImageViewBase;

import java.util.Map;

/**
 * Makes the shared components of the module screens.
 */
public class CompUtil {

    /**
     * The module's image slider.
     */
    public static SliderImageViewBase getSliderImage(Context context, Map<String, String> module_data) {
        // Makes a new slider on every call; its size and content are set on it afterwards.
        return new SliderImageViewBase(context);
    }
}

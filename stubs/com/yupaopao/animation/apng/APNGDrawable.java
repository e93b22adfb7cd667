package com.yupaopao.animation.apng;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * Stand-in for the APNG library's drawable (its served build needs androidx, which does not fit
 * the support library 25 build): fromResource gives the resource's image as a still drawable.
 */
public class APNGDrawable extends BitmapDrawable {

    private APNGDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    /**
     * A still image here; the library animates the frames.
     */
    public static APNGDrawable fromResource(Context context, int resId) {
        return new APNGDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), resId));
    }
}

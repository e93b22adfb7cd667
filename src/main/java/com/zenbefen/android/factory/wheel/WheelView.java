package com.zenbefen.android.factory.wheel;

import android.content.Context;
import android.view.View;

/**
 * A wheel picker kind that OnWheelChangedListener names; the screens here use WheelView3.
 */
public class WheelView extends View {

    /**
     * A plain View; it draws and handles nothing itself.
     */
    public WheelView(Context context) {
        super(context);
    }
}

package com.zenbefen.android.factory.wheel;

import android.content.Context;
import android.view.View;

/**
 * A wheel picker kind that OnWheelChangedListener names; the screens here use WheelView3.
 */
public class WheelView2 extends View {

    /**
     * A plain View; it draws and handles nothing itself.
     */
    public WheelView2(Context context) {
        super(context);
    }
}

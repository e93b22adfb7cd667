package com.zenbefen.android.factory.wheel;

import com.zenbefen.android.factory.wheel.secondary.WheelView3;

/**
 * Hears a wheel picker's current item change, from oldValue to newValue.
 */
public interface OnWheelChangedListener {
    /**
     * Implementers must provide all three. WheelView3 calls only the WheelView3 one.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);

    void onChanged(WheelView2 wheel, int oldValue, int newValue);

    void onChanged(WheelView3 wheel, int oldValue, int newValue);
}

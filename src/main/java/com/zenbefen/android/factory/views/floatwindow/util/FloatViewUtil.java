package com.zenbefen.android.factory.views.floatwindow.util;

import android.content.Context;
import android.content.Intent;

import com.zenbefen.android.factory.service.AudioService;

/**
 * The floating player of the background audio.
 */
public class FloatViewUtil {

    /**
     * Closes it: the background audio stops.
     */
    public static void closeFloatView(Context context) {
        // Ends the audio whether it is playing or paused. When the service is not running, this
        // does nothing.
        context.stopService(new Intent(context, AudioService.class));
    }
}

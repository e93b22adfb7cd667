package com.zenbefen.android.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. The int arguments of the callers (a delay or a style) don't change how it shows.
 */
public class CustomToast {

    /**
     * The type is ignored. Null context, null or empty text show nothing. The application context
     * lets the toast outlive a finishing activity.
     */
    public static void showToast(Context context, String msg, int type) {
        if (context == null || msg == null || msg.length() == 0) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * An unknown resId makes getString throw Resources.NotFoundException.
     */
    public static void showToast(Context context, int resId, int type) {
        if (context != null) {
            showToast(context, context.getString(resId), type);
        }
    }

    /**
     * The duration is ignored; the toast is always short.
     */
    public static void showToast(Context context, String msg, int type, int duration) {
        showToast(context, msg, type);
    }
}

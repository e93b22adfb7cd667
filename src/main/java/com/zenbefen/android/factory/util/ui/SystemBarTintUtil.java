package com.zenbefen.android.factory.util.ui;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * The status bar's look.
 */
public class SystemBarTintUtil {

    /**
     * Dark status bar icons and text, on the systems that have them (Android 6 on).
     */
    public static void StatusBarDarkMode(Activity activity) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 on; older systems keep their icons as
        // they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // ORed into the current flags so the other system UI flags stay set.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Shows the status bar and the view under it (layout_4), or hides them for a full-screen
     * video.
     */
    public static void enabledSystemBarTintManager(Object tintManager, Activity activity, View layout_4, boolean enabled) {
        if (enabled) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // With a null layout_4 only the full-screen flag changes.
        if (layout_4 != null) {
            layout_4.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }
}

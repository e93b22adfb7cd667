/*
 * Audio checks whether RECORD_AUDIO is already granted, and AudioPermission asks the user for it.
 * The answer reaches the activity's onRequestPermissionsResult under the given requestCode.
 */
package com.zenbefen.android.factory.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The app's runtime permissions.
 */
public class PermissionUtil {

    /**
     * Whether the app may record sound.
     */
    public static boolean Audio(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static void AudioPermission(Activity activity, int requestCode) {
        // This call only asks; it does not wait for the user's answer.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
    }
}

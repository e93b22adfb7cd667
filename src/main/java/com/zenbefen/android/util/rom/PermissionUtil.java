package com.zenbefen.android.util.rom;

import android.Manifest;

/**
 * The permissions of device features, asked with BaseFragment.requestPermission.
 */
public class PermissionUtil {

    /**
     * Hears whether the permissions asked were granted.
     */
    public interface IPermissionCallBack {
        void permissionsGranted();

        void permissionsDenied();
    }

    /**
     * Returns a new array on each call, so callers may change it.
     */
    public static String[] getCameraPermission() {
        return new String[]{Manifest.permission.CAMERA};
    }
}

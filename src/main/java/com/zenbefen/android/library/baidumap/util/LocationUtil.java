/*
 * Reads the freshest last known fix among the enabled Android location providers, without asking
 * for a new fix, and reports the outcome to a CurrentLocationListener. On success it first writes
 * longitude and latitude as decimal strings into the shared Variable.LNG and Variable.LAT, and
 * only then calls the listener. With no fix it calls onReceiveLocationFail and leaves the
 * variables unchanged. A SecurityException stops the scan but keeps any fix found before it.
 */
package com.zenbefen.android.library.baidumap.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.library.baidumap.bean.CurrentLocationListener;

/**
 * The device's place: the newest last known location of Android's LocationManager providers, put
 * into Variable.LNG and Variable.LAT.
 */
public class LocationUtil {

    public static void getLocation(Context context, CurrentLocationListener listener) {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Only a strictly later time wins, so on a tie the earlier provider's fix is kept.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // no location permission
        }
        if (best == null) {
            listener.onReceiveLocationFail();
            return;
        }
        Variable.LNG = String.valueOf(best.getLongitude());
        Variable.LAT = String.valueOf(best.getLatitude());
        listener.onReceiveLocationSuccess(new BDLocation());
    }
}

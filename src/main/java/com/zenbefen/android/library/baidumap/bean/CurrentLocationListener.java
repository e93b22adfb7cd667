package com.zenbefen.android.library.baidumap.bean;

import com.baidu.location.BDLocation;

/**
 * Hears where LocationUtil found the device, or that it found no place.
 */
public interface CurrentLocationListener {
    /**
     * LocationUtil passes an empty BDLocation; the coordinates are in Variable.LNG and
     * Variable.LAT.
     */
    void onReceiveLocationSuccess(BDLocation location);

    /**
     * Called when no enabled provider has a last fix, or the location permission is missing.
     */
    void onReceiveLocationFail();
}

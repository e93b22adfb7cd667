package com.zenbefen.android.factory.player.util;

import com.zenbefen.android.factory.bean.AdBean;
import com.zenbefen.android.util.ConvertUtils;

/**
 * Player helpers.
 */
public class VideoPlayerUtil {
    private static final int AD_SECONDS = 5;

    /**
     * How long the ad shows, in ms: its time in seconds, or 5 s when it gives none.
     */
    public static long getAdTime(AdBean adBean) {
        // Multiplied as a long, so "8" gives 8000 ms.
        return ConvertUtils.toInt(adBean.getTime(), AD_SECONDS) * 1000L;
    }
}

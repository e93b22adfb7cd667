package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.SpotBean;
import com.zenbefen.android.factory.util.json.JsonUtil;

import java.util.ArrayList;

/**
 * Parses the spot lists (slides, previews, live and listed events).
 */
public class SpotJsonUtil {

    /**
     * The events of a JSON array (or of one object); null when the text is no JSON.
     */
    public static ArrayList<SpotBean> getSpotList(String json) {
        // This only hands over to JsonUtil.parseList.
        return JsonUtil.parseList(json, SpotBean.class);
    }
}

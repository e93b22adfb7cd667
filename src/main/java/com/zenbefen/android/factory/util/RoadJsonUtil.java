package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.RoadSceneBean;
import com.zenbefen.android.factory.util.json.JsonUtil;

import java.util.ArrayList;

/**
 * Parses the live road answers.
 */
public class RoadJsonUtil {

    /**
     * The users of a scence_praise answer.
     */
    public static ArrayList<RoadSceneBean> getPraiseList(String json) {
        // The list comes back exactly as JsonUtil.parseList returns it.
        return JsonUtil.parseList(json, RoadSceneBean.class);
    }
}

/*
 * Turns JSON answers into VodBean objects, either a list of videos or one bean from an object,
 * with JsonUtil doing each mapping.
 */
package com.zenbefen.android.factory.parse;

import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.util.json.JsonUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class VodJsonParse {

    public static ArrayList<VodBean> getVodList(String json) {
        return JsonUtil.parseList(json, VodBean.class);
    }

    /**
     * The videos of an item answer.
     */
    public static List getVodDetailList(String json) {
        // Parses just as getVodList does, but it is declared as a raw List.
        return JsonUtil.parseList(json, VodBean.class);
    }

    public static VodBean getVodBean(JSONObject obj) {
        return JsonUtil.parseObject(obj, VodBean.class);
    }
}

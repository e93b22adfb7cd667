package com.zenbefen.android.factory.player.util;

import com.zenbefen.android.factory.bean.AdBaseBean;
import com.zenbefen.android.factory.bean.AdBean;
import com.zenbefen.android.factory.util.json.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads a video's ads from its server answer: the object "ad" holds the ads "start", "pause" and
 * "end", each with its type, material, link, is_over and time.
 */
public class ADJsonUtil {

    /**
     * The ads of an answer (an object, or an array whose first item is used); no ads when it has
     * none.
     */
    public static AdBaseBean parseAdData(String response) {
        try {
            // An answer that is neither an object nor an array fails the cast below and ends in
            // the catch, giving an empty bean.
            Object value = new JSONTokener(response).nextValue();
            // An empty array, or one whose first item is not an object, gives null here and so no
            // ads.
            JSONObject obj = value instanceof JSONArray ? ((JSONArray) value).optJSONObject(0) : (JSONObject) value;
            JSONObject ad = obj == null ? null : obj.optJSONObject("ad");
            if (ad != null) {
                return getAdBean(ad, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Never null: whatever failed, callers get an empty bean.
        return new AdBaseBean();
    }

    /**
     * The ads of an "ad" object. The flag is the callers' (false); it selects nothing here.
     */
    public static AdBaseBean getAdBean(JSONObject ad, boolean flag) {
        AdBaseBean bean = new AdBaseBean();
        bean.setStart_bean(parseAd(ad, "start"));
        bean.setPause_bean(parseAd(ad, "pause"));
        bean.setEnd_bean(parseAd(ad, "end"));
        return bean;
    }

    private static AdBean parseAd(JSONObject ad, String key) {
        // A missing key, or one whose value is not an object, leaves that ad null.
        JSONObject obj = ad.optJSONObject(key);
        return obj == null ? null : JsonUtil.parseObject(obj, AdBean.class);
    }
}

package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.ShakeBean;
import com.zenbefen.android.factory.bean.ShakeChannelBean;
import com.zenbefen.android.factory.bean.ShakeSpecialBean;
import com.zenbefen.android.factory.util.json.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the shake game's answers: a JSON array of items, or one item.
 */
public class YaoJsonUtil {

    /**
     * The channel groups with their channels ("subList"), or the results of a shake.
     */
    public static ArrayList<ShakeBean> getShakeList(String json) {
        ArrayList<ShakeBean> list = new ArrayList<>();
        for (JSONObject obj : items(json)) {
            // parseObject throws when a ShakeBean cannot be built; that is not caught here.
            ShakeBean bean = JsonUtil.parseObject(obj, ShakeBean.class);
            // A missing subList becomes the text "null", which parseList reads as JSON null, so
            // the sub list is null, not empty.
            bean.setSubList(JsonUtil.parseList(String.valueOf(obj.optJSONArray("subList")), ShakeChannelBean.class));
            list.add(bean);
        }
        return list;
    }

    /**
     * The channels' looks, each with its background image ("bg": {"url"}).
     */
    public static List<ShakeSpecialBean> getShakeSpecialBeanList(String json) {
        List<ShakeSpecialBean> list = new ArrayList<>();
        for (JSONObject obj : items(json)) {
            ShakeSpecialBean bean = new ShakeSpecialBean();
            // Without a bg object the bean has no background but is still added.
            if (obj.optJSONObject("bg") != null) {
                bean.setBg(JsonUtil.parseObject(obj.optJSONObject("bg"), ShakeSpecialBean.Image.class));
            }
            list.add(bean);
        }
        return list;
    }

    private static List<JSONObject> items(String json) {
        List<JSONObject> items = new ArrayList<>();
        try {
            Object value = new JSONTokener(json).nextValue();
            // A single value becomes a list of one; a non-object value is then skipped below.
            JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray().put(value);
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not objects are skipped.
                if (array.optJSONObject(i) != null) {
                    items.add(array.optJSONObject(i));
                }
            }
        } catch (Exception e) {
            // no JSON: no items
        }
        // Null or broken text gives an empty list.
        return items;
    }
}

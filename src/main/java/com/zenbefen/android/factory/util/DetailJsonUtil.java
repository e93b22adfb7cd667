package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.ImageData;
import com.zenbefen.android.factory.bean.NewsBean;
import com.zenbefen.android.factory.bean.NewsDetailBean;
import com.zenbefen.android.factory.util.json.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads the detail answers of the server.
 */
public class DetailJsonUtil {

    /**
     * The article of a detail answer (an object or a list of one); null when it is none. Pictures
     * are objects {host, dir, filepath, filename}; material lists the text's pictures, each with
     * its link (outurl).
     */
    public static NewsDetailBean getNewsDetailContent(String json) {
        try {
            Object value = new JSONTokener(json).nextValue();
            // An array answer stands for its first element. An empty array throws here, and the
            // catch below turns that into null.
            JSONObject obj = value instanceof JSONArray ? ((JSONArray) value).getJSONObject(0) : (JSONObject) value;
            NewsDetailBean bean = JsonUtil.parseObject(obj, NewsDetailBean.class);
            // a text field that the answer leaves out reads as "", as the other JSON helpers give it
            for (Field field : NewsDetailBean.class.getDeclaredFields()) {
                // Fields are reached by reflection, so private ones are filled too. Static strings
                // are left alone.
                field.setAccessible(true);
                if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers()) && field.get(bean) == null) {
                    field.set(bean, "");
                }
            }
            // indexpic is read only when it is an object. Any other value leaves the bean's
            // picture unset.
            if (obj.optJSONObject("indexpic") != null) {
                bean.setIndexpicBean(new ImageData(getImageUrl(obj.getJSONObject("indexpic"))));
            }
            JSONArray material = obj.optJSONArray("material");
            // Without a material list both arrays are empty, never null. pictures[i] and links[i]
            // always come from the same entry.
            int count = material == null ? 0 : material.length();
            String[] pictures = new String[count];
            String[] links = new String[count];
            for (int i = 0; i < count; i++) {
                pictures[i] = getImageUrl(material.getJSONObject(i));
                links[i] = material.getJSONObject(i).optString("outurl", "");
            }
            bean.setMaterial(pictures);
            bean.setOuturl(links);
            if (obj.has("special")) {
                // The special value is handed over as text, whether the answer holds an array or
                // an object.
                bean.setSpecialData(JsonUtil.parseList(obj.getString("special"), NewsBean.class));
            }
            if (obj.optJSONObject("share") != null) {
                bean.setShareMap(ConfigureUtils.toMap(obj.getString("share")));
            }
            return bean;
        } catch (Exception e) {
            // Any failure, including text that is no JSON, gives null rather than a half-filled
            // bean.
            return null;
        }
    }

    public static String getImageUrl(JSONObject pic) {
        return pic.optString("host") + pic.optString("dir") + pic.optString("filepath") + pic.optString("filename");
    }

    /**
     * "1" when the praise answer says the user has praised the content, else "0".
     */
    public static String getIsReward(JSONObject obj) {
        // Only the value "1" (a number 1 reads the same) counts. An absent, empty or other value
        // gives "0".
        return "1".equals(obj.optString("is_praise")) ? "1" : "0";
    }
}

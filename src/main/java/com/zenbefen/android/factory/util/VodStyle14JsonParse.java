package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.bean.VodCategoryBean;
import com.zenbefen.android.factory.util.json.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the categories of a VOD column: [{"title": ..., "vodlist": [videos]}].
 */
public class VodStyle14JsonParse {

    /**
     * The categories, each with its videos (none when it has no list); null when the text is no
     * JSON array.
     */
    public static ArrayList<VodCategoryBean> getVodCategoryList(String json) {
        try {
            JSONArray array = new JSONArray(json);
            ArrayList<VodCategoryBean> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // An entry that is not an object throws, and the whole result is null.
                JSONObject obj = array.getJSONObject(i);
                VodCategoryBean bean = new VodCategoryBean();
                bean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
                JSONArray vods = obj.optJSONArray("vodlist");
                // No vodlist gives an empty list. parseList can still give null, as when a video
                // bean cannot be built.
                bean.setVodlist(vods == null ? new ArrayList<VodBean>() : JsonUtil.parseList(vods.toString(), VodBean.class));
                list.add(bean);
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}

package com.zenbefen.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

/**
 * The search key: the items whose title holds the keyword ("key", any case), paged by offset and
 * count.
 */
public class SearchRoute implements ApiServer.Route {

    @Override
    public String answer(ApiServer server, String path, Map<String, String> params, Object data) throws Exception {
        JSONArray items = data instanceof JSONArray ? (JSONArray) data : new JSONArray();
        String key = params.containsKey("key") ? params.get("key").toLowerCase(Locale.ROOT) : "";
        JSONArray found = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.optString("title").toLowerCase(Locale.ROOT).contains(key)) {
                found.put(item);
            }
        }
        return ApiServer.page(found, params).toString();
    }
}

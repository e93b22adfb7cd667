package com.zenbefen.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The news keys that do more than list or store (data/news.json, and the same keys of the video
 * page in data/vod.json): the comment count (comment_url
 * with a=count) and the hot comments, the comment like (comment_vote_url), the related articles
 * (of the column, but the article itself), the article's praise (kept in praises, counted by
 * praise_info), the up/down vote (web_update, counted in web, the user's choice in
 * operation_confirm), and a signed-in user's favourites and subscriptions (added and deleted).
 */
public class NewsRoute implements ApiServer.Route {

    @Override
    public String answer(ApiServer server, String path, Map<String, String> params, Object data) throws Exception {
        String key = path.substring(path.indexOf('/') + 1);
        String file = path.substring(0, path.indexOf('/') + 1);
        switch (key) {
            case "comment_url":
            case "comment_hot_url":
                JSONArray comments = ApiServer.filter((JSONArray) server.data(file + "comment_url"), params);
                return "count".equals(params.get("a")) ? new JSONObject().put("total", comments.length()).toString()
                        : ApiServer.page(comments, params).toString();
            case "comment_vote_url":
                JSONObject comment = find(server, file + "comment_url", "id", params.get("id"));
                comment.put("zan", String.valueOf(comment.optInt("zan") + 1));
                return comment.toString();
            case "related_content_url":
                JSONArray related = new JSONArray();
                JSONArray articles = ApiServer.filter((JSONArray) server.data(file + "detail_url"),
                        Collections.singletonMap("column_id", params.get("column_id")));
                for (int i = 0; i < articles.length(); i++) {
                    if (!articles.getJSONObject(i).getString("content_id").equals(params.get("exclude_id"))) {
                        related.put(articles.get(i));
                    }
                }
                return ApiServer.page(related, params).toString();
            case "praise":
                server.add(file + "praises", Collections.singletonMap("content_fromid", params.get("content_fromid")));
                return praises(server, file, params).put("is_praise", "1").toString();
            case "praise_info":
                return praises(server, file, params).toString();
            case "web_update":
                JSONObject votes = find(server, file + "web", "id", params.get("id"));
                String field = "ding".equals(params.get("type")) ? "up" : "down";
                votes.put(field, String.valueOf(votes.optInt(field) + 1));
                Map<String, String> mark = new HashMap<>();
                mark.put("id", params.get("id"));
                mark.put("mark_name", params.get("type"));
                server.add(file + "operation_confirm", mark);
                return votes.toString();
            case "favorite_add":
            case "subscribe_add":
                if (params.get("access_token") == null || params.get("access_token").isEmpty()) {
                    return "{\"ErrorCode\":\"NO_LOGIN\",\"ErrorText\":\"请先登录\"}";
                }
                return server.add(key.startsWith("favorite") ? "news/favorites" : "news/subscribes", params).toString();
            default:
                JSONArray list = (JSONArray) server.data(key.startsWith("favorite") ? "news/favorites" : "news/subscribes");
                JSONArray gone = ApiServer.filter(list, params);
                for (int i = list.length() - 1; i >= 0; i--) {
                    for (int j = 0; j < gone.length(); j++) {
                        if (list.get(i) == gone.get(j)) {
                            list.remove(i);
                            break;
                        }
                    }
                }
                return new JSONObject().put("deleted", gone.length()).toString();
        }
    }

    private static JSONObject find(ApiServer server, String path, String field, String value) throws Exception {
        return ApiServer.filter((JSONArray) server.data(path), Collections.singletonMap(field, value)).getJSONObject(0);
    }

    private static JSONObject praises(ApiServer server, String file, Map<String, String> params) throws Exception {
        int count = ApiServer.filter((JSONArray) server.data(file + "praises"),
                Collections.singletonMap("content_fromid", params.get("content_fromid"))).length();
        return new JSONObject().put("praise_num", count);
    }
}

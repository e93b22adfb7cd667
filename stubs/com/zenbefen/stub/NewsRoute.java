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
 * (of the column, but the article itself), the article's praise (one per user, kept in praises,
 * counted by praise_info, which tells the asking user whether they praised), the up/down vote of
 * any article (web_update, counted in web from 0; the user's choice in operation_confirm, an empty
 * mark_name before the user votes), and a signed-in user's favourites and subscriptions (added and
 * deleted). The user is the request's access_token.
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
                if (!praised(server, file, params)) {
                    Map<String, String> praise = new HashMap<>();
                    praise.put("content_fromid", params.get("content_fromid"));
                    praise.put("access_token", params.get("access_token"));
                    server.add(file + "praises", praise);
                }
                return praises(server, file, params).toString();
            case "praise_info":
                return praises(server, file, params).toString();
            case "web":
                return new JSONArray().put(votes(server, file, params.get("id"))).toString();
            case "operation_confirm":
                Map<String, String> user = new HashMap<>();
                user.put("id", params.get("id"));
                user.put("access_token", String.valueOf(params.get("access_token")));
                JSONArray marks = ApiServer.filter((JSONArray) server.data(file + "operation_confirm"), user);
                return (marks.length() > 0 ? marks : new JSONArray().put(new JSONObject().put("id", params.get("id")).put("mark_name", ""))).toString();
            case "web_update":
                JSONObject votes = votes(server, file, params.get("id"));
                String field = "ding".equals(params.get("type")) ? "up" : "down";
                votes.put(field, String.valueOf(votes.optInt(field) + 1));
                Map<String, String> mark = new HashMap<>();
                mark.put("id", params.get("id"));
                mark.put("access_token", String.valueOf(params.get("access_token")));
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

    /**
     * The article's votes, a row of 0 votes when it has none yet.
     */
    private static JSONObject votes(ApiServer server, String file, String id) throws Exception {
        JSONArray found = ApiServer.filter((JSONArray) server.data(file + "web"), Collections.singletonMap("id", id));
        if (found.length() > 0) {
            return found.getJSONObject(0);
        }
        Map<String, String> none = new HashMap<>();
        none.put("id", id);
        none.put("up", "0");
        none.put("down", "0");
        return server.add(file + "web", none);
    }

    private static JSONObject praises(ApiServer server, String file, Map<String, String> params) throws Exception {
        int count = ApiServer.filter((JSONArray) server.data(file + "praises"),
                Collections.singletonMap("content_fromid", params.get("content_fromid"))).length();
        return new JSONObject().put("praise_num", count).put("is_praise", praised(server, file, params) ? "1" : "0");
    }

    /**
     * Whether the asking user (access_token) has praised the article.
     */
    private static boolean praised(ApiServer server, String file, Map<String, String> params) throws Exception {
        JSONArray praises = ApiServer.filter((JSONArray) server.data(file + "praises"),
                Collections.singletonMap("content_fromid", params.get("content_fromid")));
        for (int i = 0; i < praises.length(); i++) {
            if (praises.getJSONObject(i).optString("access_token").equals(params.get("access_token"))) {
                return true;
            }
        }
        return false;
    }
}

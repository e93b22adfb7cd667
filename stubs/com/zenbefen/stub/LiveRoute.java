package com.zenbefen.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live room's keys that need work (data/live.json): the notice count of a topic, a channel's
 * current topic, a day's programmes (zone: days from today) made from the channel's daily
 * schedule, the chat room's messages as the asking user sees them (newest page first, each page in
 * time order; the user's own, praised and private ones marked, a reply with the message it answers)
 * and what the chat posts: messages and praise, from signed-in users (access_token).
 */
public class LiveRoute implements ApiServer.Route {
    private static final String NO_LOGIN = "{\"ErrorCode\":\"NO_LOGIN\",\"ErrorText\":\"请先登录\"}";
    private final String key;

    private LiveRoute(String key) {
        this.key = key;
    }

    static void register() {
        for (String key : new String[]{"live_interactive_new_count", "channel_curr_topic", "program",
                "get_chatroom_messages_new", "replay_message", "live_praise"}) {
            ApiServer.route("live/" + key, new LiveRoute(key));
        }
    }

    @Override
    public String answer(ApiServer server, String path, Map<String, String> params, Object data) throws Exception {
        switch (key) {
            case "live_interactive_new_count":
                JSONArray notices = (JSONArray) server.data("live/live_interactive_new_notice");
                return new JSONObject().put("total", ApiServer.filter(notices, params).length()).toString();
            case "channel_curr_topic":
                JSONArray topics = ApiServer.filter((JSONArray) data, params);
                return topics.length() == 0 ? "{\"ErrorCode\":\"NO_TOPIC\",\"ErrorText\":\"没有话题\"}"
                        : new JSONObject().put("info", topics.get(0)).toString();
            case "program":
                return program(ApiServer.filter((JSONArray) data, params), params);
            case "get_chatroom_messages_new":
                return messages(server, (JSONArray) data, params);
            default:
                JSONObject user = user(server, params.get("access_token"));
                if (user == null) {
                    return NO_LOGIN;
                }
                return "replay_message".equals(key) ? post(server, params, user) : praise(server, params);
        }
    }

    /**
     * The day's programmes: each start of the schedule on that day, the one on air now marked.
     */
    private static String program(JSONArray schedule, Map<String, String> params) throws Exception {
        int zone = ApiServer.number(params.get("zone"), 0);
        String now = LocalTime.now().toString().substring(0, 5);
        JSONArray day = new JSONArray();
        for (int i = 0; i < schedule.length(); i++) {
            JSONObject item = schedule.getJSONObject(i);
            String start = item.getString("start");
            String next = i + 1 < schedule.length() ? schedule.getJSONObject(i + 1).getString("start") : "24:00";
            day.put(new JSONObject().put("theme", item.getString("theme")).put("stime", start).put("start_time", start)
                    .put("dates", LocalDate.now().plusDays(zone).toString()).put("display", item.optString("display", "1"))
                    .put("zhi_play", zone == 0 && start.compareTo(now) <= 0 && now.compareTo(next) < 0 ? "1" : "0")
                    .put("m3u8", "{host}files/vod.wav?channel=" + item.getString("channel_id") + "&zone=" + zone + "&p=" + i));
        }
        return day.toString();
    }

    private static String messages(ApiServer server, JSONArray all, Map<String, String> params) throws Exception {
        String token = params.get("access_token");
        List<JSONObject> room = new ArrayList<>();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject item = all.getJSONObject(i);
            if (item.optString("chatroom_id").equals(params.get("chatroom_id"))
                    && (!"1".equals(item.optString("is_pm")) || item.optString("access_token").equals(token))) {
                room.add(item);
            }
        }
        int offset = ApiServer.number(params.get("offset"), 0);
        List<JSONObject> page = room.subList(Math.min(offset, room.size()),
                Math.min(offset + ApiServer.number(params.get("count"), ApiServer.PAGE), room.size()));
        JSONArray praises = (JSONArray) server.data("live/praises");
        JSONArray answer = new JSONArray();
        for (int i = page.size() - 1; i >= 0; i--) {
            JSONObject item = new JSONObject(page.get(i).toString());
            item.put("is_my", token != null && !token.isEmpty() && token.equals(item.remove("access_token")) ? "1" : "0");
            JSONArray given = ApiServer.filter(praises, Collections.singletonMap("id", item.getString("id")));
            item.put("praise_num", String.valueOf(item.optInt("praise_num") + given.length()));
            item.put("isPraise", ApiServer.filter(given, Collections.singletonMap("access_token", token)).length() > 0 ? "1" : "0");
            JSONArray replied = ApiServer.filter(all, Collections.singletonMap("id", item.optString("fid", "-")));
            if (item.has("fid") && replied.length() > 0) {
                JSONObject to = replied.getJSONObject(0);
                JSONArray imgs = to.optJSONArray("imgs");
                item.put("reply_uid", to.optString("send_uid")).put("reply_uname", to.optString("send_uname"))
                        .put("reply_time", to.optString("send_time")).put("reply_message", to.optString("message"))
                        .put("reply_imgs", imgs == null ? "" : imgs.optString(0)).put("reply_audios", to.optString("audio_url"))
                        .put("reply_videos", to.optString("video_url")).put("reply_video_img_url", to.optString("video_pic_url"));
            }
            answer.put(item);
        }
        return answer.toString();
    }

    /**
     * A message of the user, with its media (the uploaded files' URLs); published at once.
     */
    private static String post(ApiServer server, Map<String, String> params, JSONObject user) throws Exception {
        Map<String, String> message = new HashMap<>();
        String[] fields = {"chatroom_id", "access_token", "message", "is_pm", "fid", "audio_duration", "audiofile", "videofile", "videoimg[]"};
        String[] names = {"chatroom_id", "access_token", "message", "is_pm", "fid", "audio_duration", "audio_url", "video_url", "video_pic_url"};
        for (int i = 0; i < fields.length; i++) {
            if (params.get(fields[i]) != null) {
                message.put(names[i], params.get(fields[i]));
            }
        }
        message.put("send_uid", user.getString("uid"));
        message.put("send_uname", user.getString("uname"));
        message.put("send_uavatar", user.getString("avatar"));
        message.put("send_time", String.valueOf(System.currentTimeMillis() / 1000));
        message.put("status", "1");
        JSONObject item = server.add("live/get_chatroom_messages_new", message);
        if (params.containsKey("imgs[]")) {
            item.put("imgs", new JSONArray().put(params.get("imgs[]")));
        }
        return new JSONObject().put("message", new JSONObject().put("id", item.getString("id")).put("status", "1")).toString();
    }

    /**
     * The user's praise of a message, once.
     */
    private static String praise(ApiServer server, Map<String, String> params) throws Exception {
        Map<String, String> praise = new HashMap<>();
        praise.put("id", params.get("id"));
        praise.put("access_token", params.get("access_token"));
        JSONArray praises = (JSONArray) server.data("live/praises");
        if (ApiServer.filter(praises, praise).length() == 0) {
            server.add("live/praises", praise);
        }
        return new JSONObject().put("id", params.get("id")).toString();
    }

    private static JSONObject user(ApiServer server, String token) throws Exception {
        JSONArray users = ApiServer.filter((JSONArray) server.data("live/users"), Collections.singletonMap("access_token", token));
        return token == null || token.isEmpty() || users.length() == 0 ? null : users.getJSONObject(0);
    }
}

package com.zenbefen.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The shake game's draw (shake/tv_interact): for a signed-in user (access_token), one draw among
 * the prizes of the channel (sort_id), each won at its odds, else the miss. Each draw is kept in
 * shake/draws with its params, start_flag, scores and score_type. A user's points
 * (shake/m_member_credits) are the user's starting balance (credit1 in shake/users, else 0) plus
 * the points (score_type 积分) that the user's draws won.
 */
public class ShakeRoute implements ApiServer.Route {
    private final Random random = new Random();

    @Override
    public String answer(ApiServer server, String path, Map<String, String> params, Object data) throws Exception {
        String token = params.get("access_token");
        if (token == null || token.isEmpty()) {
            return "{\"ErrorCode\":\"NO_LOGIN\",\"ErrorText\":\"请先登录\"}";
        }
        if (path.endsWith("m_member_credits")) {
            JSONArray users = ApiServer.filter((JSONArray) server.data("shake/users"), Collections.singletonMap("access_token", token));
            int credits = users.length() > 0 ? users.getJSONObject(0).optInt("credit1") : 0;
            Map<String, String> won = new HashMap<>();
            won.put("access_token", token);
            won.put("score_type", "积分");
            JSONArray draws = server.data("shake/draws") == null ? new JSONArray() : ApiServer.filter((JSONArray) server.data("shake/draws"), won);
            for (int i = 0; i < draws.length(); i++) {
                credits += draws.getJSONObject(i).optInt("scores");
            }
            return new JSONObject().put("credit", new JSONObject().put("credit1", String.valueOf(credits))).toString();
        }
        JSONObject game = (JSONObject) data;
        JSONArray prizes = ApiServer.filter(game.getJSONArray("prizes"), Collections.singletonMap("sort_id", params.get("sort_id")));
        JSONObject result = game.getJSONObject("miss");
        double roll = random.nextDouble(), odds = 0;
        for (int i = 0; i < prizes.length(); i++) {
            odds += prizes.getJSONObject(i).getDouble("odds");
            if (roll < odds) {
                result = prizes.getJSONObject(i);
                break;
            }
        }
        Map<String, String> draw = new HashMap<>(params);
        draw.put("start_flag", result.getString("start_flag"));
        draw.put("scores", result.optString("scores"));
        draw.put("score_type", result.optString("score_type"));
        server.add("shake/draws", draw);
        return new JSONArray().put(result).toString();
    }
}

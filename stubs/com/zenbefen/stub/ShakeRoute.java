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
 * shake/draws with its params and start_flag.
 */
public class ShakeRoute implements ApiServer.Route {
    private final Random random = new Random();

    @Override
    public String answer(ApiServer server, String path, Map<String, String> params, Object data) throws Exception {
        String token = params.get("access_token");
        if (token == null || token.isEmpty()) {
            return "{\"ErrorCode\":\"NO_LOGIN\",\"ErrorText\":\"请先登录\"}";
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
        server.add("shake/draws", draw);
        return new JSONArray().put(result).toString();
    }
}

/*
 * Both public calls build the same column_id and access_token parameters, take the add or delete
 * endpoint from the given api map, and hand the URL to one shared request routine. That routine
 * tells the listener startSubscribe before the request goes out, then next when the answer passes
 * ValidateHelper, or error when it fails validation or the request itself fails.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;

import com.zenbefen.android.factory.variable.Variable;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's subscriptions to news columns, on the server (api subscribe/add and
 * subscribe/delete).
 */
public class NewsSubscribeUtil {

    /**
     * startSubscribe comes first, then next or error once the server's answer, or the request's
     * failure, is known.
     */
    public interface ISubscribeListener {
        void startSubscribe();

        void next();

        void error();
    }

    public static void goSetSubscribe(Context context, Map<String, String> api_map, String column_id, ISubscribeListener listener) {
        subscribe(context, ConfigureUtils.getUrl(api_map, "subscribe/add", params(column_id)), listener);
    }

    public static void goRemoveSubscribe(Context context, Map<String, String> api_map, String column_id, ISubscribeListener listener) {
        subscribe(context, ConfigureUtils.getUrl(api_map, "subscribe/delete", params(column_id)), listener);
    }

    private static Map<String, String> params(String column_id) {
        Map<String, String> params = new HashMap<>();
        params.put("column_id", column_id);
        // The token is read from Variable at each call, so a subscription made after signing in
        // carries the current user's token.
        params.put("access_token", Variable.SETTING_USER_TOKEN);
        return params;
    }

    private static void subscribe(final Context context, String url, final ISubscribeListener listener) {
        // Called before the request starts, so the listener hears of the start before any answer
        // can reach it.
        listener.startSubscribe();
        DataRequestUtil.getInstance(context).request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (ValidateHelper.isValidData(context, response, true)) {
                    listener.next();
                } else {
                    listener.error();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                listener.error();
            }
        });
    }
}

package com.zenbefen.android.factory.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

/**
 * Asks the server for a content's comment count ({"total": n}) and hands it to the handler as a
 * message with what 2000 and arg1 the count.
 */
public class CommentCountProcessor {
    public static final int COUNT = 2000;

    public void getCommentCount(Context context, String url, final Handler handler) {
        // Answers come on the main thread. With no error listener, a failed request leaves the
        // handler unaware.
        DataRequestUtil.getInstance(context).request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    Message message = handler.obtainMessage(COUNT);
                    // A missing total or one that is not a number sends no message, so the handler
                    // keeps what it had.
                    message.arg1 = new JSONObject(response).getInt("total");
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // no count
                }
            }
        }, null);
    }
}

package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK's WbShareHandler (Weibo sharing is an outside service): a post goes
 * to the Weibo app (com.sina.weibo) as an Intent; Weibo answers the activity with a new Intent
 * whose "_weibo_resp_errcode" (0 done, 1 cancelled, else failed) doResultIntent hands on.
 */
public class WbShareHandler {
    public static final String PACKAGE = "com.sina.weibo";
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    /**
     * clientOnly is ignored here; the Weibo SDK shares through the web when it is false.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        try {
            activity.startActivity(new Intent().setClassName(PACKAGE, PACKAGE + ".composerinde.ComposerDispatchActivity")
                    .putExtra("title", message.textObject.title).putExtra("text", message.textObject.text)
                    .putExtra("actionUrl", message.textObject.actionUrl));
        } catch (ActivityNotFoundException e) {
            // Weibo is not installed
        }
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
            return;
        }
        int code = intent.getIntExtra("_weibo_resp_errcode", -1);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}

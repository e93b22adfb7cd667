package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ SDK's Tencent (QQ sharing is an outside service): a share goes to the QQ app
 * (com.tencent.mobileqq) as an Intent with the share params, to a chat or to QZone.
 */
public class Tencent {
    public static final String PACKAGE = "com.tencent.mobileqq";
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The listener is ignored here; the QQ SDK reports the share's result to it.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "qq", params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "qzone", params);
    }

    private void send(Activity activity, String target, Bundle params) {
        try {
            activity.startActivity(new Intent().setClassName(PACKAGE, PACKAGE + ".activity.JumpActivity")
                    .putExtra("appId", appId).putExtra("target", target).putExtras(params));
        } catch (ActivityNotFoundException e) {
            // QQ is not installed
        }
    }
}

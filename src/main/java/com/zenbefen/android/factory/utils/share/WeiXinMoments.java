/*
 * Sends the same message as WeiXin. Only scene() changes, to the timeline, so imageOnly and its
 * fallback work as in WeiXin.
 */
package com.zenbefen.android.factory.utils.share;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * Shares to the WeChat moments.
 */
public class WeiXinMoments extends WeiXin {

    public WeiXinMoments(Activity activity, boolean imageOnly) {
        super(activity, imageOnly);
    }

    @Override
    protected int scene() {
        return SendMessageToWX.Req.WXSceneTimeline;
    }
}

/*
 * sendReq puts the app id, the request's fields and a web page's URL or an image's bytes into one
 * explicit Intent, started from the given context.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory: its API hands a request to the WeChat app
 * (com.tencent.mm) as an Intent with the message's fields; false when WeChat is not installed.
 */
public class WXAPIFactory {
    public static final String PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                Intent intent = new Intent().setClassName(PACKAGE, PACKAGE + ".plugin.base.stub.WXEntryActivity")
                        .putExtra("appId", appId).putExtra("scene", req.scene).putExtra("transaction", req.transaction)
                        .putExtra("title", req.message.title).putExtra("description", req.message.description)
                        .putExtra("thumbData", req.message.thumbData);
                if (req.message.mediaObject instanceof WXWebpageObject) {
                    intent.putExtra("webpageUrl", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
                } else if (req.message.mediaObject instanceof WXImageObject) {
                    intent.putExtra("imageData", ((WXImageObject) req.message.mediaObject).imageData);
                }
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }
}

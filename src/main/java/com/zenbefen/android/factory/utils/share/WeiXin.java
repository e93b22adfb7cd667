/*
 * Builds one WeChat request from the bundle. The picture bytes under "bitmap" become the thumbnail
 * every time. With imageOnly they are also the whole payload, else the payload is a web page at
 * content_url. A new API object is made with WEIXIN_APP_ID on each share, and scene() picks the
 * destination so a subclass can change only that.
 */
package com.zenbefen.android.factory.utils.share;

import android.app.Activity;
import android.os.Bundle;

import com.zenbefen.android.factory.utils.ShareCommonUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares to a WeChat chat: the link with its title, text and picture, or with imageOnly the
 * picture alone.
 */
public class WeiXin implements IShare {
    protected final Activity activity;
    private final boolean imageOnly;

    public WeiXin(Activity activity, boolean imageOnly) {
        this.activity = activity;
        this.imageOnly = imageOnly;
    }

    /**
     * The chat scene. WeiXinMoments overrides this.
     */
    protected int scene() {
        return SendMessageToWX.Req.WXSceneSession;
    }

    @Override
    public void share(Bundle bundle) {
        byte[] picture = bundle.getByteArray("bitmap");
        WXMediaMessage.IMediaObject media;
        // imageOnly with no picture falls back to the web page, so the share still has content.
        if (imageOnly && picture != null) {
            media = new WXImageObject(picture);
        } else {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = bundle.getString("content_url");
            media = page;
        }
        WXMediaMessage message = new WXMediaMessage(media);
        message.title = bundle.getString("title");
        message.description = bundle.getString("content");
        // Null when no thumb was given to ShareUtils.startShare, and then the message has no
        // thumbnail.
        message.thumbData = picture;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds makes the id different for each request.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene();
        WXAPIFactory.createWXAPI(activity, ShareCommonUtil.shareConfig.getString("WEIXIN_APP_ID")).sendReq(req);
    }
}

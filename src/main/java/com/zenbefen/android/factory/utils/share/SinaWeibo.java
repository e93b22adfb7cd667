/*
 * Each share builds and registers a new WbShareHandler and keeps it in a static field.
 * getShareHandler returns it, so the handler of the latest share gets the answer. Only a text
 * message is sent, made of the title and the link. content, pic_url and the picture bytes are not
 * used. The three callbacks only show a toast.
 */
package com.zenbefen.android.factory.utils.share;

import android.app.Activity;
import android.os.Bundle;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.util.CustomToast;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * Posts the link to Weibo. Weibo's answer comes back to the activity's onNewIntent, which hands it
 * to the handler of the last share.
 */
public class SinaWeibo implements IShare, WbShareCallback {
    /**
     * Static and replaced on every share, so an earlier handler is dropped. It stays null until
     * the first share.
     */
    private static WbShareHandler shareHandler;
    private final Activity activity;

    public SinaWeibo(Activity activity) {
        this.activity = activity;
    }

    public static WbShareHandler getShareHandler() {
        return shareHandler;
    }

    @Override
    public void share(Bundle bundle) {
        shareHandler = new WbShareHandler(activity);
        shareHandler.registerApp();
        TextObject text = new TextObject();
        text.title = bundle.getString("title");
        // A title "News" and a link L give the text "News L". The link also goes into actionUrl.
        text.text = bundle.getString("title") + " " + bundle.getString("content_url");
        text.actionUrl = bundle.getString("content_url");
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = text;
        shareHandler.shareMessage(message, false);
    }

    @Override
    public void onWbShareSuccess() {
        CustomToast.showToast(activity, R.string.share_success, 0);
    }

    @Override
    public void onWbShareCancel() {
        CustomToast.showToast(activity, R.string.share_cancel, 0);
    }

    @Override
    public void onWbShareFail() {
        CustomToast.showToast(activity, R.string.share_fail, 0);
    }
}

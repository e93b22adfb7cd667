/*
 * Copies the shared bundle's title, content, content_url and pic_url into QQ's share keys. A
 * Tencent instance is built from TENCENT_ZONE_APP_ID in ShareCommonUtil.shareConfig on every
 * share. params and tencent are protected so QQZone can reuse them.
 */
package com.zenbefen.android.factory.utils.share;

import android.app.Activity;
import android.os.Bundle;

import com.zenbefen.android.factory.utils.ShareCommonUtil;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

/**
 * Shares the link to a QQ chat.
 */
public class QQ implements IShare {
    protected final Activity activity;

    public QQ(Activity activity) {
        this.activity = activity;
    }

    protected Bundle params(Bundle bundle) {
        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, bundle.getString("title"));
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, bundle.getString("content"));
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, bundle.getString("content_url"));
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, bundle.getString("pic_url"));
        return params;
    }

    protected Tencent tencent() {
        // ShareCommonUtil.init must have run first, or the id read here is null.
        return Tencent.createInstance(ShareCommonUtil.shareConfig.getString("TENCENT_ZONE_APP_ID"), activity);
    }

    @Override
    public void share(Bundle bundle) {
        // The listener is null, so the outcome of the share is not reported back.
        tencent().shareToQQ(activity, params(bundle), null);
    }
}

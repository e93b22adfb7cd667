/*
 * Builds the same parameters and Tencent instance as QQ and only sends them through shareToQzone.
 */
package com.zenbefen.android.factory.utils.share;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shares the link to QZone.
 */
public class QQZone extends QQ {

    public QQZone(Activity activity) {
        super(activity);
    }

    @Override
    public void share(Bundle bundle) {
        tencent().shareToQzone(activity, params(bundle), null);
    }
}

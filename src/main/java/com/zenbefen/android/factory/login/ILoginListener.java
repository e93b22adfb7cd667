package com.zenbefen.android.factory.login;

import android.content.Context;

/**
 * Hears how a sign-in that LoginUtil.goLogin opened ended.
 */
public abstract class ILoginListener {

    public abstract void onLoginSuccess(Context context);

    /**
     * Cancel and failure do nothing by default, so a listener need only handle success.
     */
    public void onLoginCancel(Context context) {
    }

    public void onLoginFailure(Context context) {
    }
}

package com.zenbefen.android.factory.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.util.SharedPreferenceService;

/**
 * The user's sign-in. Signing in is an outside service that this program doesn't hold: goLogin
 * opens its screen ("sign/Login", by Go2Util's convention), and the service keeps the signed-in
 * user's token on the device under TOKEN; here it is Variable.SETTING_USER_TOKEN. When the screen
 * that called goLogin shows again, its listener hears whether a token is kept now, and the
 * registered objects get the event (sign, "login") on a sign-in.
 */
public class LoginUtil {
    public static final String TOKEN = "SETTING_USER_TOKEN";
    /**
     * The application whose screens Returned watches; it is registered once for each application
     * seen.
     */
    private static Application watched;
    /**
     * One sign-in waits at a time: a second goLogin replaces the first one's screen, sign and
     * listener.
     */
    private static Context waitingFrom;
    private static String waitingSign;
    private static ILoginListener waitingListener;
    private final Context context;

    private LoginUtil(Context context) {
        this.context = context;
    }

    /**
     * The sign-in for a screen. The app's first call reads the signed-in user kept on the device.
     */
    public static LoginUtil getInstance(Context context) {
        Application app = (Application) context.getApplicationContext();
        // Only the first call for an application reads the kept token and registers Returned, so
        // the callbacks are never registered twice.
        if (watched != app) {
            watched = app;
            Variable.SETTING_USER_TOKEN = SharedPreferenceService.getInstance(app).get(TOKEN, "");
            app.registerActivityLifecycleCallbacks(new Returned());
        }
        return new LoginUtil(context);
    }

    public void goLogin(String sign, ILoginListener listener) {
        // Kept before the sign-in screen opens, so Returned knows whose return to answer.
        waitingFrom = context;
        waitingSign = sign;
        waitingListener = listener;
        Go2Util.goTo(context, Go2Util.join(sign, "Login", null), null, null, null);
    }

    public void register(Object subscriber) {
        EventUtil.getInstance().register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventUtil.getInstance().unregister(subscriber);
    }

    /**
     * The calling screen is back from the sign-in: signed in when the service kept a token.
     */
    private static class Returned implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            // Other screens resuming, the sign-in screen included, are ignored.
            if (activity != waitingFrom) {
                return;
            }
            ILoginListener listener = waitingListener;
            // Cleared before anyone is called, so one sign-in is answered once, even if the
            // listener starts another.
            waitingFrom = null;
            waitingListener = null;
            // Read again from the device, because the sign-in service keeps the token there.
            Variable.SETTING_USER_TOKEN = SharedPreferenceService.getInstance(activity).get(TOKEN, "");
            // An empty token counts as no sign-in, and the listener hears a cancel.
            if (Variable.SETTING_USER_TOKEN.length() > 0) {
                // The registered objects hear of it before the listener does.
                EventUtil.getInstance().post(new EventBean(waitingSign, "login", Variable.SETTING_USER_TOKEN));
                if (listener != null) {
                    listener.onLoginSuccess(activity);
                }
            } else if (listener != null) {
                listener.onLoginCancel(activity);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}

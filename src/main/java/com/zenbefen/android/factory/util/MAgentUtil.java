/*
 * Forwards lifecycle and event calls to static methods of a class that is looked up by name at
 * runtime. Each wrapper repeats the lookup, finds the method by its exact parameter types and
 * invokes it with a null receiver. Every exception is swallowed, so each call silently does
 * nothing when that class or method is absent.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;

import java.lang.reflect.Method;

public class MAgentUtil {

    public static void initMAgent(Context context) {
        try {
            Class<?> cls = Class.forName("com.zenbefen.android.factory.MAgentUtils");
            // getMethod matches only a public method with exactly these parameter types. If the
            // target's signature changes, the call turns into a silent no-op.
            Method method = cls.getMethod("initMAgent", Context.class);
            // The null receiver works only because the target method is static.
            method.invoke(null, context);
        } catch (Exception e) {

        }
    }

    public static void destroyMAgent(Context context) {

        try {
            Class<?> cls = Class.forName("com.zenbefen.android.factory.MAgentUtils");
            Method method = cls.getMethod("destroyMAgent", Context.class);
            method.invoke(null, context);
        } catch (Exception e) {

        }
    }

    public static void onResumeMAgent(Context context, String title) {

        try {
            Class<?> cls = Class.forName("com.zenbefen.android.factory.MAgentUtils");
            Method method = cls.getMethod("onResumeMAgent", Context.class, String.class);
            // The title is passed as the second argument, after the context.
            method.invoke(null, context, title);
        } catch (Exception e) {

        }
    }

    public static void onPauseMAgent(Context context) {

        try {
            Class<?> cls = Class.forName("com.zenbefen.android.factory.MAgentUtils");
            Method method = cls.getMethod("onPauseMAgent", Context.class);
            method.invoke(null, context);
        } catch (Exception e) {

        }
    }

    public static void onEventMAgent(Context context, String column_id, String column_name) {

        try {
            Class<?> cls = Class.forName("com.zenbefen.android.factory.MAgentUtils");
            Method method = cls.getMethod("onEventMAgent", Context.class, String.class, String.class);
            // Column id and name are passed in that order, matching the two String parameters
            // looked up above.
            method.invoke(null, context, column_id, column_name);
        } catch (Exception e) {

        }
    }

}

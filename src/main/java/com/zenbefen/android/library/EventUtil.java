/*
 * Delivers EventBean objects to registered objects by finding a public
 * onEventMainThread(EventBean) method on each one by reflection and calling it on the main thread.
 * register and unregister change a shared list under the instance lock, and post works on a copy
 * of that list.
 */
package com.zenbefen.android.library;

import android.os.Handler;
import android.os.Looper;

import com.zenbefen.android.library.bean.EventBean;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's event bus: a posted EventBean reaches onEventMainThread(EventBean) of every registered
 * subscriber, on the main thread.
 */
public class EventUtil {
    private static EventUtil instance;
    private final List<Object> subscribers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized EventUtil getInstance() {
        if (instance == null) {
            instance = new EventUtil();
        }
        return instance;
    }

    public synchronized void register(Object subscriber) {
        // An object equal to one already registered is not added again.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final EventBean event) {
        final List<Object> targets;
        synchronized (this) {
            // The copy is taken under the lock, so objects registered or removed after post don't
            // change this delivery.
            targets = new ArrayList<>(subscribers);
        }
        // Delivery is always queued on the main looper, so it runs later even when post is called
        // on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Object target : targets) {
                    try {
                        // getMethod finds only public methods, inherited ones included, whose
                        // single parameter type is exactly EventBean; objects without one are
                        // skipped.
                        Method method = target.getClass().getMethod("onEventMainThread", EventBean.class);
                        method.invoke(target, event);
                    } catch (NoSuchMethodException e) {
                        // not a subscriber of EventBean
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static boolean isEvent(EventBean event, String sign, String action) {
        // Fields are compared null-safely, so a null sign or action matches only a null argument.
        return event != null && equals(event.sign, sign) && equals(event.action, action);
    }

    private static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}

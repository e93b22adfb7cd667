package com.zenbefen.android.factory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.stub.ApiServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;

/**
 * Runs the app under Robolectric against the stand-in server, started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Started once per JVM and shared by every test. Port 0 takes a free port.
     */
    protected static ApiServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        // a fresh Glide: a load left running by an earlier test would hold later loads of its URL
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
        // and a fresh client, whose one worker no request of an earlier test holds up
        Field client = DataRequestUtil.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        if (server == null) {
            server = ApiServer.start(0);
        }
        // Runs before each subclass @Before, which may point the host elsewhere.
        ConfigureUtils.config_map.put(ConfigureUtils.API_HOST, server.getHost());
    }

    /**
     * The address of an API key ("path?") at a server that gives the stand-in's answer half a
     * second late, as a slow service would.
     */
    public static String late(String key) throws IOException {
        // The host is read when called, so a test that changed it gets its own server's answers.
        String host = ConfigureUtils.config_map.get(ConfigureUtils.API_HOST);
        HttpServer late = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        late.createContext("/", exchange -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the exchange instead of sending a reply.
                throw new IOException(e);
            }
            // The host ends in "/", so the leading "/" of the request path is dropped.
            byte[] body = new URL(host + exchange.getRequestURI().toString().substring(1)).openStream().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        late.start();
        return "http://127.0.0.1:" + late.getAddress().getPort() + "/" + key;
    }

    /**
     * Runs the main thread until the condition holds, for at most 10 s. A condition that throws,
     * as the view it looks at isn't there yet, doesn't hold.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // A RuntimeException counts as not yet until the deadline; after it, the exception is
        // rethrown so the real cause shows. Checked exceptions end the wait at once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The real sleep lets network threads make progress between polls.
            Thread.sleep(10);
        }
    }

    /**
     * Waits as time goes by (delays, countdowns, polls, animations) until the condition holds.
     */
    public static void waitIdling(Callable<Boolean> condition) throws Exception {
        waitUntil(() -> {
            // Moves the looper clock 100 ms per poll so delayed posts run. With at least 10 ms of
            // real time per poll, up to about 100 s of looper time can pass.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /**
     * Runs the main thread for half a second, so that the answers under way come in.
     */
    public static void settle() throws Exception {
        // 50 rounds of 10 ms each, about half a second in all.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Measures and lays out the view tree at the screen's size, as a frame would.
     */
    public static void layout(View root) {
        View top = root.getRootView();
        // Fixed 320 by 470 pixels, exactly, whatever the views ask for.
        top.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, 320, 470);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first order, root included, each parent before its children.
     */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * The texts of the shown TextViews.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : findAll(root, TextView.class)) {
            // Hidden views and empty texts are left out.
            if (view.isShown() && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }
}

package com.zenbefen.android.factory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.views.recyclerview.adapter.BaseSimpleRecycleAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's start (README): the stand-in server, then the launcher under Robolectric. It waits for
 * the first module to load, writes target/start.png and prints the texts on screen and the VOD
 * list's column titles (its rows show them as pictures).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View root = activity.getWindow().getDecorView();
        // Two or more items in the first RecyclerView count as loaded; that list is the VOD list
        // read below.
        waitUntil(() -> !findAll(root, RecyclerView.class).isEmpty()
                && findAll(root, RecyclerView.class).get(0).getAdapter().getItemCount() > 1);
        // the pictures arrive, then fade in from the first drawing as the clock moves on
        for (int i = 0; i < 20; i++) {
            layout(root);
            Thread.sleep(50);
        }

        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        // The first draw starts the image fade-ins; 500 ms of idled main looper lets them end
        // before the second draw, which is the one saved.
        root.draw(new Canvas(bitmap));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the target folder must exist or the
        // stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        System.out.println("Texts on screen: " + texts(root));

        BaseSimpleRecycleAdapter adapter = (BaseSimpleRecycleAdapter) findAll(root, RecyclerView.class).get(0).getAdapter();
        // Read by reflection: renaming the adapter's private items field makes this throw
        // NoSuchFieldException.
        Field items = BaseSimpleRecycleAdapter.class.getDeclaredField("items");
        items.setAccessible(true);
        System.out.println("VOD list rows (from the server):");
        for (Object bean : (List<?>) items.get(adapter)) {
            System.out.println("  " + ((VodBean) bean).getTitle());
        }
    }
}

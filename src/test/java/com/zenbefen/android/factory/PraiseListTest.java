/*
 * Drives the praise-list screen under Robolectric, reaching it by the app's own route for a scene
 * id and waiting for the list adapter to fill. open builds the launcher and routes to the list
 * screen, then builds the started intent as the list activity and advances the main looper so the
 * delayed first load can run. list picks the first ListViewLayout in the window. The tests check
 * paging to the end, the empty state, and a first page that survives a stopped server. The offline
 * test repoints the shared API host config at its own server.
 */
package com.zenbefen.android.factory;

import android.content.Intent;
import android.widget.ImageView;

import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.stub.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PraiseListTest extends AppTest {

    /**
     * Opens the praise list of a scene by the program's route; its first load runs 200 ms later.
     */
    private static ModNewRoadStyle1UserListActivity open(String id) {
        MainActivity from = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The route joins the module sign, the screen name and an id map, and goTo gets empty
        // strings and null for its remaining arguments.
        Go2Util.goTo(from, Go2Util.join("road", "ModNewRoadStyle1UserList", Collections.singletonMap("id", id)), "", "", null);
        // Robolectric only records the start on the launcher's shadow, so the intent is read back
        // here and the target activity is built by hand.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ModNewRoadStyle1UserListActivity activity = Robolectric.buildActivity(ModNewRoadStyle1UserListActivity.class, intent).setup().get();
        // Without advancing the looper by 200 ms the delayed first request never fires and the
        // adapter stays empty.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static ListViewLayout list(ModNewRoadStyle1UserListActivity activity) {
        return findAll(activity.getWindow().getDecorView(), ListViewLayout.class).get(0);
    }

    @Test
    public void listsTheSceneUsersTwentyAPageAndLoadsTheRestAtTheEnd() throws Exception {
        final ModNewRoadStyle1UserListActivity activity = open("7");
        // A full first page is 20 rows, which means more may follow.
        waitUntil(() -> list(activity).getAdapter().getCount() == 20);
        layout(list(activity));
        List<String> texts = texts(activity.getWindow().getDecorView());
        assertTrue(texts.contains("赞过的人"));
        assertTrue(texts.contains("张伟"));

        // Selecting position 20, one past the loaded rows, and laying out brings the end of the
        // list on screen, which requests the next page.
        list(activity).getListView().setSelection(20);
        layout(list(activity));
        // 25 rows belong to scene 7: the short second page ends the list
        waitUntil(() -> list(activity).getAdapter().getCount() == 25);
        // Row 24 is the last of 25, and once it is laid out the load-more text must be gone.
        list(activity).getListView().setSelection(24);
        layout(list(activity));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("韩雪"));
        assertFalse(texts(activity.getWindow().getDecorView()).contains("加载更多"));
    }

    @Test
    public void aSceneWithoutPraiseShowsTheEmptyTextAndImage() throws Exception {
        // Scene 99 has no rows, so the list shows its empty text and image.
        final ModNewRoadStyle1UserListActivity activity = open("99");
        waitUntil(() -> texts(activity.getWindow().getDecorView()).contains("暂无数据"));
        // The first ImageView inside the list layout is taken as the empty image, which must be
        // visible and hold a drawable.
        ImageView image = findAll(list(activity), ImageView.class).get(0);
        assertTrue(image.isShown());
        assertNotNull(image.getDrawable());
    }

    @Test
    public void theFirstPageIsCachedForAnOfflineVisit() throws Exception {
        // Port 0 lets the server take a free port, and writing its host into the config sends this
        // test's requests there.
        ApiServer goneLater = ApiServer.start(0);
        ConfigureUtils.config_map.put(ConfigureUtils.API_HOST, goneLater.getHost());
        final ModNewRoadStyle1UserListActivity online = open("7");
        waitUntil(() -> list(online).getAdapter().getCount() == 20);
        // Once the server is stopped the second visit cannot load, so its 20 rows can only come
        // from what the first visit stored.
        goneLater.stop();

        final ModNewRoadStyle1UserListActivity offline = open("7");
        waitUntil(() -> list(offline).getAdapter().getCount() == 20);
        assertEquals(20, list(offline).getAdapter().getCount());
    }
}

package com.zenbefen.android.factory;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.adapter.ModStyle14Adapter;
import com.zenbefen.android.factory.adapter.ModStyle14DetailAdapter;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.modvodstyle14.R;
import com.zenbefen.android.factory.player.VideoPlayerBase;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.stub.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VodDetailTest extends AppTest {
    /**
     * The media the player opened, in order.
     */
    private final List<DataSource> opened = new ArrayList<>();

    @Before
    public void mediaPlays() {
        // Every source reports a 60000 ms duration and is prepared at once; at that length, the 5
        // s idle in the pause test stays inside the media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
    }

    /**
     * The detail screen as the VOD list's tile opens it, for a column (and a video id).
     */
    private static ActivityController<ModVodStyle14DetailActivity> open(String columnId, String id) {
        Application app = RuntimeEnvironment.getApplication();
        // With no item id the route has no parameters; the column id always travels in the extras
        // bundle.
        Go2Util.goTo(app, Go2Util.join("vod", "ModVodStyle14Detail", id == null ? null : Collections.singletonMap("id", id)),
                null, null, bundle(columnId));
        return Robolectric.buildActivity(ModVodStyle14DetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private static Bundle bundle(String columnId) {
        Bundle bundle = new Bundle();
        bundle.putString("column_id", columnId);
        return bundle;
    }

    private static View root(ActivityController<?> c) {
        return c.get().getWindow().getDecorView();
    }

    private static RecyclerView list(ActivityController<?> c) {
        // Takes the first RecyclerView under the decor view.
        return findAll(root(c), RecyclerView.class).get(0);
    }

    private static int rows(ActivityController<?> c) {
        return ((ModStyle14DetailAdapter) list(c).getAdapter()).getAdapterItemCount();
    }

    private static MyVideoView video(ActivityController<?> c) {
        return findAll(root(c), MyVideoView.class).get(0);
    }

    /**
     * Returns the same controller once its video plays, so it can wrap open() in a single
     * expression.
     */
    private static ActivityController<ModVodStyle14DetailActivity> playing(ActivityController<ModVodStyle14DetailActivity> c) throws Exception {
        waitUntil(() -> video(c).isPlaying());
        return c;
    }

    /**
     * The last media opened must be vod.wav with the given id, and the title must show somewhere
     * on the screen.
     */
    private void assertPlays(ActivityController<?> c, String id, String title) throws Exception {
        waitUntil(() -> video(c).isPlaying());
        assertEquals(DataSource.toDataSource(server.getHost() + "files/vod.wav?id=" + id), opened.get(opened.size() - 1));
        assertTrue(texts(root(c)).contains(title));
    }

    private static void tapRow(ActivityController<?> c, int position) {
        // The first layout makes sure a view exists at the position before the click; the second
        // lays out what the click changed, for the next lookup.
        layout(list(c));
        list(c).getLayoutManager().findViewByPosition(position).performClick();
        layout(list(c));
    }

    private static int favorIcon(ActivityController<?> c) {
        ImageView icon = (ImageView) c.get().findViewById(R.id.live_play_faver_btn);
        // Reads the resource id that the icon's drawable was built from, which is compared with
        // the collect and collected drawables.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static TextView button(ActivityController<?> c, String text) {
        for (TextView view : findAll(root(c), TextView.class)) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void tileTapOpensTheColumnAndPlaysItsVideosWithTheirTitles() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView columns = findAll(main.getWindow().getDecorView(), RecyclerView.class).get(0);
        waitUntil(() -> ((ModStyle14Adapter) columns.getAdapter()).getAdapterItemCount() > 0);
        layout(columns);
        View row = columns.getLayoutManager().findViewByPosition(0);
        RecyclerView tiles = (RecyclerView) row.findViewById(R.id.item_recycler);
        waitUntil(() -> tiles.getAdapter().getItemCount() == 3);
        row.findViewById(R.id.vod14_layout).performClick();
        layout(tiles);
        // The tile at position 1 of the first row opens column 1002; its first video is 2003, "第2集
        // 上", and the list holds 2 rows.
        tiles.getLayoutManager().findViewByPosition(1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();

        ActivityController<ModVodStyle14DetailActivity> detail = Robolectric.buildActivity(ModVodStyle14DetailActivity.class, next).setup();
        assertPlays(detail, "2003", "第2集 上");
        assertEquals(2, rows(detail));

        // After the row at 0 is tapped, the row then at position 2 plays video 2004, "第2集 下".
        tapRow(detail, 0);
        tapRow(detail, 2);
        assertPlays(detail, "2004", "第2集 下");
    }

    @Test
    public void rowsScrolledIntoViewAfterOneWasOpenedShowClosed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView columns = findAll(main.getWindow().getDecorView(), RecyclerView.class).get(0);
        // More than 10 rows have to be loaded, so that scrolling down by 1000 px brings rows that
        // were not laid out before into view.
        waitUntil(() -> ((ModStyle14Adapter) columns.getAdapter()).getAdapterItemCount() > 10);
        layout(columns);
        // Opens the first row's grid before scrolling; every row in view afterwards must still
        // show a closed grid and the up arrow.
        columns.getLayoutManager().findViewByPosition(0).findViewById(R.id.vod14_layout).performClick();
        for (int i = 0; i < 10; i++) {
            columns.scrollBy(0, 100);
        }
        layout(columns);
        for (int i = 0; i < columns.getChildCount(); i++) {
            View row = columns.getChildAt(i);
            if (row.findViewById(R.id.item_recycler) == null) {
                continue; // the list's footer
            }
            assertEquals(View.GONE, row.findViewById(R.id.item_recycler).getVisibility());
            ImageView arrow = (ImageView) row.findViewById(R.id.vod14_arrow);
            assertEquals(R.drawable.vod_style14_arrow_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void itemIdPlaysThatVideoInsteadOfTheFirst() throws Exception {
        // With id 2005 that video plays instead of the column's first one.
        ActivityController<ModVodStyle14DetailActivity> detail = open("1002", "2005");
        assertPlays(detail, "2005", "第2集 花絮");
        waitUntil(() -> rows(detail) == 2);
        ShadowLooper.idleMainLooper();
        // Once the list has loaded and the looper is idle, only one media has been opened, so
        // loading the list did not start a second video.
        assertEquals(1, opened.size());
    }

    @Test
    public void headerTapOpensAndClosesItsSection() throws Exception {
        ActivityController<ModVodStyle14DetailActivity> detail = open("1002", null);
        waitUntil(() -> rows(detail) == 2);
        // Tapping the header at position 1 opens its section: the rows go from 2 to 3, its arrow
        // points up and "第2集 花絮" shows; a second tap brings the count back to 2.
        tapRow(detail, 1);
        assertEquals(3, rows(detail));
        ImageView arrow = (ImageView) list(detail).getLayoutManager().findViewByPosition(1).findViewById(R.id.vod14_section_arrow);
        assertEquals(R.drawable.vod_style14_arrow_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        assertTrue(texts(list(detail)).contains("第2集 花絮"));
        tapRow(detail, 1);
        assertEquals(2, rows(detail));
    }

    @Test
    public void favouriteIsKeptOnTheDeviceAcrossAReopen() throws Exception {
        ActivityController<ModVodStyle14DetailActivity> first = playing(open("1002", null));
        assertEquals(R.drawable.vod_style14_play_collect, favorIcon(first));
        first.get().findViewById(R.id.live_play_faver_layout).performClick();
        assertEquals(R.drawable.vod_style14_play_collected, favorIcon(first));
        // Each controller is destroyed before the next open, so every reopen has to read the
        // favourite back from the device.
        first.pause().stop().destroy();

        ActivityController<ModVodStyle14DetailActivity> again = playing(open("1002", null));
        assertEquals(R.drawable.vod_style14_play_collected, favorIcon(again));
        again.get().findViewById(R.id.live_play_faver_layout).performClick();
        again.pause().stop().destroy();
        assertEquals(R.drawable.vod_style14_play_collect, favorIcon(playing(open("1002", null))));
    }

    @Test
    public void withCloudCollectionTheFavouriteIsKeptOnTheUsersAccount() throws Exception {
        // Turns on cloudCollection in the app's attrs and sets a user token; the finally block
        // resets the token to an empty string.
        ConfigureUtils.config_map.put("attrs", new JSONObject(ConfigureUtils.config_map.get("attrs")).put("cloudCollection", "1").toString());
        Variable.SETTING_USER_TOKEN = "tok-vod";
        try {
            ActivityController<ModVodStyle14DetailActivity> first = playing(open("1002", null));
            settle(); // the favourite's check comes back before the tap
            first.get().findViewById(R.id.live_play_faver_layout).performClick();
            waitUntil(() -> favorIcon(first) == R.drawable.vod_style14_play_collected);
            // The server's favourites for this token hold an entry whose mod_uniqueid is "vod".
            JSONArray kept = ApiServer.filter((JSONArray) server.data("news/favorites"), Collections.singletonMap("access_token", "tok-vod"));
            assertEquals("vod", kept.getJSONObject(0).getString("mod_uniqueid"));
            ActivityController<ModVodStyle14DetailActivity> again = playing(open("1002", null));
            // The reopened screen learns the favourite from the account in the background, so the
            // icon is waited for rather than checked at once.
            waitUntil(() -> favorIcon(again) == R.drawable.vod_style14_play_collected);
            again.get().findViewById(R.id.live_play_faver_layout).performClick();
            waitUntil(() -> favorIcon(again) == R.drawable.vod_style14_play_collect);
        } finally {
            Variable.SETTING_USER_TOKEN = "";
        }
    }

    @Test
    public void commentAndShareHandOverThePlayingVideo() throws Exception {
        ActivityController<ModVodStyle14DetailActivity> detail = playing(open("1002", null));
        detail.get().findViewById(R.id.play_comment_text).performClick();
        Intent comment = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.CommentActivity", comment.getComponent().getClassName());
        // The comment screen gets the playing video's id 2003 and its title, with isCreate set to
        // true.
        assertEquals("2003", comment.getStringExtra("cmid"));
        assertEquals("第2集 上", comment.getStringExtra("content_title"));
        assertTrue(comment.getBooleanExtra("isCreate", false));

        detail.get().findViewById(R.id.live_play_share_layout).performClick();
        Intent share = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String text = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The share text is the playing video's title, a space and its media URL.
        assertEquals("第2集 上 " + server.getHost() + "files/vod.wav?id=2003", text);
    }

    @Test
    public void fullScreenTurnsToLandscapeAndBackReturnsBeforeLeaving() throws Exception {
        ActivityController<ModVodStyle14DetailActivity> detail = playing(open("1002", null));
        VideoPlayerBase player = findAll(root(detail), VideoPlayerBase.class).get(0);
        View bottom = detail.get().findViewById(R.id.vod_bottom_layout);
        button(detail, "全屏").performClick();
        // The button only requests landscape; the configuration change below is what puts the
        // player in full screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.get().getRequestedOrientation());
        Configuration config = new Configuration(detail.get().getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        detail.configurationChange(config);
        assertTrue(player.isFull());
        assertFalse(bottom.isShown());
        // In full screen both the bottom layout and the action bar are hidden.
        assertFalse(findAll(root(detail), HogeActionBar.class).get(0).isShown());

        // The first back only returns to portrait; the second, out of full screen, finishes the
        // activity.
        detail.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.get().getRequestedOrientation());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        detail.configurationChange(config);
        assertFalse(player.isFull());
        assertTrue(bottom.isShown());
        assertFalse(detail.get().isFinishing());
        detail.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.get().isFinishing());
    }

    @Test
    public void videoPausesWithTheScreenAndGoesOnWhereItWas() throws Exception {
        ActivityController<ModVodStyle14DetailActivity> detail = playing(open("1002", null));
        // Five seconds of main-looper time move playback to at least 5000 ms before the screen
        // pauses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        detail.pause();
        assertFalse(video(detail).isPlaying());
        detail.stop().restart().resume();
        waitUntil(() -> video(detail).isPlaying());
        // The restart opens the media a second time, and playback goes on from at least 5000 ms
        // instead of from the start.
        assertEquals(2, opened.size());
        assertTrue(video(detail).getCurrentPosition() >= 5000);

        // After the user pauses, a pause and resume of the screen must not start the video again.
        button(detail, "暂停").performClick();
        detail.pause().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(video(detail).isPlaying());
    }

    @Test
    public void offlineTheCachedListShowsElseTheFailureView() throws Exception {
        // A server of its own for this test, so that stopping it cuts off only this test's column
        // loads.
        ApiServer gone = ApiServer.start(0);
        ConfigureUtils.config_map.put(ConfigureUtils.API_HOST, gone.getHost());
        ActivityController<ModVodStyle14DetailActivity> online = open("1002", null);
        waitUntil(() -> rows(online) == 2);
        online.pause().stop().destroy();
        gone.stop();

        ActivityController<ModVodStyle14DetailActivity> cached = open("1002", null);
        // The cached 2 rows show straight after setup, and they are still there once the failed
        // refresh has ended, with no failure text.
        assertEquals(2, rows(cached));
        waitUntil(() -> !findAll(root(cached), SwipeRefreshLayout.class).get(0).isRefreshing());
        assertEquals(2, rows(cached));
        assertFalse(texts(root(cached)).contains("加载失败，点击重试"));

        // Column 1001 was never loaded, so with the server gone it shows the failure text and no
        // rows.
        ActivityController<ModVodStyle14DetailActivity> uncached = open("1001", null);
        waitUntil(() -> texts(root(uncached)).contains("加载失败，点击重试"));
        assertEquals(0, rows(uncached));
    }

    @Test
    public void anEmptyAnswerRemovesTheCachedRows() throws Exception {
        // Builds the same URL that the screen requests for column 1003 and stores one old row
        // under it in the DBDetailBean cache.
        String url = ConfigureUtils.getUrl(ConfigureUtils.toMap(ConfigureUtils.getModuleData("vod").get("api")), "date_list")
                + "&column_id=1003";
        Util.save(Util.getFinalDb(), DBDetailBean.class, "[{\"title\":\"旧的\",\"vodlist\":[]}]", url);
        ActivityController<ModVodStyle14DetailActivity> detail = open("1003", null);
        SwipeRefreshLayout refresh = findAll(root(detail), SwipeRefreshLayout.class).get(0);
        waitUntil(() -> !refresh.isRefreshing());
        // Once the refresh is over no rows are left, so the server's answer for column 1003
        // replaced the cached row.
        assertEquals(0, rows(detail));
    }
}

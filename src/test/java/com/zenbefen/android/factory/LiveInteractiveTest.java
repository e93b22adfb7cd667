package com.zenbefen.android.factory;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenbefen.android.factory.compLiveInteractivestyle2.R;
import com.zenbefen.android.factory.player.VideoPlayerBase;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.views.ListViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveInteractiveTest extends AppTest {
    private final List<DataSource> opened = new ArrayList<>();
    private int duration = 60000;
    private ActivityController<CompLiveInteractiveStyle2Activity> controller;

    @Before
    public void mediaPlays() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new ShadowMediaPlayer.MediaInfo(duration, 0);
        });
    }

    private View root() {
        return controller.get().getWindow().getDecorView();
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(CompLiveInteractiveStyle2Activity.class, intent).setup();
    }

    /**
     * The live room of a channel, as the player's channel list opens another one.
     */
    private void room(String id) {
        Application app = RuntimeEnvironment.getApplication();
        Go2Util.goLiveInteractive(app, "live", Collections.singletonMap("id", id), null, null);
        open(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Waits as time goes by (countdowns, polls) until the condition holds.
     */
    private static void waitIdling(Callable<Boolean> condition) throws Exception {
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    private static TextView find(View root, String text) {
        for (TextView view : findAll(root, TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError(text);
    }

    /**
     * The room's tab button of this title.
     */
    private View tab(String title) {
        return (View) find(root(), title).getParent().getParent();
    }

    private View view(int id) {
        return root().findViewById(id);
    }

    private MyVideoView video() {
        return findAll(findAll(root(), VideoPlayerBase.class).get(0), MyVideoView.class).get(0);
    }

    /**
     * Waits until the player plays the stand-in server's media of this query.
     */
    private void plays(String query) throws Exception {
        DataSource media = DataSource.toDataSource(server.getHost() + "files/vod.wav?" + query);
        waitIdling(() -> video().isPlaying() && opened.get(opened.size() - 1).equals(media));
    }

    private ListViewLayout chat(int index) throws Exception {
        waitUntil(() -> findAll(root(), ListViewLayout.class).size() == 2);
        return findAll(root(), ListViewLayout.class).get(index);
    }

    @Test
    public void aLiveRowOpensTheRoomWhoseChannelPlaysAfterItsPreRollWithTabsChatTopicAndNotice() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View menu = main.getWindow().getDecorView();
        find(menu, "活动").performClick();
        waitUntil(() -> !findAll(menu, ListViewLayout.class).isEmpty() && findAll(menu, ListViewLayout.class).get(0).getAdapter().getCount() > 0);
        ListViewLayout spots = findAll(menu, ListViewLayout.class).get(0);
        spots.getAdapter().getView(0, null, spots.getListView()).performClick();
        open(shadowOf(main).getNextStartedActivity());

        View ad = view(com.zenbefen.android.factory.compplayerbase.R.id.big_ad_image_layout);
        waitIdling(() -> ad.isShown() && texts(root()).contains("3 秒"));
        assertFalse(video().isPlaying());
        plays("channel=201");
        assertFalse(ad.isShown());
        layout(root());
        assertTrue(texts(root()).containsAll(java.util.Arrays.asList("交响频道", "节目单", "聊天室", "主持人", "直播主题", "公告")));

        tab("聊天室").performClick();
        waitUntil(() -> chat(0).getAdapter().getCount() == 4);
        tab("直播主题").performClick();
        layout(root());
        assertTrue(texts(root()).contains("新年交响音乐会\n\n聊聊今晚的曲目。"));
        View badge = tab("公告").findViewById(R.id.live_tab_lable);
        assertTrue(badge.isShown());
        tab("公告").performClick();
        assertFalse(badge.isShown());
        WebView notice = (WebView) view(R.id.web_view);
        assertTrue(shadowOf(notice).getLastLoadDataWithBaseURL().data.contains("新年交响音乐会直播"));
    }
}

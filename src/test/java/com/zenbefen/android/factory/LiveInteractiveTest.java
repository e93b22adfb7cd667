package com.zenbefen.android.factory;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.LiveInteractive2ChatAdapter;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.views.ListViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveInteractiveTest extends AppTest {
    private final List<DataSource> opened = new ArrayList<>();
    private ActivityController<CompLiveInteractiveStyle2Activity> controller;

    @Before
    public void mediaPlays() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new ShadowMediaPlayer.MediaInfo(5000, 0);
        });
    }

    private View root() {
        return controller.get().getWindow().getDecorView();
    }

    private CompLiveInteractiveStyle2Activity open(Intent intent) {
        controller = Robolectric.buildActivity(CompLiveInteractiveStyle2Activity.class, intent).setup();
        return controller.get();
    }

    /**
     * The live room of a channel, as the player's channel list opens another channel.
     */
    private CompLiveInteractiveStyle2Activity room(String id) {
        Application app = RuntimeEnvironment.getApplication();
        Go2Util.goLiveInteractive(app, "live", Collections.singletonMap("id", id), null, null);
        return open(shadowOf(app).getNextStartedActivity());
    }

    private static TextView find(View root, String text) {
        for (TextView view : findAll(root, TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError(text);
    }

    private ListViewLayout chat(int index) {
        return findAll(root(), ListViewLayout.class).get(index);
    }

    @Test
    public void aLiveRowOpensTheRoomWithItsChannelTabsAndChat() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(main.getWindow().getDecorView(), "活动").performClick();
        waitUntil(() -> findAll(main.getWindow().getDecorView(), ListViewLayout.class).size() > 0
                && findAll(main.getWindow().getDecorView(), ListViewLayout.class).get(0).getAdapter().getCount() > 0);
        ListViewLayout spots = findAll(main.getWindow().getDecorView(), ListViewLayout.class).get(0);
        spots.getAdapter().getView(0, null, spots.getListView()).performClick();
        open(shadowOf(main).getNextStartedActivity());
        waitUntil(() -> findAll(root(), ListViewLayout.class).size() == 2);
        layout(root());
        find(root(), "聊天室").performClick();
        waitUntil(() -> chat(0).getAdapter().getCount() == 4);
        layout(root());
        System.out.println(texts(root()));
    }
}

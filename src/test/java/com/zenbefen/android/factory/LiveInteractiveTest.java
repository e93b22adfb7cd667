/*
 * Robolectric tests of the live channel room, CompLiveInteractiveStyle2Activity, run against an
 * in-process ApiServer that is started fresh for each test, so chat posts, praises and uploads
 * from one test never show up in another. Tests open the room through Go2Util or the main menu,
 * then drive the main looper with the inherited waitUntil and waitIdling helpers until views or
 * adapter counts match. A ShadowMediaPlayer provider records every opened media source, so plays
 * can tell which URL the player is on, while duration and preparing set how long newly opened
 * media lasts and how long it takes to prepare.
 */
package com.zenbefen.android.factory;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.ComLiveInteractiveMessageBean;
import com.zenbefen.android.factory.bean.LiveBaseBean;
import com.zenbefen.android.factory.compLiveInteractivestyle2.R;
import com.zenbefen.android.factory.constants.CameraConfig;
import com.zenbefen.android.factory.fragment.CompLiveInteractiveStyle2VideoFragment;
import com.zenbefen.android.factory.images.Bimp;
import com.zenbefen.android.factory.player.VideoPlayerAdLayout;
import com.zenbefen.android.factory.player.VideoPlayerBase;
import com.zenbefen.android.factory.player.bean.PlayBean;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.InteractionDbUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.xlistview.XListView;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.stub.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveInteractiveTest extends AppTest {
    /**
     * Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus one.
     */
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Every data source the media players opened, in order, so the last entry is the most recent
     * load.
     */
    private final List<DataSource> opened = new ArrayList<>();
    /**
     * Length in ms that newly opened media reports; tests lower it to 5000 so a programme ends and
     * the end ad follows.
     */
    private int duration = 60000;
    /**
     * Preparation delay in ms given to newly opened media, where 0 means ready at once.
     */
    private int preparing;
    /**
     * This test's own server, which takes over as API host from the shared one set up by AppTest.
     */
    private ApiServer live;
    private ActivityController<CompLiveInteractiveStyle2Activity> controller;

    /**
     * Each test has a server of its own, as what the chat posts stays there.
     */
    @Before
    public void ownServerAndMedia() {
        // The clock is reset at both ends, so a test that follows one from another class also
        // starts with a fresh clock.
        animationClockFromNow();
        // Signed in by default; tests that need an unsigned user clear the token.
        Variable.SETTING_USER_TOKEN = "tok-live";
        live = ApiServer.start(0);
        // JUnit runs AppTest's @Before first, so this line replaces the shared host it set.
        ConfigureUtils.config_map.put(ConfigureUtils.API_HOST, live.getHost());
        // Each media reads duration and preparing when it is opened, so a change made mid-test
        // only affects media opened afterwards.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new ShadowMediaPlayer.MediaInfo(duration, preparing);
        });
    }

    /**
     * The room goes, so that no answer still under way reaches it in the next test.
     */
    @After
    public void closeRoomAndServer() {
        if (controller != null) {
            // The room goes through pause and stop before destroy, the order an activity passes
            // through on a device.
            controller.pause().stop().destroy();
        }
        live.stop();
        animationClockFromNow();
        // Back to an empty token, the unsigned state, so no later test inherits this sign-in.
        Variable.SETTING_USER_TOKEN = "";
    }

    /**
     * Robolectric keeps the animation clock's last reading from one test to the next, and after a
     * test that let much time go by, a list's smooth scroll in the next would never end.
     */
    private static void animationClockFromNow() {
        ((ThreadLocal<?>) ReflectionHelpers.getStaticField(AnimationUtils.class, "sAnimationState")).remove();
    }

    private View root() {
        // Searches start at the decor view, so views outside the content area are found too.
        return controller.get().getWindow().getDecorView();
    }

    private void open(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the room is on screen
        // when this returns.
        controller = Robolectric.buildActivity(CompLiveInteractiveStyle2Activity.class, intent).setup();
    }

    /**
     * The live room of a channel, as the player's channel list opens another one.
     */
    private void room(String id, Bundle extras) {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the app's own navigation for module "live", so the intent is built the way the app
        // builds it. The started activity is then taken from the shadow application.
        Go2Util.goLiveInteractive(app, "live", Collections.singletonMap("id", id), extras, null);
        open(shadowOf(app).getNextStartedActivity());
    }

    private static void pass(int seconds) throws Exception {
        // The looper clock moves 100 ms per step, ten steps per second, with a 5 ms real sleep so
        // network threads can deliver: pass(11) is 110 steps, giving 11 s of looper time and about
        // 0.55 s of real time.
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    private static TextView find(View root, String text) {
        for (TextView view : findAll(root, TextView.class)) {
            // The match is exact and checks every TextView, shown or not, and the first one in
            // tree order wins. A missing text fails with that text as the message.
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError(text);
    }

    /**
     * The room's tab button of this title, once the tabs are there.
     */
    private View tab(String title) throws Exception {
        waitUntil(() -> texts(root()).contains(title));
        // The label's grandparent is taken as the tab button that receives clicks, which ties this
        // helper to the tab layout's nesting.
        return (View) find(root(), title).getParent().getParent();
    }

    private View view(int id) {
        return root().findViewById(id);
    }

    private MyVideoView video() {
        // The first MyVideoView inside the first VideoPlayerBase, in tree order.
        return findAll(findAll(root(), VideoPlayerBase.class).get(0), MyVideoView.class).get(0);
    }

    /**
     * Waits until the player plays the stand-in server's media of this query.
     */
    private void plays(String query) throws Exception {
        // The server's media URLs carry a query saying what was asked for, such as channel=201 or
        // channel=201&zone=-1&p=1, so the query identifies the programme.
        DataSource media = DataSource.toDataSource(live.getHost() + "files/vod.wav?" + query);
        // Only the latest opened source counts, so an earlier play of the same URL does not
        // satisfy the wait once something else has been opened since.
        waitIdling(() -> video().isPlaying() && opened.get(opened.size() - 1).equals(media));
    }

    private View ad(int id) {
        // 0 stands for the player base's big ad layout; any other id is used as it is.
        return view(id == 0 ? com.zenbefen.android.factory.compplayerbase.R.id.big_ad_image_layout : id);
    }

    /**
     * The chat (0) or host chat (1) list, once it shows its messages.
     */
    private ListViewLayout chat(int index, int count) throws Exception {
        // Waits for both chat lists to exist, since index 1 only exists once the host list is
        // there, and then for the chosen list's count.
        waitIdling(() -> findAll(root(), ListViewLayout.class).size() == 2
                && findAll(root(), ListViewLayout.class).get(index).getAdapter().getCount() == count);
        return findAll(root(), ListViewLayout.class).get(index);
    }

    /**
     * The chat tab of a channel's room, once its loads have come in.
     */
    private ListViewLayout openChat(String id) throws Exception {
        room(id, null);
        tab("聊天室").performClick();
        // Channel 201's chat starts with four messages on the server. Tests use rows 0 to 3: rows
        // 1 and 2 carry voices, and row 3 is the user's own.
        ListViewLayout list = chat(0, 4);
        // Lets the other loads still under way land, so later counts start from a quiet list.
        settle();
        return list;
    }

    private static View row(ListViewLayout list, int position) {
        // Binds a fresh row with no convertView, which runs the adapter's binding code on every
        // call.
        return list.getAdapter().getView(position, null, list.getListView());
    }

    private static ComLiveInteractiveMessageBean item(ListViewLayout list, int position) {
        return (ComLiveInteractiveMessageBean) list.getAdapter().getItem(position);
    }

    private static void send(ListViewLayout list, String text) {
        // The input box sits in the list's parent, the tab's layout.
        EditText input = ((View) list.getParent()).findViewById(R.id.input);
        input.append(text);
        // Sends through the IME send action, as the keyboard's send key does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    private JSONObject posted(int back) throws Exception {
        // The server keeps the posted chat messages as a JSON array, where back 0 is the latest.
        JSONArray messages = (JSONArray) live.data("live/get_chatroom_messages_new");
        return messages.getJSONObject(messages.length() - 1 - back);
    }

    private static boolean[] played(String id) {
        // Played flags of a voice message in the local interaction database: index 0 is the
        // message's own voice and index 1 its reply's voice. Both are false when no record was
        // stored.
        return InteractionDbUtil.getDataById(Util.getFinalDb(), id).isEmpty() ? new boolean[2]
                : new boolean[]{InteractionDbUtil.getDataById(Util.getFinalDb(), id).get(0).isPlayed(),
                InteractionDbUtil.getDataById(Util.getFinalDb(), id).get(0).isReisPlayed()};
    }

    private static int image(View row, int id) {
        ImageView view = row.findViewById(id);
        // Gives 0 when nothing is drawn, otherwise the resource id the drawable was created from,
        // for comparison with R.drawable ids.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void tap(ListViewLayout list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        // Idling once lets the work posted by the click run before the test looks.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The schedule's day list of a day (0 today, -1 yesterday), once it has its programmes.
     */
    private XListView day(int zone) throws Exception {
        // Today plus zone days as an ISO date, compared with the programme's getDates.
        String date = LocalDate.now().plusDays(zone).toString();
        XListView[] found = new XListView[1];
        waitIdling(() -> {
            for (XListView list : findAll(root(), XListView.class)) {
                // Tests address programmes as 2 + n, so position 2 is the first programme, and its
                // date tells which day list this is.
                if (list.getCount() > 3 && list.getItemAtPosition(2) instanceof PlayBean
                        && date.equals(((PlayBean) list.getItemAtPosition(2)).getDates())) {
                    found[0] = list;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The weekday's name, days from today.
     */
    private static String weekday(int days) {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // The double modulo keeps negative offsets in range: on a Monday (1), days -5 gives (1 -
        // 5) % 7 = -4, plus 7 is 3, which is 周三.
        return WEEK[((dayOfWeek + days) % 7 + 7) % 7];
    }

    private List<String> dayTabs(int count) throws Exception {
        // 明天 is the last day tab, so the count tabs ending with it are the schedule's days, oldest
        // first.
        waitIdling(() -> texts(root()).contains("明天"));
        List<String> shown = texts(root());
        int today = shown.indexOf("明天");
        // With count 7 this gives four weekday names followed by 昨天, 今天 and 明天.
        return shown.subList(today + 1 - count, today + 1);
    }

    @Test
    public void aLiveRowOpensTheRoomWhoseChannelPlaysAfterItsPreRollWithTabsChatTopicAndNotice() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View menu = main.getWindow().getDecorView();
        // The 活动 entry shows the list of live spots, and clicking its first row starts the room.
        find(menu, "活动").performClick();
        waitUntil(() -> !findAll(menu, ListViewLayout.class).isEmpty() && findAll(menu, ListViewLayout.class).get(0).getAdapter().getCount() > 0);
        ListViewLayout spots = findAll(menu, ListViewLayout.class).get(0);
        spots.getAdapter().getView(0, null, spots.getListView()).performClick();
        open(shadowOf(main).getNextStartedActivity());

        // The pre-roll comes first with a three-second countdown, and the main player must not
        // play during it.
        waitIdling(() -> ad(0).isShown() && texts(root()).contains("3 秒"));
        assertFalse(video().isPlaying());
        plays("channel=201");
        assertFalse(ad(0).isShown());
        // Lays the tree out at 320x470, so views that only show after a layout pass are counted as
        // shown.
        layout(root());
        assertTrue(texts(root()).containsAll(Arrays.asList("交响频道", "节目单", "聊天室", "主持人", "直播主题", "公告")));

        tab("聊天室").performClick();
        ListViewLayout list = chat(0, 4);
        assertEquals("开始了吗？", item(list, 0).getMessage());
        tab("直播主题").performClick();
        layout(root());
        assertTrue(texts(root()).contains("新年交响音乐会\n\n聊聊今晚的曲目。"));
        // live_tab_lable is the notice tab's badge, and it hides once the tab is opened.
        View badge = tab("公告").findViewById(R.id.live_tab_lable);
        assertTrue(badge.isShown());
        tab("公告").performClick();
        assertFalse(badge.isShown());
        WebView notice = (WebView) view(R.id.web_view);
        // The notice reaches the WebView as HTML data, so the shadow's last loadDataWithBaseURL
        // holds it.
        assertTrue(shadowOf(notice).getLastLoadDataWithBaseURL().data.contains("新年交响音乐会直播"));
    }

    @Test
    public void aSignedInUserSendsATextThenAReplyAndTheNextMessageGoesOutWhole() throws Exception {
        Variable.SETTING_USER_TOKEN = "tok-live";
        ListViewLayout list = openChat("201");
        send(list, "大家好");
        waitIdling(() -> list.getAdapter().getCount() == 5);
        assertEquals("大家好", item(list, 4).getMessage());
        // is_my 1 marks the message as the user's own.
        assertEquals("1", item(list, 4).getIs_my());
        // A post from the chat tab carries is_pm 2, while the host tab posts 1.
        assertEquals("2", posted(0).getString("is_pm"));

        // Replying to row 0 fills the input with @ and the sender's name.
        tap(list, 0, R.id.item_left_reply);
        EditText input = ((View) list.getParent()).findViewById(R.id.input);
        assertEquals("@张伟 ", input.getText().toString());
        send(list, "好的");
        waitIdling(() -> list.getAdapter().getCount() == 6);
        assertEquals("好的", item(list, 5).getMessage());
        assertEquals("张伟", item(list, 5).getReply_uname());
        // The reply keeps the name and text of the message it answers.
        assertEquals("开始了吗？", item(list, 5).getReply_message());

        send(list, "下一条");
        waitIdling(() -> list.getAdapter().getCount() == 7);
        // The reply state ends with the reply: the next post carries the full text and no fid
        // field.
        assertEquals("下一条", posted(0).getString("message"));
        assertFalse(posted(0).has("fid"));
    }

    @Test
    public void theHostTabSendsToTheHostAndAnUnsignedSendAsksForSignIn() throws Exception {
        Variable.SETTING_USER_TOKEN = "";
        room("201", null);
        tab("主持人").performClick();
        ListViewLayout host = chat(1, 4);
        send(host, "主持人好");
        // Without a token the send opens LoginActivity instead of posting.
        Intent login = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.LoginActivity", login.getComponent().getClassName());

        Variable.SETTING_USER_TOKEN = "tok-live";
        // The text typed before sign-in is still in the box, so appending nothing and sending
        // again posts it.
        send(host, "");
        waitIdling(() -> host.getAdapter().getCount() == 5);
        assertEquals("主持人好", posted(0).getString("message"));
        assertEquals("1", posted(0).getString("is_pm"));
    }

    @Test
    public void aPraiseCountsOnceAndTheMessageIsThenListedPraised() throws Exception {
        Variable.SETTING_USER_TOKEN = "tok-live";
        ListViewLayout list = openChat("201");
        View row = row(list, 0);
        assertEquals("2", ((TextView) row.findViewById(R.id.item_left_zan)).getText().toString());
        // The click updates the count and tip on the bound row at once, before the server answers.
        row.findViewById(R.id.item_left_zan).performClick();
        assertEquals("3", ((TextView) row.findViewById(R.id.item_left_zan)).getText().toString());
        assertEquals("赞 +1 ", ((TextView) row.findViewById(R.id.item_left_zan_tip)).getText().toString());
        // The item only becomes praised after the server's praise call returns, and the server
        // then holds exactly one praise.
        waitIdling(() -> "1".equals(item(list, 0).getIsPraise()));
        assertEquals(1, ((JSONArray) live.data("live/praises")).length());
        // A newly bound row shows the stored count of 3, and clicking again only shows 已赞.
        row = row(list, 0);
        assertEquals("3", ((TextView) row.findViewById(R.id.item_left_zan)).getText().toString());
        row.findViewById(R.id.item_left_zan).performClick();
        assertEquals("已赞", ((TextView) row.findViewById(R.id.item_left_zan_tip)).getText().toString());
    }

    @Test
    public void aVoiceMessagePlaysPausingTheBackgroundAudioAndStaysMarkedPlayed() throws Exception {
        ListViewLayout list = openChat("201");
        // item_left_audio_tip is the unplayed dot, and 3" is the voice's length in seconds.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_left_audio_tip).getVisibility());
        assertEquals("3\"", ((TextView) row(list, 1).findViewById(R.id.item_left_audio_time)).getText().toString());
        tap(list, 1, R.id.item_left_audio_layout);
        // Starting a voice sends the background audio service a pause in live mode.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("pause", service.getStringExtra("state"));
        assertEquals("live", service.getStringExtra("mode"));
        // Voice message 2 plays the server's voice=2 media.
        assertEquals(DataSource.toDataSource(live.getHost() + "files/vod.wav?voice=2"), opened.get(opened.size() - 1));
        assertTrue(played("2")[0]);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.item_left_audio_tip).getVisibility());
        // The second tap sends the service playing.
        tap(list, 1, R.id.item_left_audio_layout);
        assertEquals("playing", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("state"));
    }

    @Test
    public void theScheduleHasADayTabForEachDayKeptAndATapPlaysAPastProgrammeAfterThePreRoll() throws Exception {
        room("201", null);
        List<String> expected = new ArrayList<>();
        // i runs from -5 to -2, which gives four weekday names before 昨天.
        for (int i = -5; i < -1; i++) {
            expected.add(weekday(i));
        }
        expected.addAll(Arrays.asList("昨天", "今天", "明天"));
        assertEquals(expected, dayTabs(7));
        XListView today = day(0);
        plays("channel=201");
        find(root(), "昨天").performClick();
        XListView yesterday = day(-1);
        // Removing the three entries that are not programmes leaves 7 programmes yesterday.
        assertEquals(7, yesterday.getAdapter().getCount() - 3);
        // The programme at 2 + 3 shows no pre-roll, while the past programme at 2 + 1 does and
        // then plays its p=1 media.
        yesterday.performItemClick(null, 2 + 3, 0);
        assertFalse(ad(0).isShown());
        yesterday.performItemClick(null, 2 + 1, 0);
        waitIdling(() -> ad(0).isShown());
        plays("channel=201&zone=-1&p=1");
        View row = yesterday.getAdapter().getView(2 + 1, null, yesterday);
        // The playing programme's row is marked 正在播放.
        assertEquals("正在播放", ((TextView) row.findViewById(R.id.item_mark)).getText().toString());
        assertNotEquals(today, yesterday);
    }

    @Test
    public void aProgrammeTapCaptionsThePlayerWithTheChannelThoughTheChannelAnswersSlowly() throws Exception {
        Map<String, String> module = ConfigureUtils.getModuleData("live");
        // Routes the module's channel_detail API through late(), so the channel's answer arrives
        // after the programme tap has been handled.
        module.put("api", new JSONObject(module.get("api")).put("channel_detail", late("live/channel_detail?")).toString());
        room("201", null);
        plays("channel=201");
        dayTabs(7);
        find(root(), "昨天").performClick();
        day(-1).performItemClick(null, 2 + 1, 0);
        // titleView is the player's private caption field, read by reflection.
        TextView caption = ReflectionHelpers.getField(findAll(root(), VideoPlayerBase.class).get(0), "titleView");
        assertEquals("交响频道 晨间音乐", caption.getText().toString());
    }

    @Test
    public void aChannelKeepingMoreThanNineDaysPastItsWeekdayStillGetsItsDayTabs() throws Exception {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        ((JSONArray) live.data("live/channel_detail")).getJSONObject(0).put("save_time", String.valueOf((dayOfWeek + 10) * 24));
        room("201", null);
        // With N days kept, N day tabs end at 明天, so a Tuesday (2) gives 12 tabs.
        List<String> tabs = dayTabs(dayOfWeek + 10);
        // The fourth tab from the end is two days back. The first is N - 2 days back, dayOfWeek +
        // 8, so the names wrap past a full week.
        assertEquals(weekday(-2), tabs.get(tabs.size() - 4));
        assertEquals(weekday(-(dayOfWeek + 8)), tabs.get(0));
    }

    @Test
    public void aSkippedPreRollPlaysAtOnceAndAPauseShowsThePauseAd() throws Exception {
        room("201", null);
        // 跳过广告 is the ad's skip button.
        waitIdling(() -> ad(0).isShown() && texts(root()).contains("跳过广告"));
        find(root(), "跳过广告").performClick();
        assertFalse(ad(0).isShown());
        waitUntil(() -> video().isPlaying());
        // small_ad_image_layout is the pause ad, which shows only while playback is paused.
        View pauseAd = ad(com.zenbefen.android.factory.compplayerbase.R.id.small_ad_image_layout);
        find(root(), "暂停").performClick();
        assertTrue(pauseAd.isShown());
        find(root(), "播放").performClick();
        assertFalse(pauseAd.isShown());
        assertTrue(video().isPlaying());
    }

    @Test
    public void afterAProgrammeTheEndAdPlaysThenTheNextProgramme() throws Exception {
        room("201", null);
        plays("channel=201");
        find(root(), "昨天").performClick();
        XListView yesterday = day(-1);
        // Only media opened from now on lasts 5 s, so the programme ends during the wait and the
        // end ad follows.
        duration = 5000;
        yesterday.performItemClick(null, 2 + 1, 0);
        plays("channel=201&zone=-1&p=1");
        waitIdling(() -> ad(0).isShown());
        // By default the end ad has no skip button; setting is_over to 1 gives it one.
        assertFalse(find(root(), "跳过广告").isShown());
        // After the end ad, the next programme, p=2, plays.
        plays("channel=201&zone=-1&p=2");
    }

    @Test
    public void theOldAdLayerHandsTheUrlToTheRoomAfterItsPreRoll() throws Exception {
        room("201", null);
        plays("channel=201");
        // The room's first fragment is its video fragment, whose loadVideoHandler passes the URL
        // through the old ad layer.
        CompLiveInteractiveStyle2VideoFragment fragment = (CompLiveInteractiveStyle2VideoFragment) controller.get()
                .getSupportFragmentManager().getFragments().get(0);
        fragment.loadVideoHandler(live.getHost() + "files/vod.wav?radio=1", "1", null);
        VideoPlayerAdLayout old = findAll(root(), VideoPlayerAdLayout.class).get(0);
        // The old layer's countdown reads "3秒" with no space, unlike the room's "3 秒".
        waitIdling(() -> old.isShown() && texts(old).contains("3秒"));
        assertFalse(video().isPlaying());
        plays("radio=1");
    }

    @Test
    public void theChannelListSwitchesTheRoomToAnotherChannelAndARadioChannelOpensItsOwnRoom() throws Exception {
        Bundle extras = new Bundle();
        // Channel list handed to the room; 301 has audio_only 1, so choosing it opens a new room
        // instead of switching channels.
        extras.putSerializable("live_data_list", JsonUtil.parseList("[{id:'201',name:'交响频道'},{id:'151',name:'爵士频道'},"
                + "{id:'301',name:'交通广播',audio_only:'1'}]", LiveBaseBean.class));
        room("201", extras);
        plays("channel=201");
        find(root(), "频道").performClick();
        find(root(), "爵士频道").performClick();
        plays("channel=151");
        tab("聊天室").performClick();
        // Channel 151's chat holds a single message on the server.
        assertEquals("来听爵士！", item(chat(0, 1), 0).getMessage());
        find(root(), "频道").performClick();
        find(root(), "交通广播").performClick();
        // Idling lets the click-posted start of the new activity happen.
        ShadowLooper.idleMainLooper();
        Intent radio = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CompLiveInteractiveStyle2Activity.class.getName(), radio.getComponent().getClassName());
        assertEquals("301", radio.getStringExtra("id"));
        // isAudio 1 marks the new room as a radio room.
        assertEquals("1", radio.getStringExtra("isAudio"));
    }

    @Test
    public void bothChatTabsPollAtTheirOwnIntervals() throws Exception {
        ListViewLayout list = openChat("201");
        Map<String, String> other = new HashMap<>();
        other.put("chatroom_id", "31");
        other.put("send_uname", "阿杰");
        other.put("message", "刚到");
        // The message goes straight into the server's chat room 31, so only a poll can bring it
        // into the list.
        live.add("live/get_chatroom_messages_new", other);
        // Eleven seconds of looper time lets a poll come round, after which the list holds five
        // messages.
        pass(11);
        waitUntil(() -> list.getAdapter().getCount() == 5);
    }

    @Test
    public void theChatUpdatesAgainWhenTheRoomComesBack() throws Exception {
        ListViewLayout list = openChat("201");
        int[] changes = new int[1];
        // Counts adapter notifications; waiting for two of them while the room is paused ensures
        // the list was refreshed before the new message is added.
        list.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        controller.pause();
        pass(11);
        waitUntil(() -> changes[0] >= 2);
        live.add("live/get_chatroom_messages_new", Collections.singletonMap("chatroom_id", "31"));
        controller.resume();
        // Once resumed, the room must pick up the new message.
        waitIdling(() -> list.getAdapter().getCount() == 5);
    }

    @Test
    public void theMessageBoxLeavesKeysItDoesNotUseToTheSystem() throws Exception {
        ListViewLayout list = openChat("201");
        EditText input = ((View) list.getParent()).findViewById(R.id.input);
        // Returning false means the box did not consume Back, so it is left to the activity.
        assertFalse(input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void tappingAVoiceMarksThatMessagePlayedWhicheverRowWasBoundLast() throws Exception {
        ListViewLayout list = openChat("201");
        tap(list, 3, R.id.item_left_audio_layout);
        View second = row(list, 1);
        // Binding row 3 after row 1 makes it the last bound row, yet clicking row 1's view must
        // still mark message 2.
        row(list, 3);
        second.findViewById(R.id.item_left_audio_layout).performClick();
        assertTrue(played("2")[0]);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.item_left_audio_tip).getVisibility());
    }

    @Test
    public void playingAReplysVoiceKeepsItsMessagesVoicePlayed() throws Exception {
        ListViewLayout list = openChat("201");
        tap(list, 2, R.id.item_left_audio_layout);
        // Row 2 is message 3, whose reply also has a voice: playing the message and then the reply
        // sets both flags, and the message's dot stays hidden.
        tap(list, 2, R.id.reply_item_left_audio_layout);
        assertTrue(played("3")[0] && played("3")[1]);
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.item_left_audio_tip).getVisibility());
    }

    @Test
    public void anOwnMessagesUnplayedVoiceDotStaysWhiteBesideItsRepliesRedOne() throws Exception {
        View own = row(openChat("201"), 3);
        // Row 3 is the user's own message: its unplayed dot is white, while its reply's dot is
        // red.
        assertEquals(R.drawable.circle_white_tip, image(own, R.id.item_left_audio_tip));
        assertEquals(R.drawable.circle_red_tip, image(own, R.id.reply_item_left_audio_tip));
    }

    @Test
    public void anOwnMessageIsMirroredToTheRight() throws Exception {
        View own = row(openChat("201"), 3);
        // Measuring resolves the layout direction before it is read.
        own.measure(0, 0);
        assertEquals(View.LAYOUT_DIRECTION_RTL, own.getLayoutDirection());
    }

    @Test
    public void anotherVoiceStopsTheFirstOnesAnimationAndSwitchingPartsAnimatesTheNewOne() throws Exception {
        ListViewLayout list = openChat("201");
        // The still audio icon; any other drawable means the voice's animation is running.
        int still = R.drawable.live_interaction_icon_audio;
        tap(list, 1, R.id.item_left_audio_layout);
        assertNotEquals(still, image(row(list, 1), R.id.item_left_audio_icon));
        tap(list, 2, R.id.reply_item_left_audio_layout);
        // Playing row 2's reply voice puts row 1's icon back to still.
        assertEquals(still, image(row(list, 1), R.id.item_left_audio_icon));
        tap(list, 2, R.id.reply_item_left_audio_layout);
        tap(list, 2, R.id.item_left_audio_layout);
        // Tapping the reply again and then the message's own voice animates the message's icon.
        assertNotEquals(still, image(row(list, 2), R.id.item_left_audio_icon));
    }

    @Test
    public void aPictureFromThePickerAndAVideoFromTheCameraArePostedAndServedBack() throws Exception {
        ListViewLayout list = openChat("201");
        View chat = (View) list.getParent();
        chat.findViewById(R.id.photo_btn).performClick();
        Intent picker = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.ImagesSelectionActivity", picker.getComponent().getClassName());
        // The picker is opened for at most 10 images.
        assertEquals(10, picker.getIntExtra(CameraConfig.camera_image_max_num, 0));
        File picture = file("picked.png", 1);
        // Posting the selection event, as the picker does, hands the file path to the chat, which
        // uploads it.
        EventUtil.getInstance().post(new EventBean(null, Bimp.imageSelectedAction, new ArrayList<>(Collections.singletonList(picture.getPath()))));
        waitIdling(() -> list.getAdapter().getCount() == 5);
        // The file's single byte comes back from the served image URL, which shows the upload
        // reached the server.
        assertArrayEquals(new byte[]{1}, fetch(item(list, 4).getImgs().get(0)));

        chat.findViewById(R.id.video_btn).performClick();
        assertEquals("com.zenbefen.android.factory.CameraActivity", shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        File video = file("clip.mp4", 2);
        // Width, height, duration and a frame at 1 s (1000000 µs) let the app read the clip and
        // take a poster from it.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // The camera result arrives as a static path plus a broadcast.
        CameraConfig.video_url = video.getPath();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CameraConfig.camera_broadcast_action));
        waitIdling(() -> list.getAdapter().getCount() == 6);
        // The clip's single byte comes back from the served video URL.
        assertArrayEquals(new byte[]{2}, fetch(item(list, 5).getVideo_url()));
        assertEquals(0x89, fetch(item(list, 5).getVideo_pic_url())[0] & 0xff);
    }

    @Test
    public void aVoiceGetsReadyWithoutHoldingUpTheScreenAndThenPlaysThrough() throws Exception {
        ListViewLayout list = openChat("201");
        // Preparing takes 2 s and playing 1 s, and the tap must return sooner than the
        // preparation, which shows preparing does not block the main thread.
        preparing = 2000;
        duration = 1000;
        long tapped = SystemClock.uptimeMillis();
        tap(list, 1, R.id.item_left_audio_layout);
        assertTrue(SystemClock.uptimeMillis() - tapped < preparing);
        // Four seconds of looper time covers the 2 s of preparation and the 1 s of play, so the
        // voice ends.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Application app = RuntimeEnvironment.getApplication();
        // The service gets pause when the voice starts and playing once it has finished.
        assertEquals("pause", shadowOf(app).getNextStartedService().getStringExtra("state"));
        assertEquals("playing", shadowOf(app).getNextStartedService().getStringExtra("state"));
    }

    /**
     * The chat tab's view goes and comes back, as a pager does with a page it lets go of.
     */
    @Test
    public void aChatTabWhoseViewComesBackStillPollsAndSendsPickedPictures() throws Exception {
        ListViewLayout list = openChat("201");
        // chatFragment is a private field of the room's first fragment.
        Fragment chat = ReflectionHelpers.getField(controller.get().getSupportFragmentManager().getFragments().get(0), "chatFragment");
        FragmentManager tabs = chat.getFragmentManager();
        tabs.beginTransaction().detach(chat).commitNow();
        tabs.beginTransaction().attach(chat).commitNow();
        live.add("live/get_chatroom_messages_new", Collections.singletonMap("chatroom_id", "31"));
        // The recreated view still polls and shows the new message.
        waitIdling(() -> list.getAdapter().getCount() == 5);
        EventUtil.getInstance().post(new EventBean(null, Bimp.imageSelectedAction, new ArrayList<>(Collections.singletonList(file("picked.png", 1).getPath()))));
        waitIdling(() -> list.getAdapter().getCount() == 6);
    }

    @Test
    public void aPickedPictureIsSentOnlyByTheTabShown() throws Exception {
        ListViewLayout list = openChat("201");
        // The server's message count before the picture, so exactly one new post is expected,
        // though every chat tab hears the event.
        int sent = ((JSONArray) live.data("live/get_chatroom_messages_new")).length();
        EventUtil.getInstance().post(new EventBean(null, Bimp.imageSelectedAction, new ArrayList<>(Collections.singletonList(file("picked.png", 1).getPath()))));
        waitIdling(() -> list.getAdapter().getCount() == 5);
        settle();
        assertEquals(sent + 1, ((JSONArray) live.data("live/get_chatroom_messages_new")).length());
        // is_pm 2 shows the post came from the chat tab shown, not the host tab.
        assertEquals("2", posted(0).getString("is_pm"));
    }

    private static File file(String name, int content) throws Exception {
        // A one-byte file in the app's files folder, whose content tells which file the server
        // gave back.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), new byte[]{(byte) content});
        return file;
    }

    private static byte[] fetch(String url) throws Exception {
        // Fetches the whole body and closes the stream even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * The room, its channel's start and end ads videos of three seconds from this source, hands the
     * radio's URL to its player, which the old ad layer plays after its pre-roll; the sound is at 5.
     */
    private VideoPlayerAdLayout oldLayer(String source) throws Exception {
        JSONObject ad = ((JSONArray) live.data("live/channel_detail")).getJSONObject(0).getJSONObject("ad");
        for (String at : new String[] {"start", "end"}) {
            // Each ad runs for "3" seconds, with the given source as its material.
            ad.put(at, new JSONObject().put("type", "video").put("material", source).put("time", "3"));
        }
        room("201", null);
        plays("channel=201");
        // 5 is the level that the muting test expects to get back.
        controller.get().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Media opened from now on lasts 5 s, so the radio ends and the end ad starts.
        duration = 5000;
        ((CompLiveInteractiveStyle2VideoFragment) controller.get().getSupportFragmentManager().getFragments().get(0))
                .loadVideoHandler(live.getHost() + "files/vod.wav?radio=1", "1", null);
        return findAll(root(), VideoPlayerAdLayout.class).get(0);
    }

    @Test
    public void aSkippedEndAdPlaysTheNextProgrammeOnce() throws Exception {
        ((JSONArray) live.data("live/channel_detail")).getJSONObject(0).getJSONObject("ad").getJSONObject("end").put("is_over", "1");
        room("201", null);
        plays("channel=201");
        find(root(), "昨天").performClick();
        XListView yesterday = day(-1);
        duration = 5000;
        yesterday.performItemClick(null, 2 + 1, 0);
        plays("channel=201&zone=-1&p=1");
        // Skipping waits until the ad's progress bar is hidden.
        waitIdling(() -> ad(0).isShown() && !ad(com.zenbefen.android.factory.compplayerbase.R.id.ad_progressbar).isShown());
        find(root(), "跳过广告").performClick();
        plays("channel=201&zone=-1&p=2");
        // the skipped ad's time goes by, and the programme after is not played
        pass(3);
        plays("channel=201&zone=-1&p=2");
    }

    @Test
    public void theOldAdLayersSkippedPreRollPlaysTheUrlOnce() throws Exception {
        room("201", null);
        plays("channel=201");
        ((CompLiveInteractiveStyle2VideoFragment) controller.get().getSupportFragmentManager().getFragments().get(0))
                .loadVideoHandler(live.getHost() + "files/vod.wav?radio=1", "1", null);
        VideoPlayerAdLayout old = findAll(root(), VideoPlayerAdLayout.class).get(0);
        // The skip is only used once the layer's progress bar is hidden.
        waitIdling(() -> old.isShown() && !old.findViewById(com.zenbefen.android.factory.compplayerbase.R.id.ad_progressbar).isShown());
        find(old, "跳过广告").performClick();
        plays("radio=1");
        // the skipped ad's time goes by, and the radio is not loaded again
        pass(4);
        // The radio URL was opened once, so the time of the skipped ad ran out without loading it
        // again.
        assertEquals(1, Collections.frequency(opened, opened.get(opened.size() - 1)));
    }

    @Test
    public void theOldAdLayersVideoAdsEachEndOnceAlsoWhenTheRoomWasLeftAndCameBack() throws Exception {
        VideoPlayerAdLayout old = oldLayer(live.getHost() + "files/vod.wav?ad=1");
        plays("radio=1");
        // the room stops after the pre-roll, and the radio is not loaded again
        List<DataSource> before = new ArrayList<>(opened);
        controller.pause().stop();
        assertEquals(before, opened);
        controller.restart().resume();
        // after the radio, the end ad counts down, also when the room stops and comes back during it
        MyVideoView ad = (MyVideoView) old.findViewById(com.zenbefen.android.factory.compplayerbase.R.id.video_ad);
        // "2秒" shows that the end ad's countdown has started.
        waitIdling(() -> ad.isPlaying() && texts(old).contains("2秒"));
        controller.pause().stop().restart().resume();
        // The layer hides when the end ad ends, despite the stop and restart in the middle of it.
        waitIdling(() -> !old.isShown());
    }

    @Test
    public void theOldAdLayerPlaysTheUrlWhenItsVideoPreRollFailsToLoad() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each new player's shadow; the last one is the old layer's ad player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        String url = live.getHost() + "files/vod.wav?ad=1";
        DataSource source = DataSource.toDataSource(url);
        ShadowMediaPlayer.setMediaInfoProvider(media -> {
            opened.add(media);
            // the room's pre-roll loads, the old layer's doesn't
            return new ShadowMediaPlayer.MediaInfo(duration, media.equals(source) && Collections.frequency(opened, source) > 1 ? -1 : 0);
        });
        VideoPlayerAdLayout old = oldLayer(url);
        // Two opens of the ad source: the room's pre-roll and then the old layer's.
        waitUntil(() -> old.isShown() && Collections.frequency(opened, source) == 2);
        // the old layer's ad player tells that it failed
        players.get(players.size() - 1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        plays("radio=1");
    }

    @Test
    public void leavingTheRoomDuringAMutedVideoAdOfTheOldLayerGivesTheSoundBack() throws Exception {
        VideoPlayerAdLayout old = oldLayer(live.getHost() + "files/vod.wav?ad=1");
        AudioManager audio = controller.get().getSystemService(AudioManager.class);
        waitUntil(((MyVideoView) old.findViewById(com.zenbefen.android.factory.compplayerbase.R.id.video_ad))::isPlaying);
        // ad_volume mutes the ad, which drops the music stream to 0.
        old.findViewById(com.zenbefen.android.factory.compplayerbase.R.id.ad_volume).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        controller.pause().stop().destroy();
        // Nulled so @After does not drive the destroyed activity again.
        controller = null;
        // Destroying the room restores the level from before muting, 5.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}

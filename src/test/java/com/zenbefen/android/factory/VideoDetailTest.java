/*
 * Opens the video page through the same "vod" route that a video item uses, and checks the page
 * with its article loaded. The checks cover the image pre-roll handing over to the video, the
 * pause ad, what the article template reads, the digg footer and the related list, the cover over
 * the player, full screen and back, the full-screen top bar, the danmaku switch, and the footer's
 * favourite and share. The media provider set in @Before records every source that a player
 * prepares. A test can then tell which media was opened last, whether by the main video or by the
 * ad player. Helpers open the page, find views and buttons by text, and deliver orientation
 * changes.
 */
package com.zenbefen.android.factory;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenbefen.android.factory.compnewsdetail.R;
import com.zenbefen.android.factory.player.VideoPlayerBase;
import com.zenbefen.android.factory.player.VideoPlayerNewAdLayout;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.util.FavoriteUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.views.NewsDetailCommentDanmakuView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoDetailTest extends AppTest {
    /**
     * Filled by the media provider in the order that sources are prepared; the last entry is the
     * one opened most recently, and JUnit gives each test a new list.
     */
    private final List<DataSource> opened = new ArrayList<>();

    @Before
    public void mediaPlays() {
        // Every source reports a 60000 ms duration and a 0 ms preparation delay, so it is prepared
        // at once and plays for a minute of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
    }

    /**
     * The video page as a video item opens it (route "vod/?id=N"), its article loaded.
     */
    private static ActivityController<VideoDetailStyle5Activity> open(String id) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The route is "vod" with an empty second part and the item id as its one parameter;
        // Go2Util starts the activity from the application, and the next started intent is then
        // used to build the screen.
        Go2Util.goTo(app, Go2Util.join("vod", "", Collections.singletonMap("id", id)), null, null, null);
        ActivityController<VideoDetailStyle5Activity> c = Robolectric.buildActivity(VideoDetailStyle5Activity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // Waits until the WebView has received its page through loadDataWithBaseURL, which is when
        // the article counts as loaded.
        waitIdling(() -> shadowOf((WebView) c.get().findViewById(R.id.web_view)).getLastLoadDataWithBaseURL() != null);
        return c;
    }

    private static View root(ActivityController<?> c) {
        return c.get().getWindow().getDecorView();
    }

    private static MyVideoView video(ActivityController<?> c) {
        // Searches only inside the first VideoPlayerBase and takes its first MyVideoView.
        return findAll(findAll(root(c), VideoPlayerBase.class).get(0), MyVideoView.class).get(0);
    }

    @Test
    public void aVideoItemOpensItsPageWhosePreRollHandsOverToTheVideo() throws Exception {
        // frames come as time goes by, so that the comments' fade-in can't run the clock past the ad
        ShadowChoreographer.setPaused(true);
        ActivityController<VideoDetailStyle5Activity> c = open("2");
        String page = shadowOf((WebView) c.get().findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("视频：地铁施工现场直击"));
        c.get().findViewById(R.id.video_play_img).performClick();
        View ad = c.get().findViewById(com.zenbefen.android.factory.compplayerbase.R.id.big_ad_image_layout);
        // The image ad shows a countdown that has reached "3 秒", and the main video must not be
        // playing yet.
        waitIdling(() -> ad.isShown() && texts(root(c)).contains("3 秒"));
        assertFalse(video(c).isPlaying());
        // the page has its own back, so the ad's is hidden
        assertFalse(c.get().findViewById(com.zenbefen.android.factory.compplayerbase.R.id.back_view).isShown());
        assertTrue(c.get().findViewById(R.id.video_back).isShown());
        // Item 2's own media is news_video.m3u8 with id 5002; the handover is complete once the
        // main video plays, that media is the last one opened, and the ad and cover are hidden.
        DataSource media = DataSource.toDataSource(server.getHost() + "files/news_video.m3u8?id=5002");
        waitIdling(() -> video(c).isPlaying() && opened.get(opened.size() - 1).equals(media));
        assertFalse(ad.isShown());
        assertFalse(c.get().findViewById(R.id.video_img).isShown());

        // without an ad in the answer, the video plays at once
        ActivityController<VideoDetailStyle5Activity> plain = open("6");
        plain.get().findViewById(R.id.video_play_img).performClick();
        waitIdling(() -> video(plain).isPlaying());
        assertEquals(DataSource.toDataSource(server.getHost() + "files/news_video.m3u8?id=5006"), opened.get(opened.size() - 1));
    }

    @Test
    public void pausedAfterAnImagePreRollTheVideoPauseAdPlays() throws Exception {
        ShadowChoreographer.setPaused(true);
        ActivityController<VideoDetailStyle5Activity> c = open("2");
        c.get().findViewById(R.id.video_play_img).performClick();
        waitIdling(() -> video(c).isPlaying());
        // Pausing the main video starts the pause ad, a video of its own in video_ad, which opens
        // the media with id 9002.
        button(c, "暂停").performClick();
        MyVideoView ad = c.get().findViewById(com.zenbefen.android.factory.compplayerbase.R.id.video_ad);
        waitIdling(ad::isPlaying);
        assertEquals(DataSource.toDataSource(server.getHost() + "files/news_video.m3u8?id=9002"), opened.get(opened.size() - 1));
    }

    /**
     * Returns the first TextView, in findAll's order, whose text matches exactly; if none matches
     * it throws an AssertionError that names the text.
     */
    private static TextView button(ActivityController<?> c, String text) {
        for (TextView view : findAll(root(c), TextView.class)) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        throw new AssertionError(text);
    }

    private static void turn(ActivityController<?> c, int orientation) {
        // Copies the current configuration and changes only its orientation; Robolectric does not
        // turn the screen when an orientation is requested, so the tests deliver the change
        // themselves.
        Configuration config = new Configuration(c.get().getResources().getConfiguration());
        config.orientation = orientation;
        c.configurationChange(config);
    }

    @Test
    public void theTemplateReadsTheVideoPagesDetailListAndItsTextSizeOnlyWhereThePageGivesIt() throws Exception {
        ShadowWebView web = NewsDetailTest.web(open("2").get());
        String page = web.getLastLoadDataWithBaseURL().data;
        // The page data embeds DATA with "detail" as an array, and the template takes the first
        // element when it is an array.
        assertTrue(page.contains("var DATA = {\"detail\":[{"));
        assertTrue(page.contains("var d = DATA.detail instanceof Array ? DATA.detail[0] : DATA.detail;"));
        // The video page registers no "news" JavaScript interface, so the guarded setSize call in
        // the template does nothing here.
        assertNull(web.getJavascriptInterface("news"));
        assertTrue(page.contains("if (window.news) setSize("));
    }

    @Test
    public void theVideoPageOffersItsVotesWhileItsDiggInfoShowsThem() throws Exception {
        ActivityController<VideoDetailStyle5Activity> c = open("2");
        String page = NewsDetailTest.web(c.get()).getLastLoadDataWithBaseURL().data;
        String remove = "MC.find('.article_footer').remove();";
        // The footer markup is present, and the remove statement appears exactly once, since its
        // first and last index are equal.
        assertTrue(page.contains("<div class=\"article_footer\">") && page.indexOf(remove) == page.lastIndexOf(remove));
        assertTrue(page.contains("if (d && d.showDigg == 0) { " + remove + " }"));
        // getDiggInfo answers with showDigg 1, so the guarded remove does not run and the votes
        // stay on the page.
        assertEquals(1, new JSONObject(NewsDetailTest.call(c.get(), "getDiggInfo", "")).getInt("showDigg"));
    }

    @Test
    public void theRelatedListOfAVideoWithoutKeywordsLoads() throws Exception {
        JSONArray related = new JSONArray(NewsDetailTest.call(open("2").get(), "getRelateNews", ""));
        // Item 2 has no keywords, yet its related list still loads, with "视频：新车站探访" first.
        assertEquals("视频：新车站探访", related.getJSONObject(0).getString("title"));
    }

    @Test
    public void untilPlayTheCoverAndItsPlayIconLieOverThePlayer() throws Exception {
        ActivityController<VideoDetailStyle5Activity> c = open("6");
        ViewGroup layout = c.get().findViewById(R.id.video_layout);
        // A later child of the layout draws above an earlier one, so the cover and its play icon
        // must come after the player's container.
        int player = layout.indexOfChild(c.get().findViewById(R.id.video_container));
        assertTrue(c.get().findViewById(R.id.video_img).isShown());
        assertTrue(layout.indexOfChild(c.get().findViewById(R.id.video_img)) > player);
        assertTrue(layout.indexOfChild(c.get().findViewById(R.id.video_play_img)) > player);
    }

    @Test
    public void fullScreenHidesTheArticleAndBackTurnsBackBeforeLeaving() throws Exception {
        ActivityController<VideoDetailStyle5Activity> c = open("6");
        c.get().findViewById(R.id.video_play_img).performClick();
        VideoPlayerBase player = findAll(root(c), VideoPlayerBase.class).get(0);
        View article = c.get().findViewById(R.id.web_view);
        View footer = c.get().findViewById(R.id.news_detail_bottom);
        assertTrue(article.isShown() && footer.isShown());
        button(c, "全屏").performClick();
        // The full-screen button only requests landscape; turn() then delivers the new
        // configuration that puts the player in full screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, c.get().getRequestedOrientation());
        turn(c, Configuration.ORIENTATION_LANDSCAPE);
        assertTrue(player.isFull());
        // In full screen the article, the footer and the page's own back are all hidden.
        assertFalse(article.isShown() || footer.isShown() || c.get().findViewById(R.id.video_back).isShown());

        // Back while in full screen only requests portrait and leaves the activity running.
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, c.get().getRequestedOrientation());
        turn(c, Configuration.ORIENTATION_PORTRAIT);
        assertFalse(player.isFull());
        assertTrue(article.isShown() && footer.isShown() && c.get().findViewById(R.id.video_back).isShown());
        assertFalse(c.get().isFinishing());
        // Once the player is out of full screen, the page's own back finishes the activity.
        c.get().findViewById(R.id.video_back).performClick();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void inFullScreenThePlayersTopBarSharesAndComments() throws Exception {
        ActivityController<VideoDetailStyle5Activity> c = open("6");
        c.get().findViewById(R.id.video_play_img).performClick();
        VideoPlayerBase player = findAll(root(c), VideoPlayerBase.class).get(0);
        button(c, "全屏").performClick();
        turn(c, Configuration.ORIENTATION_LANDSCAPE);
        // Clicks both the share and the comment controls of the player, in findAll's order.
        for (TextView control : findAll(player, TextView.class)) {
            if (Arrays.asList("分享", "评论").contains(control.getText().toString())) {
                control.performClick();
            }
        }
        // the last started comes first
        assertEquals("com.zenbefen.android.factory.CommentActivity", shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // The share goes through a system chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(c.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void theDanmakuSwitchHidesTheVideosCommentsAndShowsThemAgain() throws Exception {
        ActivityController<VideoDetailStyle5Activity> c = open("2");
        c.pause().resume();
        NewsDetailCommentDanmakuView danmaku = (NewsDetailCommentDanmakuView) c.get().findViewById(R.id.news_xcdanmu_layout);
        // Both comments from the server have to appear in the danmaku view before the switch is
        // tried.
        waitIdling(() -> texts(danmaku).containsAll(Arrays.asList("施工辛苦了", "期待通车")));
        CompoundButton toggle = (CompoundButton) c.get().findViewById(R.id.news_bottom_danmu);
        toggle.performClick();
        // Switching off sets the view to GONE, not just INVISIBLE.
        assertEquals(View.GONE, danmaku.getVisibility());
        toggle.performClick();
        assertTrue(danmaku.isShown());
        // After switching back on, the comments show again in the view.
        waitIdling(() -> texts(danmaku).contains("施工辛苦了"));
    }

    @Test
    public void theFooterKeepsTheFavouriteAndSharesTheVideosLink() throws Exception {
        ActivityController<VideoDetailStyle5Activity> c = open("2");
        View favor = c.get().findViewById(R.id.news_bottom_favor);
        favor.performClick();
        assertTrue(favor.isSelected());
        // The favourite is stored in the local database under id "2" with type "news".
        assertTrue(FavoriteUtil.isFavor(Util.getFinalDb(), "2", "news"));
        // Reopening the same item reads the favourite back, so the button starts selected.
        View again = open("2").get().findViewById(R.id.news_bottom_favor);
        assertTrue(again.isSelected());
        again.performClick();
        // Unfavouring clears both the selection and the stored record.
        assertFalse(again.isSelected() || FavoriteUtil.isFavor(Util.getFinalDb(), "2", "news"));

        c.get().findViewById(R.id.news_bottom_share).performClick();
        Intent share = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share text is the title, a space, and the server's page URL for the item with its
        // _hgOutLink and id parameters.
        assertEquals("视频：地铁施工现场直击 " + server.getHost() + "pages/vod/2.html?_hgOutLink=vod/VideoDetail&id=2",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aVideoPauseAdEndsAlsoWhenTheScreenCameBackAndOnTheNextPauseLeavingTheVolumeAfter() throws Exception {
        ShadowChoreographer.setPaused(true);
        ActivityController<VideoDetailStyle5Activity> c = open("2");
        c.get().findViewById(R.id.video_play_img).performClick();
        waitIdling(() -> video(c).isPlaying());
        View layer = findAll(root(c), VideoPlayerNewAdLayout.class).get(0);
        MyVideoView ad = c.get().findViewById(com.zenbefen.android.factory.compplayerbase.R.id.video_ad);
        AudioManager audio = c.get().getSystemService(AudioManager.class);
        // Runs twice: the first round stops and restarts the screen while the pause ad plays, and
        // the second lets the ad end on its own.
        for (int i = 0; i < 2; i++) {
            // Before each pause the volume is set to 5, so that a later read can tell this value
            // apart from the 3 that the user sets after the ad.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
            button(c, "暂停").performClick();
            // The ad is playing and its countdown has reached "4 秒".
            waitIdling(() -> ad.isPlaying() && texts(layer).contains("4 秒"));
            // the first one while the screen stops and comes back
            if (i == 0) {
                c.pause().stop().restart().resume();
            }
            // The ad layer has to be hidden, meaning the ad ended, before play is clicked again.
            waitIdling(() -> !layer.isShown());
            button(c, "播放").performClick();
            // the user's volume after the ad stays when the screen stops
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
            c.pause().stop().restart().resume();
            // After the stop and restart, the volume is still the 3 set after the ad, not the 5
            // set before it.
            assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }
}

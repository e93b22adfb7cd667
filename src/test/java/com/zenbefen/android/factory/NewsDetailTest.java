/*
 * Robolectric tests that drive the article screen the way the app does: open routes a "news" link,
 * builds the activity from the intent the router started and waits until the web view has received
 * its filled template. The tests then act as the page's script would, either through the bridge
 * (send, or call, which waits for the javascript:bridgeCallback URL and unwraps its answer) or
 * through the "news" JavaScript interface. They check the intents, views, server data and stored
 * rows that result. The media-info provider records every source a player opens in opened, and the
 * static user token is blanked after each test. Every web, page and js helper reads what the web
 * view last loaded, so it only works after open.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.CommentBean;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.player.VideoPlayerBase;
import com.zenbefen.android.factory.compnewsdetail.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.FavoriteUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.VideoDownloadIcon;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.videocache.DownloadDBHelper;
import com.zenbefen.android.factory.videocache.DownloadInfo;
import com.zenbefen.android.factory.views.NewAudioViewLayout;
import com.zenbefen.android.factory.views.NewsDetailCommentDanmakuView;
import com.zenbefen.android.factory.views.jswebview.SimpleBridgeWebView;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.util.security.EncodeUtils;
import com.zenbefen.stub.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The names server, waitIdling, waitUntil, texts and findAll are neither declared nor imported
 * here, so they are inherited from AppTest.
 */
public class NewsDetailTest extends AppTest {

    /**
     * The media the players opened, in order.
     */
    private final List<DataSource> opened = new ArrayList<>();

    @Before
    public void mediaAndStorage() {
        // Every source is given a 60000 ms clip with no preparation delay, so the shadow player
        // can prepare and seek in any URL the code hands it, local or remote.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        // Code that checks the external storage state before it saves files finds the storage
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void signOut() {
        // The token is a static field and would otherwise carry into the next test; with it blank,
        // praising without signing in leads to the login screen.
        Variable.SETTING_USER_TOKEN = "";
    }

    /**
     * The article page as a news item opens it (route "news/?id=N"), its page loaded.
     */
    static ActivityController<NewsDetailStyle5Activity> open(String id) throws Exception {
        // The route is built from the "news" type and an id map and handed to the router with null
        // extras. The router only records the start on the shadow application, and the next line
        // collects that intent.
        Application app = RuntimeEnvironment.getApplication();
        Go2Util.goTo(app, Go2Util.join("news", "", Collections.singletonMap("id", id)), null, null, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<NewsDetailStyle5Activity> c = Robolectric.buildActivity(NewsDetailStyle5Activity.class, intent).setup();
        // setup runs the activity through create, start and resume, but the article arrives later,
        // so this waits until loadDataWithBaseURL has been called.
        waitIdling(() -> web(c.get()).getLastLoadDataWithBaseURL() != null);
        return c;
    }

    /**
     * As open, and the page has finished loading and its pictures are loaded.
     */
    static NewsDetailStyle5Activity shown(String id) throws Exception {
        NewsDetailStyle5Activity activity = open(id).get();
        finish(activity);
        // The map holds one entry per picture in the page; it is waited on until no entry is
        // false. An empty map passes at once.
        waitIdling(() -> !activity.mNewsDetailUtil.getIsSuccessLoadImageMap().containsValue(false));
        return activity;
    }

    /**
     * The web view has shown the page.
     */
    static void finish(NewsDetailStyle5Activity activity) {
        // The shadow web view renders nothing and fires no callbacks, so page-finished is raised
        // by hand with the base URL of the last loaded data. Work that the activity does only
        // after the page is done waits on this.
        web(activity).getWebViewClient().onPageFinished(webView(activity), web(activity).getLastLoadDataWithBaseURL().baseUrl);
    }

    static SimpleBridgeWebView webView(Activity activity) {
        return (SimpleBridgeWebView) activity.findViewById(R.id.web_view);
    }

    static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) webView(activity));
    }

    static String page(NewsDetailStyle5Activity activity) {
        // The data is the HTML after the template was filled, as given to loadDataWithBaseURL.
        return web(activity).getLastLoadDataWithBaseURL().data;
    }

    static NewsDetailStyle5BaseActivity.MyJavaScriptInterface js(NewsDetailStyle5Activity activity) {
        // The same object the page reaches as window.news, as the onclick attributes in the filled
        // HTML show.
        return (NewsDetailStyle5BaseActivity.MyJavaScriptInterface) web(activity).getJavascriptInterface("news");
    }

    /**
     * Calls a bridge handler as the page's script does and waits for its answer to the page.
     */
    static String call(Activity activity, String handler, String data) throws Exception {
        // A nanoTime id makes the prefix unique, so a callback left over from an earlier call
        // never matches.
        String id = "cb" + System.nanoTime();
        send(activity, handler, data, id);
        String prefix = "javascript:bridgeCallback(\"" + id + "\",";
        waitIdling(() -> web(activity).getLastLoadedUrl().startsWith(prefix));
        String url = web(activity).getLastLoadedUrl();
        // The URL ends with ")", and the answer sits between the prefix and that bracket as a JSON
        // string literal. Wrapping it in brackets parses it as a one-element array, and
        // getString(0) unquotes it. For example, bridgeCallback("cb9","{\"a\":1}") yields {"a":1}.
        return new JSONArray("[" + url.substring(prefix.length(), url.length() - 1) + "]").getString(0);
    }

    static void send(Activity activity, String handler, String data, String id) {
        ((SimpleBridgeWebView.Bridge) web(activity).getJavascriptInterface(SimpleBridgeWebView.BRIDGE)).send(handler, data, id);
        // Runs the work the handler posted to the main thread before the caller inspects the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started(NewsDetailStyle5Activity activity) {
        // Each call takes the next recorded start off the queue and gives null when there is none,
        // which the polling in the share test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aNewsItemOpensItsArticleFilledIntoTheTemplateAndKeepsIt() throws Exception {
        NewsDetailStyle5Activity activity = shown("1");
        // The page is loaded against the asset template folder.
        assertEquals("file:///android_asset/newstemplate", web(activity).getLastLoadDataWithBaseURL().baseUrl);
        String html = page(activity);
        // No template placeholder survives the filling.
        assertFalse(html.contains("{##") || html.contains("{app"));
        assertTrue(html.contains("href=\"file:///android_asset/newstemplate/news.css\""));
        assertTrue(html.contains("<a onclick=\"share('sina')\">新浪微博</a>"));
        // The page's data script is cut out as the text between "var DATA = " and the first ";\n",
        // and then parsed as JSON.
        JSONObject detail = new JSONObject(html.split("var DATA = ")[1].split(";\n")[0]).getJSONObject("detail");
        assertEquals("地铁5号线今日开通运营", detail.getString("title"));
        assertEquals("", detail.getString("keywords"));
        // the text's picture and the picture set take their places, loaded and shown by their md5
        String picture = server.getHost() + "files/column.png";
        // The picture's md5 is its element id, which is how a loaded picture is later found in the
        // page.
        assertTrue(html.contains("onclick=\"window.news.openImageUrl('" + picture + "')\" class=\"medias-img\" id='"
                + EncodeUtils.md5(picture) + "'"));
        assertTrue(html.contains("window.news.openImageUrls('tuji_21')") && html.contains("沿线车站"));
        assertFalse(html.split("var DATA")[0].contains("m2o_mark"));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("本地新闻"));
        assertTrue(activity.findViewById(R.id.news_detail_bottom).isShown());

        // kept: a page seen once shows again while its server can't be reached
        ApiServer own = ApiServer.start(0);
        ConfigureUtils.config_map.put(ConfigureUtils.API_HOST, own.getHost());
        open("4");
        own.stop();
        assertTrue(page(open("4").get()).contains("5G网络已覆盖全市"));
    }

    @Test
    public void theFooterCountsAndOpensTheCommentsAndKeepsTheFavourite() throws Exception {
        NewsDetailStyle5Activity activity = open("1").get();
        TextView count = (TextView) activity.findViewById(R.id.news_bottom_count);
        // The footer label fills in once the comment count arrives from the server.
        waitIdling(() -> count.getText().toString().equals("评论 3"));
        activity.findViewById(R.id.news_bottom_comment).performClick();
        // The comment button opens the writing screen (isCreate true) with the article's cmid and
        // content id. Clicking the count opens the comment list instead (isCreate false).
        Intent write = started(activity);
        assertEquals("com.zenbefen.android.factory.CommentActivity", write.getComponent().getClassName());
        assertTrue(write.getBooleanExtra("isCreate", false));
        assertEquals("1", write.getStringExtra("cmid"));
        assertEquals("5001", write.getStringExtra("content_id"));
        count.performClick();
        assertFalse(started(activity).getBooleanExtra("isCreate", true));

        View favor = activity.findViewById(R.id.news_bottom_favor);
        assertFalse(favor.isSelected());
        favor.performClick();
        assertTrue(favor.isSelected());
        // Without cloud collection the favourite is a local row keyed by article id and type, and
        // a new screen for the same article reads it back.
        assertTrue(FavoriteUtil.isFavor(Util.getFinalDb(), "1", "news"));
        View again = open("1").get().findViewById(R.id.news_bottom_favor);
        assertTrue(again.isSelected());
        again.performClick();
        assertFalse(again.isSelected() || FavoriteUtil.isFavor(Util.getFinalDb(), "1", "news"));
    }

    @Test
    public void withCloudCollectionTheFavouriteIsKeptOnTheUsersAccount() throws Exception {
        // Turning on the cloudCollection attribute and signing in makes the favourite button write
        // to the server instead of the local table.
        JSONObject attrs = new JSONObject(ConfigureUtils.config_map.get("attrs")).put("cloudCollection", "1");
        ConfigureUtils.config_map.put("attrs", attrs.toString());
        Variable.SETTING_USER_TOKEN = "tok-7";
        View favor = open("4").get().findViewById(R.id.news_bottom_favor);
        favor.performClick();
        // The server's live list is polled, because the request runs off the main thread.
        JSONArray kept = (JSONArray) server.data("news/favorites");
        waitIdling(() -> kept.length() == 1);
        assertEquals("tok-7", kept.getJSONObject(0).getString("access_token"));
        assertEquals("5G网络覆盖全市", kept.getJSONObject(0).getString("title"));
        View again = open("4").get().findViewById(R.id.news_bottom_favor);
        // On reopening, the selected state comes from the server, so it appears later than the
        // view does.
        waitIdling(again::isSelected);
        again.performClick();
        waitIdling(() -> kept.length() == 0);
    }

    @Test
    public void fontSizeAndNightModeAreKeptAndThePageFollows() throws Exception {
        NewsDetailStyle5Activity activity = shown("4");
        // The default text size is 1; the popup option labelled 大 raises it to 2 and tells the
        // page through a javascript: URL.
        assertEquals(1, js(activity).getTextSize());
        EventUtil.getInstance().post(new EventBean("news", "share_action_change_font", null));
        waitIdling(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (TextView size : findAll(pop.getContentView(), TextView.class)) {
            if ("大".equals(size.getText().toString())) {
                size.performClick();
            }
        }
        assertEquals("javascript:showBigSize()", web(activity).getLastLoadedUrl());
        assertEquals(2, js(activity).getTextSize());

        EventUtil.getInstance().post(new EventBean("news", "news_change_nightmode", true));
        waitIdling(() -> "javascript:changeStyle('nightStyle')".equals(web(activity).getLastLoadedUrl()));
        // Night mode is stored as a DBDetailBean under the key "myStyleUrl" with data "1".
        assertEquals("1", Util.<DBDetailBean>find(Util.getFinalDb(), DBDetailBean.class, "myStyleUrl").getData());

        NewsDetailStyle5Activity again = open("4").get();
        // The stored size is applied to the new page only once it has finished, which is why
        // finish is called before the check.
        finish(again);
        assertEquals("javascript:showBigSize()", web(again).getLastLoadedUrl());
        assertEquals(2, js(again).getTextSize());
    }

    @Test
    public void thePagesShareGoesToThePlatformAndMoreToTheShareScreen() throws Exception {
        NewsDetailStyle5Activity activity = shown("1");
        // The share is asked for with an empty callback id because no answer comes back to the
        // page.
        send(activity, "shareTo", "weiXinTimeline", "");
        Intent[] wechat = new Intent[1];
        // The one-element array lets the lambda hand out the intent it polled, since a lambda
        // cannot assign a local.
        waitIdling(() -> (wechat[0] = started(activity)) != null);
        assertEquals("com.tencent.mm", wechat[0].getComponent().getPackageName());
        assertEquals(1, wechat[0].getIntExtra("scene", -1));
        assertEquals("地铁5号线今日开通运营", wechat[0].getStringExtra("title"));
        assertEquals("地铁5号线今天开通，全线设站12座。", wechat[0].getStringExtra("description"));
        // The shared link is the host's static article page, with the in-app route to the article
        // appended as query parameters.
        assertEquals(server.getHost() + "pages/news/1.html?_hgOutLink=news/NewsDetail&id=1", wechat[0].getStringExtra("webpageUrl"));
        assertTrue(wechat[0].getByteArrayExtra("thumbData").length > 0);

        // "more" wraps a plain ACTION_SEND in the system chooser.
        send(activity, "shareTo", "more", "");
        Intent more = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, more.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) more.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void praiseCommentLikeAndRelatedNewsGoThroughTheServer() throws Exception {
        NewsDetailStyle5Activity activity = shown("1");
        int before = new JSONObject(call(activity, "getPraiseInfo", "")).getInt("praise_num");
        // Without a token, praising opens the login screen rather than reaching the server.
        send(activity, "newsZan", "", "");
        assertEquals("com.zenbefen.android.factory.LoginActivity", started(activity).getComponent().getClassName());
        Variable.SETTING_USER_TOKEN = "tok-1";
        JSONObject praised = new JSONObject(call(activity, "newsZan", ""));
        assertEquals(before + 1, praised.getInt("praise_num"));
        // Reading the count again confirms that the server kept the praise, rather than the answer
        // only echoing it.
        assertEquals(before + 1, new JSONObject(call(activity, "getPraiseInfo", "")).getInt("praise_num"));

        JSONArray hot = new JSONArray(call(activity, "getCommentList", ""));
        assertEquals(3, hot.length());
        int likes = hot.getJSONObject(1).getInt("zan");
        // The like is sent with the comment's own JSON as the data, and the server answers with
        // ErrorCode 0.
        assertEquals("{\"ErrorCode\":0}", call(activity, "commentZan", hot.getJSONObject(1).toString()));
        assertEquals(likes + 1, new JSONArray(call(activity, "getCommentList", "")).getJSONObject(1).getInt("zan"));

        JSONArray related = new JSONArray(call(activity, "getRelateNews", ""));
        assertEquals(2, related.length());
        assertEquals("5G网络覆盖全市", related.getJSONObject(1).getString("title"));
        // Following a related item routes to a new article screen, with the item's id as the
        // extra.
        send(activity, "linkTo", related.getJSONObject(1).toString(), "");
        Intent next = started(activity);
        assertEquals("com.zenbefen.android.factory.NewsDetailStyle5Activity", next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("id"));
    }

    @Test
    public void aUserWhoHasNotVotedGetsTheCountsOfAnyArticleAndVotes() throws Exception {
        // The token is set before opening, so every bridge call from this page is made as this
        // user.
        Variable.SETTING_USER_TOKEN = "tok-voter";
        NewsDetailStyle5Activity activity = shown("4");
        JSONObject votes = new JSONObject(call(activity, "getDiggInfo", ""));
        assertEquals("0", votes.getString("up"));
        assertEquals("", votes.getString("mark_name"));
        // Voting "ding" returns the new count, and the vote is then reported back as the user's
        // mark.
        assertEquals("1", new JSONObject(call(activity, "digg", "ding")).getString("up"));
        assertEquals("ding", new JSONObject(call(activity, "getDiggInfo", "")).getString("mark_name"));
    }

    @Test
    public void aSecondPraiseBySameUserCountsOnceAndTheUserIsToldTheyPraised() throws Exception {
        Variable.SETTING_USER_TOKEN = "tok-fan";
        NewsDetailStyle5Activity activity = shown("3");
        int before = new JSONObject(call(activity, "getPraiseInfo", "")).getInt("praise_num");
        call(activity, "newsZan", "");
        JSONObject again = new JSONObject(call(activity, "newsZan", ""));
        // The second praise leaves the count at before plus one.
        assertEquals(before + 1, again.getInt("praise_num"));
        assertEquals("1", new JSONObject(call(activity, "getPraiseInfo", "")).getString("yizan"));
        Variable.SETTING_USER_TOKEN = "tok-other";
        // The yizan flag is looked up per user at the time of each call, so changing the static
        // token alone flips it.
        assertEquals("0", new JSONObject(call(activity, "getPraiseInfo", "")).getString("yizan"));
    }

    @Test
    public void picturesOpenTheImageViewer() throws Exception {
        NewsDetailStyle5Activity activity = shown("1");
        String picture = server.getHost() + "files/column.png";
        js(activity).openImageUrl(picture);
        shadowOf(Looper.getMainLooper()).idle();
        Intent one = started(activity);
        assertEquals("com.zenbefen.android.factory.ImageViewerActivity", one.getComponent().getClassName());
        // A single picture opens the viewer at position 0 with only its own URL.
        assertArrayEquals(new String[]{picture}, one.getStringArrayExtra("urls"));
        assertEquals(0, one.getIntExtra("position", -1));
        js(activity).openImageUrls("tuji_21");
        // A picture set opens the viewer with every picture of the set, in page order.
        assertArrayEquals(new String[]{server.getHost() + "files/tile.png", server.getHost() + "files/avatar.png"},
                started(activity).getStringArrayExtra("urls"));
    }

    /**
     * The page's script asks for the clip at its place in the page (x,y,w,h).
     */
    static VideoPlayerBase playVideo(NewsDetailStyle5Activity activity) {
        // The rectangle is the clip's place in the page as x,y,w,h; the player is added inside the
        // web view at that place.
        js(activity).openVideoUrl("livmedia_31");
        js(activity).getPosition("0,10,300,169", "livmedia_31");
        shadowOf(Looper.getMainLooper()).idle();
        return findAll(webView(activity), VideoPlayerBase.class).get(0);
    }

    @Test
    public void audioPlaysInTheAudioBarAndVideoInlineInThePlayer() throws Exception {
        NewsDetailStyle5Activity activity = shown("3");
        VideoPlayerBase player = playVideo(activity);
        assertTrue(player.isShown());
        // The player opened the clip's playlist from the server.
        assertEquals(DataSource.toDataSource(server.getHost() + "files/news_video.m3u8"), opened.get(opened.size() - 1));

        js(activity).openAudioUrl("livmedia_32");
        // The audio bar is placed like the video, at a rectangle in the page, and playing starts a
        // service whose intent carries the URL and the state.
        js(activity).getAudioPosition("0,400,300,60", "livmedia_32");
        shadowOf(Looper.getMainLooper()).idle();
        NewAudioViewLayout bar = findAll(webView(activity), NewAudioViewLayout.class).get(0);
        assertTrue(texts(bar).containsAll(Arrays.asList("站长讲解", "00:30", "暂停")));
        Intent audio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(server.getHost() + "files/news_audio.m3u8", audio.getStringExtra("url"));
        assertEquals("playing", audio.getStringExtra("state"));
    }

    @Test
    public void aVideoIsDownloadedWithItsIconAndPlaysFromTheDeviceWhereTheUserStopped() throws Exception {
        NewsDetailStyle5Activity activity = shown("3");
        js(activity).getDownloadPosition("0,10,300,169", "livmedia_31");
        js(activity).getDownloadPosition("0,400,300,60", "livmedia_32");
        shadowOf(Looper.getMainLooper()).idle();
        // the video has its download icon, the audio clip after it none
        List<VideoDownloadIcon> icons = findAll(webView(activity), VideoDownloadIcon.class);
        // Icons nested deeper than the web view's own children are dropped, so only the icons
        // placed for clips remain.
        icons.removeIf(icon -> icon.getParent() != webView(activity));
        assertEquals(1, icons.size());
        assertEquals(server.getHost() + "files/news_video.m3u8", icons.get(0).getVideoUrl());
        icons.get(0).performClick();
        DownloadDBHelper db = DownloadDBHelper.getInstance(Util.getFinalDb(), activity);
        // The download runs in the background, and it is done once its row moves to the finished
        // list.
        waitIdling(() -> db.getListOfDownloadFinish().size() == 1);
        assertTrue(icons.get(0).isActivated());
        DownloadInfo info = db.getListOfDownloadFinish().get(0);
        assertEquals("0", info.getIs_audio());
        assertTrue(new File(info.getFileSavePath(), "seg0.ts").length() > 0);

        // Storing a watched time of 5000.7 ms on the finished row makes the next playback resume
        // there.
        info.setWatched_time("5000.7");
        db.save(info);
        VideoPlayerBase player = playVideo(shown("3"));
        // The downloaded clip is served to the player by a local HTTP server at port 12345, as the
        // saved folder followed by m3u8File.m3u8.
        String local = "http://localhost:12345" + info.getFileSavePath() + "m3u8File.m3u8";
        assertEquals(DataSource.toDataSource(local), opened.get(opened.size() - 1));
        // from where the user stopped; the clock may have moved on a few milliseconds since
        long position = player.getCurrentPosition();
        assertTrue("position " + position, position >= 5000 && position < 5500);
        // The \A delimiter makes the Scanner read the whole stream as one token, and that playlist
        // must list the downloaded segment.
        String playlist = new Scanner(new URL(local).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(playlist.startsWith("#EXTM3U") && playlist.contains("seg0.ts"));
    }

    @Test
    public void bulletCommentsShowTheCommentsAndTheSwitchHidesThem() throws Exception {
        ActivityController<NewsDetailStyle5Activity> c = open("1");
        // Pausing and resuming is what the bullet comments answer to when they start, and the
        // first comment is shown before the others.
        c.pause().resume();
        NewsDetailCommentDanmakuView danmaku = (NewsDetailCommentDanmakuView) c.get().findViewById(R.id.news_xcdanmu_layout);
        waitIdling(() -> texts(danmaku).contains("终于通车了"));
        waitIdling(() -> texts(danmaku).containsAll(Arrays.asList("上班方便多了", "车站很漂亮")));
        ((CompoundButton) c.get().findViewById(R.id.news_bottom_danmu)).performClick();
        assertEquals(View.GONE, danmaku.getVisibility());
        // The switch both hides the view and removes the comments already in flight.
        assertEquals(0, danmaku.getChildCount());
    }

    /**
     * Lets the main thread's time run for ms.
     */
    static void run(int ms) {
        // Time moves in whole 100 ms steps, so any remainder is dropped: run(1150) advances 1100
        // ms.
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void bulletCommentsStartedAgainRunOnce() throws Exception {
        NewsDetailStyle5Activity activity = open("4").get();
        // The view is built and attached by hand so the only comments it shows are the three set
        // below.
        NewsDetailCommentDanmakuView danmaku = new NewsDetailCommentDanmakuView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(danmaku);
        // animation frames go with the clock
        ShadowChoreographer.setPaused(true);
        // The three-comment list is parsed from the same JSON shape the server returns.
        ArrayList<CommentBean> three = JsonUtil.getCommentBeanList("[{\"content\":\"一\"},{\"content\":\"二\"},{\"content\":\"三\"}]");
        // After 2 s only the first of the three comments is on screen.
        danmaku.setData(three, 3);
        run(2000);
        assertEquals(Collections.singletonList("一"), texts(danmaku));
        // started again, as when the page comes back: the first comment again, alone for 1.5 s
        danmaku.setData(three, 3);
        run(1100);
        assertEquals(Collections.singletonList("一"), texts(danmaku));
    }

    @Test
    public void anArticleWithAVoteOfNoOptionsIsShown() throws Exception {
        // The article body is still filled into the page when its vote has no options.
        assertTrue(page(open("23").get()).contains("<p>市民投票选出新线路名称。</p>"));
    }

    @Test
    public void theHotCommentsMarkTheOnesTheUserLiked() throws Exception {
        NewsDetailStyle5Activity activity = shown("1");
        call(activity, "commentZan", new JSONArray(call(activity, "getCommentList", "")).getJSONObject(1).toString());
        JSONArray hot = new JSONArray(call(activity, "getCommentList", ""));
        // After liking the second hot comment, only that comment is marked as liked for this user.
        assertEquals(Arrays.asList("0", "1", "0"), Arrays.asList(hot.getJSONObject(0).getString("yizan"),
                hot.getJSONObject(1).getString("yizan"), hot.getJSONObject(2).getString("yizan")));
    }

    static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        // Threads made by java.util.Timer are named with the "Timer-" prefix by default, so this
        // collects the timers running in the process.
        timers.removeIf(t -> !t.getName().startsWith("Timer-"));
        return timers;
    }

    @Test
    public void theAudioBarPlacedTwiceLeavesNoStateCheckRunningAfterThePage() throws Exception {
        // The same steps as shown, but the controller is kept so the activity can be destroyed
        // later.
        ActivityController<NewsDetailStyle5Activity> c = open("3");
        finish(c.get());
        waitIdling(() -> !c.get().mNewsDetailUtil.getIsSuccessLoadImageMap().containsValue(false));
        // Timers that already exist are noted first, so that only those started for the audio bar
        // are checked.
        Set<Thread> before = timers();
        js(c.get()).openAudioUrl("livmedia_32");
        js(c.get()).getAudioPosition("0,400,300,60", "livmedia_32");
        // Placing the bar twice and then letting 6 s pass starts at least one new timer.
        js(c.get()).getAudioPosition("0,400,300,60", "livmedia_32");
        run(6000);
        Set<Thread> started = timers();
        started.removeAll(before);
        assertFalse(started.isEmpty());
        c.pause().stop().destroy();
        // Once the activity is destroyed, every timer started for the bar must end.
        waitUntil(() -> started.stream().noneMatch(Thread::isAlive));
    }
}

/*
 * Shows one news article as an HTML page in a bridged WebView, with native video and audio players
 * placed over the page where its scripts report media slots. onCreate reads the bundle, inflates
 * the subclass layout, calls initView, reads the asset template and builds the hidden overlays.
 * About 200 ms later loadData takes the article JSON from the database cache or the network.
 * showDataToView parses it into bean and hands it to mNewsDetailUtil, whose doNext callback runs
 * inflateData to fill the template and load it. Page scripts then call MyJavaScriptInterface to
 * open media and report positions, while footer, event-bus and scroll callbacks drive favorites,
 * font size, night mode, danmaku and the floating audio bar.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.CommentBean;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.bean.FavorBean;
import com.zenbefen.android.factory.bean.NewsBean;
import com.zenbefen.android.factory.bean.NewsDetailBean;
import com.zenbefen.android.factory.cacheserver.VideoServer;
import com.zenbefen.android.factory.compnewsdetail.R;
import com.zenbefen.android.factory.player.OnCompletionListener;
import com.zenbefen.android.factory.player.VideoPlayListener;
import com.zenbefen.android.factory.player.VideoPlayer;
import com.zenbefen.android.factory.player.VideoPlayerBase;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.util.AudioSharedPreference;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.DetailJsonUtil;
import com.zenbefen.android.factory.util.FavoriteUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.MixBottomLayoutListener;
import com.zenbefen.android.factory.util.NewDetailsPreference;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.X5FontPopWindow;
import com.zenbefen.android.factory.util.X5NewsDetailBridgeUtil;
import com.zenbefen.android.factory.util.X5NewsDetailJSCallback;
import com.zenbefen.android.factory.util.X5NewsDetailUtil;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.SystemBarTintUtil;
import com.zenbefen.android.factory.utils.share.IShare;
import com.zenbefen.android.factory.utils.share.SinaWeibo;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.videocache.DataChanger;
import com.zenbefen.android.factory.videocache.DownloadDBHelper;
import com.zenbefen.android.factory.videocache.DownloadInfo;
import com.zenbefen.android.factory.videocache.Watcher;
import com.zenbefen.android.factory.videocache.util.VideoCacheUtil;
import com.zenbefen.android.factory.views.NewAudioViewLayout;
import com.zenbefen.android.factory.views.NewsDetailBottomBaseView;
import com.zenbefen.android.factory.views.NewsDetailCommentDanmakuView;
import com.zenbefen.android.factory.views.ObservableX5WebView;
import com.zenbefen.android.factory.views.jswebview.HogeBridgeWebViewClient;
import com.zenbefen.android.factory.views.jswebview.SimpleBridgeWebView;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.util.ConvertUtils;
import com.zenbefen.android.util.CustomToast;
import com.zenbefen.android.util.security.EncodeUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract base: a subclass supplies the template asset, the layout and initView. It also listens
 * to the web view's scroll so the audio bar can be pinned while its slot is off screen.
 */
@SuppressLint("NewApi")
public abstract class NewsDetailStyle5BaseActivity extends BaseSimpleActivity implements ObservableX5WebView.OnScrollChangedListener {
    /**
     * Read from the "attrs/daftKeywordsSearch" setting; unless it is "1", showDataToView blanks
     * the article's "keywords" field before the JSON reaches the template.
     */
    protected String daftKeywordsSearch;

    /**
     * Asset path opened by getHtmlUrl through the AssetManager, relative to the assets root.
     */
    protected abstract String getTemplate();

    /**
     * Layout inflated in onCreate and set as the content view before initView runs.
     */
    protected abstract int getResId();

    /**
     * Runs in onCreate after the layout is set and before getHtmlUrl, initVideoView and
     * initAudioView. Those use mNewsDetailUtil and mWebView right away, so by its end mWebView,
     * detailBottomView and the other views must be assigned and setView must have run.
     */
    protected abstract void initView();

    /**
     * A new popup is built on each "share_action_change_font" event and opened at the current
     * fontSize.
     */
    private X5FontPopWindow fontPop;
    /**
     * Holder the audio bar moves into when its slot scrolls out of view; while it is null,
     * onScrollChanged does nothing.
     */
    protected AbsoluteLayout audio_container;
    /**
     * Height, in device pixels, of the box reported by the one-argument getPosition.
     */
    protected int headImageHeight;
    protected boolean isNight = false;

    public class MyJavaScriptInterface implements X5NewsDetailJSCallback {
        /**
         * Last result of openApp's install check, read again inside the posted runnable.
         */
        boolean isInstalled;

        @JavascriptInterface
        public int getTextSize() {// 获取字体大小
            return fontSize;
        }

        @JavascriptInterface
        public void submitVote(String id) {
            // Opens the vote detail screen with the vote id from the page.
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            Go2Util.goTo(mContext, Go2Util.join("vote", "ModVoteStyle1Detail", null), "", "", bundle);
        }

        @JavascriptInterface
        public void multivotesubmit(String id) {
            Bundle bundle = new Bundle();
            // Same target as submitVote, with an extra "isShow" flag set to false.
            bundle.putBoolean("isShow", false);
            bundle.putString("id", id);
            Go2Util.goTo(mContext, Go2Util.join("vote", "ModVoteStyle1Detail", null), "", "", bundle);
        }

        @JavascriptInterface
        public void goToLink(String url) {
            // A null or empty link from the page is ignored.
            if (!TextUtils.isEmpty(url)) {
                Go2Util.goTo(mContext, "", url, "", null);
            }
        }

        @Override
        @JavascriptInterface
        public void openVideoUrl(final String column) {
            // Delegates to mNewsDetailUtil. The callback stores the poster image URL that
            // addVideoView later shows over the player.
            mNewsDetailUtil.openVideoUrl(column, new X5NewsDetailUtil.OpenVideoListener() {
                @Override
                public void setImageOnVideo(String imgurl) {
                    imageUrlOfVideo = imgurl;
                }
            });
        }

        @Override
        @JavascriptInterface
        public void openAudioUrl(String column) {
            // Sets a 3000 ms delay before addAudioView shows the seekbar for audio opened fresh
            // from the page. A restored bar uses 300 ms instead.
            seekbar_show = 3 * 1000;
            mNewsDetailUtil.openAudioUrl(column, new X5NewsDetailUtil.OpenAudioListener() {
                @Override
                public void setAudio(String url, String name, String time) {
                    // isCache false makes addAudio use these three fields instead of the saved
                    // values. Clearing the preferences drops any state stored for earlier audio.
                    isCache = false;
                    audioSharedPreference.clear();
                    audio_url = url;
                    audio_title = name;
                    audio_time = time;
                }
            });
        }


        @Override
        @JavascriptInterface
        public void openImageUrl(String column) {
            mNewsDetailUtil.openImageUrl(column, sign, bean);
        }

        @Override
        @JavascriptInterface
        public void openImageUrls(String column) {
            mNewsDetailUtil.openImageUrls(column, sign);
        }

        @JavascriptInterface
        public void downloadVideo(String videoUrl) {
            mNewsDetailUtil.downloadVideo(videoUrl);
        }

        @JavascriptInterface
        public void getPosition(final String positionStr, final String column) {
            // positionStr comes as "x,y,width,height" in page units. The video overlay and its
            // download button are both placed from it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addVideoView(positionStr);
                    mNewsDetailUtil.addDownloadView(positionStr, column, true);
                }
            });
        }

        @JavascriptInterface
        public void getPosition(final String positionStr) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the fourth value is used. For "0,0,375,200" at density 3,
                    // headImageHeight becomes 600. The string needs at least four comma-separated
                    // values, or indexing bounds[3] throws.
                    String[] bounds = positionStr.split(",");
                    headImageHeight = (int) (ConvertUtils.toFloat(bounds[3]) * Variable.DESITY);
                }
            });
        }

        @JavascriptInterface
        public void getAudioPosition(final String positionStr, final String column) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only acts after openAudioUrl has set audio_url. The slot is saved under
                    // newsId so a later visit can restore the bar through postion in
                    // onPageFinished.
                    if (!TextUtils.isEmpty(audio_url)) {
                        addAudioView(positionStr);
                        if (newsId != null) {
                            audioSharedPreference.putString(newsId, positionStr);
                        }
                    }

                }
            });
        }

        @JavascriptInterface
        public void getDownloadPosition(final String positionStr, final String column) {
            // Places only the download view; false, unlike the two-argument getPosition, marks it
            // as a non-video slot.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNewsDetailUtil.addDownloadView(positionStr, column, false);
                }
            });
        }

        public boolean openApp(final String packageName, final String mainActivity, final String params) {
            // The install check runs at once and its result is returned to the caller. Launching
            // is posted to handler, so it happens later on the main thread. When the app is not
            // installed, the runnable does nothing.
            isInstalled = Util.getAppState(packageName, mContext);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isInstalled) {
                        if (TextUtils.isEmpty(packageName)) {
                            showToast(R.string.news_detail_open_fail, 100);
                        } else {
                            Util.openApp(mContext, packageName, mainActivity, params);
                        }
                    }
                }
            });
            return isInstalled;
        }
    }

    /**
     * Base URL passed to loadDataWithBaseURL, so relative paths in the template resolve inside
     * assets. It also replaces the {appDIYSystem} placeholder.
     */
    protected String LOCAL_PATH = "file:///android_asset/newstemplate";
    /**
     * Holds template text, not a URL: getHtmlUrl reads it and martch fills its placeholders.
     */
    protected String htmlUrl = "";
    /**
     * Shown and hidden together with the footer.
     */
    protected View mEmptySpace;
    protected SimpleBridgeWebView mWebView;
    // Bridge
    protected X5NewsDetailBridgeUtil mBridgeUtil;
    /**
     * Parsed article; it stays null until showDataToView parses a response, and the footer, share,
     * favorite and video code all read it.
     */
    protected NewsDetailBean bean;
    /**
     * Passed to the share and bridge helpers as the outlink of this screen.
     */
    protected String hgOutlink = "news/NewsDetail";
    protected String newsId;
    /**
     * Main-thread handler for posted and delayed work; onDestroy removes all its pending
     * callbacks.
     */
    protected Handler handler = new Handler();
    /**
     * "1" routes favorites through FavoriteUtil's network calls; any other value, or none, uses
     * the local database.
     */
    private String isCloudCollection;

    private IShare iShare;

    private View convertView;


    /**
     * Footer bar; setView gives it footerListener, night style and module data.
     */
    protected NewsDetailBottomBaseView detailBottomView;// Footer

    /**
     * Article JSON object built in showDataToView when getResponseData returns nothing.
     */
    protected JSONObject obj;

    protected X5NewsDetailUtil mNewsDetailUtil;

    /**
     * NewsBean list from the bundle, used by the swipe handlers to open the previous or next
     * article.
     */
    private ArrayList items;

    private int currentIndex = 0;//当前位置
    protected boolean isFavor = false;
    protected int fontSize = 1;//字体大小:0-小 1-中 2-大 3-特大


    /**
     * Count of items; it stays 0 without a list, which stops viewNextNews from navigating.
     */
    private int size;

    private int showDraftNigthModeBtn = 0;//0--不显示  1--显示草稿箱夜间模式

    /**
     * Saved audio slot for this article, read from preferences when the HTML callback reports
     * is_audio "1". onPageFinished uses it to put the bar back.
     */
    private String postion = null;

    /**
     * One-second poll started by checkAudioClick; it is cancelled before a new one starts and in
     * onDestroy.
     */
    private Timer timer;

    /**
     * True while the audio bar is restored from saved state. addAudio then reads url, name and
     * time from preferences, and addAudioView skips play().
     */
    private boolean isCache = false;

    private String audio_url = null;

    private String audio_title = null;

    private String audio_time = null;

    /**
     * Singleton preferences shared with the audio player: per-article slots keyed by newsId, plus
     * AUDIO_STATE, AUDIO_URL, AUDIO_NAME, AUDIO_TIME, AUDIO_PROGRESS and "sign_draft".
     */
    protected AudioSharedPreference audioSharedPreference = null;

    /**
     * Player state string last read from preferences; "playing", "play" and "pause" are the values
     * acted on.
     */
    private String audio_state;

    /**
     * "1" when the article's HTML reported audio; setAdjustFontSize then re-requests the audio
     * slot.
     */
    private String isAudio;

    private int audio_progess;

    /**
     * Delay in ms before addAudioView shows the seekbar.
     */
    private long seekbar_show = 0;

    /**
     * Gate for the timer. refreshAudio clears it when nothing is playing, and addAudioView sets it
     * again 5 s after placing the bar.
     */
    private boolean isRefresh = true;

    /**
     * 1x1 view placed at the bar's slot inside the web view. Its window position tells
     * onScrollChanged whether the slot is on screen.
     */
    private View audioMarker;


    /**
     * Comments last loaded for danmaku, replayed when the danmaku switch is turned on.
     */
    private ArrayList<CommentBean> comment_list;

    /**
     * Local server for downloaded media. It is started the first time a finished download is
     * played and stopped in onDestroy.
     */
    private VideoServer server;

    protected VideoPlayerBase mVideoViewLayout;
    protected RelativeLayout video_container;

    private NewAudioViewLayout newAudioViewLayout;

    /**
     * Poster URL from openVideoUrl's callback.
     */
    private String imageUrlOfVideo;

    /**
     * Module sign from the bundle. When present, its "api" map supplies detail_url; otherwise the
     * global "publish/detail_url" is used.
     */
    private String moduleSignForApi;
    private Map<String, String> detail_api_data;
    /**
     * 详情数据库缓存时间(秒)
     **/
    private int textDetailsDatabaseCacheTime;

    private NewsDetailCommentDanmakuView danmakuView;
    /**
     * Passed to setContentView in onCreate, so a subclass must set it before super.onCreate.
     */
    protected boolean isBelowActionBar = true;


    /**
     * JSON text substituted for {##newdetail##} by martch.
     */
    protected String responseData;

    /**
     * Hook for a subclass to supply the template JSON; returning null or empty makes
     * showDataToView build it from the raw result.
     */
    protected String getResponseData(String result) {
        return null;
    }

    @Override
    public void onEventMainThread(EventBean event) {
        super.onEventMainThread(event);
        // Events are matched on this screen's sign. The collect action also requires event.object
        // to equal newsId, so a share sheet for another article does not toggle this one.
        if (EventUtil.isEvent(event, sign, "share_action_collect")
                && TextUtils.equals(newsId, (CharSequence) event.object)) {
            onStoreAction();
        } else if (EventUtil.isEvent(event, sign, "share_action_change_font")) {

            // A fresh popup each time; fdb and listener let it save the size and apply it through
            // setFontSize.
            fontPop = new X5FontPopWindow(mContext, fdb, listener);
            fontPop.show(fontSize);

        } else if (EventUtil.isEvent(event, sign, "news_font_size")) {
            // The event object must be an Integer (0 to 3); it is stored under "myFontUrl" before
            // being applied.
            int size = (int) event.object;
            Util.save(fdb, DBDetailBean.class, size + "", "myFontUrl");
            setAdjustFontSize(size);
        } else if (EventUtil.isEvent(event, sign, "news_change_nightmode")) {
            boolean isNight = (boolean) event.object;
            // Night mode is stored as "1" or "0" under "myStyleUrl", then applied to the page as
            // well as the native views.
            Util.save(Util.getFinalDb(), DBDetailBean.class, isNight ? "1" : "0", "myStyleUrl");
            setChangeNightMode(isNight, true);
        }
    }

    /**
     * Hook run first in onCreate, before preferences or bundle data are read.
     */
    protected void initReadNewsService() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initReadNewsService();
        // Must run before getBundleData, which reads and writes "sign_draft" through these
        // preferences.
        audioSharedPreference = AudioSharedPreference.getInstance(mContext);
        getBundleData();
        // Inflated with no parent, so setContentView decides the layout params.
        convertView = mLayoutInflater.inflate(getResId(), null);
        setContentView(convertView, isBelowActionBar);
        convertView.setBackgroundColor(ConfigureUtils.getMultiColorByMain(module_data, ConfigureUtils.config_map, "attrs/listBackground", "attrs/globalBackground", "#ffffff"));
        // After getBundleData because it needs moduleSignForApi, and before initView because
        // setView passes needVideoDownload and detail_api_data to the helper.
        initModuleData();
        initView();
        // Needs mNewsDetailUtil, so initView must already have run setView.
        getHtmlUrl();
        initVideoView();
        initAudioView();
        setFooterLayout();
        // The first load runs 200 ms later on handler; onDestroy clears handler, so it does not
        // fire after the screen is gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(newsId);
            }
        }, 200);
        // Watcher and event bus are both unregistered in onDestroy.
        DataChanger.getInstance().addObserver(watcher);
        EventUtil.getInstance().register(this);
    }

    /**
     * Sets up the web view, the bridge and the helper. It must run inside initView, since
     * everything after initView in onCreate uses mNewsDetailUtil.
     */
    protected void setView() {
        initDanmaku();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Exposes MyJavaScriptInterface to page script as window.news.
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "news");
        try {
            // The scroll listener is attached only when the view is an ObservableX5WebView; any
            // exception or error here is swallowed, leaving the audio bar without pinning.
            if (mWebView instanceof ObservableX5WebView) {
                ((ObservableX5WebView) mWebView).setOnScrollChangedListener(this);
            }
        } catch (Exception | Error e) {
        }
        detailBottomView.setCallBackListener(footerListener);
        // needVideoDownload was set by initModuleData, which onCreate runs before initView.
        mNewsDetailUtil = new X5NewsDetailUtil(mContext, mWebView, handler, needVideoDownload);
        // Reads the saved style; initActionBarColor needs the helper's night colors, so it can
        // only run after this.
        isNight = mNewsDetailUtil.getStyle(fdb, false, listener);
        if (isNight) {
            initActionBarColor();
        }
        mNewsDetailUtil.setModuleData(module_data);
        mNewsDetailUtil.setApiData(moduleSignForApi, detail_api_data);
        detailBottomView.setStyle(isNight);
        detailBottomView.setModuleData(module_data);
        // Bridge handlers are registered once the helper exists, because the bridge is built
        // around it.
        mBridgeUtil = new X5NewsDetailBridgeUtil(mContext, mWebView, sign, mNewsDetailUtil);
        mBridgeUtil.registerHandler();
        setListeners();
    }

    protected void setListeners() {
        // Tapping the failure view retries the load and shows the progress view over the web view.
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(newsId);
                showProgressView(true, mWebView);
            }
        });
        mWebView.setBridgeWebViewClient(new HogeBridgeWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // In night mode the page is switched to night colors first, and the loading cover
                // is hidden 300 ms later.
                if (isNight) {
                    mNewsDetailUtil.changeNight();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Util.setVisibility(mRequestLayout, View.GONE);
                        }
                    }, 300);
                } else {
                    Util.setVisibility(mRequestLayout, View.GONE);
                }
                afterPageFinished();
                // 500 ms after load, puts back the saved audio bar. "playing" or "play" restores
                // it as playing and "pause" as paused; any other state leaves it hidden.
                // seekbar_show drops to 300 ms and isCache becomes true, so addAudio uses the
                // saved values and no new play() is posted.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(postion)) {
                            seekbar_show = 300;
                            audio_state = audioSharedPreference.getString(NewAudioViewLayout.AUDIO_STATE, "");
                            if (TextUtils.equals(audio_state, "playing") || TextUtils.equals(audio_state, "play")) {
                                audio_progess = audioSharedPreference.getInt(NewAudioViewLayout.AUDIO_PROGRESS, 0);
                                isCache = true;
                                addAudioView(postion);
                                newAudioViewLayout.setState("playing");
                            } else if (TextUtils.equals(audio_state, "pause")) {
                                isCache = true;
                                addAudioView(postion);
                                newAudioViewLayout.setState("pause");
                            }
                        }
                    }
                }, 500);


                // Run after load so that the page's script functions exist when font size and
                // images are applied.
                mNewsDetailUtil.getTextSize(fdb, listener);
                mNewsDetailUtil.startLoadImage();
            }
        });
    }

    @Override
    protected void initActionBarColor() {
        // Night mode uses the helper's night colors and the night back icon; day mode uses the
        // base colors with the normal back icon.
        if (isNight) {
            actionBar.setBackgroundColor(mNewsDetailUtil.night_bg_color);
            actionBar.setBackView(R.drawable.nav_back_selector_night);
            actionBar.setTitleColor(mNewsDetailUtil.night_text_color);
        } else {
            super.initActionBarColor();
            actionBar.setBackView(R.drawable.nav_back_selector);
        }
    }

    /**
     * Hook run on every onPageFinished, after the loading cover has been hidden or scheduled to
     * hide.
     */
    protected void afterPageFinished() {
    }

    /**
     * Hook run in onCreate after both media overlays are created.
     */
    protected void setFooterLayout() {
    }

    protected void initModuleData() {

        // A null or empty sign leaves detail_api_data null; so does a module with no data.
        if (!TextUtils.isEmpty(moduleSignForApi)) {
            Map<String, String> module_data = ConfigureUtils.getModuleData(moduleSignForApi);
            detail_api_data = module_data != null ? ConfigureUtils.toMap(module_data.get("api")) : null;
        }
        // Cache lifetime in seconds; the default 0 makes loadData fetch every time.
        textDetailsDatabaseCacheTime = ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "textDetailsDatabaseCacheTime", 0);
        showDraftNigthModeBtn = ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "showDraftNigthModeBtn", 0);

        // Media caching is on only when the setting equals 1.
        needVideoDownload = ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/newsDetailVideoCache", 0) == 1;
        isCloudCollection = ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/cloudCollection", "0");
        daftKeywordsSearch = ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/daftKeywordsSearch", "");
    }

    private String sign_draft;
    protected boolean needVideoDownload;

    /**
     * A bundle takes priority. Its "sign_of_draft" value is stored in preferences, so an
     * intent-only launch reads the last stored one back.
     */
    protected void getBundleData() {
        if (bundle != null) {
            newsId = bundle.getString("id");
            items = bundle.getParcelableArrayList("list");
            sign_draft = bundle.getString("sign_of_draft");
            audioSharedPreference.putString("sign_draft", sign_draft);
            moduleSignForApi = bundle.getString("moduleSignForApi");
        } else {
            newsId = getIntent().getStringExtra("id");
            sign_draft = audioSharedPreference.getString("sign_draft", "");
        }


        // Finds newsId in the list. The last matching entry wins; without a match currentIndex
        // stays 0. Every NewsBean needs a non-null id, or equals throws.
        if (items != null && items.size() > 0) {
            size = items.size();
            for (int i = 0; i < size; i++) {
                NewsBean bean = (NewsBean) items.get(i);
                if (bean.getId().equals(newsId)) {
                    currentIndex = i;
                }
            }
        }
    }

    protected void loadData(final String id) {
        String url;
        // The id is appended to the detail URL, for example detail_url + "&id=42".
        if (detail_api_data != null) {
            url = ConfigureUtils.getUrl(detail_api_data, "detail_url") + "&id=" + id;
        } else {
            url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "publish/detail_url") + "&id=" + id;
        }

        long updateTime = NewDetailsPreference.getUpdateTime(id);
        DBDetailBean bean = Util.find(fdb, DBDetailBean.class, url);
        // Fetch when there is no cached row, when the row is older than the cache time, or when
        // the cache time is 0. Example: with 600 s, a row saved 700 s ago gives 700000 > 600000
        // ms, so it is refetched.
        if (bean == null || System.currentTimeMillis() - updateTime > textDetailsDatabaseCacheTime * 1000 || textDetailsDatabaseCacheTime == 0) {//超过缓存时间
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String t) {
                    // Invalid data closes the screen.
                    if (!ValidateHelper.isHogeValidData(mActivity, t)) {
                        finish();
                    } else {
                        // The response is shown and cached only when the helper's image map
                        // exists; otherwise it is dropped and nothing is saved.
                        if (mNewsDetailUtil.getIsSuccessLoadImageMap() != null) {
                            NewDetailsPreference.setUpdateTime(id, System.currentTimeMillis());
                            showDataToView(t);
                            // The raw response is cached in the database keyed by the full request
                            // URL, together with the update time set above.
                            Util.save(fdb, DBDetailBean.class, t, url);
                        }
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    if (!isFinishing()) {
                        if (!Util.isConnected()) {
                            CustomToast.showToast(mActivity, R.string.no_connection, 100);
                        } else {
                            CustomToast.showToast(mActivity, R.string.error_connection, 100);
                        }
                        // On a failed request, a stale cached row is still shown; the failure view
                        // appears only when nothing is cached.
                        if (bean == null) {
                            showLoadingFailureContainer(true, mWebView);
                        } else {
                            showDataToView(bean.getData());
                        }
                    }
                }
            });
        } else {// 如果未超过缓存
            // Fresh cache: the network is skipped; without a row nothing is shown.
            if (bean != null) {
                showDataToView(bean.getData());
            }
        }
    }


    protected void showDataToView(String result) {

        try {
            // A subclass's JSON wins; otherwise the raw response is used, and only the first
            // element is taken when it is an array.
            responseData = getResponseData(result);
            if (TextUtils.isEmpty(responseData)) {
                // 文章详情处理keywords参数daftKeywordsSearch
                if (result.startsWith("[")) {
                    JSONArray jsonArray = new JSONArray(result);
                    obj = jsonArray.getJSONObject(0);
                } else {
                    obj = new JSONObject(result);
                }
                // Keywords stay only when the setting is "1".
                if (!"1".equals(daftKeywordsSearch)) {
                    obj.put("keywords", "");
                }
                responseData = obj.toString();
            }
            // bean is parsed from the raw result, not from responseData, so keyword blanking does
            // not affect it.
            bean = DetailJsonUtil.getNewsDetailContent(result);
            if (bean != null) {
                mBridgeUtil.setParams(bean, newsId, fdb);
                mBridgeUtil.setShareParams(mActivity, hgOutlink, isFavor);
                setActionTitle();
                checkComment();
                // The footer appears unless the article's isComment is exactly "0".
                if (!TextUtils.equals("0", bean.getIsComment())) {
                    Util.setVisibility(detailBottomView, View.VISIBLE);
                    Util.setVisibility(mEmptySpace, View.VISIBLE);
                }

                // The helper prepares the HTML; doNext fills and loads the template, while Audio
                // reports whether the article has audio and picks up its saved slot.
                mNewsDetailUtil.handelHtmlThread(bean, new X5NewsDetailUtil.HandelHtmlListener() {
                    @Override
                    public void doNext() {
                        inflateData();
                    }

                    @Override
                    public void Audio(String is_audio) {
                        isCache = false;

                        isAudio = is_audio;
                        if (TextUtils.equals(is_audio, "1")) {
                            postion = audioSharedPreference.getString(newsId, "");
                        }
                    }
                });

                if (mCurrentPoint != -1) {
                    // 此处不恢复滚动位置
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingFailureContainer(true, mWebView);
        }
    }

    protected void setActionTitle() {
        if (!TextUtils.isEmpty(bean.getColumn_name())) {
            actionBar.setTitle(bean.getColumn_name());
        }
    }

    protected void inflateData() {
        try {
            martch();
            // The filled template is loaded as data with an empty history URL, so asset paths
            // resolve against LOCAL_PATH.
            mWebView.loadDataWithBaseURL(LOCAL_PATH, htmlUrl,
                    "text/html", "UTF-8", "");
            Util.setVisibility(mWebView, View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void martch() {
        htmlUrl = htmlUrl.replace("{appDIYSystem}", LOCAL_PATH);
        // Root font value from screen width in dp over a 750 base, times 100. A 1080 px screen at
        // density 3 gives 360 / 750 × 100 = 48.0.
        htmlUrl = htmlUrl.replace("{appFontSize}", String.valueOf(Variable.WIDTH / Variable.DESITY / 750f * 100));
        // Matches placeholders like {##name##}, where name contains word characters, "/" or ".".
        Pattern p = Pattern.compile("\\{##([\\w/.]+?)##\\}");
        Matcher m = p.matcher(htmlUrl);
        // replace swaps every copy of a placeholder at once. The matcher keeps scanning the
        // original text, so later copies only repeat a replace that finds nothing, and unknown
        // names stay as they are.
        while (m.find()) {
            if (TextUtils.equals("newdetail", m.group(1))) {
                // The article JSON is wrapped as {"detail": ...} for the template's script.
                htmlUrl = htmlUrl.replace("{##newdetail##}", "{\"detail\":" + responseData + "}");
            } else if (TextUtils.equals("content", m.group(1))) {
                htmlUrl = htmlUrl.replace("{##content##}", mNewsDetailUtil.getBody(bean, 1));
            }
        }

    }

    protected void getHtmlUrl() {
        InputStream in = null;
        try {
            in = getResources().getAssets().open(getTemplate());
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            htmlUrl = new String(buffer, "UTF-8");
            htmlUrl = mNewsDetailUtil.replaceChineseInTemplate(htmlUrl);
            htmlUrl = mNewsDetailUtil.replaceInTemplate(htmlUrl);

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // -1 from the stored position means none saved; otherwise the web view is scrolled to it.
        mCurrentPoint = NewDetailsPreference.getNewDetailPos(newsId);
        if (mCurrentPoint != -1) {
            mWebView.setScrollY(mCurrentPoint);
        }
    }

    /**
     * Handed to the footer in setView; each action goes through mNewsDetailUtil or this activity.
     */
    MixBottomLayoutListener footerListener = new MixBottomLayoutListener() {

        @Override
        public void onShareAction() {
            mNewsDetailUtil.goShareActivity(sign, bean, newsId, hgOutlink, isFavor);
        }

        @Override
        public void onFavorAction() {
            storeOfFooter();
        }

        @Override
        public void onDownloadPicAction() {

        }

        @Override
        public void onDanmuAction(boolean isChecked) {
            // The danmaku layer is shown and refilled, or hidden.
            danmuAction(isChecked);
        }

        @Override
        public void onCommentAction() {
            // true opens the comment screen for writing; goCommentList passes false to open the
            // list.
            mNewsDetailUtil.goCommentActivity(sign, bean, newsId, true);
        }

        @Override
        public void goCommentList() {//评论列表
            mNewsDetailUtil.goCommentActivity(sign, bean, newsId, false);
        }

    };

    /**
     * 可子类重写
     */
    protected void storeOfFooter() {
        onStoreAction();
    }

    protected void onStoreAction() {
        // Nothing happens before the article is loaded.
        if (bean != null) {
            // Local favorites apply when isCloudCollection is empty or not "1".
            if (Util.isEmpty(isCloudCollection) || !isCloudCollection.equals("1")) {
                Map<String, String> map = new HashMap<>();
                map.put("id", newsId);
                map.put("module_id", "news");
                // A title is required to save; without one the failure toast is shown.
                if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
                    map.put("title", bean.getTitle());
                    map.put("pic1", bean.getIndexpic());

                    // A missing comment count is stored as "0".
                    map.put("comment_count", TextUtils.isEmpty(bean.getComm_num()) ? "0" : bean.getComm_num());

                    // Toggles by current isFavor; the callbacks update the flag and show the
                    // matching toast.
                    FavoriteUtil.handlerFavor(isFavor, fdb, map, new FavoriteUtil.HandleFavor() {
                        @Override
                        public void removeFavorite() {
                            isFavor = false;
                            CustomToast.showToast(mActivity, R.string.remove_favor_success, 0);
                        }

                        @Override
                        public void addFavorite() {
                            isFavor = true;
                            CustomToast.showToast(mActivity, R.string.add_favor_success, 0);
                        }
                    });
                } else {
                    CustomToast.showToast(mActivity, R.string.add_favor_fail, 0);
                }
            } else {
                // The local FavorBean hides the field, so this.bean is the article. The first
                // listener handles adding and the second removing, each updating isFavor.
                FavorBean bean = new FavorBean();
                bean.setApp_uniqueid("news");
                bean.setMod_uniqueid("news");
                bean.setContent_id(newsId);
                bean.setTitle(this.bean.getTitle());
                bean.setIndexpic(this.bean.getIndexpicBean());
                bean.setModule_id(this.bean.getModule_id());
                FavoriteUtil.handlerNetFavor(isFavor, mContext, sign, bean, new FavoriteUtil.FavorListener() {
                    @Override
                    public void success(String response) {
                        isFavor = true;
                        CustomToast.showToast(mActivity, R.string.add_favor_success, 0);
                    }

                    @Override
                    public void error() {
                        CustomToast.showToast(mActivity, R.string.add_favor_fail, 0);
                    }
                }, new FavoriteUtil.FavorListener() {
                    @Override
                    public void success(String response) {
                        isFavor = false;
                        CustomToast.showToast(mActivity, R.string.remove_favor_success, 0);
                    }

                    @Override
                    public void error() {
                        CustomToast.showToast(mActivity, R.string.remove_favor_fail, 0);
                    }
                });
            }
        }
    }

    private void setAdjustFontSize(int size) {
        // Sizes 0, 2 and 3 map to their page functions; any other value, including negatives,
        // falls back to 1 (medium).
        switch (size) {
            case 0:
                fontSize = 0;
                mWebView.loadUrl("javascript:showSmallSize()");
                break;
            case 2:
                fontSize = 2;
                mWebView.loadUrl("javascript:showBigSize()");
                break;
            case 3:
                fontSize = 3;
                mWebView.loadUrl("javascript:showSuperBigSize()");
                break;
            default:
                fontSize = 1;
                mWebView.loadUrl("javascript:showMidSize()");
                break;
        }

        // Resizing text moves the audio slot, so its position is requested again. isCache is set
        // first so that a resulting addAudioView reuses saved audio without calling play().
        if (TextUtils.equals(isAudio, "1") && !TextUtils.isEmpty(isAudio)) {
            isCache = true;
            mNewsDetailUtil.loadAudioPosition(mWebView);
        }
    }

    private void setChangeNightMode(boolean isNightStyle, boolean changeWeb) {
        // Does nothing when the mode is unchanged. changeWeb false updates only the native views
        // and leaves the page alone.
        if (isNightStyle != isNight) {
            isNight = isNightStyle;
            if (changeWeb) {
                if (isNightStyle) {
                    mNewsDetailUtil.changeNight();
                } else {
                    mNewsDetailUtil.changeDay();
                }
            }
            mNewsDetailUtil.setNightMode(isNightStyle);
            detailBottomView.changeStyle(isNightStyle);
            initActionBarColor();

            if (isNightStyle) {
                mRequestLayout.setBackgroundResource(R.color.night_bg_color);
                mLoadingFailureLayout.setBackgroundResource(R.color.night_bg_color);
            } else {
                // Day background for the loading and failure covers.
                mRequestLayout.setBackgroundColor(0xFFF9F9F9);
                mLoadingFailureLayout.setBackgroundColor(0xFFF9F9F9);
            }
        }
    }

    private void initDanmaku() {
        // Looked up in the layout; setView calls this.
        danmakuView = (NewsDetailCommentDanmakuView) findViewById(R.id.news_xcdanmu_layout);

    }

    private void getCommentList() {
        // Runs only when the footer's danmaku switch is on and the article is loaded; onResume
        // calls it each time.
        if (detailBottomView.getDaftBullet() && bean != null) {
            mNewsDetailUtil.loadCommentList(bean, newsId, new X5NewsDetailUtil.ICommentListListener() {
                @Override
                public void onNext(ArrayList<CommentBean> list) {
                    comment_list = list;
                    createDanmaku(list);
                }
            });
        }
    }

    private void createDanmaku(ArrayList<CommentBean> list) {
        // Null or empty lists are ignored.
        if (list == null || list.size() == 0) {
            return;
        }
        danmakuView.setData(list, 3);
    }

    private void danmuAction(boolean isChecked) {
        if (isChecked) {
            Util.setVisibility(danmakuView, View.VISIBLE);
            createDanmaku(comment_list);
        } else {
            danmakuView.hideDanmaku();
            Util.setVisibility(danmakuView, View.GONE);
        }
    }

    protected void initVideoView() {
        // Created once and added to the web view hidden; addVideoView later gives it a position.
        if (mVideoViewLayout == null) {
            mVideoViewLayout = VideoPlayer.getVideoPlayerStandard(mContext);
            mVideoViewLayout.setOnVideoPlayListener(videoPlayListener);
            mWebView.addView(mVideoViewLayout);

            Util.setVisibility(mVideoViewLayout, View.GONE);
            mVideoViewLayout.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onComplement() {
                    // Auto-next only when the module's "attrs/vodPlayAutoNext" is "1". Full screen
                    // is left first; otherwise the player is hidden.
                    if (module_data != null && ConfigureUtils.getMultiValue(module_data, "attrs/vodPlayAutoNext", "").equals("1")) {
                        if (mVideoViewLayout.isFull()) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else {
                            Util.setVisibility(mVideoViewLayout, View.GONE);
                        }
                        // With no list, size - 1 is -1, so right2Left still runs, but viewNextNews
                        // stops on size 0 or falls back to comments.
                        if (currentIndex != size - 1) {
                            right2Left();
                        }
                    }

                }
            });
        }
    }

    /**
     * Web view scroll offset, saved on pause and on entering full screen and restored in portrait;
     * -1 from preferences means none.
     */
    private int mCurrentPoint;
    /**
     * x, y, ratioWidth and ratioHeight are shared by the video and audio overlays, so whichever
     * was placed last sets them. updatePortraitVideo and onScrollChanged both read them.
     */
    private int x;
    private int y;
    private int ratioWidth;
    private int ratioHeight;

    private void addVideoView(String positionStr) {
        // positionStr 格式为 x,y,width,height
        String[] bounds = positionStr.split(",");
        // Page units are scaled by density, and the current scroll is added to y to get a position
        // inside the web view's content. Example "10,200,355,200" at density 3 with scrollY 900
        // gives x 30, y 1500, width 1065 and height 600.
        x = (int) (ConvertUtils.toFloat(bounds[0]) * Variable.DESITY);
        y = (int) (ConvertUtils.toFloat(bounds[1].trim()) * Variable.DESITY + mWebView.getScrollY());
        ratioWidth = (int) (ConvertUtils.toFloat(bounds[2]) * Variable.DESITY);
        ratioHeight = (int) (ConvertUtils.toFloat(bounds[3]) * Variable.DESITY);
        addVideo();

        // The poster is fetched at the slot size plus one and hidden when there is no URL.
        ImageView img = mVideoViewLayout.getImageOnVideoView();
        if (!TextUtils.isEmpty(imageUrlOfVideo) && img != null) {
            Util.setVisibility(img, View.VISIBLE);
            ImageLoaderUtil.loadingImg(mContext, Util.getImageUrlByWidthHeight(imageUrlOfVideo, ratioWidth + 1, ratioHeight + 1), img);
        } else {
            Util.setVisibility(img, View.GONE);
        }

        // The video source is set in a later message, after the overlay has been placed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadVideoUrlOut(mNewsDetailUtil.getmCurrentVideoUrl());
            }
        });

    }

    private void updateLandScapeVideo() {
        // Width and height are swapped so the player fills the rotated screen; scroll goes to 0 so
        // the player sits at the top.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(Variable.HEIGHT, Variable.WIDTH, 0, 0);
        mVideoViewLayout.setLayoutParams(params);
        mWebView.setScrollY(0);
    }

    private void updatePortraitVideo() {
        // Returns the player to its slot, one pixel larger each way like addVideo, and restores
        // the saved scroll.
        AbsoluteLayout.LayoutParams pm = new AbsoluteLayout.LayoutParams(ratioWidth + 1, ratioHeight + 1, x, y);
        mVideoViewLayout.setLayoutParams(pm);
        mWebView.setScrollY(mCurrentPoint);
    }

    private void loadVideoUrlOut(String url) {

        DownloadInfo info = mNewsDetailUtil.getDownloadInfo();

        // A finished download plays from disk through the local server; otherwise the helper's
        // current play bean is used.
        if (info != null && HttpHandler.State.valueOf(info.getState_int()) == HttpHandler.State.SUCCESS) {
            try {
                if (server == null) {
                    server = new VideoServer();
                    server.start();
                }
                if (info.getDuration() != 0) {
                    mVideoViewLayout.setmDuration(info.getDuration());
                }
                // The watched time is cut at its decimal point before parsing, so "12.0" becomes
                // 12.
                String timestamp = info.getWatched_time() + "";
                if (!TextUtils.isEmpty(timestamp) && timestamp.contains(".")) {
                    timestamp = timestamp.substring(0, timestamp.indexOf("."));
                }
                mVideoViewLayout.setPlay_position(Long.parseLong(timestamp));
                // 这里playBean未设置
                mVideoViewLayout.setUploadData(false, mNewsDetailUtil.getmCurrentVideoId(), "", "", "").setVideoUrl("http://localhost:" + VideoServer.PORT
                        + info.getFileSavePath() + "m3u8File.m3u8");
            } catch (Exception e) {
                e.printStackTrace();
                // If serving from disk fails, the original remote URL is played instead.
                mVideoViewLayout.setUploadData(false, mNewsDetailUtil.getmCurrentVideoId(), "", "", "").setVideoUrl(url);
            }
        } else {
            mVideoViewLayout.setUploadData(false, mNewsDetailUtil.getmCurrentVideoId(), "", "", "").setPlayBean(mNewsDetailUtil.getCurrentPlayBean());
        }

    }

    /**
     * Brings the timer's REFRESH_AUDIO messages onto the main thread, where refreshAudio runs.
     */
    private Handler newDetailHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_AUDIO:
                    refreshAudio();
                    break;

                default:
                    break;
            }
            return false;
        }
    });
    private static final int REFRESH_AUDIO = 1;

    protected void initAudioView() {
        // Built once: the broadcast receiver is registered (failures are only logged), the bar is
        // added hidden, and the scroll marker is created.
        if (newAudioViewLayout == null) {
            newAudioViewLayout = new NewAudioViewLayout(mContext, mSharedPreferenceService, newsId);
            try {
                newAudioViewLayout.registerReceiver();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mWebView.addView(newAudioViewLayout);

            Util.setVisibility(newAudioViewLayout, View.GONE);
            audioMarker = new View(this);
        }
    }

    protected void addAudioView(String positionStr) {
        String[] bounds = positionStr.split(",");
        // Unlike video, y gets no scroll offset.
        x = (int) (ConvertUtils.toFloat(bounds[0]) * Variable.DESITY);
        y = (int) (ConvertUtils.toFloat(bounds[1].trim()) * Variable.DESITY);
        ratioWidth = (int) (ConvertUtils.toFloat(bounds[2]) * Variable.DESITY);
        ratioHeight = (int) (ConvertUtils.toFloat(bounds[3]) * Variable.DESITY);
        // Clears every child of the web view, the video player included, before adding the bar and
        // marker again.
        if (mWebView.getChildCount() > 0) {
            mWebView.removeAllViews();
        }
        addAudio();


        // play() is skipped for a restored bar, so existing playback is not restarted.
        handler.post(new Runnable() {// 播放
            @Override
            public void run() {
                if (!isCache) {
                    newAudioViewLayout.play();
                }
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                newAudioViewLayout.showSeekbar();
            }
        }, seekbar_show);

        // 5 s after placement, refresh is enabled and the poll starts; its first tick comes 10 s
        // after that.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefresh = true;
                checkAudioClick();
            }
        }, 5 * 1000);

    }


    protected void addAudio() {
        newAudioViewLayout.setCacheAudio(needVideoDownload);
        newAudioViewLayout.initProgress();
        // Fresh audio uses the fields from openAudioUrl, while restored audio reads the saved url,
        // name and time.
        if (!isCache) {
            newAudioViewLayout.setUrl(audio_url);
            newAudioViewLayout.setName(audio_title);
            newAudioViewLayout.setTime(audio_time);
        } else {
            audio_url = audioSharedPreference.getString(NewAudioViewLayout.AUDIO_URL, "");

            DownloadInfo info = getDownloadedInfoByVideoUrl(audio_url);
            // A finished download of the saved URL is played through the local server as an m3u8
            // path, and its icon is marked done; on error the original URL is kept.
            if (info != null && HttpHandler.State.valueOf(info.getState_int()) == HttpHandler.State.SUCCESS
                    ) {
                try {
                    if (server == null) {
                        server = new VideoServer();
                        server.start();
                    }
                    newAudioViewLayout.getDownloadIcon().downloadSuccess();
                    if (info.getDuration() != 0) {
                        mVideoViewLayout.setmDuration(info.getDuration());
                    }

                    audio_url = "http://localhost:" + VideoServer.PORT + info.getFileSavePath() + "m3u8File.m3u8";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            newAudioViewLayout.setUrl(audio_url);
            newAudioViewLayout.setName(audioSharedPreference.getString(NewAudioViewLayout.AUDIO_NAME, ""));
            newAudioViewLayout.setTime(audioSharedPreference.getString(NewAudioViewLayout.AUDIO_TIME, ""));
        }
        Util.setVisibility(newAudioViewLayout, View.VISIBLE);
        // These params are replaced by the AbsoluteLayout params passed to addView below; those
        // decide where the bar sits.
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ratioWidth, ratioHeight);
        newAudioViewLayout.setLayoutParams(barParams);

        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(ratioWidth + 1, ratioHeight + 1, x, y);
        mWebView.addView(newAudioViewLayout, params);

        // The marker shares the bar's top-left corner so onScrollChanged can track the slot.
        AbsoluteLayout.LayoutParams markerParams = new AbsoluteLayout.LayoutParams(1, 1, x, y);
        mWebView.addView(audioMarker, markerParams);
        newAudioViewLayout.invalidate();


        newAudioViewLayout.setDownload(new NewAudioViewLayout.DownLoadCallBack() {
            @Override
            public void download(final String url) {
                DownloadInfo info = new DownloadInfo();
                info.setDownloadUrl(url);
                info.setAutoRename(true);

                // The folder name is the md5 of the article's video URL; fileExists looks up the
                // md5 of the audio URL being downloaded.
                String target = VideoCacheUtil.getPath(mContext, Variable.PACKAGE_NAME) + EncodeUtils.md5(bean.getVideo_url()) + "/";
                info.setAutoResume(true);
                info.setFileName(bean.getTitle());
                info.setFileSavePath(target);
                info.setIndexpic(bean.getIndexpic());
                info.setIs_audio("1");
                info.setCreate_time(System.currentTimeMillis() + "");
                try {
                    // A missing or non-numeric duration is logged and left unset.
                    info.setDuration(Long.parseLong(bean.getDuration()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // An already cached file or a localhost URL opens the cache screen instead of
                // downloading again.
                if (fileExists(url) || url.contains("localhost")) {
                    Go2Util.goTo(mContext, Go2Util.join(sign, "VideoCache", null), null, null, null);
                } else {
                    mNewsDetailUtil.downloadAudio(info);
                }
            }
        });

        if (!TextUtils.isEmpty(audio_url)) {
            // A localhost URL is already served from disk; other URLs ask the helper for their
            // download state, showing done for SUCCESS and the saved progress for CANCELLED or
            // FAILURE.
            if (audio_url.contains("localhost")) {
                newAudioViewLayout.getDownloadIcon().downloadSuccess();
            } else {
                mNewsDetailUtil.getDownloadState(audio_url, new X5NewsDetailUtil.IVideoDownloadCallBack() {
                    @Override
                    public void doNext(DownloadInfo info) {
                        if (info != null) {
                            int state = info.getState_int();
                            int progress = info.getProgress();
                            switch (HttpHandler.State.valueOf(state)) {
                                case SUCCESS:
                                    newAudioViewLayout.getDownloadIcon().downloadSuccess();
                                    break;
                                case CANCELLED:
                                case FAILURE:
                                    newAudioViewLayout.getDownloadIcon().setProgress(progress);
                                    break;
                            }
                        }
                    }
                });
            }
        }
    }

    private void addVideo() {
        // Sized to the slot, titled with the article, and put in portrait mode before it is shown.
        mVideoViewLayout.setVideoLayoutBaseData(sign, module_data, ratioWidth, ratioHeight, ratioWidth).setProgramName(bean.getTitle()).setAutoRotate(true)
                .setOnVideoPlayListener(videoPlayListener).onOrientationPortrait();
        Util.setVisibility(mVideoViewLayout, View.VISIBLE);
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(ratioWidth + 1, ratioHeight + 1, x, y);
        // Removed first because a view that already has a parent cannot be added again.
        mWebView.removeView(mVideoViewLayout);
        mWebView.addView(mVideoViewLayout, params);
    }

    private VideoPlayListener videoPlayListener = new VideoPlayListener() {

        @Override
        public void loadVideoUrl(String url) {
            loadVideoUrlOut(url);
        }

        @Override
        public void finish() {
        }

        @Override
        public void fullScreen() {
            // The scroll is saved so updatePortraitVideo can return to it after rotation.
            mCurrentPoint = mWebView.getScrollY();
            mWebView.setScrollY(0);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void share() {
            mNewsDetailUtil.goShareActivity(sign, bean, newsId, hgOutlink, isFavor);
        }

        @Override
        public void comment() {
            mNewsDetailUtil.goCommentActivity(sign, NewsDetailStyle5BaseActivity.this.bean, newsId, true);
        }

        @Override
        public void back() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Keeps the current position so playback resumes where it was after rotating back.
            mVideoViewLayout.setPlay_position(mVideoViewLayout.getCurrentPosition());
        }

    };

    /**
     * 定时检查音频播放状态
     */
    public void checkAudioClick() {
        // Only one poll runs at a time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Runs on the Timer's own thread, 10 s after scheduling and then every 1 s. It only reads
        // preferences and posts a message; the view work happens on the main thread.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (isRefresh) {
                    audio_state = audioSharedPreference.getString(NewAudioViewLayout.AUDIO_STATE, "");
                    Message message = Message.obtain();
                    message.what = REFRESH_AUDIO;
                    newDetailHandler.sendMessage(message);
                }

            }
        }, 10 * 1000, 1000);
    }

    /**
     * 音频未播放时停止刷新
     */
    public void refreshAudio() {
        // Refresh stops once AudioService reports nothing playing; the timer keeps ticking but
        // skips its work until addAudioView sets isRefresh again.
        if (!AudioService.playing) {
            isCache = false;
            if (newAudioViewLayout != null) {
                isRefresh = false;
            }
        }
    }


    private boolean fileExists(String downloadUrl) {
        // Exists when the cache folder named by md5 of the URL exists, whether or not any files
        // are inside.
        String target = VideoCacheUtil.getPath(mContext, Variable.PACKAGE_NAME) + EncodeUtils.md5(downloadUrl) + "/";
        File fileDir = new File(target);
        return fileDir.exists();
    }


    public DownloadInfo getDownloadedInfoByVideoUrl(String videoUrl) {
        // Linear search over finished downloads; it returns the first entry with the same URL, or
        // null.
        List<DownloadInfo> infos = DownloadDBHelper.getInstance(fdb, mContext).getListOfDownloadFinish();
        if (infos != null) {
            for (DownloadInfo info : infos) {
                if (TextUtils.equals(videoUrl, info.getDownloadUrl())) {
                    return info;
                }
            }
        }
        return null;
    }


    public DownloadInfo getDownloadingInfoByVideoUrl(String videoUrl) {
        // Same search over downloads still in progress.
        List<DownloadInfo> infos = DownloadDBHelper.getInstance(fdb, mContext).getListOfDownloading();
        if (infos != null) {
            for (DownloadInfo info : infos) {
                if (TextUtils.equals(videoUrl, info.getDownloadUrl())) {
                    return info;
                }
            }
        }
        return null;
    }

    private Watcher watcher = new Watcher() {

        @Override
        public void notifyDownloadDataChange() {
            // When media caching is on, video download views are refreshed; the audio icon is
            // refreshed too once audio_url is set.
            if (needVideoDownload && mNewsDetailUtil != null) {
                mNewsDetailUtil.notifyDownloadDataChange(null, null);
            }
            if (needVideoDownload && mNewsDetailUtil != null && !TextUtils.isEmpty(audio_url)) {
                mNewsDetailUtil.notifyDownloadDataChange(newAudioViewLayout.getDownloadIcon(), audio_url);
            }
        }
    };

    @Override
    protected void left2Right() {
        viewLastNews();
    }

    @Override
    protected void right2Left() {
        viewNextNews();
    }

    /**
     * 看上一条新闻
     */
    private void viewLastNews() {
        // Ignored while the audio bar is being touched, so dragging its seekbar does not change
        // articles.
        if (newAudioViewLayout == null || !newAudioViewLayout.getTouchEvent()) {
            // With "attrs/moduleDetailSlide" set to "1", the previous list item opens with a
            // slide-right animation and this screen closes; at index 0 nothing happens. Without
            // the setting, the base swipe runs.
            if (ConfigureUtils.getMultiValue(module_data, "attrs/moduleDetailSlide", "0").equals("1")) {
                if (currentIndex != 0) {
                    NewsBean bean = (NewsBean) items.get(--currentIndex);
                    Map<String, String> args = new HashMap<String, String>();
                    args.put("id", bean.getId());
                    args.put("title", bean.getTitle());
                    args.put("outLink", bean.getOutlink());
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("list", items);
                    Go2Util.goTo(this, Go2Util.join(bean.getModule_id(), "", args), bean.getOutlink(), null, bundle);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    finish();
                }
            } else {
                super.left2Right();
            }
        }
    }

    /**
     * 看下一条新闻或评论
     */
    private void viewNextNews() {
        if (ConfigureUtils.getMultiValue(module_data, "attrs/moduleDetailSlide", "0").equals("1")) {
            // The next item opens with the full list passed on; without sliding enabled, a
            // right-to-left swipe opens the comment list.
            if (size != 0 && currentIndex != size - 1) {
                NewsBean bean = (NewsBean) items.get(++currentIndex);
                Map<String, String> args = new HashMap<String, String>();
                args.put("id", bean.getId());
                args.put("title", bean.getTitle());
                args.put("outLink", bean.getOutlink());
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("list", items);
                Go2Util.goTo(this, Go2Util.join(bean.getModule_id(), "", args), bean.getOutlink(), null, bundle);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        } else {
            if (mNewsDetailUtil != null) {
                mNewsDetailUtil.goCommentActivity(sign, bean, newsId, false);
            }

        }
    }

    private void showFooter() {
        // Matches the isComment rule used in showDataToView.
        if (!TextUtils.equals("0", bean.getIsComment())) {

            Util.setVisibility(detailBottomView, View.VISIBLE);
            Util.setVisibility(mEmptySpace, View.VISIBLE);
        }
    }

    private void hideFooter() {
        Util.setVisibility(detailBottomView, View.GONE);
        Util.setVisibility(mEmptySpace, View.GONE);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the action bar, footer, tint and download icon and stretches the player;
        // portrait restores them.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enabledActionBar(false);
            hideFooter();
            updateLandScapeVideo();
            mVideoViewLayout.onOrientationLandscape();
            SystemBarTintUtil.enabledSystemBarTintManager(tintManager, this, layout_4, false);

            mNewsDetailUtil.updateDownloadIcon(null, View.GONE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            enabledActionBar(true);
            showFooter();
            updatePortraitVideo();
            mVideoViewLayout.onOrientationPortrait();
            SystemBarTintUtil.enabledSystemBarTintManager(tintManager, this, layout_4, true);
            mNewsDetailUtil.updateDownloadIcon(null, View.VISIBLE);
        }
    }


    @Override
    public void onScrollChanged(int t, int oldt) {
        // Only after an audio slot has been placed with positive coordinates and while a holder
        // exists.
        if (audio_container != null && x > 0 && y > 0) {
            int[] pos = new int[2];
            audioMarker.getLocationInWindow(pos);

            // In view when the scroll has not passed the slot's bottom and the marker is at least
            // 50 dp above the screen bottom. With y 1500 and height 300, t = 1700 keeps the bar in
            // place and t = 1900 pins it.
            if (t <= y + ratioHeight && pos[1] <= Variable.HEIGHT - Util.dip2px(50)) {// 在可视区域
                if (audio_container.getChildCount() != 0) {
                    // Moves the bar back from the holder into its slot with the slot size and
                    // resets its background.
                    AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) newAudioViewLayout.getLayoutParams();
                    audio_container.removeAllViews();
                    audio_container.setVisibility(View.INVISIBLE);
                    params.x = x;
                    params.y = y;
                    params.width = ratioWidth;
                    params.height = ratioHeight;
                    newAudioViewLayout.resetBg();
                    mWebView.addView(newAudioViewLayout, params);
                }

            } else {// 悬浮在播放条上面
                // Pins the bar at the top, screen-wide, after detaching it from any parent.
                if (audio_container.getChildCount() == 0) {
                    AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) newAudioViewLayout.getLayoutParams();
                    params.y = 0;
                    params.width = Variable.WIDTH;
                    params.x = 0;
                    audio_container.setVisibility(View.VISIBLE);
                    audio_container.removeAllViews();
                    mWebView.removeView(newAudioViewLayout);
                    if (newAudioViewLayout.getParent() != null) {
                        ((ViewGroup) newAudioViewLayout.getParent()).removeAllViews();
                    }
                    newAudioViewLayout.setBg();
                    audio_container.addView(newAudioViewLayout, params);
                }
            }
        }
    }

    /**
     * Given to the helper and font popup, so their stored settings reach this activity.
     */
    X5NewsDetailUtil.INewsDetailCallBack listener = new X5NewsDetailUtil.INewsDetailCallBack() {

        @Override
        public void setFontSize(int size) {
            setAdjustFontSize(size);
        }

        @Override
        public void setFavor(boolean isFavor) {
            NewsDetailStyle5BaseActivity.this.isFavor = isFavor;
        }

        @Override
        public void changeStyle(boolean isChange, boolean needChange) {
            setChangeNightMode(isChange, needChange);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the saved scroll position, refreshes favorite and comment state, resumes the
        // video, and reloads danmaku comments.
        mCurrentPoint = NewDetailsPreference.getNewDetailPos(newsId);
        checkFavorite();
        checkComment();
        if (mVideoViewLayout != null) {
            mVideoViewLayout.onResume();
        }
        if (isGoAboutNews) {
            // A set flag makes onResume re-read the stored style, then clears it.
            mNewsDetailUtil.getStyle(fdb, true, listener);
            isGoAboutNews = false;
        }
        getCommentList();
    }


    private boolean isGoAboutNews;

    /**
     * 处理收藏UI，可子类重写
     */
    protected void handlerFavoriteAction(boolean isCollect, boolean needAnim) {
    }

    protected void checkFavorite() {
        // Local favorites are checked in the database; cloud ones through checkFavor.
        if (Util.isEmpty(isCloudCollection) || !isCloudCollection.equals("1")) {
            FavoriteUtil.isFavor(new FavoriteUtil.IsFavor() {
                @Override
                public void isFavorite() {
                    if (FavoriteUtil.isFavor(fdb, newsId, "news")) {
                        isFavor = true;
                    } else {
                        isFavor = false;
                    }
                    handlerFavoriteAction(isFavor, false);
                }
            });
        } else {
            checkFavor();
        }

    }

    private void checkFavor() {
        FavorBean bean = new FavorBean();
        bean.setContent_id(newsId);
        bean.setMod_uniqueid("news");
        FavoriteUtil.queryNetFavor(mContext, sign, bean, new FavoriteUtil.FavorListener() {
            @Override
            public void success(String response) {
                // The response is converted to a boolean; an error leaves isFavor unchanged.
                if (ConvertUtils.toBoolean(response)) {
                    isFavor = true;
                } else {
                    isFavor = false;
                }
                handlerFavoriteAction(isFavor, false);
            }

            @Override
            public void error() {
            }
        });
    }


    protected void checkComment() {
        // The comment count from the helper is written into the footer.
        mNewsDetailUtil.getCommentCount(bean, newsId, new X5NewsDetailUtil.ICommentCountListener() {
            @Override
            public void onNext(int count) {
                detailBottomView.setCommentNum("" + count);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the video and saves the scroll per article for onResume and onSaveInstanceState.
        mVideoViewLayout.onPause();
        mCurrentPoint = mWebView.getScrollY();
        NewDetailsPreference.addNewsDetailPos(newsId, mCurrentPoint);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A granted screen-capture request is kept in globals only the first time, and a
        // "screenpermission" flag is saved.
        if (requestCode == Variable.REQUEST_MEDIA_PROJECTION) {
            if (resultCode == Activity.RESULT_OK) {
                if (Variable.CAPTUREINTENT == null) {
                    Variable.CAPTUREINTENT = data;
                    Variable.CAPTURERESULT = resultCode;
                    mSharedPreferenceService.put("screenpermission", true);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isback = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back in landscape returns to portrait and keeps the video position; in portrait it
            // closes the screen. Either way the key is consumed.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mVideoViewLayout.setPlay_position(mVideoViewLayout.getCurrentPosition());
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                finish();
            }
        } else {
            isback = super.onKeyDown(keyCode, event);
        }
        return isback;
    }

    @Override
    protected void onDestroy() {
        // Releases players, receiver, server, timer, danmaku and helper state, then tears down the
        // web view.
        super.onDestroy();
        if (items != null) {
            items.clear();
            items = null;
        }
        if (mVideoViewLayout != null) {
            mVideoViewLayout.onDestroy();
        }


        if (newAudioViewLayout != null) {
            newAudioViewLayout.unregisterReceiver(true);// 注销广播
        }

        if (server != null) {
            server.stop();
        }

        if (timer != null) {
            timer.cancel();
        }


        if (danmakuView != null) {
            danmakuView.destory();
        }

        mNewsDetailUtil.clearVariable();
        if (mWebView != null) {
            // The web view is detached from its parent before it is destroyed, and any error from
            // destroy is ignored.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable e) {
            }
            mWebView = null;
        }
        EventUtil.getInstance().unregister(this);
        // Pending posts on both handlers, such as the delayed loadData or audio tasks, are
        // dropped.
        if (newDetailHandler != null) {
            newDetailHandler.removeCallbacksAndMessages(null);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (watcher != null) {
            DataChanger.getInstance().deleteObserver(watcher);
        }
        System.gc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the returned intent to the Weibo share handler when the current share target is a
        // SinaWeibo instance.
        WbShareHandler handler = SinaWeibo.getShareHandler();
        if (handler != null && iShare != null && iShare instanceof SinaWeibo) {
            handler.doResultIntent(intent, (SinaWeibo) iShare);
        }
    }

}

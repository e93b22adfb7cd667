/*
 * Shows one news item as a detail page, with a video player on top and an HTML article in a
 * WebView below, and lets the reader play, download, favourite, comment on and share it. onCreate
 * reads the id and the sibling list from the bundle, builds the views and the player, and reads an
 * asset template. It then fetches the detail JSON, or uses a fresh cached copy, and showDataToView
 * turns it into a NewsDetailBean that feeds the player, the bottom bar and the template that
 * martch fills. Subclasses supply the layout, the template name and their own views through three
 * abstract methods. Lifecycle callbacks, event-bus handlers and the bottom bar's listener share
 * state such as isFavor, isNight, fontSize and the saved scroll position. Swiping, or finishing a
 * video, opens the neighbouring item from the list.
 */
package com.zenbefen.android.factory;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.AdBaseBean;
import com.zenbefen.android.factory.bean.AdHubResponseBean;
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
import com.zenbefen.android.factory.player.bean.PlayBean;
import com.zenbefen.android.factory.player.util.ADJsonUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.DetailJsonUtil;
import com.zenbefen.android.factory.util.FavoriteUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.MixBottomLayoutListener;
import com.zenbefen.android.factory.util.NewDetailsPreference;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.VideoDownloadIcon;
import com.zenbefen.android.factory.util.X5FontPopWindow;
import com.zenbefen.android.factory.util.X5NewsDetailBridgeUtil;
import com.zenbefen.android.factory.util.X5NewsDetailUtil;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.SystemBarTintUtil;
import com.zenbefen.android.factory.utils.share.IShare;
import com.zenbefen.android.factory.utils.share.SinaWeibo;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.videocache.DownloadInfo;
import com.zenbefen.android.factory.videocache.DownloadManager;
import com.zenbefen.android.factory.videocache.util.VideoCacheUtil;
import com.zenbefen.android.factory.views.NewsDetailBottomBaseView;
import com.zenbefen.android.factory.views.NewsDetailCommentDanmakuView;
import com.zenbefen.android.factory.views.jswebview.HogeBridgeWebViewClient;
import com.zenbefen.android.factory.views.jswebview.SimpleBridgeWebView;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.util.ConvertUtils;
import com.zenbefen.android.util.CustomToast;
import com.zenbefen.android.util.LogUtil;
import com.zenbefen.android.util.security.EncodeUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 中布，上部 视频
 *
 */

public abstract class VideoDetailStyle5BaseActivity extends BaseSimpleActivity implements VideoPlayListener {

    /**
     * These header views must be assigned before setView runs, because setListeners attaches click
     * handlers to video_back, video_more and video_play_img; video_more is set to GONE in setView
     * and in both orientations.
     */
    protected ImageView video_back, video_play_img, video_img, video_more;
    /**
     * 网页显示
     */
    protected SimpleBridgeWebView mWebView;
    protected RelativeLayout video_layout;
    protected X5NewsDetailUtil mNewsDetailUtil;
    /**
     * 新闻评论底部
     */
    protected NewsDetailBottomBaseView detailBottomView;
    /**
     * Base URL handed to loadDataWithBaseURL and substituted for {appDIYSystem}, so the template's
     * relative references resolve inside the newstemplate asset folder.
     */
    private String LOCAL_PATH = "file:///android_asset/newstemplate";
    private Handler handler = new Handler();
    /**
     * Outlink path passed to the share helpers and to the bridge's share parameters.
     */
    private String hgOutlink = "vod/VideoDetail";
    /**
     * Parsed detail of the current item; it stays null until showDataToView succeeds, and
     * favouriting, danmaku and the footer check it first.
     */
    private NewsDetailBean bean;
    private String newsId;

    /**
     * Number of seconds a cached detail response stays fresh in loadData; 0, the default, means
     * every load goes to the network.
     */
    private int textDetailsDatabaseCacheTime;
    private VideoServer server;
    // danmu
    private NewsDetailCommentDanmakuView danmakuView;
    /**
     * Latest comments from loadCommentList, kept so that switching the danmaku back on can redraw
     * without a new request.
     */
    private ArrayList<CommentBean> comment_list;
    private DownloadManager downloadmanager;
    private IShare iShare = null;
    private String htmlUrl = "";
    private Map<String, String> detail_api_data;
    /**
     * From attrs/newsVodAutoPlay: "1" starts playback when the page finishes loading, "0" loads
     * the cover picture instead, and any other value does neither.
     */
    private String isAutoPlay;
    private boolean isNight;
    private X5FontPopWindow fontPop;
    private boolean isFavor = false;
    /**
     * Text size level of the article (0 small, 1 medium, 2 large), kept in step by
     * setAdjustFontSize and passed to the font popup.
     */
    private int fontSize = 2;
    private boolean isGoAboutNews;
    private PlayBean playBean;
    private AdBaseBean adBaseBean;
    private View convertView;
    /**
     * Sibling items from the bundle; they are used for swipe navigation and handed on unchanged to
     * the next page.
     */
    private ArrayList items;
    private int commentCountStyle;
    private JSONObject obj;
    /**
     * Count of sibling items, 0 when no list was passed; together with currentIndex it decides
     * whether a next item exists.
     */
    private int size;
    private String sign_draft;
    private AdHubResponseBean adHubResponseBean;
    protected ImageView news_wabao_img;
    /**
     * "1" sends favourite checks and toggles to the network; any other value uses the local
     * database fdb.
     */
    private String isCloudCollection;
    private String daftDigg;
    private String daftKeywordsSearch;
    private String moduleSignForApi;
    /**
     * Raw detail JSON, kept so that martch can embed it in the template as {"detail": ...}.
     */
    private String responseData;
    protected VideoDownloadIcon video_download;
    private X5NewsDetailBridgeUtil mBridgeUtil;
    /**
     * WebView scroll offset for this item: written in onPause and fullScreen, reloaded in onResume
     * and applied in onPageFinished; -1 means there is nothing to restore.
     */
    private int mCurrentPoint;



    private RelativeLayout video_container;
    protected VideoPlayerBase mVideoViewLayout;

    protected View mEmptySpace;

    /**
     * Random offset between 0 and half the content height, set 200 ms after the page is loaded.
     */
    private int radomY;

    /**
     * Video height as a fraction of the width, from attrs/heightWidthRatio with a default of 0.75;
     * with Variable.WIDTH 1080 the header becomes 810 pixels high.
     */
    private float heightWidthRatio;




    /**
     * Layout resource that onCreate inflates as the whole content view.
     */
    protected abstract int getResId();

    /**
     * Asset path of the HTML template that getHtmlUrl reads.
     */
    protected abstract String getTemplate();

    /**
     * Called inside initView between initBaseViews and setView, so everything setView touches,
     * such as mWebView, video_layout and detailBottomView, must be assigned by one of these two
     * calls.
     */
    protected abstract void initSingleView();
    /**
     * Video URL of the loaded item, set in showDataToView.
     */
    protected String currentVideoUrl;
    /**
     * The order matters. The bundle is read first because initModuleData and the delayed load need
     * moduleSignForApi and newsId. initView creates mNewsDetailUtil and the player, which
     * getHtmlUrl and initVideoView then use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundleData();
        actionBar.setVisibility(View.GONE);
        convertView = getLayoutInflater().inflate(getResId(), null);
        setContentView(convertView);
        initModuleData();
        initView();
        getHtmlUrl();
        initVideoView();

        setTopRightLayout();
        // The detail request is posted 200 ms later instead of running inline; onDestroy clears
        // the handler, so a page closed before then never sends it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(newsId);
            }
        }, 200);
        // Registers for onEventMainThread; onDestroy undoes this.
        EventUtil.getInstance().register(this);
    }

    private boolean isShowWabao = false;

    /**
     * Finds the position of newsId in the list. If the id appears more than once, the last match
     * wins; if it is missing, currentIndex stays 0.
     */
    private void getBundleData() {
        newsId = bundle.getString("id");
        items = bundle.getParcelableArrayList("list");
        sign_draft = bundle.getString("sign_of_draft");
        moduleSignForApi = bundle.getString("moduleSignForApi");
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

    /**
     * Reads configuration before any view exists. detail_api_data stays null when no module sign
     * was passed or the module has no data, and loadData then falls back to the global
     * publish/detail_url.
     */
    private void initModuleData() {
        if (!TextUtils.isEmpty(moduleSignForApi)) {
            Map<String, String> module_data = ConfigureUtils.getModuleData(moduleSignForApi);
            detail_api_data = module_data != null ? ConfigureUtils.toMap(module_data.get("api")) : null;
        }
        commentCountStyle = ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "comment_count_style", 0);
        textDetailsDatabaseCacheTime = ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "textDetailsDatabaseCacheTime", 0);
        isAutoPlay = ConfigureUtils.getMultiValue(module_data, "attrs/newsVodAutoPlay", "0");
        isCloudCollection = ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/cloudCollection", "0");//是否云端收藏
        String heightWidthRatioStr = ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/heightWidthRatio", "0.75");
        if (!TextUtils.isEmpty(heightWidthRatioStr)) {
            // A non-numeric value such as "abc" falls back to 0.75 instead of failing the page.
            try {
                heightWidthRatio = Float.parseFloat(heightWidthRatioStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                heightWidthRatio = 0.75f;
            }
        } else {
            heightWidthRatio = 0.75f;
        }
        daftKeywordsSearch = ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/daftKeywordsSearch", "0");
        daftDigg = ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/daftDigg", "0");

    }

    /**
     * In night mode the bar takes the night colours from mNewsDetailUtil, so with isNight true
     * this must run only after setView has created that helper.
     */
    @Override
    protected void initActionBarColor() {
        if (isNight) {
            actionBar.setBackgroundColor(mNewsDetailUtil.night_bg_color);
            actionBar.setDividerColor(mNewsDetailUtil.night_line_color);
        } else {
            super.initActionBarColor();
        }
    }

    private void initView() {
        initBaseViews();
        initSingleView();//init view in sub classs
        setView();
    }

    protected void setView() {
        initDanmaku();
        detailBottomView.setCallBackListener(footerListener);
        Util.setVisibility(video_more, View.GONE);
        // The detail helper is built here, before getStyle. It is shared by the bridge, loadData,
        // getHtmlUrl and every bottom-bar action.
        mNewsDetailUtil = new X5NewsDetailUtil(mContext, mWebView, handler, false);
        mNewsDetailUtil.setModuleData(module_data);
        mNewsDetailUtil.setApiData(moduleSignForApi, detail_api_data);

        // Reads the stored day or night style. The bar is recoloured only for night, because day
        // keeps the base colours.
        isNight = mNewsDetailUtil.getStyle(fdb, false, listener);
        if (isNight) {
            initActionBarColor();
        }

        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // The header is Variable.WIDTH wide and WIDTH × ratio high, and the player created below
        // gets the same size.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Variable.WIDTH, (int) (Variable.WIDTH * heightWidthRatio));
        video_layout.setLayoutParams(lp);

        actionBar.setVisibility(View.GONE);


        video_container = (RelativeLayout) findViewById(R.id.video_container);

        // The player starts in portrait layout; onConfigurationChanged switches it later.
        mVideoViewLayout = VideoPlayer.createVideoPlayer(mContext);
        mVideoViewLayout.setVideoLayoutBaseData(sign, module_data, Variable.WIDTH, (int) (Variable.WIDTH * heightWidthRatio), Variable.WIDTH)
                .setHasFixedActionBar(true).setAutoRotate(true);
        mVideoViewLayout.onOrientationPortrait();
        video_container.addView(mVideoViewLayout);

        // The JavaScript bridge is registered after the WebView settings and before inflateData
        // loads any page into it.
        mBridgeUtil = new X5NewsDetailBridgeUtil(mContext, mWebView, sign, mNewsDetailUtil);
        mBridgeUtil.registerHandler();

        setListeners();

    }


    /**
     * Runs after setView. A standard player is created only if setView left none, and the
     * listeners are attached in either case.
     */
    private void initVideoView() {
        if (mVideoViewLayout == null) {
            mVideoViewLayout = VideoPlayer.getVideoPlayerStandard(mContext);
        }
        mVideoViewLayout.setOnVideoPlayListener(this);

        // On completion with attrs/vodPlayAutoNext "1", fullscreen is left first by forcing
        // portrait; otherwise the player is hidden. right2Left is then tried, and it also needs
        // attrs/moduleDetailSlide "1", so auto-next moves on only when sliding is enabled too; at
        // index 4 of a 5-item list nothing happens.
        mVideoViewLayout.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onComplement() {
                if (module_data != null && ConfigureUtils.getMultiValue(module_data, "attrs/vodPlayAutoNext", "").equals("1")) {
                    if (mVideoViewLayout.isFull()) {//视频是全屏的就先退出全屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {//不是全屏就隐藏
                        Util.setVisibility(mVideoViewLayout, View.GONE);
                    }
                    if (currentIndex != size - 1) {//如果跳转页面不是最后一个,就向以下一条跳转
                        right2Left();
                    }
                }
            }
        });
    }

    private void setTopRightLayout() {

    }

    private void setListeners() {
        video_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goBack();
            }
        });
        video_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Tapping the failure view retries the same id and shows the progress view over the
        // WebView.
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData(newsId);
                showProgressView(true, mWebView);
            }
        });

        // On page finish the loading cover is hidden (300 ms later in night mode, after
        // changeNight restyles the page). The saved font size is reapplied and image loading
        // starts. The stored scroll is restored, and playback starts when isAutoPlay is "1".
        mWebView.setBridgeWebViewClient(new HogeBridgeWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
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
                fontSize = mNewsDetailUtil.getTextSize(fdb, listener);
                mNewsDetailUtil.startLoadImage();
                // The page goes back to where it was scrolled when the article was last left.
                if (mCurrentPoint != -1) {
                    view.setScrollY(mCurrentPoint);
                }

                if (TextUtils.equals("1",isAutoPlay)) {
                    playVideo();
                }

            }
        });
        video_play_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                playVideo();

            }
        });

        video_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Files go under a folder named by the MD5 of the video URL, so the same URL
                // always maps to the same folder; loadVideoUrl later looks for m3u8File.m3u8 under
                // the saved path.
                String target = VideoCacheUtil.getPath(mContext, Variable.PACKAGE_NAME) + EncodeUtils.md5(bean.getVideo_url()) + "/";// 本地保存目录
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.setDownloadUrl(bean.getVideo_url());
                downloadInfo.setAutoRename(true);
                downloadInfo.setAutoResume(true);
                downloadInfo.setFileName(bean.getTitle());
                downloadInfo.setFileSavePath(target);
                // The video id is newsId parsed as an int; Integer.parseInt throws if newsId is
                // not numeric.
                downloadInfo.setVideo_id(Integer.parseInt(newsId));
                downloadInfo.setIndexpic(bean.getIndexpic());
                downloadInfo.setIs_audio(bean.getIs_audio());
                downloadInfo.setCreate_time(System.currentTimeMillis() + "");
                // A duration that is not a whole number leaves the duration unset, and the
                // download still starts.
                try {
                    downloadInfo.setDuration(Long.parseLong(bean.getDuration()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }


                mNewsDetailUtil.downloadVideo(downloadInfo);
            }
        });

    }

    /**
     * Reloads the stored scroll for this item and applies it to the WebView at once.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mCurrentPoint = NewDetailsPreference.getNewDetailPos(newsId);
        if (mCurrentPoint != -1) {
            mWebView.setScrollY(mCurrentPoint);
        }

    }

    /**
     * Each return to the foreground re-queries the favourite state and comment count, resumes the
     * player, and reloads comments for the danmaku. The scroll point is reloaded so that the next
     * onPageFinished restores it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mCurrentPoint = NewDetailsPreference.getNewDetailPos(newsId);

        checkFavorite();
        checkComment();
        if (mVideoViewLayout != null) {
            mVideoViewLayout.onResume();
        }

        // When isGoAboutNews is set, the style is read again with the flag true, and the flag is
        // cleared so this happens only once.
        if (isGoAboutNews) {
            mNewsDetailUtil.getStyle(fdb, true, listener);
            isGoAboutNews = false;
        }

        getCommentList();

    }

    /**
     * Shows the comment count in the bottom bar as text; it runs on resume and again after each
     * detail load.
     */
    protected void checkComment() {

        mNewsDetailUtil.getCommentCount(bean, newsId, new X5NewsDetailUtil.ICommentCountListener() {
            @Override
            public void onNext(int comments_count) {
                detailBottomView.setCommentNum(comments_count + "");
            }
        });
    }


    /**
     * Both paths end in handlerFavoriteAction with needAnim false, so state checks never animate.
     */
    protected void checkFavorite() {

        if (!Util.isEmpty(isCloudCollection) && isCloudCollection.equals("1")) {// 使用云端收藏
            checkFavor();
        } else {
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

        }
    }

    /**
     * Asks the server whether this news id is favourited and converts the response with
     * ConvertUtils.toBoolean; on error isFavor keeps its old value.
     */
    private void checkFavor() {
        FavorBean favorBean = new FavorBean();
        favorBean.setContent_id(newsId);
        favorBean.setMod_uniqueid("news");
        FavoriteUtil.queryNetFavor(mContext,sign, favorBean, new FavoriteUtil.FavorListener() {
            @Override
            public void success(String response) {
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

    /**
     * Receives the favourite state from both checks; the body is empty in this class, so a
     * subclass can override it to show the state.
     */
    protected void handlerFavoriteAction(boolean isCollect, boolean needAnim) {

    }


    /**
     * Pauses the player and stores the current scroll under newsId, so that onResume and the next
     * load of this item can restore it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoViewLayout != null) {
            mVideoViewLayout.onPause();
        }
        mCurrentPoint = mWebView.getScrollY();
        NewDetailsPreference.addNewsDetailPos(newsId, mCurrentPoint);
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (mVideoViewLayout != null) {
            mVideoViewLayout.onStop();
        }

    }

    /**
     * Stops the local VideoServer only if loadVideoUrl started one. Clearing the handler drops any
     * pending delayed load, loading-cover or radomY task.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoViewLayout != null) {
            mVideoViewLayout.onDestroy();
        }
        if (server != null) {
            server.stop();
        }
        LogUtil.log("video_cache", "onDestroy");
        mNewsDetailUtil.clearVariable();
        EventUtil.getInstance().unregister(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Callbacks from mNewsDetailUtil and the font popup. They route into setAdjustFontSize,
     * isFavor and setChangeNightMode, so the page and the stored state stay in step.
     */
    X5NewsDetailUtil.INewsDetailCallBack listener = new X5NewsDetailUtil.INewsDetailCallBack() {
        @Override
        public void setFontSize(int size) {
            setAdjustFontSize(size);
        }

        @Override
        public void setFavor(boolean isCollect) {
            isFavor = isCollect;
        }

        @Override
        public void changeStyle(boolean isNightStyle, boolean isChangeWeb) {
            setChangeNightMode(isNightStyle, isChangeWeb);
        }

    };

    /**
     * Events match on their name together with this page's sign. Collect also requires the event
     * object to equal newsId, so a collect for another item is ignored.
     */
    @Override
    public void onEventMainThread(EventBean event) {
        super.onEventMainThread(event);
        if (EventUtil.isEvent(event, sign, "share_action_collect") && TextUtils.equals(newsId, (CharSequence) event.object)) {
            onStoreAction();
        } else if (EventUtil.isEvent(event, sign, "share_action_change_font")) {
            fontPop = new X5FontPopWindow(mContext, fdb, listener);
            fontPop.show(fontSize);
        } else if (EventUtil.isEvent(event, sign, "news_font_size")) {
            // news_font_size carries an Integer and news_change_nightmode a Boolean; the casts
            // assume those types.
            int size = (Integer) event.object;
            setAdjustFontSize(size);
        } else if (EventUtil.isEvent(event, sign, "news_change_nightmode")) {
            boolean isNight = (Boolean) event.object;
            setChangeNightMode(isNight, true);
        }
    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            // The back menu item closes the page.
            case HogeActionBar.BACK:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Position of this item in items, set by getBundleData; it stays 0 when the list is absent or
     * the id is not found.
     */
    private int currentIndex = 0;

    /**
     * Swipes to the previous item, only when attrs/moduleDetailSlide is "1" and the index is not
     * 0. The target opens with the same list and this page finishes; the new page finds its own
     * index again from its id.
     */
    @Override
    protected void left2Right() {
        if (ConfigureUtils.getMultiValue(module_data, "attrs/moduleDetailSlide", "0").equals("1") && currentIndex != 0) {
            NewsBean bean = (NewsBean) items.get(currentIndex - 1);
            Map<String, String> args = new HashMap<String, String>();
            args.put("id", bean.getId());
            args.put("title", bean.getTitle());
            args.put("outLink", bean.getOutlink());
            currentIndex--;
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("list", items);
            Go2Util.goTo(VideoDetailStyle5BaseActivity.this, Go2Util.join(bean.getModule_id(), "", args), bean.getOutlink(), null, bundle);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    /**
     * Swipes to the next item; size != 0 guards a missing or empty list. With 3 items, index 1
     * opens index 2, and at index 2 nothing happens.
     */
    @Override
    protected void right2Left() {
        if (ConfigureUtils.getMultiValue(module_data, "attrs/moduleDetailSlide", "0").equals("1") && size != 0 && currentIndex != size - 1) {
            NewsBean bean = (NewsBean) items.get(currentIndex + 1);
            Map<String, String> args = new HashMap<String, String>();
            args.put("id", bean.getId());
            args.put("title", bean.getTitle());
            args.put("outLink", bean.getOutlink());
            currentIndex++;
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("list", items);
            Go2Util.goTo(this, Go2Util.join(bean.getModule_id(), "", args), bean.getOutlink(), null, bundle);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }

    private void initDanmaku() {

        danmakuView = (NewsDetailCommentDanmakuView) findViewById(R.id.news_xcdanmu_layout);
    }

    /**
     * Comments load only when the bottom bar's bullet switch is on and bean is set. The first
     * onResume runs before the delayed load has filled bean, which is why showDataToView calls
     * this again.
     */
    private void getCommentList() {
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
        // At most 3 comments are shown at a time.
        danmakuView.setData(list, 3);
    }

    /**
     * Turning on reuses the comments already fetched instead of requesting new ones; turning off
     * hides the danmaku and removes its view from layout.
     */
    private void danmuAction(boolean isChecked) {
        if (isChecked) {//点击显示弹幕
            Util.setVisibility(danmakuView, View.VISIBLE);
            createDanmaku(comment_list);
        } else {
            danmakuView.hideDanmaku();
            Util.setVisibility(danmakuView, View.GONE);
        }

    }

    /**
     * 加载数据
     */
    private void loadData(String id) {
        // The URL comes from the module's detail_url when module API data exists, otherwise from
        // the global publish/detail_url, with &id= appended. The same URL is the cache key in fdb.
        String url;
        if (detail_api_data != null) {
            url = ConfigureUtils.getUrl(detail_api_data, "detail_url") + "&id=" + id;
        } else {
            url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "publish/detail_url") + "&id=" + id;
        }

        long updateTime = NewDetailsPreference.getUpdateTime(id);
        DBDetailBean bean = Util.find(fdb, DBDetailBean.class, url);
        // The network is used when there is no cached copy, when the cache age exceeds the limit,
        // or when the limit is 0. Example: a limit of 600 s and an update 700 s ago gives 700000
        // ms > 600000 ms, so a fresh request is sent.
        if (bean == null || System.currentTimeMillis() - updateTime > textDetailsDatabaseCacheTime * 1000 || textDetailsDatabaseCacheTime == 0) {
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String response) {
                    if (ValidateHelper.isValidData(mActivity, response)) {
                        // The response is shown, timestamped and cached only when
                        // getIsSuccessLoadImageMap is non-null; otherwise it is dropped without
                        // any message.
                        if (mNewsDetailUtil.getIsSuccessLoadImageMap() != null) {
                            NewDetailsPreference.setUpdateTime(id, System.currentTimeMillis());
                            showDataToView(response);

                            Util.save(fdb, DBDetailBean.class, response, url);
                        }
                    } else {
                        // A response that fails validation closes the page.
                        finish();
                    }

                }

            }, new DataRequestUtil.ErrorResponseListener() {

                @Override
                public void errorResponse(String error) {
                    // After the page has started finishing, errors are ignored; otherwise a toast
                    // tells no-connection apart from other failures, and the failure view appears.
                    if (!isFinishing()) {
                        if (!Util.isConnected()) {
                            CustomToast.showToast(mActivity, R.string.no_connection, 100);
                        } else {
                            CustomToast.showToast(mActivity, R.string.error_connection, 100);
                        }
                        showLoadingFailureContainer(true, mWebView);
                    }
                }
            });
        } else {
            // A fresh cached copy is shown without any network request.
            if (bean != null) {
                showDataToView(bean.getData());
            }
        }
    }

    private void showDataToView(String data) {
        // Accepts either a JSON object or an array whose first element supplies the ad block,
        // while DetailJsonUtil parses the bean from the full text. Any exception outside the ad
        // block shows the failure view.
        try {
            responseData = data;
            if (data.startsWith("[")) {
                obj = new JSONArray(data).getJSONObject(0);
            } else {
                obj = new JSONObject(data);
            }
            bean = DetailJsonUtil.getNewsDetailContent(data);
            // A missing or broken ad block only loses the ad; the rest of the detail still shows.
            try {
                adBaseBean = ADJsonUtil.getAdBean(obj.getJSONObject("ad"), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When parsing yields no bean, nothing further is drawn and the loading view stays.
            if (bean != null) {
                getCommentList();
                mBridgeUtil.setParams(bean, newsId, fdb);
                mBridgeUtil.setShareParams(mActivity, hgOutlink, isFavor);
                currentVideoUrl = bean.getVideo_url();
                playBean = new PlayBean();
                playBean.setM3u8(bean.getVideo_url());
                playBean.setId(bean.getId());
                if (!TextUtils.isEmpty(bean.getColumn_name())) {
                    actionBar.setTitle(bean.getColumn_name());
                }
                // The footer and its spacer appear unless the item's isComment is "0"; showFooter
                // applies the same rule after rotation.
                if (!TextUtils.equals("0", bean.getIsComment())) {
                    Util.setVisibility(detailBottomView, View.VISIBLE);
                    Util.setVisibility(mEmptySpace, View.VISIBLE);
                }
                checkComment();
                video_layout.setVisibility(View.VISIBLE);

                if(!TextUtils.isEmpty(bean.getTitle())){
                    mVideoViewLayout.setProgramName(bean.getTitle());
                }

                // The cover picture is loaded only when autoplay is "0", since with "1" the player
                // replaces it once the page loads.
                if (TextUtils.equals("0",isAutoPlay)) {
                    ImageLoaderUtil.loadingImg(mContext, bean.getIndexpic(), video_img, ImageLoaderUtil.loading_400, Variable.WIDTH, (int) (Variable.WIDTH * heightWidthRatio));
                }

                // Audio items show the cover picture on top of the player view.
                if (TextUtils.equals("1", bean.getIs_audio())) {
                    Util.setVisibility(mVideoViewLayout.getImageOnVideoView(), View.VISIBLE);
                    ImageLoaderUtil.loadingImg(mContext, bean.getIndexpic(), mVideoViewLayout.getImageOnVideoView(), ImageLoaderUtil.loading_400, Variable.WIDTH, (int) (Variable.WIDTH * heightWidthRatio));
                }

                // The template is filled only after the helper has finished its HTML work and
                // calls doNext.
                mNewsDetailUtil.handelHtmlThread(bean, new X5NewsDetailUtil.HandelHtmlListener() {
                    @Override
                    public void doNext() {
                        inflateData();
                    }

                    @Override
                    public void Audio(String is_audio) {

                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            showLoadingFailureContainer(true, mWebView);
        }

    }

    private void inflateData() {
        // martch must fill htmlUrl before it is loaded. radomY is then drawn from the content
        // height; for a 2000-pixel page it lies in 0..999.
        try {
            martch();
            mWebView.loadDataWithBaseURL(LOCAL_PATH, htmlUrl, "text/html", "UTF-8", "");
            Util.setVisibility(mWebView, View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    radomY = (int) (Math.random() * (mWebView.getContentHeight() / 2));
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取详情模板
     */
    private void getHtmlUrl() {
        // Reads the whole template asset as UTF-8. It must run after setView, because
        // replaceChineseInTemplate runs on mNewsDetailUtil. On any IO error htmlUrl stays empty.
        InputStream in = null;
        try {
            in = getResources().getAssets().open(getTemplate());
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            htmlUrl = new String(buffer, "UTF-8");
            htmlUrl = mNewsDetailUtil.replaceChineseInTemplate(htmlUrl);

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

    /**
     * 文章内的标签进行正则匹配
     */
    private void martch() {

        // Replacements are written back into htmlUrl itself, so the template's placeholders are
        // gone after the first call.
        htmlUrl = htmlUrl.replace("{appDIYSystem}", LOCAL_PATH);
        // The root font size scales with the screen: with WIDTH 1080 and DESITY 3 the value is
        // 1080 / 3 / 750 × 100 = 48.
        htmlUrl = htmlUrl.replace("{appFontSize}", String.valueOf(Variable.WIDTH / Variable.DESITY / 750.0f * 100.0f));
        // Matches placeholders such as {##content##}: word characters, slashes and dots between
        // {## and ##}, non-greedy so that two placeholders on one line stay separate.
        String regex = "\\{##([\\w/.]+?)##\\}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(htmlUrl);
        // String.replace swaps every occurrence, so a repeated placeholder is filled on its first
        // match. The matcher keeps scanning the text as it was before the replacements, and names
        // other than newdetail and content are left in place.
        while (matcher.find()) {
            if (TextUtils.equals("newdetail", matcher.group(1))) {
                htmlUrl = htmlUrl.replace("{##" + matcher.group(1) + "##}", "{\"detail\":" + responseData + "}");
            } else if (TextUtils.equals("content", matcher.group(1))) {
                htmlUrl = htmlUrl.replace("{##" + matcher.group(1) + "##}", mNewsDetailUtil.getBody(bean, 1));
            }
        }

    }

    /**
     * The player is shown even before the data arrives, but initAdData runs only once
     * showDataToView has built playBean.
     */
    private void playVideo() {
        Util.setVisibility(mVideoViewLayout, View.VISIBLE);
        Util.setVisibility(video_img, View.GONE);
        Util.setVisibility(video_play_img, View.GONE);

        if (playBean != null) {
            mVideoViewLayout.initAdData(adBaseBean, playBean);
            mVideoViewLayout.setNewADHideBackView(true);
        }
    }

    /**
     * 字号设置
     */
    private void setAdjustFontSize(int font) {
        // Maps a level to a page script. 0 is small and 2 is big; any other value, for example 5,
        // becomes medium and stores fontSize 1.
        switch (font) {
            case 0:
                fontSize = 0;
                mWebView.loadUrl("javascript:showSmallSize()");
                break;
            case 2:
                fontSize = 2;
                mWebView.loadUrl("javascript:showBigSize()");
                break;
            default:
                fontSize = 1;
                mWebView.loadUrl("javascript:showMidSize()");
                break;
        }
    }

    /**
     * 切换模式
     */
    private void setChangeNightMode(boolean night, boolean change) {
        // Does nothing if the mode is unchanged. With change false, the state and native colours
        // update but the page itself is not restyled. The light background 0xfff9f9f9 is fully
        // opaque.
        if (night != isNight) {
            isNight = night;
            if (change) {
                if (night) {
                    mNewsDetailUtil.changeNight();
                } else {
                    mNewsDetailUtil.changeDay();
                }
            }
            mNewsDetailUtil.setNightMode(night);

            initActionBarColor();
            if (night) {
                mRequestLayout.setBackgroundResource(R.color.night_bg_color);
                mLoadingFailureLayout.setBackgroundResource(R.color.night_bg_color);
            } else {
                mRequestLayout.setBackgroundColor(0xfff9f9f9);
                mLoadingFailureLayout.setBackgroundColor(0xfff9f9f9);
            }
        }
    }

    /**
     * Toggles the favourite; nothing happens before bean loads. In cloud mode the first listener's
     * success sets isFavor true and the second's sets it false. In local mode a title is required,
     * and a missing title reports failure.
     */
    protected void onStoreAction() {
        if (bean != null) {
            if (!Util.isEmpty(isCloudCollection) && isCloudCollection.equals("1")) {// 使用云端收藏
                FavorBean faverbean = new FavorBean();
                faverbean.setApp_uniqueid("news");
                faverbean.setMod_uniqueid("news");
                faverbean.setContent_id(newsId);
                faverbean.setTitle(bean.getTitle());
                faverbean.setIndexpic(bean.getIndexpicBean());
                faverbean.setModule_id(bean.getModule_id());
                FavoriteUtil.handlerNetFavor(isFavor, mContext,sign, faverbean, new FavoriteUtil.FavorListener() {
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
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("id", newsId);
                map.put("module_id", "news");
                if (null == bean || TextUtils.isEmpty(bean.getTitle())) {
                    CustomToast.showToast(mActivity, R.string.add_favor_fail, 0);
                } else {
                    map.put("title", bean.getTitle());
                    map.put("pic1", bean.getIndexpic());
                    // A missing comment count is stored as "0".
                    map.put("comment_count", TextUtils.isEmpty(bean.getComm_num()) ? "0" : bean.getComm_num());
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
                }
            }
        }
    }

    /**
     * Bottom-bar actions. Each one calls into mNewsDetailUtil, and most pass bean, which is null
     * until the detail loads.
     */
    MixBottomLayoutListener footerListener = new MixBottomLayoutListener() {

        @Override
        public void onShareAction() {
            mNewsDetailUtil.goShareActivity(sign, bean, newsId, hgOutlink, isFavor);
        }

        @Override
        public void onCommentAction() {
            mNewsDetailUtil.goCommentActivity(sign, bean, newsId, true);
        }

        @Override
        public void onDownloadPicAction() {

        }

        @Override
        public void goCommentList() {
            mNewsDetailUtil.goCommentActivity(sign, bean, newsId, false);
        }

        @Override
        public void onFavorAction() {
            onStoreAction();
        }

        @Override
        public void onDanmuAction(boolean isChecked) {
            danmuAction(isChecked);
        }

    };

    /**
     * Saves the scroll before rotating, so the article returns to the same place; the layout
     * switch itself happens in onConfigurationChanged.
     */
    @Override
    public void fullScreen() {
        mCurrentPoint = mWebView.getScrollY();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void share() {
        mNewsDetailUtil.goShareActivity(sign, bean, newsId, hgOutlink, "1", isFavor);
    }

    @Override
    public void comment() {
        mNewsDetailUtil.goCommentActivity(sign, bean, newsId, true);
    }

    /**
     * Returns to portrait and passes the current position as the play position, so playback
     * continues from where it was.
     */
    @Override
    public void back() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mVideoViewLayout.setPlay_position(mVideoViewLayout.getCurrentPosition());
    }

    /**
     * Uses Variable.HEIGHT as the width and Variable.WIDTH as the height; with WIDTH 1080 and
     * HEIGHT 1920 the header becomes 1920 × 1080.
     */
    private void updateLandScapeVideo() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) video_layout.getLayoutParams();
        lp.width = Variable.HEIGHT;
        lp.height = Variable.WIDTH;
        video_layout.setLayoutParams(lp);
    }

    /**
     * Restores the portrait size of WIDTH × (WIDTH × ratio), the same as setView.
     */
    private void updatePortraitVideo() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) video_layout.getLayoutParams();
        lp.width = Variable.WIDTH;
        lp.height = (int) (Variable.WIDTH * heightWidthRatio);
        video_layout.setLayoutParams(lp);
    }

    /**
     * Plays a finished download from local storage through a local VideoServer; otherwise, or if
     * anything in that path throws, it plays the given remote url.
     */
    @Override
    public void loadVideoUrl(String url) {

        DownloadInfo info = mNewsDetailUtil.getDownloadInfo();

        // Only a download whose state maps to HttpHandler.State.SUCCESS counts as finished.
        if (info != null && HttpHandler.State.valueOf(info.getState_int()) == HttpHandler.State.SUCCESS) {//下载完成后，播放本地数据
            try {

                // The server is started at most once per page and is stopped in onDestroy.
                if (server == null) {
                    server = new VideoServer();
                    server.start();
                }
                if (info.getDuration() != 0) {//如果有下载时长就用下载时长
                    mVideoViewLayout.setmDuration(info.getDuration());
                }

                // The watched time resumes playback, with any decimal part cut off: "125.7"
                // becomes "125" before it is parsed as a long.
                String history_time = "" + info.getWatched_time();//本地记录的已看时间，用于续播
                if (!TextUtils.isEmpty(history_time) && history_time.contains(".")) {//去掉小数部分
                    history_time = history_time.substring(0, history_time.indexOf("."));
                }
                mVideoViewLayout.setPlay_position(Long.parseLong(history_time));

                mVideoViewLayout.setUploadData(false,mNewsDetailUtil.getmCurrentVideoId(),"","","")
                        .setVideoUrl("http://localhost:" + VideoServer.PORT + info.getFileSavePath() + "m3u8File.m3u8");


            } catch (Exception e) {
                e.printStackTrace();
                mVideoViewLayout.setUploadData(false,mNewsDetailUtil.getmCurrentVideoId(),"","","").setVideoUrl(url);
            }
        } else {
            mVideoViewLayout.setUploadData(false,mNewsDetailUtil.getmCurrentVideoId(),"","","").setVideoUrl(url);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the footer, the back button, the WebView, the cover image and the
        // download icon, enlarges the header and turns off system bar tinting; portrait restores
        // all of these.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //全屏

            hideFooter();
            updateLandScapeVideo();
            Util.setVisibility(video_back, View.GONE);
            Util.setVisibility(video_more, View.GONE);
            Util.setVisibility(mWebView, View.GONE);
            Util.setVisibility(mVideoViewLayout.getImageOnVideoView(), View.GONE);
            mVideoViewLayout.onOrientationLandscape();
            SystemBarTintUtil.enabledSystemBarTintManager(tintManager, this, layout_4, false);
            mNewsDetailUtil.updateDownloadIcon(video_download, View.GONE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //非全屏

            updatePortraitVideo();

            showFooter();
            Util.setVisibility(video_back, View.VISIBLE);
            Util.setVisibility(video_more, View.GONE);
            Util.setVisibility(mWebView, View.VISIBLE);
            mVideoViewLayout.onOrientationPortrait();
            SystemBarTintUtil.enabledSystemBarTintManager(tintManager, this, layout_4, true);
            mNewsDetailUtil.updateDownloadIcon(video_download, View.VISIBLE);
        }
    }


    /**
     * The footer returns only once bean is loaded and comments are allowed.
     */
    private void showFooter() {
        if (bean != null && !TextUtils.equals("0", bean.getIsComment())) {
                Util.setVisibility(detailBottomView, View.VISIBLE);
                Util.setVisibility(mEmptySpace, View.VISIBLE);
        }
    }

    private void hideFooter() {
        Util.setVisibility(detailBottomView, View.GONE);
        Util.setVisibility(mEmptySpace, View.GONE);
    }

    /**
     * Back is always consumed. In landscape it rotates to portrait and keeps the play position, in
     * portrait it closes the page, and in any other orientation it does nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mVideoViewLayout.setPlay_position(mVideoViewLayout.getCurrentPosition());
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    /**
     * A Weibo share result is forwarded only when a share handler exists and iShare is a SinaWeibo
     * instance.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WbShareHandler handler = SinaWeibo.getShareHandler();
        if (handler != null && iShare != null && iShare instanceof SinaWeibo) {
            handler.doResultIntent(intent, (SinaWeibo) iShare);
        }
    }

    /**
     * Only the first granted screen-capture result is kept: once Variable.CAPTUREINTENT is set,
     * later results are ignored. The grant is also stored as the screenpermission preference.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==Variable.REQUEST_MEDIA_PROJECTION&&resultCode==RESULT_OK&&Variable.CAPTUREINTENT==null){
            Variable.CAPTUREINTENT=data;
            Variable.CAPTURERESULT=resultCode;
            mSharedPreferenceService.put("screenpermission",true);
        }
    }
}

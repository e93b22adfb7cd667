/*
 * Shows one live channel: a player built in code fills the top area, and a swipeable pager of
 * child fragments fills the rest, with a row of custom tab buttons kept in step with the pager. On
 * first creation it parses the tab list from module config, then sends two requests: one for the
 * channel detail, which feeds the player and the share data, and one for the new-notice count. The
 * pager and tabs are built only when the notice request finishes, so the notice badge can be
 * decided first. Channel switches arrive as events and reload the detail through getData, which
 * then points the existing child fragments at the new channel_id. Orientation changes hide or show
 * the pager, and the fragment's lifecycle callbacks drive the player.
 */
package com.zenbefen.android.factory.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.LiveInteractiveProgramType2Adapter;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.ComLiveInteractiveChannelBean;
import com.zenbefen.android.factory.bean.LiveBaseBean;
import com.zenbefen.android.factory.bean.TagBean;
import com.zenbefen.android.factory.bean.VideoRateBean;
import com.zenbefen.android.factory.compLiveInteractivestyle2.R;
import com.zenbefen.android.factory.constants.ComLiveApi;
import com.zenbefen.android.factory.live.interfaces.ComLiveInteractiveListener;
import com.zenbefen.android.factory.parse.LiveInteractiveJsonParse;
import com.zenbefen.android.factory.player.VideoPlayListener;
import com.zenbefen.android.factory.player.VideoPlayer;
import com.zenbefen.android.factory.player.VideoPlayerBase;
import com.zenbefen.android.factory.player.bean.PlayBean;
import com.zenbefen.android.factory.player.util.ADJsonUtil;
import com.zenbefen.android.factory.ui.views.interfaces.OnPageSelectListener;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.util.ui.SystemBarTintUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.videocache.DownloadManager;
import com.zenbefen.android.factory.views.floatwindow.util.FloatViewUtil;
import com.zenbefen.android.factory.views.tab.FragmentPagerView;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.util.ConvertUtils;
import com.zenbefen.android.util.HGLNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live channel screen: a video player on top and a pager of tabs (program list, chat, host chat,
 * topic, notice) below, all keyed by the channel id (channel_id).
 */
public class CompLiveInteractiveStyle2VideoFragment extends BaseSimpleFragment implements ComLiveInteractiveListener, VideoPlayListener {

    /**
     * Container passed to the progress, content and failure state helpers.
     */
    private RelativeLayout main_layout;
    /**
     * Player view created in code in getContentView; the lifecycle callbacks forward to it, and
     * the chat pages are given it too.
     */
    private VideoPlayerBase live_video_detail_video_layout;
    private LinearLayout live_video_video_layout;
    private LinearLayout live_video_tag_layout;
    private FrameLayout pager_layout;
    private FragmentPagerView mPagerView;
    /**
     * Pages handed to mPagerView, recreated on every initView call; page i belongs to columns_list
     * entry i.
     */
    private List<Fragment> views;

    private LiveInteractiveProgramType2Adapter currentAdapter;
    private DownloadManager downloadmanager;
    /**
     * Share settings from the channel detail, passed unchanged to the share screen by goShare.
     */
    private Map<String, String> sharemap;
    private String brief;
    private String logo;
    private String content_url;
    /**
     * Video aspect ratio, 4:3 until setData copies the channel's own ratio in; setData must run
     * before setVideoLayoutBaseData reads these.
     */
    private int ratioWidth = 4;
    private int ratioHeight = 3;
    /**
     * Set true by setData when the loaded channel differs from the stored live_play_id, and passed
     * on to the program page.
     */
    private boolean isFirst;

    /**
     * Highlight colour of the selected tab button, used by changeState through Color.parseColor.
     */
    private String checkedColor;

    /**
     * When this equals "1", goShare leaves pic_url out of the share bundle.
     */
    private String live_shareImage_isLogo;

    private int nowPosition = 0;//点击节目单item的位置
    private int day = 0;//点击节目单时间位置（昨天今天明天等）

    private String channel_name = "";

    private String program_name = "";

    /**
     * Tab buttons in columns_list order, so changeState can address them by page index.
     */
    private ArrayList<View> tabButtons = new ArrayList<>();

    /**
     * Channel list read from the arguments under "live_data_list" and handed to the player as its
     * related channel list.
     */
    private List<LiveBaseBean> channle_list = new ArrayList<>();

    /**
     * Tabs parsed by loadTab; initView drops entries whose sign it does not know.
     */
    private ArrayList<TagBean> columns_list = new ArrayList<>();

    private String channel_id;

    /**
     * The channel id arrives through this constructor instead of the argument bundle; the
     * annotation silences the lint check on non-default fragment constructors.
     */
    @SuppressLint("ValidFragment")
    public CompLiveInteractiveStyle2VideoFragment(String id) {
        this.channel_id = id;
    }

    /**
     * Sets the keep-screen-on flag on every call, but inflates the layout, parses the tabs and
     * sends the two requests only while mContentView is null, so they run once per fragment
     * instance.
     */
    @Override
    protected View getContentView(LayoutInflater inflater) {
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mContentView == null) {
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

            mContentView = mLayoutInflater.inflate(R.layout.live_video_interactive2, null);
            assignViews(mContentView);
            // The player is created here and appended to the placeholder layout; onResume,
            // onPause, onStop and the other callbacks use this field unguarded, so it must be set
            // before they run.
            live_video_detail_video_layout = VideoPlayer.createVideoPlayer(mContext);
            live_video_video_layout.addView(live_video_detail_video_layout);


            initBaseViews(mContentView);
            FloatViewUtil.closeFloatView(mContext);

            live_shareImage_isLogo = ConfigureUtils.getMultiValue(api_data, "live_shareImage_isLogo", "");
            // Two-level fallback: with no attrs/button_backgroundcolor in module_data and no
            // attrs/colorScheme in config_map, the selected tab colour becomes #ff4c87.
            checkedColor = ConfigureUtils.getMultiValue(module_data, "attrs/button_backgroundcolor", ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/colorScheme", "#ff4c87"));

            // A tap on the failure layout repeats only the channel detail request; the pager is
            // built by getNewNotice whether that request succeeded or not.
            mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getChannelData();

                }
            });
            // Without arguments, channle_list keeps the empty list from its initializer.
            if (getArguments() != null) {
                channle_list = (List<LiveBaseBean>) getArguments().getSerializable("live_data_list");
            }
            // loadTab must fill columns_list before getNewNotice's callback calls initView, which
            // reads it.
            loadTab();
            getChannelData();
            getNewNotice();

        }
        // A reused view can still be attached to its previous container, and Android lets a view
        // have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        // Registration happens on every call; onDestroy unregisters.
        EventUtil.getInstance().register(this);
        return mContentView;
    }

    private void assignViews(View view) {

        main_layout = (RelativeLayout) view.findViewById(R.id.main_layout);
        live_video_video_layout = (LinearLayout) view.findViewById(R.id.live_video_detail_video_layout);
        live_video_tag_layout = (LinearLayout) view.findViewById(R.id.live_video_tag_layout);
        pager_layout = (FrameLayout) view.findViewById(R.id.pager_layout);
    }


    /**
     * Each time the screen returns, this resumes the player and reapplies the dark status bar
     * mode.
     */
    @Override
    public void onResume() {

        super.onResume();
        live_video_detail_video_layout.onResume();
        SystemBarTintUtil.StatusBarDarkMode(mActivity);

    }

    @Override
    public void onStop() {
        super.onStop();
        live_video_detail_video_layout.onStop();
    }


    @Override
    public void onPause() {
        super.onPause();
        live_video_detail_video_layout.onPause();

    }


    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    /**
     * Fetches this channel's notice total and decides whether the notice tab shows its badge. For
     * example, a stored LIVE_IINTERACTIVE_NOTICE_NUM of 3 and a server total of 5 clears the
     * clicked flag and shows the badge. With a total of 3, the badge shows only if the notice tab
     * has not been opened since.
     */
    private void getNewNotice() {
        String url = ConfigureUtils.getUrl(api_data, "live_interactive_new_count") + "&topic_id=" + channel_id;
        mDataRequestUtil.request(url, new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (!Util.isEmpty(response)) {
                    try {
                        // On a parse failure, LIVE_NOTICE_NUM keeps its previous value; it is a
                        // static field shared beyond this screen.
                        ComLiveApi.LIVE_NOTICE_NUM = ConvertUtils.toInt(JsonUtil.parseJsonBykey(new JSONObject(response), "total"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    int notice_num = mSharedPreferenceService.get("LIVE_IINTERACTIVE_NOTICE_NUM", 0);
                    if (notice_num < ComLiveApi.LIVE_NOTICE_NUM) {
                        mSharedPreferenceService.put("LIVE_IINTERACTIVE_NOTICE_CLICK", false);
                        ComLiveApi.LIVE_NOTICE_SHOW = true;
                    } else {
                        boolean isClicked = mSharedPreferenceService.get("LIVE_IINTERACTIVE_NOTICE_CLICK", false);
                        ComLiveApi.LIVE_NOTICE_SHOW = !isClicked;

                    }
                }
                // initView runs after a success, after an empty response and after an error, so
                // the pager is always built once this request ends. It must follow the badge
                // decision because setActionBarTab reads LIVE_NOTICE_SHOW.
                initView();
            }
        }, new HGLNet.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                initView();
            }
        });
    }

    /**
     * The action bar is hidden, yet it is still configured: the player receives it through
     * showWithActionBar, and its title follows channel_name.
     */
    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle("");
        actionBar.setBackView(R.drawable.nav_back_reversed_selector);
        actionBar.setBackgroundColor(Color.TRANSPARENT);
        actionBar.setHide_actionBar(true);
        actionBar.setVisibility(View.GONE);
        if (ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isOpenShare", "0"), true)) {
            // Menu id 3 matches the share case in onMenuClick.
            actionBar.addMenu(3, R.drawable.photo_share_selector);
        }

    }

    /**
     * -2 is the back button, which also closes the keyboard; 3 shares without the full-screen
     * marker.
     */
    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            case -2:// 返回键
                back();
                Util.hideSoftInput(v);
                break;
            case 3:
                goShare("");
                break;
        }
    }

    /**
     * Inflates one button per column into live_video_tag_layout, each opening the page with its
     * own index, then highlights the first.
     */
    private void setActionBarTab() {

        int size = columns_list.size();
        // Splits the screen width evenly after an 8dp start gap and an 8dp right margin per
        // button. Example: if Variable.WIDTH is 1080, Util.toDip(8f) returns 24 and there are 5
        // columns, then width = (1080 - (24 + 120)) / 5 = 187.
        int width = (Variable.WIDTH - (Util.toDip(8f) + Util.toDip(8f) * size)) / size;

        for (int i = 0; i < columns_list.size(); i++) {
            final View btn = LayoutInflater.from(mContext).inflate(R.layout.live_video_interactive2_radiobtn2, null);
            ImageView img = (ImageView) btn.findViewById(R.id.live_video_interactive3_rbt_img);
            TextView titleView = (TextView) btn.findViewById(R.id.live_video_interactive3_rbt_txt);
            ImageView live_tab_lable = (ImageView) btn.findViewById(R.id.live_tab_lable);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, Util.toDip(30));
            params.setMargins(0, 0, Util.toDip(8f), 0);
            btn.setLayoutParams(params);
            // The tag holds the page index that a click on this button selects.
            btn.setTag(i);
            titleView.setText(columns_list.get(i).getTitle());
            String titlesign = columns_list.get(i).getSign();

            // initView has already dropped unknown signs, so one of the five cases below matches
            // for every button.
            StateListDrawable drawable = null;
            if ("program".equals(titlesign)) {
                drawable = getSelecorDrawableByRes(R.drawable.live_video_interactive3_rbt_program_active, R.drawable.live_video_interactive3_rbt_program);
            } else if ("chat".equals(titlesign)) {
                drawable = getSelecorDrawableByRes(R.drawable.live_video_interactive3_rbt_chat_active, R.drawable.live_video_interactive3_rbt_chat);
            } else if ("topic".equals(titlesign)) {
                drawable = getSelecorDrawableByRes(R.drawable.live_video_interactive3_rbt_theme_active, R.drawable.live_video_interactive3_rbt_theme);
            } else if ("impresario".equals(titlesign)) {
                drawable = getSelecorDrawableByRes(R.drawable.live_video_interactive3_rbt_manager_activce, R.drawable.live_video_interactive3_rbt_manager);
            } else if ("notice".equals(titlesign)) {
                drawable = getSelecorDrawableByRes(R.drawable.live_video_interactive3_rbt_notice_activce, R.drawable.live_video_interactive3_rbt_notice);
            }
            // Only the notice tab can show the badge, and only while getNewNotice has left
            // LIVE_NOTICE_SHOW true.
            if (TextUtils.equals(titlesign, "notice") && ComLiveApi.LIVE_NOTICE_SHOW) {
                Util.setVisibility(live_tab_lable, View.VISIBLE);
            } else {
                Util.setVisibility(live_tab_lable, View.GONE);
            }
            img.setBackgroundDrawable(drawable);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPagerView.getViewPager().setCurrentItem((int) btn.getTag());
                }
            });
            // Buttons are added at index i, so tabButtons and the layout children share the order
            // of columns_list.
            live_video_tag_layout.addView(btn, i);
            tabButtons.add(btn);
        }
        // Starts with the first tab highlighted to match the pager's first page; if that tab is
        // notice, changeState also records the notice as seen.
        changeState(0);
    }

    /**
     * Combines an active image and a normal image into one StateListDrawable through
     * ThemeUtil.getButtonSelector.
     */
    public StateListDrawable getSelecorDrawableByRes(int pressedname, int normalname) {
        Drawable pressed = mContext.getResources().getDrawable(pressedname);
        Drawable normal = mContext.getResources().getDrawable(normalname);
        return ThemeUtil.getButtonSelector(pressed, normal, true);
    }


    /**
     * Restyles every button for selected index i. The selected button gets white text, a solid
     * checkedColor background and a selected image; the others get grey text and a grey outline.
     * When tab i is notice, it hides the badge and stores both the clicked flag and the current
     * LIVE_NOTICE_NUM, so getNewNotice keeps the badge off until the server total exceeds that
     * stored count.
     */
    private void changeState(int i) {
        for (int j = 0; j < tabButtons.size(); j++) {
         if (columns_list != null && columns_list.size() > 0 && columns_list.get(i).getSign().equals("notice")) {
                mSharedPreferenceService.put("LIVE_IINTERACTIVE_NOTICE_CLICK", true);
                View tabView = tabButtons.get(j);
                ImageView live_tab_lable = (ImageView) tabView.findViewById(R.id.live_tab_lable);
                live_tab_lable.setVisibility(View.GONE);
                ComLiveApi.LIVE_NOTICE_SHOW = false;
                mSharedPreferenceService.put("LIVE_IINTERACTIVE_NOTICE_CLICK", true);
                mSharedPreferenceService.put("LIVE_IINTERACTIVE_NOTICE_NUM", ComLiveApi.LIVE_NOTICE_NUM);
            }
            if (j == i) {
                ((TextView) tabButtons.get(j).findViewById(R.id.live_video_interactive3_rbt_txt)).setTextColor(Color.parseColor("#ffffff"));
                ThemeUtil.setSolideBg(tabButtons.get(j), Color.parseColor(checkedColor), Util.toDip(5f));
                ((ImageView) tabButtons.get(j).findViewById(R.id.live_video_interactive3_rbt_img)).setSelected(true);
            } else {
                ((TextView) tabButtons.get(j).findViewById(R.id.live_video_interactive3_rbt_txt)).setTextColor(Color.parseColor("#999999"));
                ThemeUtil.setStrokeBg(tabButtons.get(j), Color.parseColor("#999999"), Util.toDip(5f));
                ((ImageView) tabButtons.get(j).findViewById(R.id.live_video_interactive3_rbt_img)).setSelected(false);
            }
        }
    }

    /**
     * Parses comma-separated sign=title pairs from module config into columns_list, keeping their
     * order. Example: "chat=Chat" gives sign chat and title Chat. An entry without '=' throws on
     * column_array[1]; the catch swallows that, and the bean is still added without a title.
     */
    private void loadTab() {
        String[] columns = ConfigureUtils.getMultiValue(module_data, "attrs/CompLiveInteractive/liveInteractiveColumnContent", "program=节目单,chat=聊天室,impresario=主持人,topic=直播主题,notice=公告").split(",");
        for (String column : columns) {
            String[] column_array = column.split("=");
            TagBean bean = new TagBean();
            bean.setSign(column_array[0]);
            try {
                String title = column_array[1];
                // A title of exactly "@主持人" is shown without its leading @.
                if (column_array[1].equals("@主持人")) {
                    title = title.replace("@主持人", "主持人");
                }
                bean.setTitle(title);
            } catch (Exception e) {
            }
            columns_list.add(bean);
        }
    }

    /**
     * Rebuilds the pager from scratch: the old pager view is removed and a new FragmentPagerView
     * is made with its own tab bar off, because the buttons from setActionBarTab serve as the
     * tabs.
     */
    private void initView() {
        pager_layout.removeAllViews();
        mPagerView = new FragmentPagerView(mContext, R.layout.default_tag_pager_layout, module_data, null);
        mPagerView.setEnablePager(true);
        mPagerView.enableTabBar(false);

        // Swiping keeps the custom buttons in step and closes any keyboard left open by a chat
        // page.
        mPagerView.setPageSelectListener(new OnPageSelectListener() {
            @Override
            public void onPageSelect(int pos) {
                Util.hideSoftInput(mPagerView);
                changeState(pos);
            }
        });

        views = new ArrayList<Fragment>();
        int j = columns_list.size();
        // Signs with no matching case add no page, and their column is dropped so that tab i
        // stays page i. The known signs are program, chat, impresario, topic and notice.
        for (int i = 0; i < j; i++) {
            String columnSign = columns_list.get(i).getSign();
            if (TextUtils.equals("program", columnSign)) {
                // Only the program page gets this fragment as its ComLiveInteractiveListener; it
                // also receives the saved position, day and isFirst.
                programFragment = new ComLiveInteractiveStyle2ProgramFragment(module_data, channel_name, channel_id, nowPosition, isFirst, false, day);
                programFragment.setLiveInteractiveListener(this);
                views.add(programFragment);
            } else if (TextUtils.equals("chat", columnSign)) {
                // Chat and host chat use one class; the boolean selects the host variant, and both
                // get the player view.
                chatFragment = new ComLiveInteractiveStyle2ChatFragment(module_data, channel_id, false, live_video_detail_video_layout, null);
                views.add(chatFragment);
            } else if (TextUtils.equals("impresario", columnSign)) {
                hostChatFragment = new ComLiveInteractiveStyle2ChatFragment(module_data, channel_id, true, live_video_detail_video_layout, null);
                views.add(hostChatFragment);
            } else if (TextUtils.equals("topic", columnSign)) {
                detailFragment = new ComLiveInteractiveStyle2DetailFragment(module_data, channel_id);
                views.add(detailFragment);
            } else if (TextUtils.equals("notice", columnSign)) {
                noticeFragment = new CompLiveInteractiveStyle2NoticeFragment(module_data, channel_id);
                views.add(noticeFragment);
            } else {
                columns_list.remove(i--);
                j--;
            }
        }
        // The child fragment manager ties the pages' lifecycle to this fragment.
        mPagerView.setViews(views, getChildFragmentManager());
        pager_layout.addView(mPagerView);

        // Buttons are made after unknown columns have been dropped, so buttons, pages and
        // columns_list line up index for index.
        setActionBarTab();

    }

    /**
     * First load of the channel detail, with progress and failure states. When offline it only
     * shows a toast and sends nothing. A success takes the first parsed channel, stores it through
     * setData, configures the player and shows the content. An empty response, an empty list or
     * any exception in parsing or setup shows the failure layout, whose click calls this method
     * again.
     */
    private void getChannelData() {
        if (!Util.isConnected()) {
            showToast(R.string.no_connection, 100);
        } else {
            showProgressView(false, main_layout);
            String url = ConfigureUtils.getUrl(api_data, "channel_detail") + "&channel_id=" + channel_id + "&ad_group=mobile";

            mDataRequestUtil.request(url, new HGLNet.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    if (!Util.isEmpty(response)) {
                        try {
                            List<ComLiveInteractiveChannelBean> channellist = LiveInteractiveJsonParse.getChannelData(response);
                            if (channellist == null || channellist.size() == 0) {
                                showLoadingFailureContainer(false, main_layout);
                                return;
                            }
                            ComLiveInteractiveChannelBean bean = channellist.get(0);
                            setData(bean, response);
                            // setData must run first, because it sets ratioWidth, ratioHeight,
                            // logo and channel_name, which this chain reads.
                            live_video_detail_video_layout.setVideoLayoutBaseData(sign, module_data, ratioWidth, ratioHeight, Variable.WIDTH)
                                    .showWithActionBar(actionBar)
                                    .setOnVideoPlayListener(CompLiveInteractiveStyle2VideoFragment.this)
                                    .setUploadData(true, channel_id, channel_name, "", "")
                                    .displayLogo(logo)
                                    .setProgramName(channel_name + " " + bean.getCur_program_name())
                                    .setRelateChannelList(channel_id, channle_list)
                                    .onOrientationPortrait();
                            showContentView(false, main_layout);
                        } catch (Exception e) {
                            showLoadingFailureContainer(false, main_layout);
                        }
                    } else {
                        showLoadingFailureContainer(false, main_layout);
                    }
                }
            }, new HGLNet.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    // The toast appears only when connectivity is gone; the failure layout appears
                    // for any error.
                    if (!Util.isConnected()) {
                        showToast(R.string.error_connection, 100);
                    }
                    showLoadingFailureContainer(false, main_layout);
                }
            });
        }

    }

    /**
     * Copies the channel fields that goShare and the player read. It hands the player a new stream
     * only when channel_id differs from the stored live_play_id. Example: with a stored id of 12
     * and channel_id 15, it builds a live PlayBean from the channel's m3u8 and passes it, with the
     * ad data parsed from the same response, to initAdData. With both at 15, no new stream is
     * passed.
     */
    private void setData(ComLiveInteractiveChannelBean bean, String response) {
        this.channel_name = bean.getName();
        this.brief = bean.getBrief();
        this.program_name = bean.getCur_program_name();
        this.sharemap = bean.getShareMap();
        this.logo = bean.getLogo_square();
        this.content_url = bean.getContent_url();
        actionBar.setTitle(channel_name);

        ratioWidth = bean.getRatioWidth();
        ratioHeight = bean.getRatioHeight();
        if (!channel_id.equals(mSharedPreferenceService.get("live_play_id", ""))) {
            isFirst = true;
            PlayBean playBean = new PlayBean();
            playBean.setCanplay(true);
            playBean.setLive(true);
            playBean.setM3u8(bean.getM3u8());
            playBean.setId(bean.getId());
            live_video_detail_video_layout.initAdData(ADJsonUtil.parseAdData(response), playBean);
            // The day position goes back to 0 only when a different channel is loaded.
            day = 0;
        }
    }

    /**
     * Landscape gives the whole screen to the player, hiding the pager and turning mCanL2R off;
     * portrait reverses both.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCanL2R = false;
            live_video_detail_video_layout.onOrientationLandscape();
            pager_layout.setVisibility(View.GONE);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCanL2R = true;
            live_video_detail_video_layout.onOrientationPortrait();
            pager_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only requests landscape; the layout change itself happens in onConfigurationChanged when the
     * new orientation is reported.
     */
    @Override
    public void fullScreen() {
        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * A share from the player passes "1", so the bundle carries from_full_video.
     */
    @Override
    public void share() {

        goShare("1");
    }

    /**
     * Builds the share bundle from the fields that setData and setProgramText keep current, then
     * opens the share screen with sharemap.
     */
    private void goShare(String full_screen) {
        String live_shareCopy_prefix = ConfigureUtils.getMultiValue(api_data, "live_shareCopy_prefix", "");
        String live_shareCopy_suffix = ConfigureUtils.getMultiValue(api_data, "live_shareCopy_suffix", "");
        // Example: with program_name "News" and no prefix, the title is "直播分享: News 正在热播"; with
        // the prefix "Watch", it becomes "Watch News".
        String title = "直播分享: " + (Util.isEmpty(program_name) ? "" : program_name) + " 正在热播";
        if (!TextUtils.isEmpty(live_shareCopy_prefix)) {
            title = live_shareCopy_prefix + " " + (Util.isEmpty(program_name) ? "" : program_name);
        }
        String sharelink = "";
        // Link choice: if SHARE_Default_Link is set, a live page path with the id is appended to
        // it. Otherwise content_url gets the out-link parameters joined with '&' when it already
        // has a '?', else with '?'. With no content_url either, SHARE_URL_DEFAULT is used.
        if (TextUtils.isEmpty(Variable.SHARE_Default_Link)) {
            String outhtmlkey = "";
            if (!TextUtils.isEmpty(content_url)) {
                if (content_url.contains("?")) {
                    outhtmlkey = "&_hgOutLink=live/livedetail&channel_id=";
                } else {
                    outhtmlkey = "?_hgOutLink=live/livedetail&channel_id=";
                }
                sharelink = content_url + outhtmlkey + channel_id;
            } else {
                sharelink = Variable.SHARE_URL_DEFAULT;
            }
        } else {
            sharelink = Variable.SHARE_Default_Link + "pages/live/index.html?id=" + channel_id;
        }

        Bundle b = new Bundle();
        b.putString("content", brief);
        // Any value other than "1", including the empty default, shares the channel logo as the
        // picture.
        if (!TextUtils.equals("1", live_shareImage_isLogo)) {
            b.putString("pic_url", logo);

        }
        b.putString("module", "common");
        if (!TextUtils.isEmpty(live_shareCopy_suffix)) {
            b.putString("share_from", live_shareCopy_suffix);
        }
        b.putString("title", title);
        b.putString("content_url", sharelink);
        if (!TextUtils.isEmpty(full_screen)) {
            b.putString("from_full_video", full_screen);
        }
        Go2Util.goShareActivity(mContext, sign, b, sharemap);
    }

    @Override
    public void comment() {

    }

    @Override
    public void left2Right() {
        //侧滑手势，这里特殊处理
    }

    /**
     * Keeps the player's current ad data and swaps in the new stream url; isLive and
     * channel_stream are not read.
     */
    @Override
    public void loadVideoHandler(String url, String isLive, ArrayList<VideoRateBean> channel_stream) {
        live_video_detail_video_layout.initAdData(live_video_detail_video_layout.getAdbasebean(), url);
    }

    @Override
    public void loadVideoHandler(PlayBean bean) {
        live_video_detail_video_layout.initAdData(live_video_detail_video_layout.getAdbasebean(), bean);
    }

    /**
     * Keeps the names in step with what the program page reports, so the title, the player label
     * and later shares use them.
     */
    @Override
    public void setProgramText(String channel_name, String program_name) {
        this.channel_name = channel_name;
        this.program_name = program_name;
        actionBar.setTitle(channel_name);
        live_video_detail_video_layout.setProgramName(channel_name + " " + program_name);

    }

    /**
     * Releases the player before the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        live_video_detail_video_layout.onDestroy();
        super.onDetach();
    }

    /**
     * In landscape, back only returns to portrait; in portrait it leaves the screen.
     */
    @Override
    public void back() {

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            goBack();
        }

    }

    @Override
    public void loadVideoUrl(String url) {
        // An empty url leaves the current stream playing.
        if (!TextUtils.isEmpty(url))
            live_video_detail_video_layout.setVideoUrl(url);
    }

    @Override
    public void finish() {

    }

    /**
     * Kept so setChildFragmentParams can repoint the pages; each stays null when its sign is
     * absent from columns_list.
     */
    private ComLiveInteractiveStyle2ProgramFragment programFragment;
    private ComLiveInteractiveStyle2ChatFragment chatFragment, hostChatFragment;


    private CompLiveInteractiveStyle2NoticeFragment noticeFragment;
    private ComLiveInteractiveStyle2DetailFragment detailFragment;

    /**
     * Releases the player and stops event delivery registered in getContentView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        live_video_detail_video_layout.onDestroy();
        EventUtil.getInstance().unregister(this);
    }

    /**
     * Events with a null object or another module's sign are ignored, so only this module's events
     * reach the handlers below.
     */
    @Override
    public void onEventMainThread(EventBean eventBean) {
        if (eventBean.object != null && sign.equals(eventBean.sign)) {
            super.onEventMainThread(eventBean);
            if (eventBean.action.equals("refreshDrama")) {
                // The program list adapter sent by the event is handed to the player for its own
                // list.
                LiveInteractiveProgramType2Adapter adapter = (LiveInteractiveProgramType2Adapter) eventBean.object;
                live_video_detail_video_layout.setDramaAdapter(adapter);
            }

            // Switching channel from the player list changes channel_id. Audio-only channels open in a
            // separate interactive screen. Others reload in place through getData.
            if (eventBean.action.equals("video_change_list_action")) {
                LiveBaseBean bean = (LiveBaseBean) eventBean.object;
                if (bean != null) {
                    channel_id = bean.getId();
                    if (TextUtils.equals("1", bean.getAudio_only())) {
                        Map<String, String> params = new HashMap<>();
                        params.put("id", bean.getId());
                        params.put("isAudio", bean.getAudio_only());
                        Go2Util.goLiveInteractive(mContext, sign, params, null, bean.getOutlink());
                    } else {
                        getData();
                    }
                }
            }

        }
    }

    //开始录屏
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keeps only a granted screen-capture result, and only the first one: once
        // Variable.CAPTUREINTENT is set, later results are ignored. The grant is shared through
        // static fields and the screenpermission preference.
        if (requestCode == Variable.REQUEST_MEDIA_PROJECTION && resultCode == Activity.RESULT_OK) {
            if (Variable.CAPTUREINTENT == null) {
                Variable.CAPTUREINTENT = data;
                Variable.CAPTURERESULT = resultCode;
                mSharedPreferenceService.put("screenpermission", true);


            }
        }
    }


    /**
     * Silent reload after a channel switch: no connectivity check, no progress or failure views,
     * no error listener, and exceptions are only printed. Unlike getChannelData, its chain sets no
     * upload data or related channel list and ends in setVideoLayout instead of
     * onOrientationPortrait.
     */
    private void getData() {

        String url = ConfigureUtils.getUrl(api_data, "channel_detail") + "&channel_id=" + channel_id + "&ad_group=mobile";
        mDataRequestUtil.request(url, new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (!Util.isEmpty(response)) {
                    try {
                        List<ComLiveInteractiveChannelBean> channellist = LiveInteractiveJsonParse.getChannelData(response);
                        if (channellist == null || channellist.size() == 0) {
                            return;
                        }
                        ComLiveInteractiveChannelBean bean = channellist.get(0);
                        setData(bean, response);
                        live_video_detail_video_layout.setVideoLayoutBaseData(sign, module_data, ratioWidth, ratioHeight, Variable.WIDTH)
                                .showWithActionBar(actionBar)
                                .setOnVideoPlayListener(CompLiveInteractiveStyle2VideoFragment.this)
                                .displayLogo(logo)
                                .setProgramName(channel_name + " " + bean.getCur_program_name())
                                .setVideoLayout();
                        // The tabs are not rebuilt. The existing child fragments are pointed at
                        // the new channel_id instead.
                        setChildFragmentParams();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null);
    }


    /**
     * Pushes the current channel_id into each page that initView built. The program page also gets
     * nowPosition, day and the isFirst value from the latest setData.
     */
    private void setChildFragmentParams() {
        if (programFragment != null) {
            programFragment.setLiveProgramParams(channel_name, channel_id, nowPosition, isFirst, false, day);
        }
        if (chatFragment != null) {
            chatFragment.setLiveChatParams(channel_id, false);
        }
        if (hostChatFragment != null) {
            hostChatFragment.setLiveChatParams(channel_id, true);

        }
        if (detailFragment != null) {
            detailFragment.setDetailParams(channel_id);
        }
        if (noticeFragment != null) {
            noticeFragment.setNoticeParams(channel_id);
        }
    }
}

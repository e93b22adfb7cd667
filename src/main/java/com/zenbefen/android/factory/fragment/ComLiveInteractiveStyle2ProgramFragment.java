/*
 * Shows a channel's program schedule as one swipeable tab per day, ending with yesterday, today
 * and tomorrow. getChannelData fetches the channel's save_time. setTagData turns that into a tab
 * count and builds one list page per day, keyed by a zone: today is 0, yesterday -1, tomorrow 1
 * and earlier days lower. Selecting a page loads that zone through getProgramData, which caches
 * each response under its request URL. setProgramData builds the adapter, highlights the playing
 * item and hands clicked programs to the ComLiveInteractiveListener. oldAdapter and oldPosition
 * track the one highlighted row across all pages.
 */
package com.zenbefen.android.factory.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.adapter.LiveInteractiveProgramType2Adapter;
import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.bean.ComLiveInteractiveChannelBean;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.compLiveInteractivestyle2.R;
import com.zenbefen.android.factory.live.interfaces.ComLiveInteractiveListener;
import com.zenbefen.android.factory.parse.LiveInteractiveJsonParse;
import com.zenbefen.android.factory.player.bean.PlayBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.views.tab.SimplePagerView;
import com.zenbefen.android.factory.views.xlistview.XListView;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.util.ConvertUtils;
import com.zenbefen.android.util.DataConvertUtil;
import com.zenbefen.android.util.HGLNet;
import com.zenbefen.android.util.ResourceUtils;
import com.yupaopao.animation.apng.APNGDrawable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ComLiveInteractiveStyle2ProgramFragment extends BaseFragment {
    private String channel_name = "";
    private String channel_id = "";
    private String save_time;
    private FrameLayout program_layout;
    private LinearLayout loading_failure_layout;
    private SimplePagerView mPagerView;
    private static final String[] week = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private int begin;//首个标签对应的星期下标
    /**
     * Today's weekday, 0 for Sunday through 6 for Saturday, matching the indexes of week.
     */
    private int dayOfWeek;

    private ComLiveInteractiveListener mLiveInteractiveListener;
    private boolean isAudio = false;
    /**
     * Index of the playing program within its day's list; in audio mode it is restored on load and
     * persisted under live_play_position.
     */
    private int nowPosition = 0;
    /**
     * Zone of the day holding the playing program in audio mode; the highlight is restored only
     * when a loaded zone equals it.
     */
    private int day = 0;

    /**
     * Per-zone pages and adapters keyed by zone; an adapter present for a zone means its list was
     * already loaded, so selecting that page does not request it again.
     */
    private SparseArray<XListView> mListMap = new SparseArray<>();
    private SparseArray<LiveInteractiveProgramType2Adapter> mAdapterMap = new SparseArray<>();
    private SparseArray<LinearLayout> mRequestLayoutMap = new SparseArray<>();
    private LinearLayout request_layout;
    /**
     * Zone of the most recently selected page.
     */
    private int index = 0;

    // 延迟加载节目单，msg.what 为 zone
    @SuppressLint("HandlerLeak")
    private Handler mLoadDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Zones can be negative; Message.what is a plain int, so past days pass through
            // unchanged.
            getProgramData(msg.what);
        }
    };

    public ComLiveInteractiveStyle2ProgramFragment() {

    }

    /**
     * Stores the parameters only; views and requests wait for onCreateView.
     */
    public ComLiveInteractiveStyle2ProgramFragment(Map<String, String> module_data, String channel_name, String id, int nowPosition, boolean isFirst, boolean isAudio, int day) {
        this.module_data = module_data;
        this.channel_name = channel_name;
        channel_id = id;
        this.isAudio = isAudio;
        this.isFirst = isFirst;
        this.nowPosition = nowPosition;
        this.day = day;
    }

    /**
     * Replaces the channel. Once the view and request helper exist, it discards every per-zone
     * list and adapter and builds a fresh pager, so the new channel's tabs and programs load from
     * scratch; before that, the values are simply used by onCreateView.
     */
    public void setLiveProgramParams(String channel_name, String id, int nowPosition, boolean isFirst, boolean isAudio, int day) {
        this.channel_name = channel_name;
        channel_id = id;
        this.isAudio = isAudio;
        this.isFirst = isFirst;
        this.nowPosition = nowPosition;
        this.day = day;
        if (mContentView != null && mDataRequestUtil != null) {
            mAdapterMap.clear();
            mListMap.clear();
            mRequestLayoutMap.clear();
            program_layout.removeAllViews();
            mPagerView = new SimplePagerView(mContext, R.layout.default_tag_pager_layout, module_data, null);
            mPagerView.enableTabBar(true);
            mPagerView.setEnablePager(true);
            if (mPagerView.getCompColumnBarBase() != null) {
                mPagerView.getCompColumnBarBase().setColumnAverage(true);
            }
            program_layout.addView(mPagerView);
            setListeners();
            getChannelData();
        }
    }

    public void setLiveInteractiveListener(ComLiveInteractiveListener liveInteractiveListener) {
        mLiveInteractiveListener = liveInteractiveListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content view is built once and reused, so the pager, event registration and channel
        // request happen only on first creation.
        if (mContentView == null) {
            mContentView = mLayoutInflater.inflate(R.layout.live_interactive_program2, null);
            initBaseViews();
            assignViews(mContentView);
            mPagerView = new SimplePagerView(mContext, R.layout.default_tag_pager_layout, module_data, null);
            mPagerView.enableTabBar(true);
            mPagerView.setEnablePager(true);
            if (mPagerView.getCompColumnBarBase() != null) {
                mPagerView.getCompColumnBarBase().setColumnAverage(true);
            }
            program_layout.addView(mPagerView);
            // Paired with the unregister in onDestroy.
            EventUtil.getInstance().register(this);
            setListeners();
            getChannelData();
        }
        // A reused view can still be attached to the container of an earlier view creation; it is
        // detached first because adding a view that already has a parent throws.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    private void assignViews(View view) {
        program_layout = (FrameLayout) view.findViewById(R.id.program_layout);
        loading_failure_layout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);
        request_layout = (LinearLayout) view.findViewById(R.id.request_layout);
    }

    private void setListeners() {
        mPagerView.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mPagerView.getCompColumnBarBase().move(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                mPagerView.getCompColumnBarBase().updatePosition(position, true);
                // Converts the page index to a zone: with num = 7, page 5 gives -7 + 2 + 5 = 0
                // (today) and page 0 gives -5.
                int zone = -num + 2 + position;
                index = zone;
                // No adapter yet means the day was never loaded, so loading is delayed 200 ms
                // through mLoadDataHandler; otherwise, if this day holds the highlighted row, the
                // list scrolls back to it.
                if (mAdapterMap.get(zone) == null) {
                    mLoadDataHandler.sendEmptyMessageDelayed(zone, 200);
                } else {
                    if (oldAdapter != null && oldAdapter == mAdapterMap.get(zone) && mListMap.get(zone) != null) {
                        mListMap.get(zone).setSelection(oldPosition);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * 获取频道详情
     */
    private void getChannelData() {
        // When offline only a toast is shown and no request is made.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection, 100);
        } else {
            // An empty channel id also leaves the fragment without a request.
            if (!TextUtils.isEmpty(channel_id)) {
                String url = ConfigureUtils.getUrl(api_data, "channel_detail") + "&channel_id=" + channel_id;
                mDataRequestUtil.request(url, new HGLNet.SuccessResponseListener() {
                    @Override
                    public void successResponse(String response) {
                        request_layout.setVisibility(View.GONE);
                        if (!Util.isEmpty(response)) {
                            try {
                                // Only the first parsed channel is used; an empty list, a parse
                                // failure or a non-numeric save_time throws inside this try and is
                                // ignored, leaving the tabs unbuilt.
                                ComLiveInteractiveChannelBean channelBean = LiveInteractiveJsonParse.getChannelData(response).get(0);
                                save_time = channelBean.getSave_time();
                                program_layout.setVisibility(View.VISIBLE);
                                setTagData(save_time);

                            } catch (Exception e) {

                            }
                        }
                    }
                }, new HGLNet.ErrorResponseListener() {
                    @Override
                    public void errorResponse(String error) {
                        // The error toast is shown only while connected; the failure layout then
                        // acts as a retry button that restores the loading state and requests the
                        // channel again.
                        if (Util.isConnected()) {
                            showToast(R.string.error_connection, 100);
                        }
                        loading_failure_layout.setVisibility(View.VISIBLE);
                        loading_failure_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                program_layout.setVisibility(View.GONE);
                                loading_failure_layout.setVisibility(View.GONE);
                                request_layout.setVisibility(View.VISIBLE);
                                getChannelData();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Number of day tabs, at least 3; zones run from 2 - num up to 1.
     */
    private int num;

    private void setTagData(String save_time) {
        List<View> listViews = new ArrayList<>();
        if (TextUtils.isEmpty(save_time)) {
            num = 3;
        } else {
            // save_time is read as hours and divided by 24 with integer division: 168 gives 7
            // tabs, while 60 gives 2, which is raised to the minimum of 3.
            num = Integer.parseInt(save_time) / 24;
            if (num < 3) {
                num = 3;
            }
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // The weekday of the first tab is chosen so that today lands at tab num - 2. For example,
        // on Wednesday (3) with num = 7, begin is ((3 - 7 + 2) % 7 + 7) % 7 = 5, which is Friday.
        begin = ((dayOfWeek - num + 2) % 7 + 7) % 7;
        ArrayList<TabData> tagsList = new ArrayList<>();
        int top = Util.toDip(ConvertUtils.toInt(ConfigureUtils.getMultiValue(module_data, "attrs/CompColumnBar/columnHeight", "35")));
        // Each i is a weekday offset from begin; the last three tabs are labelled yesterday, today
        // and tomorrow, and earlier ones by weekday name only.
        for (int i = begin; i < begin + num; i++) {
            TabData tabData;
            if (i == begin + num - 3) {
                tabData = new TabData(ResourceUtils.getString(R.string.yesterday_str), week[i % 7]);
            } else if (i == begin + num - 2) {
                tabData = new TabData(ResourceUtils.getString(R.string.today_str), week[i % 7]);
            } else if (i == begin + num - 1) {
                tabData = new TabData(ResourceUtils.getString(R.string.tomorrow_str), week[i % 7]);
            } else {
                tabData = new TabData(week[i % 7], week[i % 7]);
            }
            tagsList.add(tabData);
            // Each day gets its own inflated page with a list and a loading layout whose APNG
            // animation starts at once.
            View view = mLayoutInflater.inflate(R.layout.live_detail_pager, null);
            XListView mListView = view.findViewById(R.id.list_view);
            mListView.init(top, 0);
            LinearLayout requestLayout = view.findViewById(R.id.request_layout);

            ImageView iv = view.findViewById(R.id.request_loading_iv);
            startRequestLoadingAnimation(iv, mContext);
            listViews.add(view);
            // Maps tab t = i - begin to zone t - num + 2, the inverse of the conversion in
            // onPageSelected.
            mListMap.put(i - begin - num + 2, mListView);
            mRequestLayoutMap.put(i - begin - num + 2, requestLayout);
        }
        mPagerView.getCompColumnBarBase().setTagsList(tagsList).showColumnBar();
        mPagerView.setViews(listViews);
        // Since num is at least 3, today's page index num - 2 is at least 1, so moving there after
        // 500 ms changes the page and fires onPageSelected, which loads today's zone.
        Util.getHandler(mContext).postDelayed(new Runnable() {
            @Override
            public void run() {
                mPagerView.getViewPager().setCurrentItem((num - 2), true);
            }
        }, 500);
    }

    @SuppressLint("ResourceType")
    private void startRequestLoadingAnimation(ImageView iv, Context mContext) {
        Drawable apngDrawable = APNGDrawable.fromResource(mContext, com.zenbefen.android.factory.compbase.R.drawable.request_loading);
        iv.setImageDrawable(apngDrawable);
    }

    /**
     * Shows any copy cached under the request URL first, then always requests fresh data; the zone
     * must already have a loading layout, since it is hidden without a null check when a cached
     * copy exists.
     */
    private void getProgramDataFromDB(int zone) {
        final String url = ConfigureUtils.getUrl(api_data, "program") + "&channel_id=" + channel_id + "&zone=" + zone;
        DBListBean dbListBean = Util.find(fdb, DBListBean.class, url);
        LinearLayout requestLayout = mRequestLayoutMap.get(zone);
        if (dbListBean != null) {
            requestLayout.setVisibility(View.GONE);
            setProgramData(url, dbListBean.getData(), zone);
        }
        getProgramData(zone);
    }

    private void getProgramData(final int zone) {

        // The URL doubles as the cache key for Util.save and Util.find, so each channel and zone
        // pair is cached separately.
        final String url = ConfigureUtils.getUrl(api_data, "program") + "&channel_id=" + channel_id + "&zone=" + zone;
        final LinearLayout requestLayout = mRequestLayoutMap.get(zone);
        mDataRequestUtil.request(url, new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (requestLayout != null) {
                    requestLayout.setVisibility(View.GONE);
                }
                if (!Util.isEmpty(response)) {
                    Util.save(fdb, DBListBean.class, response, url);
                    setProgramData(url, response, zone);
                }
            }
        }, new HGLNet.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // On failure the loading layout is hidden, a toast is shown only when connected,
                // and the last cached response for this URL, if any, is displayed instead.
                if (requestLayout != null) {
                    requestLayout.setVisibility(View.GONE);
                }
                if (Util.isConnected()) {
                    showToast(R.string.error_connection, 100);
                }
                DBListBean dbListBean = Util.find(fdb, DBListBean.class, url);
                if (dbListBean != null) {
                    setProgramData(url, dbListBean.getData(), zone);
                }

            }
        });
    }

    /**
     * Set by the constructor or setLiveProgramParams; in audio mode the first loaded list consumes
     * it to take the parser's current position.
     */
    private boolean isFirst = false;
    /**
     * The adapter holding the highlighted row; together with oldPosition it is shared across all
     * zones, so only one day shows a highlight.
     */
    private LiveInteractiveProgramType2Adapter oldAdapter;
    private int oldPosition;

    private void setProgramData(String url, String response, final int zone) {
        XListView mListView = mListMap.get(zone);
        // Zones without a page, and lists that parse to null or empty, leave the page unchanged.
        if (mListView != null) {
            final ArrayList<PlayBean> itemList = LiveInteractiveJsonParse.parseJsonData(response);
            if (itemList != null && itemList.size() > 0
            ) {
                mListView.setVisibility(View.VISIBLE);
                LiveInteractiveProgramType2Adapter mAdapter = new LiveInteractiveProgramType2Adapter(mContext, module_data, itemList);
                // Storing the adapter marks the zone as loaded for onPageSelected.
                mAdapterMap.put(zone, mAdapter);
                mListView.setAdapter(mAdapter);
                mListView.setPullLoadEnable(false);
                mListView.setPullRefreshEnable(false);
                if (isAudio) {
                    // The first load takes nowPosition from LiveInteractiveJsonParse, read after
                    // parsing, and persists it; isFirst is then cleared so later loads keep the
                    // stored position.
                    if (isFirst) {
                        nowPosition = LiveInteractiveJsonParse.nowPosition;
                        isFirst = false;
                        mSharedPreferenceService.put("live_play_position", nowPosition);
                        mListView.setSelection(nowPosition);
                    }
                    // The highlight and program text are restored only on the day holding the
                    // playing program, and only when this channel is the one stored under
                    // live_play_id.
                    if (zone== day && channel_id.equals(mSharedPreferenceService.get("live_play_id", ""))) {
                        setAdapterPosition(mAdapterMap.get(zone), zone, nowPosition);
                        mListView.setSelection(nowPosition);
                        // Guards against a stored position beyond this list's length.
                        PlayBean playBean = (nowPosition < itemList.size()) ? itemList.get(nowPosition) : null;
                        if (playBean != null) {
                            mLiveInteractiveListener.setProgramText(channel_name, playBean.getTheme());
                            mSharedPreferenceService.put("live_play_program", playBean.getTheme());
                        }
                    }
                } else {
                    // Outside audio mode only today's list (zone 0) highlights the parser's
                    // current position and broadcasts its adapter with a refreshDrama event.
                    if (zone == 0) {
                        setAdapterPosition(mAdapterMap.get(zone), zone, LiveInteractiveJsonParse.nowPosition);
                        mListView.setSelection(LiveInteractiveJsonParse.nowPosition);
                        EventUtil.getInstance().post(new EventBean(sign, "refreshDrama", mAdapterMap.get(zone)));
                    }
                }
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // List positions below 2 are ignored and the rest map to adapter items, so
                        // a click at position 5 selects item 3.
                        position = position - 2;
                        if (position >= 0) {
                            PlayBean playBean = (PlayBean) mAdapterMap.get(zone).getItem(position);
                            String startTime = playBean.getDates() + " " + playBean.getStart_time();
                            // Items with display "0", or whose start (date plus start time as
                            // yyyy-MM-dd HH:mm) makes compareTime return true against the current
                            // minute, are left unplayed.
                            if ("0".equals(playBean.getDisplay()) || DataConvertUtil.compareTime(DataConvertUtil.formatTime(startTime, "yyyy-MM-dd HH:mm"), DataConvertUtil.getNowTime("yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm")) {
                            } else {
                                mLiveInteractiveListener.setProgramText(channel_name, playBean.getTheme());
                                // Audio mode passes the stream fields; otherwise the whole
                                // PlayBean is passed.
                                if (isAudio) {
                                    mLiveInteractiveListener.loadVideoHandler(playBean.getM3u8(), playBean.getZhi_play(), playBean.getChannel_stream());
                                } else {
                                    mLiveInteractiveListener.loadVideoHandler(playBean);
                                }
                                // Audio mode records the played day, position and title in
                                // preferences so a later load can restore the highlight.
                                if (isAudio) {
                                    day=zone;
                                    nowPosition = position;
                                    mSharedPreferenceService.put("live_play_program", playBean.getTheme());
                                    mSharedPreferenceService.put("live_play_position", nowPosition);
                                    mSharedPreferenceService.put("live_play_zone", day);
                                }
                                setAdapterPosition(mAdapterMap.get(zone), zone, position);
                                if (!isAudio) {
                                    EventUtil.getInstance().post(new EventBean(sign, "refreshDrama", mAdapterMap.get(zone)));
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Clears the previous highlight before setting the new one, and remembers the adapter and row
     * so onPageSelected can scroll back to it.
     */
    private void setAdapterPosition(LiveInteractiveProgramType2Adapter mAdapter, int position_tag, int position) {
        if (oldAdapter != null) {
            oldAdapter.setSelected(-1);
        }
        mAdapter.setSelected(position);
        oldAdapter = mAdapter;
        oldPosition = position;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made on first view creation.
        EventUtil.getInstance().unregister(this);
    }
}

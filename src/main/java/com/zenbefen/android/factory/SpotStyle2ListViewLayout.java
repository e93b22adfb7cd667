/*
 * Builds a pull-to-refresh list of spot entries whose header holds an image slider, a preview
 * section and a live list, all loaded through a chain of network calls. A full refresh runs
 * getLiveSpotSlide, then getLiveForecastFromNet, then getLivingSpotFromNet, and each step moves on
 * after success or failure. The last step calls onLoadMore with isLoadAll false to fetch the main
 * list. The isEmpty flag is reset at the start of the chain and cleared by any header section that
 * gets items, so the main list can choose between the empty state and showing the header alone.
 * Responses are cached in the FinalDb, keyed by request URL.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.adapter.SpotStyle2Adapter;
import com.zenbefen.android.factory.adapter.SpotStyle2ReviewAdapter;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.SpotBean;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.modspotstyle2.R;
import com.zenbefen.android.factory.ui.views.NoScrollListview;
import com.zenbefen.android.factory.util.AdCDSPUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.SpotJsonUtil;
import com.zenbefen.android.factory.util.SpotUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.comp.CompUtil;
import com.zenbefen.android.factory.views.comp.slider.LoadImageCallback;
import com.zenbefen.android.factory.views.comp.slider.SliderImageViewBase;
import com.zenbefen.android.factory.views.comp.slider.SliderImageViewItem;
import com.zenbefen.android.util.CustomToast;
import com.zenbefen.android.util.DataConvertUtil;
import com.zenbefen.android.util.HGLNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.db.FinalDb;

/**
 * 演出2普通
 */

public class SpotStyle2ListViewLayout extends FrameLayout implements DataLoadListener {
    private static final String TAG = "SpotStyle2ListViewLayout";
    private ListViewLayout listView;
    private Context mContext;
    private SpotStyle2Adapter livingadapter;
    private FinalDb fdb;
    private RelativeLayout header_img_layout;
    private LinearLayout slide_layout;
    private SliderImageViewBase slideImageView;
    //预告
    private LinearLayout pre_layout;//节目预告标题
    private TextView preview_livenum;//预告数量
    private LinearLayout live_preview_layout;//预告列表
    //直播
    private LinearLayout living_baselayout;//正在直播标题
    private NoScrollListview livingList;

    private SpotBean adcdspBean;
    /**
     * Vertical offset in pixels, passed straight to the ListViewLayout constructor.
     */
    private int topMargin = 0;//listvew距离上方距离
    /**
     * Slider height as a fraction of screen width: with WIDTH 1080 the slider is (int)(1080 *
     * 0.306) = 330 pixels tall.
     */
    private float cardScale = 0.306F;
    /**
     * True after getLiveSpotSlide starts a refresh chain, and set false by the slider, preview or
     * live section once it receives items; read only when the main list response is invalid.
     */
    private boolean isEmpty = true;
    /**
     * Either empty or "&sid=<sid>", appended to every live_spot_list URL so all three list
     * requests share the same filter.
     */
    private String params = "";
    private Map<String, String> module_data;
    /**
     * Endpoint map taken from the module's "api" entry; it stays null when the module has no
     * configuration.
     */
    private Map<String, String> api_data;//接口集合
    private String sign;
    private View requestView;
    private View contentView;

    /**
     * The list view must exist before initLiveHeader runs, because the header is attached to it.
     */
    public SpotStyle2ListViewLayout(@NonNull Context context, String sign, FinalDb fdb, String sid, int topMargin) {
        super(context);
        this.mContext = context;
        this.sign = sign;
        this.fdb = fdb;
        this.topMargin = topMargin;
        if (!Util.isEmpty(sid)) {
            params = "&sid=" + sid;
        }
        module_data = ConfigureUtils.getModuleData(sign);
        api_data = module_data != null ? ConfigureUtils.toMap(module_data.get("api")) : null;
        initListView();
        initLiveHeader(listView);
    }

    private void initListView() {
        int menuHight = 0;//模板高度单位dp
        // Menu height is subtracted only when the app is not in multi-module mode;
        // menuActualHeight wins, and menuHeight is the fallback, then 0.
        if (!ConfigureUtils.isMoreModule(sign)) {
            menuHight = ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuActualHeight",
                    ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuHeight", 0));
        }
        listView = new ListViewLayout(mContext, null, topMargin, Util.toDip(menuHight));
        // Pull and load events come back to this class through onLoadMore(DataListView, boolean).
        listView.setListLoadCall(this);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new SpotStyle2ReviewAdapter(mContext, sign));
        // Paging stays off until a main list response returns a full page (see setPullLoadEnable
        // in onLoadMore).
        listView.getListView().setPullLoadEnable(false);//禁用上拉加载
        addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ListViewLayout getListView() {
        return listView;
    }

    private void initLiveHeader(ListViewLayout listviewLayout) {
        View spotHeaderView = LayoutInflater.from(mContext).inflate(R.layout.spot2_list_item4_spot_list_header, null);
        header_img_layout = (RelativeLayout) spotHeaderView.findViewById(R.id.live_list_item4_spot_header_img_layout);
        slide_layout = (LinearLayout) spotHeaderView.findViewById(R.id.live_list_item4_spot_slide_layout);
        //预告
        preview_livenum = (TextView) spotHeaderView.findViewById(R.id.live_list_item4_spot_header_livenum);//预告数量
        live_preview_layout = (LinearLayout) spotHeaderView.findViewById(R.id.live_list_item4_spot_header_live_herald_layout);//预告列表

        TextView preview_mark = (TextView) spotHeaderView.findViewById(R.id.live_list_item4_spot_header_mark);
        pre_layout = (LinearLayout) spotHeaderView.findViewById(R.id.live_list_item4_spot_header_prelayout);

        //直播
        living_baselayout = (LinearLayout) spotHeaderView.findViewById(R.id.live_list_item4_spot_header_living_baselayout);
        // Live entries sit in a non-scrolling list inside the header, separate from the main list
        // adapter below it.
        livingList = (NoScrollListview) spotHeaderView.findViewById(R.id.list_living);

        livingList.setBackgroundColor(Color.WHITE);
        livingadapter = new SpotStyle2Adapter(mContext, sign);
        livingList.setAdapter(livingadapter);

        //大家在看
        TextView review_mark = (TextView) spotHeaderView.findViewById(R.id.live_list_item4_spot_header_review_mark);

        Util.setCompoundDrawables(preview_livenum, Util.toDip(10.0F), Util.toDip(13.0F), 2);
        // Both badge backgrounds use the module's button color, or the default red, with a 2dp
        // corner radius.
        int button_color = ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", "#ef4850");
        int radius = Util.toDip(2.0F);
        preview_mark.setBackgroundDrawable(SpotUtil.getGradientDrawable(button_color, radius));
        review_mark.setBackgroundDrawable(SpotUtil.getGradientDrawable(button_color, radius));
        listviewLayout.setHeaderView(spotHeaderView);
        preview_livenum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the preview count opens the full preview module built from this layout's
                // sign.
                Go2Util.goTo(mContext, Go2Util.join(sign, "ModSpotPreview", null), "", "", null);
            }
        });
    }

    /**
     * 幻灯
     */
    private void createSlideeData(final ArrayList<SpotBean> newItems) {
        // A null or empty result hides the whole slider block instead of leaving an empty frame.
        if (newItems != null && newItems.size() > 0) {
            isEmpty = false;
            // The slider view is reused across refreshes, so it is removed here before being added
            // again below; otherwise the later addView would meet a view that already has a
            // parent.
            slide_layout.removeAllViews();
            int tCount = newItems == null ? 0 : newItems.size();
            List<String> titles = new ArrayList<String>();
            for (int i = 0; i < tCount; i++) {
                titles.add(newItems.get(i).getTitle());
            }

            // Created once and kept; later refreshes only reset its attributes, titles and images.
            if (slideImageView == null) {
                slideImageView = CompUtil.getSliderImage(mContext, module_data);
            }
            if (slideImageView != null) {
                // Width is the full screen width, and height is that width times cardScale.
                slideImageView.setAttr(mContext, module_data, ((int) (Variable.WIDTH - 0 * Variable.DESITY)),
                        (int) ((Variable.WIDTH - 0 * Variable.DESITY) * cardScale));
                slideImageView.setPageIndicator(0);
                slideImageView.setTitles(titles);
                slideImageView.setHeadItems(newItems);
                // Images are bound lazily: the slider asks for each position, and initImageView
                // loads the picture for it and wires the click.
                slideImageView.setImages(tCount, new LoadImageCallback() {
                    @Override
                    public void loadImage(int pos, SliderImageViewItem slideItem) {
                        initImageView(newItems, pos, slideItem);
                    }
                });

                slideImageView.show(mContext);
                slide_layout.addView(slideImageView);
            }
            Util.setVisibility(header_img_layout, View.VISIBLE);
        } else {
            Util.setVisibility(header_img_layout, View.GONE);
        }
    }

    private void initImageView(final ArrayList<SpotBean> slideImgs, final int pos,
                               SliderImageViewItem slideItem) {
        ImageView imageView = slideItem.getImageView();
        // Requested image size uses an 8:15 ratio, e.g. width 1080 gives 1080 * 8 / 15 = 576.
        int imageHeight = Variable.WIDTH * 8 / 15;
        SpotUtil.loadImage(mContext, slideImgs.get(pos).getIndexPic(), imageView, Variable.WIDTH, imageHeight, 0);

        imageView.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // The click reads the list captured for this position, so it opens the entry that
                // was shown when the slider was built.
                if (slideImgs.get(pos) != null) {
                    Map<String, String> args = new HashMap<>();
                    args.put("id", slideImgs.get(pos).getId());
                    args.put("title", slideImgs.get(pos).getTitle());
                    // Navigation uses the entry's module id with its id and title, and passes its
                    // outlink as well.
                    Go2Util.goTo(mContext, Go2Util.join(slideImgs.get(pos).getModule_id(), "", args), slideImgs.get(pos).getOutlink(), "", null);
                }
            }
        });
    }

    /**
     * 说明  添加节目预告模块
     *
     * @param newItems
     */
    private void addPreviewItem(ArrayList<SpotBean> newItems) {
        // At most two preview rows are shown, while the count label shows the total: five items
        // produce "5场" and two rows.
        int num = 2;
        if (newItems != null && newItems.size() > 0) {
            isEmpty = false;
            Util.setVisibility(pre_layout, View.VISIBLE);
            // Old rows are cleared first so a refresh does not stack duplicates.
            live_preview_layout.removeAllViews();
            if (newItems.size() <= 2) {
                num = newItems.size();
            }
            preview_livenum.setText(newItems.size() + "场");
            for (int i = 0; i < num; i++) {
                SpotBean bean = newItems.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.spot2_list_item4_spot_header_herald, null);
                TextView preview_tag = (TextView) view.findViewById(R.id.live_list_item4_spot_header_live_herald_tag);
                TextView preview_title = (TextView) view.findViewById(R.id.live_list_item4_spot_header_live_herald_title);
                TextView preview_time = (TextView) view.findViewById(R.id.live_list_item4_spot_header_live_herald_time);
                preview_tag.setBackgroundDrawable(SpotUtil.getGradientDrawable(Color.parseColor("#fa9927"), 0));
                try {
                    // start_time is read as seconds and turned into milliseconds; a missing or
                    // non-numeric value leaves the time blank rather than breaking the row.
                    preview_time.setText(DataConvertUtil.timestampToString(Long.parseLong(bean.getStart_time()) * 1000, "MM/dd HH:mm"));
                } catch (Exception e) {
                    preview_time.setText("");
                }
                preview_title.setText(bean.getTitle());
                live_preview_layout.addView(view);
            }
        } else {
            Util.setVisibility(pre_layout, View.GONE);
        }
    }


    /**
     * 获取幻灯图片
     */
    public void getLiveSpotSlide() {
        // Start of a full refresh: every header section must set isEmpty false again for the main
        // list to count as having content.
        isEmpty = true;
        final String url = ConfigureUtils.getUrl(api_data, "top_pic");
        DataRequestUtil.getInstance(BaseApplication.getInstance()).request(url, new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // The raw response is cached under its URL before parsing.
                Util.save(fdb, DBDetailBean.class, response, url);
                ArrayList<SpotBean> newItems = SpotJsonUtil.getSpotList(response);
                createSlideeData(newItems);
                getLiveForecastFromNet();//获取即将直播的数据
            }
        }, new HGLNet.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // A failed slider request still goes on with the chain, so the preview, live and
                // main lists are loaded anyway.
                getLiveForecastFromNet();
            }
        });
    }

    /**
     * 说明  获取即将直播的数据
     */
    public void getLiveForecastFromNet() {
        // show_tailer=1 selects upcoming entries from the same endpoint that the live and main
        // lists use.
        final String url = ConfigureUtils.getUrl(api_data, "live_spot_list") + "&show_tailer=1" + params;//即将直播
        DataRequestUtil.getInstance(BaseApplication.getInstance()).request(url, new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                Util.save(fdb, DBDetailBean.class, response, url);
                ArrayList<SpotBean> newItems = SpotJsonUtil.getSpotList(response);
                addPreviewItem(newItems);
                getLivingSpotFromNet();
            }
        }, new HGLNet.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // A failure here also goes on to the live list, keeping the chain intact.
                getLivingSpotFromNet();
            }
        });
    }

    /**
     * 说明  获取正在直播的数据
     */
    public void getLivingSpotFromNet() {
        // show_tailer=2 selects entries that are live now; this response is not cached, unlike the
        // other two header requests.
        final String url = ConfigureUtils.getUrl(api_data, "live_spot_list") + "&show_tailer=2" + params;//正在直播
        DataRequestUtil.getInstance(BaseApplication.getInstance()).request(url, new HGLNet.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                ArrayList<SpotBean> newItems = SpotJsonUtil.getSpotList(response);
                if (newItems != null && newItems.size() > 0) {
                    isEmpty = false;
                    Util.setVisibility(living_baselayout, View.VISIBLE);
                    // The live list is replaced, not appended, and scrolled back to the top.
                    livingadapter.clearData();
                    livingList.setSelection(0);
                    livingadapter.appendData(newItems);
                } else {
                    Util.setVisibility(living_baselayout, View.GONE);
                }
                // Both outcomes end the chain by loading the main list as a refresh with isLoadAll
                // false, so getLiveSpotSlide is not called again.
                onLoadMore(listView, true, false);
            }
        }, new HGLNet.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                onLoadMore(listView, true, false);
            }
        });
    }

    @Override
    public void onLoadMore(DataListView xListLayout, boolean isRefresh) {
        // Pull-to-refresh from the list passes isLoadAll true, which restarts the whole header
        // chain; load-more goes straight to the paged request.
        onLoadMore(xListLayout, isRefresh, true);
    }

    /**
     * 默认加载列表后的数据
     *
     * @param xListLayout
     * @param isRefresh
     * @param isLoadAll
     */
    public void onLoadMore(DataListView xListLayout, final boolean isRefresh, boolean isLoadAll) {
        // A refresh always asks from offset 0; load-more starts after the rows already held.
        int offset = 0;
        DataListAdapter adapter = xListLayout.getAdapter();
        if (!isRefresh) {
            if (adcdspBean == null) {
                offset = adapter.getCount();
            } else {
                // With an ad bean set, the adapter count is lowered by one, e.g. 21 rows including
                // the ad gives offset 20.
                offset = adapter.getCount() - 1;
            }
        }
        // show_tailer=0 selects the main list, paged by offset and DEFAULT_COUNT; this URL is also
        // the cache key below.
        final String url = ConfigureUtils.getUrl(api_data, "live_spot_list") + "&show_tailer=0&offset=" + offset + "&count=" + Variable.DEFAULT_COUNT + params;

        if (isRefresh && isLoadAll) {
            // The header chain reaches this method again later with isLoadAll false, which runs
            // the else branch.
            getLiveSpotSlide();
        } else {
            if (isRefresh) {
                // Only refreshes ask for the feed ad; when it succeeds, an ad marker bean with
                // module id "ad" and the fixed feed position is handed to the review adapter.
                AdCDSPUtil.requestCDSPData(mContext, 0, 0, Variable.ADCDSP_SPOT_FEED_POSTID, new AdCDSPUtil.AdCDSPResponseListener() {
                    @Override
                    public void successAD(View view) {
                        adcdspBean = new SpotBean();
                        adcdspBean.setModule_id("ad");
                        adcdspBean.setCdsp(true);
                        adcdspBean.setAdcdsp_pos(Variable.ADCDSP_SPOT_FEED_POSITION);
                        ((SpotStyle2ReviewAdapter) adapter).setAdcdspBean(adcdspBean);
                    }

                    @Override
                    public void click(String url) {
                    }
                });
            }

            // On the first refresh, the page cached under the same offset-0 URL is shown at once,
            // before the network answer arrives.
            if (isRefresh && xListLayout.getAdapter().isEmpty()) {
                DBListBean bean = Util.find(fdb, DBListBean.class, url);
                if (bean != null) {
                    ArrayList<SpotBean> newItems = SpotJsonUtil.getSpotList(bean.getData());
                    adapter.clearData();
                    xListLayout.setRefreshTime(bean.getSave_time());
                    adapter.appendData(newItems);
                    xListLayout.showData(false);
                }
            }
            DataRequestUtil.getInstance(BaseApplication.getInstance()).request(url, new HGLNet.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    // Any answer, valid or not, swaps the loading view for the content view.
                    showData();
                    try {
                        if (!ValidateHelper.isValidData(mContext, response, false)) {
                            if (isRefresh) {
                                adapter.clearData();
                                // If no header section got items, the empty state is shown;
                                // otherwise the list shows the header alone.
                                if (isEmpty) {
                                    ((ListViewLayout) xListLayout).showEmpty();
                                } else {
                                    xListLayout.showData(true);
                                }
                            }
                            if (!isRefresh) {
                                CustomToast.showToast(mContext, Util.getString(R.string.no_more_data), 0);
                            }
                        } else {
                            if (isRefresh) {
                                // Only refresh pages are cached, which matches the offset-0 key
                                // read above.
                                Util.save(fdb, DBListBean.class, response, url);
                            }
                            ArrayList<SpotBean> newItems = SpotJsonUtil.getSpotList(response);

                            if (newItems.size() == 0) {
                                if (!isRefresh) {
                                    CustomToast.showToast(mContext, Util.getString(R.string.no_more_data), 0);
                                }
                            } else {
                                if (isRefresh) {
                                    // The old rows are cleared only when new ones arrived, so an
                                    // empty refresh keeps what was shown before.
                                    adapter.clearData();
                                    xListLayout.updateRefreshTime();
                                }
                                adapter.appendData(newItems);
                            }

                            // Paging is enabled only after a full page: with DEFAULT_COUNT 20, a
                            // reply of 12 items turns load-more off.
                            xListLayout.setPullLoadEnable(newItems.size() >= Variable.DEFAULT_COUNT);
                            xListLayout.showData(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parsing or binding exception still ends the loading state instead of
                        // leaving the list stuck.
                        xListLayout.showData(true);
                    }
                }
            }, new HGLNet.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    showData();
                    // On a network error, the list switches to its failure state after the content
                    // view is shown.
                    xListLayout.showFailure();
                    if (Util.isConnected()) {
                    }
                }
            });
        }
    }

    /**
     * Registers the loading view and content view that showData switches between when a main list
     * response arrives.
     */
    public void setView(View requestView, View contentView) {
        this.requestView = requestView;
        this.contentView = contentView;
    }

    /**
     * Hides the loading view and shows the content view.
     */
    private void showData() {
        Util.setVisibility(requestView, View.GONE);
        Util.setVisibility(contentView, View.VISIBLE);
    }
}

/*
 * Fragment for a live-event page: a header with a slider of top items, a preview block of upcoming
 * entries and a block of running entries sits above a pull-to-refresh list of past entries.
 * getContentView inflates the layout once, builds the list and attaches the header, and the header
 * setup starts a chain of three requests (slide, preview, living) whose last step loads the first
 * list page. The field isEmpty is shared by the chain and the list: any header block that gets
 * data clears it, and an empty first list page then shows the header instead of the empty state. A
 * refresh from the list restarts the whole chain, while load-more requests page the list by
 * offset.
 */
package com.zenbefen.android.factory;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.adapter.SpotStyle2Adapter;
import com.zenbefen.android.factory.adapter.SpotStyle2ReviewAdapter;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.SpotBean;
import com.zenbefen.android.factory.bean.TagBean;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.modspotstyle2.R;
import com.zenbefen.android.factory.ui.views.NoScrollListview;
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

/**
 * ListViewLayout calls back into onLoadMore through DataLoadListener, registered in initListView
 * with setListLoadCall(this).
 */
public class SpotStyle2AllFragment extends BaseSimpleFragment implements DataLoadListener {
    private ListViewLayout listView;
    private SpotStyle2Adapter livingadapter;
    private NoScrollListview livingList;
    private LinearLayout living_baselayout,pre_layout,slide_layout;
    private RelativeLayout header_img_layout;
    private TextView preview_livenum;
    private LinearLayout live_preview_layout;
    private SliderImageViewBase slideImageView;
    private TagBean tagBean;
    /**
     * Stays empty unless a tag with an id was given, and is appended to every live_spot_list URL
     * so all three list blocks share the same filter.
     */
    private String params="";
    /**
     * getContentView replaces this value from configuration before any slide is built, so it sets
     * the slider height in place of this starting value.
     */
    private float cardScale=0.306f;//幻灯 竖长 横长之间的比率

    /**
     * Starts true so that the first chain, run from getContentView, ends with a list load;
     * onLoadMore clears it and sets it again only when it restarts the chain.
     */
    private boolean isfirst = true;
    /**
     * Cleared by any header block that receives items; read in the list response to choose between
     * showEmpty and showData.
     */
    private boolean isEmpty = true;

    /**
     * Leaves tagBean null and params empty, so requests made through this constructor carry no sid
     * filter.
     */
    public SpotStyle2AllFragment() {

    }

    /**
     * For example, a tag with id "12" gives params "&sid=12".
     */
    public SpotStyle2AllFragment(Map<String, String> module_data, TagBean tagBean) {
        this.module_data = module_data;
        this.tagBean=tagBean;
        if(tagBean!=null && !Util.isEmpty(tagBean.getId())){
            this.params="&sid="+tagBean.getId();
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // The view is built once and reused, so the header requests and list setup run only on the
        // first call.
        if (mContentView == null) {
            mContentView = mLayoutInflater.inflate(R.layout.spot2_main, null);
            // A configured ratio of "0.563" with a screen width of 1080 gives a slider height of
            // (int)(1080 × 0.563) = 608; a value that is not a number makes Float.valueOf throw
            // here.
            cardScale=Float.valueOf(ConfigureUtils.getMultiValue(module_data, "attrs/CompSlider/slider_aspect_ratio", "0.563"));//竖长 横长之间的比率
            actionBar.setVisibility(View.GONE);
            // initListView must run first, because initLiveHeader attaches the header to listView,
            // which is null until then.
            initListView();
            initLiveHeader(listView);
        }
        // A reused view may still be attached to the previous container, and Android refuses to
        // add a view that already has a parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    /**
     * 添加头信息：焦点图，预告，正在进行的直播
     *
     * @param listviewLayout
     */
    private void initLiveHeader(ListViewLayout listviewLayout) {
        // Looks up the header views that the three header requests later fill or hide, then starts
        // the chain with getLiveSpotSlide.
        View spotHeaderView = LayoutInflater.from(mContext).inflate(R.layout.spot2_list_item4_spot_list_header, null);
        header_img_layout = (RelativeLayout) spotHeaderView.findViewById(R.id.live_list_item4_spot_header_img_layout);
        slide_layout = (LinearLayout) spotHeaderView.findViewById(R.id.live_list_item4_spot_slide_layout);
        preview_livenum = (TextView) spotHeaderView.findViewById(R.id.live_list_item4_spot_header_livenum);
        live_preview_layout = (LinearLayout) spotHeaderView.findViewById(R.id.live_list_item4_spot_header_live_herald_layout);

        TextView live_list_item4_spot_header_mark = (TextView) spotHeaderView.findViewById(R.id.live_list_item4_spot_header_mark);
        pre_layout = (LinearLayout) spotHeaderView.findViewById(R.id.live_list_item4_spot_header_prelayout);

        living_baselayout = (LinearLayout) spotHeaderView.findViewById(R.id.live_list_item4_spot_header_living_baselayout);
        livingList = (NoScrollListview) spotHeaderView.findViewById(R.id.list_living);
        livingList.setBackgroundColor(Color.WHITE);
        // The living block has its own adapter, separate from the list adapter, and
        // getLivingSpotFromNet replaces its rows on each chain.
        livingadapter = new SpotStyle2Adapter(mContext,sign);
        livingList.setAdapter(livingadapter);
        TextView review_mark = (TextView) spotHeaderView.findViewById(R.id.live_list_item4_spot_header_review_mark);

        Util.setCompoundDrawables(preview_livenum, Util.toDip(10), Util.toDip(13), 2);
        // The configured button color, with "#ef4850" as fallback, colors both the live mark and
        // the review mark with the same radius.
        int button_color = ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", "#ef4850");

        // 设置直播item标签背景
        int radius = Util.toDip(2);
        live_list_item4_spot_header_mark.setBackgroundDrawable(SpotUtil.getGradientDrawable(button_color, radius));
        review_mark.setBackgroundDrawable(SpotUtil.getGradientDrawable(button_color, radius));
        listviewLayout.setHeaderView(spotHeaderView);
        // Tapping the preview count opens the preview module for this sign rather than a single
        // entry.
        preview_livenum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Go2Util.goTo(mContext, Go2Util.join(sign, "ModSpotPreview", null), "", "", null);
            }
        });
        getLiveSpotSlide();

    }

    /**
     * 请求直播头条/幻灯片
     */
    public void getLiveSpotSlide() {

        // Reset at the start of each chain, so when all three header blocks come back empty,
        // isEmpty remains true for the list load that follows.
        isEmpty = true;
        final String url = ConfigureUtils.getUrl(api_data, "top_pic");
        DataRequestUtil.getInstance(BaseApplication.getInstance()).request(url, new HGLNet.SuccessResponseListener() {

            @Override
            public void successResponse(String json) {
                Util.save(fdb, DBDetailBean.class, json, url);
                ArrayList<SpotBean> newItems = SpotJsonUtil.getSpotList(json);
                creatSlideData(newItems);
                // The three header requests run one after another, on success or error alike, so
                // getLivingSpotFromNet always runs last and can start the list load after every
                // header block has had its chance to clear isEmpty.
                getLiveForecastFromNet();
            }
        }, new HGLNet.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                getLiveForecastFromNet();
            }
        });
    }

    /**
     * 直播预告数据块
     */
    public void getLiveForecastFromNet() {
        // show_tailer=1 selects the preview entries; the living block uses 2 and the paged list
        // uses 0 on the same endpoint.
        final String url = ConfigureUtils.getUrl(api_data, "live_spot_list") + "&show_tailer=1" + this.params;
        DataRequestUtil.getInstance(BaseApplication.getInstance()).request(url, new HGLNet.SuccessResponseListener() {

            @Override
            public void successResponse(String json) {
                Util.save(fdb, DBDetailBean.class, json, url);
                ArrayList<SpotBean> newItems = SpotJsonUtil.getSpotList(json);
                addPreviewItem(newItems);
                getLivingSpotFromNet();
            }
        }, new HGLNet.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                getLivingSpotFromNet();
            }
        });

    }

    /**
     * 直播中数据块
     */
    public void getLivingSpotFromNet() {
        final String url = ConfigureUtils.getUrl(api_data, "live_spot_list") + "&show_tailer=2" + this.params;
        DataRequestUtil.getInstance(BaseApplication.getInstance()).request(url, new HGLNet.SuccessResponseListener() {

            @Override
            public void successResponse(String json) {
                // Unlike the other two header responses, this one is not saved to the local cache.
                ArrayList<SpotBean> newItems = SpotJsonUtil.getSpotList(json);
                if (newItems != null && newItems.size() > 0) {
                    isEmpty = false;
                    Util.setVisibility(living_baselayout, View.VISIBLE);
                    // Clearing before appending makes a refresh replace the living rows instead of
                    // adding to them, and setSelection(0) puts the inner list back at its top.
                    livingadapter.clearData();
                    livingList.setSelection(0);
                    livingadapter.appendData(newItems);
                } else {
                    // Only hides the block; rows from an earlier chain remain in livingadapter.
                    Util.setVisibility(living_baselayout, View.GONE);
                }
                // The chain, started from getContentView or from a refresh, ends with the list
                // load.
                if (isfirst) {
                    onLoadMore(listView, true, true);
                }

            }
        }, new HGLNet.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                // Even on failure the list is loaded, so the first page never waits on a working
                // living request.
                if (isfirst) {
                    onLoadMore(listView, true, true);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The slider is created lazily in creatSlideData, so it may still be null if the top_pic
        // request never returned items.
        if (slideImageView != null)
            slideImageView.destroyView();
    }

    /**
     * Fills the slider from the top_pic items, or hides the image header when there are none; the
     * same slider object is reused on later chains.
     */
    private void creatSlideData(ArrayList<SpotBean> newItems) {
        if (newItems != null && newItems.size() > 0) {
            isEmpty = false;
            // On a refresh the reused slider is still a child of slide_layout, and removing it
            // first lets it be added again below.
            slide_layout.removeAllViews();
            int tCount = newItems == null ? 0 : newItems.size();
            List<String> titles = new ArrayList<String>();

            for (int i = 0; i < tCount; i++) {
                titles.add(newItems.get(i).getTitle());
            }

            if (slideImageView == null) {
                slideImageView = CompUtil.getSliderImage(mContext, module_data);
            }
            if (slideImageView != null) {
                // The width works out to Variable.WIDTH and the height to that width times
                // cardScale; for example 720 × 0.563 = 405.36, cast to 405.
                slideImageView.setAttr(mContext, module_data, (int) (Variable.WIDTH - Variable.DESITY * 0), (int) ((Variable.WIDTH - Variable.DESITY * 0) * cardScale));
                slideImageView.setPageIndicator(0);
                slideImageView.setTitles(titles);
                slideImageView.setHeadItems(newItems);
                // The slider asks for each page by index through this callback, and initImageView
                // loads that item's picture and click target.
                slideImageView.setImages(tCount, new LoadImageCallback() {

                    @Override
                    public void loadImage(int index, SliderImageViewItem view_item) {
                        initImageView(newItems, index, view_item);
                    }
                });
                slideImageView.show(mContext);
                slide_layout.addView(slideImageView);
            }
            // Shown only when there were items; an empty or missing list hides the whole image
            // header.
            Util.setVisibility(header_img_layout, View.VISIBLE);
        } else {
            Util.setVisibility(header_img_layout, View.GONE);
        }

    }

    /**
     * 初始化轮播图
     *
     * @param pos
     * @param slideItem
     */
    private void initImageView(final ArrayList<SpotBean> slideImgs, final int pos, SliderImageViewItem slideItem) {
        ImageView imageView = slideItem.getImageView();
        // The image request size uses a fixed 8:15 ratio in integer math, separate from cardScale;
        // a width of 1080 gives 1080 × 8 / 15 = 576.
        SpotUtil.loadImage(mContext, slideImgs.get(pos).getIndexPic(), imageView, Variable.WIDTH, (Variable.WIDTH * 8 / 15), 0);
        imageView.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // A click opens the item's module, passing its id and title, along with its
                // outlink.
                if (slideImgs.get(pos) != null) {
                    Map<String, String> value = new HashMap<>();
                    value.put("id", slideImgs.get(pos).getId());
                    value.put("title", slideImgs.get(pos).getTitle());
                    Go2Util.goTo(mContext, Go2Util.join(slideImgs.get(pos).getModule_id(), "", value), slideImgs.get(pos).getOutlink(), "", null);
                }
            }
        });
    }

    /**
     * 添加预告
     *
     * @param newItems
     */
    private void addPreviewItem(ArrayList<SpotBean> newItems) {
        // Shows at most two preview rows but the full count; five items give "5场" and two rows.
        if (newItems != null && newItems.size() > 0) {
            isEmpty = false;
            Util.setVisibility(pre_layout, View.VISIBLE);
            // Old rows are removed so that repeated chains do not stack previews.
            live_preview_layout.removeAllViews();
            int num = newItems.size() <= 2 ? newItems.size() : 2;
            preview_livenum.setText(newItems.size() + "场");
            for (int i = 0; i < num; i++) {
                SpotBean bean = newItems.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.spot2_list_item4_spot_header_herald, null);
                TextView preview_tag = (TextView) view.findViewById(R.id.live_list_item4_spot_header_live_herald_tag);
                TextView preview_title = (TextView) view.findViewById(R.id.live_list_item4_spot_header_live_herald_title);
                TextView preview_time = (TextView) view.findViewById(R.id.live_list_item4_spot_header_live_herald_time);
                preview_tag.setBackgroundDrawable(SpotUtil.getGradientDrawable(Color.parseColor("#fa9927"), 0));
                try {
                    // start_time is read as seconds and multiplied by 1000 for milliseconds; a
                    // null or non-numeric value throws and the catch leaves the time blank.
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
     * Menu height applies only when the sign is not a "more" module; menuActualHeight is
     * preferred, then menuHeight, then 0.
     */
    private void initListView() {
        int menuHight = 0;
        if(!ConfigureUtils.isMoreModule(sign)){
            menuHight = ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuActualHeight", ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuHeight", 0));
        }
        listView = (ListViewLayout) mContentView.findViewById(R.id.listview);
        listView.getListView().init(0, Util.toDip(menuHight));
        listView.setListLoadCall(this);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new SpotStyle2ReviewAdapter(mContext,sign));
        // Load-more stays off until a list response enables it for a full page.
        listView.getListView().setPullLoadEnable(false);
    }


    @Override
    public void onLoadMore(DataListView xListLayout, boolean isRefresh) {
        onLoadMore(xListLayout, isRefresh, false);
    }

    /**
     * The third argument shadows the field isfirst; the field is cleared below on every call and
     * set again by a refresh that starts the header chain, while the parameter only tells whether
     * this call came from the header chain (true) or from the list's own refresh (false).
     */
    private void onLoadMore(final DataListView xListLayout, final boolean isRefresh, boolean isfirst) {
        final DataListAdapter adapter = xListLayout.getAdapter();
        // A refresh requests from 0; a load-more with 20 rows already shown requests offset=20.
        int offset = 0;
        if (!isRefresh) {
            offset = adapter.getCount();
        }
        final String url = ConfigureUtils.getUrl(api_data, "live_spot_list") + "&show_tailer=0&offset=" + offset + "&count=" + Variable.DEFAULT_COUNT + this.params;
        // Cleared before any request so that a header chain loads the list only once.
        this.isfirst = false;
        // A user refresh restarts the header chain (slide, preview, living); that chain ends by
        // calling back here with isfirst true, so the header requests are not started again and
        // the chain cannot loop. The list waits for the chain, as isEmpty is only known then.
        if (isRefresh && !isfirst) {
            this.isfirst = true;
            getLiveSpotSlide();
            return;
        }
        // Cached data is shown at once only on a refresh into an empty list; the cache key is the
        // same offset-0 URL saved on a valid refresh response.
        if (isRefresh && xListLayout.getAdapter().isEmpty()) {
            DBListBean dbList = Util.find(fdb, DBListBean.class, url);
            if (dbList != null) {
                ArrayList<SpotBean> newItems = SpotJsonUtil.getSpotList(dbList.getData());
                adapter.clearData();
                xListLayout.setRefreshTime(dbList.getSave_time());
                adapter.appendData(newItems);
                xListLayout.showData(false);
            }
        }
        DataRequestUtil.getInstance(BaseApplication.getInstance()).request(url, new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String json) {
                try {
                    // On invalid data a refresh clears the list, then shows the empty state only
                    // if no header block had data; a load-more only shows a toast.
                    if (!ValidateHelper.isValidData(mActivity, json, false)) {
                        if (isRefresh) {
                            adapter.clearData();
                            if (isEmpty) {
                                ((ListViewLayout) xListLayout).showEmpty();
                            } else {
                                xListLayout.showData(false);
                            }
                        }
                        if (!isRefresh) {
                            CustomToast.showToast(mContext, Util.getString(R.string.no_more_data), 0);
                        }
                    } else {
                        if (isRefresh) {
                            Util.save(fdb, DBListBean.class, json, url);
                        }
                        ArrayList<SpotBean> newItems = SpotJsonUtil.getSpotList(json);
                        // An empty valid page leaves the rows as they are; on load-more it also
                        // shows the no-more-data toast.
                        if (newItems.size() == 0) {
                            if (!isRefresh) {
                                CustomToast.showToast(mContext, Util.getString(R.string.no_more_data), 0);
                            }
                        } else {
                            if (isRefresh) {
                                adapter.clearData();
                                xListLayout.updateRefreshTime();
                            }
                            adapter.appendData(newItems);
                        }
                        // Load-more stays on only after a full page; with DEFAULT_COUNT 20, a page
                        // of 13 turns it off.
                        xListLayout.setPullLoadEnable(newItems.size() >= Variable.DEFAULT_COUNT);
                        xListLayout.showData(true);
                    }
                } catch (Exception e) {
                    // Any exception in handling still ends the loading state through
                    // showData(true).
                    e.printStackTrace();
                    xListLayout.showData(true);
                }
            }
        }, new HGLNet.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // A network error shows the failure state on the list in both refresh and
                // load-more.
                xListLayout.showFailure();
                if (Util.isConnected()) {
                }
            }
        });
    }

}

/*
 * Shows a list of video items for a module as a fragment whose whole content view is a
 * RecyclerViewLayout. getContentView builds the list, adapter and bottom padding once, starts the
 * first load and returns the same view on later calls. onLoadMore pages through the "ccolumn"
 * endpoint by offset and shows a cached first page while the network request runs. Loading more is
 * enabled only after a page returns at least 20 items.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.factory.adapter.ModStyle14Adapter;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.modvodstyle14.R;
import com.zenbefen.android.factory.parse.VodJsonParse;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.views.recyclerview.RecyclerViewLayout;
import com.zenbefen.android.factory.views.recyclerview.listener.RecyclerDataLoadListener;
import com.zenbefen.android.factory.views.recyclerview.listener.RecyclerListener;
import com.zenbefen.android.util.CustomToast;
import com.zenbefen.android.util.HGLNet;

import java.util.ArrayList;

public class ModVodStyle14Fragment extends BaseSimpleFragment implements RecyclerDataLoadListener {

    private ModStyle14Adapter adapter;
    private RecyclerViewLayout xRefreshRecycleView;


    @Override
    protected View getContentView(LayoutInflater inflater) {
        // Content is built only on the first call. Later calls return the same view with the rows
        // it has already loaded.
        if (mContentView == null) {
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            int menuHeight = 0;
            // Bottom padding clears the menu bar: menuActualHeight if it is configured, else
            // menuHeight, else 0, in dp. For example, a menuHeight of 50 gives 50dp of padding. A
            // more-module gets no padding.
            if (!ConfigureUtils.isMoreModule(sign)) {
                menuHeight = ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuActualHeight", ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuHeight", 0));
            }
            xRefreshRecycleView = new RecyclerViewLayout(mContext);
            mContentView = xRefreshRecycleView;
            mContentView.setPadding(0, 0, 0, Util.dip2px(menuHeight));
            xRefreshRecycleView.setListLoadCall(this);
            adapter = new ModStyle14Adapter(mContext, sign, api_data, mDataRequestUtil);
            xRefreshRecycleView.setAdapter(adapter);
            xRefreshRecycleView.setPullLoadEnable(false);
            xRefreshRecycleView.setItemAnimator(new DefaultItemAnimator());
            // The first page is requested right away instead of waiting for a pull.
            onLoadMore(xRefreshRecycleView, true);
        }
        // A reused view can still be attached to its old container. Detaching it first lets the
        // caller add it again, because Android rejects adding a child that already has a parent.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }


    @Override
    public void onLoadMore(final RecyclerListener recyclerLayout, final boolean isRefresh) {

        // A refresh always asks for offset 0, while a load-more uses the current row count. With
        // 20 rows loaded, the next request ends in &offset=20.
        int offset = 0;
        if (!isRefresh) {
            offset = adapter.getAdapterItemCount();
        }
        // The full URL, offset included, is the cache key, so only the offset-0 page is ever read
        // from or written to the cache.
        final String url = ConfigureUtils.getUrl(api_data, "ccolumn") + "&offset=" + offset;
        if (isRefresh && adapter.getAdapterItemCount() == 0) {
            // 读取缓存数据
            DBListBean fdbListBean = Util.find(fdb, DBListBean.class, url);
            if (fdbListBean != null) {
                ArrayList<VodBean> items = VodJsonParse.getVodList(fdbListBean.getData());
                if (items != null) {
                    try {
                        if (items.size() > 0) {
                            adapter.clearData();
                            adapter.appendData(items);
                            recyclerLayout.showData(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        mDataRequestUtil.request(url, new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String info) {
                try {
                    try {
                        if (!ValidateHelper.isValidData(mActivity, info)) {
                            if (isRefresh) {
                                adapter.clearData();
                            }
                            if (!isRefresh) {
                                CustomToast.showToast(mContext, getResources().getString(R.string.no_more_data), 0);
                                xRefreshRecycleView.setPullLoadEnable(false);
                            }
                            return;
                        }

                        if (isRefresh) {// 保存缓存
                            // Every valid refresh response is cached, even one that parses to no
                            // items.
                            Util.save(fdb, DBListBean.class, info, url);
                        }
                        ArrayList<VodBean> newItems = VodJsonParse.getVodList(info);
                        if (newItems.size() == 0) {
                            if (isRefresh) {
                                adapter.clearData();
                            } else {
                                CustomToast.showToast(mContext, getResources().getString(R.string.no_more_data), 0);
                            }
                        } else {
                            if (isRefresh) {
                                adapter.clearData();
                            }
                            adapter.appendData(newItems);
                        }
                        // Paging stays on only after a full page: 20 or more items enables
                        // load-more, and 13 items turns it off.
                        xRefreshRecycleView.setPullLoadEnable(newItems.size() >= 20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } finally {
                    // Runs on every success path, including the early return for invalid data.
                    xRefreshRecycleView.showData(true);
                }
            }
        }, new HGLNet.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // Stops the refresh indicator and shows the failure view only when no rows, cached
                // ones included, are on screen.
                xRefreshRecycleView.stopRefresh();
                if (!Util.isConnected()) {
                    CustomToast.showToast(mContext, Util.getString(R.string.error_connection), 100);
                }
                if (adapter.getAdapterItemCount() == 0) {
                    xRefreshRecycleView.showFailure();
                }
            }
        });
    }

}

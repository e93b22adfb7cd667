/*
 * Shows a paged list of the entries that praised one live scene, identified by the "id" passed in
 * the launch bundle. onCreate inflates the layout and reads the id, initView builds the list and
 * its adapter, and onStart schedules a refresh through onLoadMore. On a refresh with an empty
 * list, any cached response stored under the same URL is shown at once. The network reply then
 * replaces or extends the adapter's rows and decides whether pulling for more pages is allowed.
 * Only replies to a refresh are cached, so the cache always holds the first page.
 */
package com.zenbefen.android.factory;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.adapter.RoadLiveFansAdapter;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.bean.RoadSceneBean;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.modnewroadstyle1.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.RoadJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.util.HGLNet;

import java.util.ArrayList;

public class ModNewRoadStyle1UserListActivity extends BaseSimpleActivity implements DataLoadListener{

	private View mContentView;
	private ListViewLayout listViewLayout;
	private RoadLiveFansAdapter adapter;
	/**
	 * Set in onCreate from the bundle and appended to every request URL; if the bundle lacks it,
	 * the URL carries "id=null".
	 */
	private String id;// 直播场次的id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mContentView == null) {
			mContentView = mLayoutInflater.inflate(R.layout.main_layout, null);
		}
		mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(
				module_data, "attrs/listBackground", "#ffffff"));
		setContentView(mContentView);
		// This read must come before the first load, which onStart schedules after onCreate
		// returns.
		id = bundle.getString("id");
		initBaseViews();
		initView();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("赞过的人");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The 200 ms delay gives the list time to attach before loading; because this runs on
		// every onStart, returning to the screen reloads the first page.
		Util.getHandler(mContext).postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoadMore(listViewLayout, true);
			}
		}, 200);
	}

	private void initView() {
		Util.setVisibility(mRequestLayout, View.GONE);
		Util.setVisibility(mLoadingFailureLayout, View.GONE);
		listViewLayout = new ListViewLayout(mContext, null, Util.toDip(0),
				Util.toDip(0), true, module_data);
		listViewLayout.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground","#ffffff"));
		listViewLayout.setListLoadCall(this);
		adapter = new RoadLiveFansAdapter(mContext);
		listViewLayout.setAdapter(adapter);
		listViewLayout.setEmptyText(Util.getString(R.string.no_data));
		listViewLayout.setEmptyHeadImage(R.drawable.default_null_icon);
		listViewLayout.getListView().setPullLoadEnable(false);
		((ViewGroup)mContentView).addView(listViewLayout,0);
	}
	@Override
	public void onLoadMore(final DataListView xListLayout, final boolean isRefresh) {
		DataListAdapter adapter = xListLayout.getAdapter();
		// A refresh asks from 0; loading more continues after the rows already shown, e.g. with 20
		// rows the request carries offset=20.
		int offset = isRefresh ? 0 : adapter.getCount();
		final String url = ConfigureUtils.getUrl(api_data, "scence_praise")
				+ "&offset=" + offset + "&count=" + Variable.DEFAULT_COUNT + "&id=" + id;
		   // The cache is consulted only on a refresh with nothing shown, so an existing list is
		   // never overwritten by older stored data.
		   if(isRefresh && adapter.getCount() == 0){
			  DBListBean dbListBean = Util.find(fdb, DBListBean.class,url);
				if (dbListBean != null) {
					ArrayList<RoadSceneBean> list = RoadJsonUtil.getPraiseList(dbListBean.getData());
					adapter.clearData();
					adapter.appendData(list);
					xListLayout.setRefreshTime(dbListBean.getSave_time());
			        xListLayout.showData(false);
				}
		}
		mDataRequestUtil.request(
				url,
				new HGLNet.SuccessResponseListener() {
					@Override
					public void successResponse(String response) {
						try {
							// An invalid reply returns here, but the finally block still runs, so
							// the list leaves its loading state.
							if (!ValidateHelper.isValidData(mActivity, response)) {
								return;
							}
							if (isRefresh) {
								Util.save(fdb, DBListBean.class, response, url);
							}
							ArrayList<RoadSceneBean> list = RoadJsonUtil.getPraiseList(response);
							if (list.size() == 0 || list == null) {
								if (!isRefresh) {
									showToast(Util.getString(R.string.no_more_data), 0);
								}else {
									adapter.clearData();
								}
							} else {
								if(isRefresh){
									adapter.clearData();
									xListLayout.updateRefreshTime();
								}
								adapter.appendData(list);
								xListLayout.setRefreshTime(System.currentTimeMillis()+"");
							}
							// A page shorter than DEFAULT_COUNT means the end was reached, e.g. 7
							// rows with a count of 10 disables paging.
							xListLayout.setPullLoadEnable(list.size() >= Variable.DEFAULT_COUNT);
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							listViewLayout.showData(true);
						}
					}
				}, new HGLNet.ErrorResponseListener() {
					@Override
					public void errorResponse(String errorResponse) {
						// Failure leaves the existing rows in the adapter, so cached data remains
						// available behind the failure view.
						xListLayout.showFailure();
						ValidateHelper.showFailureError(mActivity,errorResponse);
					}
				});
	
	}
}

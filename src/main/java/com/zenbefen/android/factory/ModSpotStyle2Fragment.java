/*
 * Fetches a tag list from a configured URL and shows either one list layout or a tabbed pager of
 * lists, depending on how many tags arrive. getContentView inflates the layout once, reads the
 * isFromListContainer argument, finds the frame and main layouts, wires the retry click and starts
 * the request. On success the response is cached in fdb before parsing; on failure the cached
 * response, if any, is parsed instead, and both paths end in setTabs. With more than one tag,
 * setTabs builds the pager-backed dataList once; otherwise dataList stays null, which onStart and
 * goBack check.
 */
package com.zenbefen.android.factory;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zenbefen.android.factory.adapter.SpotStyle2DataList;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.TagBean;
import com.zenbefen.android.factory.modspotstyle2.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.util.HGLNet;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ModSpotStyle2Fragment extends BaseSimpleFragment {
    private ArrayList<TabData> titles = new ArrayList<>();
    private FrameLayout page_layout;
    private RelativeLayout main_layout;
    private SpotStyle2DataList dataList;
    private int isFromListContainer;

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // The view is built only on the first call, so the request and listeners run once per
        // fragment instance, not once per view creation.
        if (mContentView == null) {
            mContentView = mLayoutInflater.inflate(R.layout.spot2_root_home_layout, null);
            initBaseViews(mContentView);
            // Arguments must be set before the view is built; a missing key reads as 0.
            isFromListContainer = getArguments().getInt("isFromListContainer");
            initTabLayout();
            setListener();
            getTagsFromNet();
        }
        // A view that still has a parent cannot be added to a new container, so it is detached
        // before being returned.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Logged with the hash code so separate instances can be told apart.
        Log.e("SZH", hashCode() + ":menuVisible=" + menuVisible);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("SZH", hashCode() + ":isVisibleToUser=" + isVisibleToUser);
        if (isVisibleToUser && isFromListContainer == 1) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the pager case has a dataList to reinitialise.
        if (dataList != null) {
            dataList.reinit();
        }
    }

    private void replaceFragment(ArrayList<TagBean> datas) {
        String tag = null;
        // A tag is used only when exactly one arrived; for example, a single tag with id "7" gives
        // a list filtered by "7", while null or empty input gives a null tag.
        if (datas != null && datas.size() == 1) {
            tag = datas.get(0).getId();
        }

        SpotStyle2ListViewLayout spotStyle2ListViewLayout = new SpotStyle2ListViewLayout(mContext, sign, fdb, tag, 0);
        spotStyle2ListViewLayout.setView(mRequestLayout, main_layout);
        // Index 0 puts the list beneath any views already in page_layout.
        page_layout.addView(spotStyle2ListViewLayout, 0);
        spotStyle2ListViewLayout.getListView().onRefresh();
    }

    private void initTabLayout() {
        page_layout = (FrameLayout) mContentView.findViewById(R.id.pager_layout);
        main_layout = (RelativeLayout) mContentView.findViewById(R.id.main_layout);
    }

    private void getTagsFromNet() {
        showProgressView(false, main_layout);
        final String url = ConfigureUtils.getUrl(api_data,"tuwenol_home_sort");
        // The cached entry is read before the request, so the error callback sees the value from
        // that moment, not a later save.
        final DBDetailBean detailBean = Util.find(fdb, DBDetailBean.class, url);
        mDataRequestUtil.request(url, new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // Invalid responses are neither cached nor passed to setTabs.
                if(ValidateHelper.isHogeValidData(mContext, response ,false)){
                    Util.save(fdb, DBDetailBean.class, response, url);
                    ArrayList<TagBean> datas = JsonUtil.getTagBeanList(response);
                    setTabs(datas);
                }
            }
        }, new HGLNet.ErrorResponseListener() {
            @Override
            public void errorResponse(String message) {
                // fall back to the cached tag list
                ArrayList<TagBean> tagBeans = null;
                if(detailBean != null){
                    tagBeans = JsonUtil.getTagBeanList(detailBean.getData());
                }
                setTabs(tagBeans);
            }
        });
    }

    @Override
    public void goBack() {
        // Back is consumed while the pager has a page to its left; the single list (no pager, so
        // dataList is null) passes it on.
        if (dataList == null || dataList.isNonLeftView()) {
            super.goBack();
        }
    }

    private void setListener() {

        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry re-requests and swaps the failure layout back for the request layout.
                getTagsFromNet();
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
            }
        });
    }

    private void selected(int index) {
        // The page's data load and the column bar highlight are driven by the same index, keeping
        // them in step.
        dataList.getData(index);
        dataList.getCompColumnBarBase().updatePosition(index, true);
    }

    public void setTabs(ArrayList<TagBean> datas) {
        // Two or more tags go to the pager; one tag, an empty list or null (failure with no cache)
        // goes to a single list. Each call down this path adds another list layout.
        if (datas == null || datas.size() <= 1) {
            replaceFragment(datas);
            return;
        }

        // The pager is created only once, so a repeated setTabs call just replaces its titles.
        if (dataList == null) {
            dataList = new SpotStyle2DataList(mContext, sign, module_data, actionBar, fdb);
            dataList.setView(mRequestLayout, main_layout);
            page_layout.addView(dataList.getView(), 0);
            dataList.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int position) {
                    selected(position);
                }
            });
        }
        // Clearing first stops repeated calls from appending duplicates; each TagBean maps its
        // name to a title and its id to a tag, in order.
        titles.clear();
        for (TagBean data : datas) {
            TabData titleType = new TabData();
            titleType.setTitle(data.getName());
            titleType.setTag(data.getId());
            titles.add(titleType);
        }

        if (titles.size() < 1) {
            TabData data = new TabData();
            data.setTitle("全部");
            data.setTag("");
            titles.add(data);
        }

        dataList.setTabs(titles);
        show(false);
    }

    public void show(boolean isShow) {
        dataList.show(isShow);
    }

    @Override
    public void left2Right() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // reset the support library's child fragment manager after detaching
        try {
            // The private field name must match the support library in use; if it is absent, the
            // failure surfaces as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

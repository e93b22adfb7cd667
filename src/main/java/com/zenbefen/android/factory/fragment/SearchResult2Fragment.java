/*
 * Runs a keyword search against the module named by the "sign" argument and shows the rows in a
 * ListViewLayout, which calls onLoadMore for the first and later pages. startSearch may come
 * before the view exists; the keyword is then kept, and the search runs from onCreateView. Each
 * request carries the keyword it was made for, which is compared with the current one when the
 * reply arrives.
 */
package com.zenbefen.android.factory.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.factory.adapter.SearchResult2Adapter;
import com.zenbefen.android.factory.bean.SearchResultBean;
import com.zenbefen.android.factory.modsearchstyle2.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.listener.OnSearchContentListener;
import com.zenbefen.android.util.CustomToast;
import com.zenbefen.android.util.HGLNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The search result page: the module's "search" key asked for the keyword, page by page. With no
 * result, a tap asks the search screen for a new keyword.
 */
public class SearchResult2Fragment extends Fragment implements DataLoadListener {
    private OnSearchContentListener onSearchContentListener;
    private ListViewLayout listViewLayout;
    private SearchResult2Adapter adapter;
    /**
     * The module's api map, read in onCreateView, from which the search URL is built.
     */
    private Map<String, String> api_data;
    private String keyword;

    public void setOnSearchContentListener(OnSearchContentListener listener) {
        onSearchContentListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String sign = getArguments() != null ? getArguments().getString("sign") : null;
        Map<String, String> module_data = ConfigureUtils.getModuleData(sign);
        // An empty map is used when the sign has no module data, so module_data.get does not fail.
        if (module_data == null) {
            module_data = new HashMap<>();
        }
        api_data = ConfigureUtils.toMap(module_data.get("api"));
        listViewLayout = new ListViewLayout(getActivity(), null);
        adapter = new SearchResult2Adapter(getActivity(), sign, module_data);
        listViewLayout.setAdapter(adapter);
        listViewLayout.setListLoadCall(this);
        // Load-more stays off until a page comes back full.
        listViewLayout.setPullLoadEnable(false);
        listViewLayout.setEmptyText(getString(R.string.search2_no_result));
        listViewLayout.getEmptyView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSearchContentListener != null) {
                    onSearchContentListener.setOnSearchContentListener();
                }
            }
        });
        if (keyword != null) {
            startSearch(keyword);
        }
        return listViewLayout;
    }

    /**
     * Shows the results of the keyword, from the first page; before the page is made, it searches
     * once it is.
     */
    public void startSearch(String word) {
        keyword = word;
        if (listViewLayout != null) {
            adapter.setKeyword(word);
            // Clears the old keyword's rows and turns load-more off before the new first page is
            // asked for, so nothing of the last search stays on screen or keeps paging.
            adapter.clearData();
            listViewLayout.setPullLoadEnable(false);
            onLoadMore(listViewLayout, true);
        }
    }

    @Override
    public void onLoadMore(final DataListView listView, final boolean isRefresh) {
        final String word = keyword;
        Map<String, String> params = new LinkedHashMap<>();
        params.put("key", word);
        // A refresh starts at 0; a next page starts after the rows already shown, so with 20 rows
        // the request asks for offset 20.
        params.put("offset", String.valueOf(isRefresh ? 0 : adapter.getCount()));
        params.put("count", String.valueOf(Variable.DEFAULT_COUNT));
        DataRequestUtil.getInstance(getActivity()).request(ConfigureUtils.getUrl(api_data, "search", params), new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String info) {
                // an answer for a keyword searched before is dropped
                if (!word.equals(keyword) || getActivity() == null) {
                    return;
                }
                // A reply that fails ValidateHelper, or does not parse into a list, shows the
                // failure view and leaves the adapter untouched.
                ArrayList<SearchResultBean> items = ValidateHelper.isValidData(getActivity(), info)
                        ? JsonUtil.parseList(info, SearchResultBean.class) : null;
                if (items == null) {
                    listView.showFailure();
                    return;
                }
                if (isRefresh) {
                    // A refresh replaces the rows instead of adding to them.
                    adapter.clearData();
                } else if (items.isEmpty()) {
                    CustomToast.showToast(getActivity(), R.string.no_more_data, 0);
                }
                adapter.appendData(items);
                // A page shorter than DEFAULT_COUNT is the last: if the count were 20, a page of
                // 20 leaves load-more on and a page of 7 turns it off.
                listView.setPullLoadEnable(items.size() >= Variable.DEFAULT_COUNT);
                listView.showData(true);
            }
        }, new HGLNet.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // An error for an outdated keyword is ignored, like its success reply.
                if (word.equals(keyword)) {
                    listView.showFailure();
                }
            }
        });
    }
}

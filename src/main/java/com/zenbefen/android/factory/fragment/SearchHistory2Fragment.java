/*
 * Lists the saved search keywords, read from SearchUtil when the view is made, and hands a tapped
 * one to the search fragment's goSearchList. The clear button wipes the stored history through
 * SearchUtil and empties the adapter, so the empty view replaces the list at once.
 */
package com.zenbefen.android.factory.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenbefen.android.factory.SearchStyleBaseFragment;
import com.zenbefen.android.factory.modsearchstyle2.R;
import com.zenbefen.android.factory.utils.SearchUtil;

/**
 * The search history page: the kept keywords, a tap searches one again; the clear button forgets
 * them all.
 */
public class SearchHistory2Fragment extends Fragment {
    private final SearchStyleBaseFragment searchFragment;
    private ArrayAdapter<String> adapter;

    /**
     * The search fragment comes in through the constructor and is kept for taps, so this page can
     * only be created with one.
     */
    public SearchHistory2Fragment(SearchStyleBaseFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search2_history, container, false);
        ListView list = (ListView) view.findViewById(R.id.search2_history_list);
        list.setEmptyView(view.findViewById(R.id.search2_history_empty));
        // The keywords are read once here; ones saved later show only when the view is made again.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, SearchUtil.getHistory(getActivity()));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                searchFragment.goSearchList(adapter.getItem(position));
            }
        });
        view.findViewById(R.id.search2_history_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchUtil.clearHistory(getActivity());
                adapter.clear();
            }
        });
        return view;
    }
}

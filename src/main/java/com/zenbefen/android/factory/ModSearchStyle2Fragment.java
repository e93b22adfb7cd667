/*
 * Specialises the shared search screen with a history page and a result page, styled for this
 * module. onActivityCreated restyles the inherited views, hides the action bar and opens the
 * keyboard after 500 ms. ChangeView swaps between the two pages, building each once and keeping it
 * in fmap under "0" or "1". A submitted word goes through goSearchList to the result page and is
 * logged as a statistics action. The result page calls back through onSearchContentListener to
 * return to history with the keyboard up.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenbefen.android.factory.fragment.SearchHistory2Fragment;
import com.zenbefen.android.factory.fragment.SearchResult2Fragment;
import com.zenbefen.android.factory.modsearchstyle2.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ThirdStatisticsUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.utils.SearchUtil;
import com.zenbefen.android.factory.views.listener.OnSearchContentListener;
import com.zenbefen.android.util.ThreadPoolUtil;

public class ModSearchStyle2Fragment extends SearchStyleBaseFragment<SearchHistory2Fragment, SearchResult2Fragment> {

    /**
     * Assigned in getContentView to this same instance, so startSearch can reach search_cancle
     * through it.
     */
    protected ModSearchStyle2Fragment mSearchFragment;

    /**
     * Handed to each result page when it is built, so it can switch the screen back to history and
     * reopen the keyboard.
     */
    private OnSearchContentListener onSearchContentListener = new OnSearchContentListener() {
        @Override
        public void setOnSearchContentListener() {
            ChangeView(true);
            SearchUtil.showSoftInput(mContext, search_edittext);
        }
    };

    @Override
    protected View getContentView(LayoutInflater layoutInflater) {
        mSearchFragment = this;
        return super.getContentView(layoutInflater);
    }
    @Override
    protected void setSearchDefaultText() {
        // startSearch puts this text on the cancel button once a search starts.
        search_default_text = "返回";
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SetInitView();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void SetInitView() {
        search_edittext.setBackground(ContextCompat.getDrawable(mContext, R.drawable.round_search_bg_02));
        actionBar.setHide_actionBar(true);
        actionBar.setVisibility(View.GONE);
        search_top.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shap_goldmall_header_boder));
        search_edittext.setHint("搜索感兴趣的内容");
        search_cancle.setTextColor(ContextCompat.getColor(mContext, R.color.card_title_32));
        ThemeUtil.setImageResource(mContext, search_clear, R.drawable.newssearch_history_cancel);
        try {
            // When the module is not part of a "more" container, the cancel button gets zero
            // width; any exception here is dropped and the button keeps its size.
            if (!ConfigureUtils.isMoreModule(sign)) {
                search_cancle.getLayoutParams().width = 0;
            }
        } catch (Exception e) {

        }
        // Scheduled 500 ms later so the edit text is laid out before the keyboard is asked for.
        ThreadPoolUtil.executeScheduledThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        search_edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(search_edittext, 0);
            }
        }, 500);
    }

    @Override
    protected void refreshHistory() {
        super.refreshHistory();
    }

    @Override
    protected void ChangeView(boolean history) {
        super.ChangeView(history);
        if (history) {
            // 0 selects the history page and 1 the result page; these also serve as the fmap keys.
            keyIndex = 0;

        } else {
            keyIndex = 1;
        }
        // Nothing is replaced when the requested page is already showing.
        if (olderIndex != keyIndex) {
            olderIndex = keyIndex;
            // A page made before is shown again; fmap is keyed by the index as a string.
            if (fmap.get("" + keyIndex) != null) {
                replaceFragment(fmap.get("" + keyIndex));
            } else {
                if (keyIndex == 0) {
                    mSearchHistoryFragment = new SearchHistory2Fragment(this);
                    fmap.put("" + keyIndex, mSearchHistoryFragment);
                    replaceFragment(mSearchHistoryFragment);
                } else {
                    mSearchResultFragment = new SearchResult2Fragment();
                    // The listener is attached only at creation; a page reused from fmap keeps the
                    // one set here.
                    mSearchResultFragment.setOnSearchContentListener(onSearchContentListener);
                    fmap.put("" + keyIndex, mSearchResultFragment);
                    replaceFragment(mSearchResultFragment);
                }

            }
        }
    }
    @Override
    public void goSearchList(String word) {
        // super runs first, and startSearch below needs mSearchResultFragment to exist already,
        // which only ChangeView(false) ensures.
        super.goSearchList(word);
        startSearch(word);
        ThirdStatisticsUtil.onNormalAction(mContext, word,"", "", "搜索",
                "搜索");

    }

    public void startSearch(String word) {
        mSearchResultFragment.startSearch(word);
        mSearchFragment.search_cancle.setText(search_default_text);
    }

}

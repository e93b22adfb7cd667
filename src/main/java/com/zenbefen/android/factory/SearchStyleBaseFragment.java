package com.zenbefen.android.factory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.modsearchstyle2.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.utils.SearchUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A search module's screen: the search bar (keyword box with its clear button, and cancel) above
 * a page that is either the history (H) or the results (T). A subclass makes the pages in
 * ChangeView and shows them with replaceFragment.
 */
public abstract class SearchStyleBaseFragment<H extends Fragment, T extends Fragment> extends BaseSimpleFragment {
    /**
     * Both pages are made by the subclass; refreshHistory skips a history page that is null or not
     * added.
     */
    protected H mSearchHistoryFragment;
    protected T mSearchResultFragment;
    /**
     * The text of the cancel button.
     */
    protected String search_default_text;
    protected EditText search_edittext;
    protected View search_top;
    protected TextView search_cancle;
    protected ImageView search_clear;
    /**
     * The page asked for and the page shown (-1: none yet).
     */
    protected int keyIndex;
    protected int olderIndex = -1;
    protected Map<String, Fragment> fmap = new HashMap<>();

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout attributes in the XML are ignored.
        View view = inflater.inflate(R.layout.search_style_base, null);
        search_top = view.findViewById(R.id.search_top);
        search_edittext = (EditText) view.findViewById(R.id.search_edittext);
        search_cancle = (TextView) view.findViewById(R.id.search_cancle);
        search_clear = (ImageView) view.findViewById(R.id.search_clear);
        // The subclass must set search_default_text here, before the cancel button shows it.
        setSearchDefaultText();
        search_cancle.setText(search_default_text);
        // The page stays clear of the bottom menu.
        if (!ConfigureUtils.isMoreModule(sign)) {
            // menuActualHeight wins over menuHeight, and both missing gives 50 dip, the same
            // height the launcher gives its menu.
            view.setPadding(0, 0, 0, Util.toDip(ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuActualHeight",
                    ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuHeight", 50))));
        }
        search_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Takes the keyboard's search action or the key-down of Enter. The key-up is not
                // consumed, so one press searches once.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String word = search_edittext.getText().toString().trim();
                    // A keyword of only spaces is consumed but not searched.
                    if (word.length() > 0) {
                        goSearchList(word);
                    }
                    return true;
                }
                return false;
            }
        });
        search_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the box has text.
                Util.setVisibility(search_clear, s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        // Clearing the keyword goes back to the history.
        search_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the box fires the text watcher, which hides the clear button.
                search_edittext.setText("");
                ChangeView(true);
                SearchUtil.showSoftInput(mContext, search_edittext);
            }
        });
        search_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideSoftInput(search_edittext);
                // The keyboard is hidden before the screen goes back.
                goBack();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The screen starts on the history page once the activity exists.
        ChangeView(true);
    }

    protected abstract void setSearchDefaultText();

    /**
     * Builds the history page anew, after the kept keywords changed.
     */
    protected void refreshHistory() {
        if (mSearchHistoryFragment != null && mSearchHistoryFragment.isAdded()) {
            // Detaching and attaching again rebuilds the page's view, so it reads the kept
            // keywords afresh. commitAllowingStateLoss lets this run after the state is saved,
            // though then the change is not restored.
            getChildFragmentManager().beginTransaction().detach(mSearchHistoryFragment)
                    .attach(mSearchHistoryFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Shows the history page (true) or the result page; the keyboard only goes with the history.
     */
    protected void ChangeView(boolean history) {
        // Subclasses override this to switch pages; this part only hides the keyboard when the
        // results show.
        if (!history) {
            Util.hideSoftInput(search_edittext);
        }
    }

    /**
     * Shows a page below the search bar; a new page learns the module from its "sign" argument.
     */
    protected void replaceFragment(Fragment fragment) {
        // Arguments from the caller are kept. An added fragment is left alone, since setArguments
        // on an active fragment can throw.
        if (fragment.getArguments() == null && !fragment.isAdded()) {
            Bundle args = new Bundle();
            args.putString("sign", sign);
            fragment.setArguments(args);
        }
        // Replace removes whichever page was in search_content.
        getChildFragmentManager().beginTransaction().replace(R.id.search_content, fragment).commitAllowingStateLoss();
    }

    /**
     * Searches the keyword: it goes into the box and the history, and the result page shows.
     */
    public void goSearchList(String word) {
        // Setting the text fires the text watcher, which shows the clear button.
        search_edittext.setText(word);
        // Puts the cursor after the word.
        search_edittext.setSelection(word.length());
        SearchUtil.saveHistory(mContext, word);
        // The history is rebuilt with the new keyword before the result page shows.
        refreshHistory();
        ChangeView(false);
    }
}

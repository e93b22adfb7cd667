/*
 * Builds a module's titled screen as a fragment. onAttach settles sign and module_data, either
 * from the "sign" argument or from settings a subclass set, and prepares shared helpers.
 * onCreateView creates the HogeActionBar once and asks the subclass for its content through
 * getContentView. It then wraps both in a fresh root whose shape isBelowActionBar decides. The
 * subclass passes its layout to initBaseViews so that the show methods can switch between loading,
 * failure and content. Back from the menu, and left2Right when mCanL2R allows, finish the host
 * activity.
 */
package com.zenbefen.android.factory.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.compbase.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.util.CustomToast;
import com.zenbefen.android.util.SharedPreferenceService;

import net.tsz.afinal.db.FinalDb;

import java.util.HashMap;
import java.util.Map;

/**
 * A module's screen: its title bar above (or over) the content that the subclass builds. The
 * module comes from the "sign" argument, or from the module_data a subclass was made with.
 */
public abstract class BaseSimpleFragment extends Fragment implements HogeActionBar.OnMenuClickListener {
    protected Context mContext;
    protected Activity mActivity;
    protected String sign;
    /**
     * If a subclass sets this before attach, the "sign" argument is not read.
     */
    protected Map<String, String> module_data;
    protected Map<String, String> api_data;
    protected View mContentView;
    protected LayoutInflater mLayoutInflater;
    protected FinalDb fdb;
    protected DataRequestUtil mDataRequestUtil;
    protected SharedPreferenceService mSharedPreferenceService;
    protected HogeActionBar actionBar;
    protected View mRequestLayout;
    protected View mLoadingFailureLayout;
    /**
     * Whether a left-to-right swipe leaves the screen.
     */
    protected boolean mCanL2R = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
        if (module_data == null) {
            sign = getArguments() != null ? getArguments().getString("sign") : null;
            module_data = ConfigureUtils.getModuleData(sign);
            if (module_data == null) {
                module_data = new HashMap<>();
            }
        } else if (sign == null) {
            // A sign set by the subclass wins over the one stored in module_data.
            sign = module_data.get("sign");
        }
        api_data = ConfigureUtils.toMap(module_data.get("api"));
        mLayoutInflater = LayoutInflater.from(context);
        fdb = Util.getFinalDb();
        mDataRequestUtil = DataRequestUtil.getInstance(context);
        mSharedPreferenceService = SharedPreferenceService.getInstance(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created only once per instance, so a view rebuilt after the fragment returns from the
        // back stack keeps the same bar and title.
        if (actionBar == null) {
            actionBar = new HogeActionBar(mContext);
            actionBar.setOnMenuClickListener(this);
            initActionBar();
        }
        // Asked for only after the bar exists, so getContentView may already use actionBar.
        View content = getContentView(inflater);
        // The reused bar may still sit in the root of an earlier view; Android throws
        // IllegalStateException when a view that has a parent is added again, so it is detached
        // first.
        if (actionBar.getParent() != null) {
            ((ViewGroup) actionBar.getParent()).removeView(actionBar);
        }
        ViewGroup root;
        if (isBelowActionBar()) {
            root = new LinearLayout(mContext);
            ((LinearLayout) root).setOrientation(LinearLayout.VERTICAL);
            root.addView(actionBar);
            // Zero height with weight 1 lets the content fill the height left under the bar.
            root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        } else {
            root = new FrameLayout(mContext);
            root.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Added last so it is drawn over the content.
            root.addView(actionBar);
        }
        return root;
    }

    protected abstract View getContentView(LayoutInflater inflater);

    protected void initActionBar() {
        actionBar.setTitle(module_data.get("name"));
    }

    protected boolean isBelowActionBar() {
        // Subclasses return false to lay the bar over full-height content.
        return true;
    }

    /**
     * Finds the loading and failure views of the layout.
     */
    protected void initBaseViews(View view) {
        // Call this with the view from getContentView before using the show methods, since they
        // switch these two views.
        mRequestLayout = view.findViewById(R.id.request_layout);
        mLoadingFailureLayout = view.findViewById(R.id.loading_failure_layout);
    }

    /**
     * The loading view; keepContent leaves the content visible under it.
     */
    protected void showProgressView(boolean keepContent, View content) {
        Util.setVisibility(mRequestLayout, View.VISIBLE);
        Util.setVisibility(mLoadingFailureLayout, View.GONE);
        Util.setVisibility(content, keepContent ? View.VISIBLE : View.GONE);
    }

    protected void showContentView(boolean keepContent, View content) {
        Util.setVisibility(mRequestLayout, View.GONE);
        Util.setVisibility(mLoadingFailureLayout, View.GONE);
        Util.setVisibility(content, View.VISIBLE);
    }

    protected void showLoadingFailureContainer(boolean keepContent, View content) {
        Util.setVisibility(mRequestLayout, View.GONE);
        Util.setVisibility(mLoadingFailureLayout, View.VISIBLE);
        Util.setVisibility(content, keepContent ? View.VISIBLE : View.GONE);
    }

    protected void showToast(String msg, int type) {
        CustomToast.showToast(mContext, msg, type);
    }

    protected void showToast(int resId, int type) {
        CustomToast.showToast(mContext, resId, type);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        if (mid == HogeActionBar.BACK) {
            goBack();
        }
    }

    public void goBack() {
        // Guards a call made before onAttach has set mActivity.
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * The swipe back.
     */
    public void left2Right() {
        if (mCanL2R) {
            goBack();
        }
    }

    public void onEventMainThread(EventBean event) {
    }
}

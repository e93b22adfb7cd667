/*
 * Builds each titled screen. onCreate reads the launch extras and loads the module's settings by
 * sign, then prepares shared helpers. It then creates the HogeActionBar and lets subclasses set
 * its title and colour. setContentView wraps the subclass layout with that bar and then finds the
 * loading and failure views that showProgressView and showLoadingFailureContainer toggle. Every
 * touch is also fed to a GestureDetector, so a wide horizontal fling calls left2Right or
 * right2Left; the back menu item and left2Right both end in goBack, which finishes the activity.
 */
package com.zenbefen.android.factory.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.compbase.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.util.CustomToast;
import com.zenbefen.android.util.SharedPreferenceService;

import net.tsz.afinal.db.FinalDb;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen with the title bar. Its extras are in bundle; "sign" names the module whose settings it
 * uses. A sideways swipe calls left2Right or right2Left.
 */
public abstract class BaseSimpleActivity extends FragmentActivity implements HogeActionBar.OnMenuClickListener {
    protected Bundle bundle;
    protected String sign;
    protected Map<String, String> module_data;
    protected Map<String, String> api_data;
    protected Context mContext;
    protected Activity mActivity;
    protected FinalDb fdb;
    protected DataRequestUtil mDataRequestUtil;
    protected SharedPreferenceService mSharedPreferenceService;
    protected LayoutInflater mLayoutInflater;
    protected HogeActionBar actionBar;
    protected View mRequestLayout;
    protected View mLoadingFailureLayout;
    /**
     * The status bar's tint and the view under it, for SystemBarTintUtil; none in this app.
     */
    protected Object tintManager;
    protected View layout_4;
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // The empty Bundle fallback keeps bundle.getString below from a NullPointerException when
        // the intent has no extras.
        bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        sign = bundle.getString("sign");
        module_data = ConfigureUtils.getModuleData(sign);
        // When getModuleData returns null, an empty map is used, so later lookups such as the
        // title return null instead of throwing.
        if (module_data == null) {
            module_data = new HashMap<>();
        }
        api_data = ConfigureUtils.toMap(module_data.get("api"));
        fdb = Util.getFinalDb();
        mDataRequestUtil = DataRequestUtil.getInstance(this);
        mSharedPreferenceService = SharedPreferenceService.getInstance(this);
        mLayoutInflater = LayoutInflater.from(this);
        // The bar must exist before initActionBar and initActionBarColor, which subclasses
        // override to change it, and before setContentView adds it to the layout.
        actionBar = new HogeActionBar(this);
        actionBar.setOnMenuClickListener(this);
        initActionBar();
        initActionBarColor();
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null, and without it there is no start point to measure from.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // The fling must cover more than a quarter of Variable.WIDTH and be over three
                // times as wide as it is tall. With a threshold of 270, dx 300 and dy 80 passes
                // (300 > 240); dx 300 and dy 120 fails (300 < 360).
                if (Math.abs(dx) > Variable.WIDTH / 4 && Math.abs(dx) > 3 * Math.abs(e2.getY() - e1.getY())) {
                    if (dx > 0) {
                        left2Right();
                    } else {
                        right2Left();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before normal dispatch and its result is ignored, so child
        // views still get the touch even when a fling is recognised.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    protected void initActionBar() {
        actionBar.setTitle(module_data.get("name"));
    }

    protected void initActionBarColor() {
    }

    /**
     * The content below the title bar.
     */
    @Override
    public void setContentView(View view) {
        // Sends the plain framework call through the wrapper, which places the view under the
        // title bar.
        setContentView(view, true);
    }

    public void setContentView(int layoutId, boolean isBelowActionBar) {
        setContentView(mLayoutInflater.inflate(layoutId, null), isBelowActionBar);
    }

    /**
     * The content below the title bar, or under it when isBelowActionBar is false.
     */
    public void setContentView(View view, boolean isBelowActionBar) {
        if (isBelowActionBar) {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(actionBar);
            // Zero height with weight 1 makes the content take all the height left under the bar.
            root.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            super.setContentView(root);
        } else {
            FrameLayout root = new FrameLayout(this);
            root.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Added after the content so the bar is drawn on top of it.
            root.addView(actionBar);
            super.setContentView(root);
        }
        // Must follow super.setContentView, since findViewById only finds views once the layout is
        // set on the window.
        initBaseViews();
    }

    protected void enabledActionBar(boolean enabled) {
        // GONE rather than INVISIBLE, so in the stacked layout the content grows into the bar's
        // space.
        actionBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Finds the loading and failure views of the content.
     */
    protected void initBaseViews() {
        mRequestLayout = findViewById(R.id.request_layout);
        mLoadingFailureLayout = findViewById(R.id.loading_failure_layout);
    }

    protected void showProgressView(boolean keepContent, View content) {
        Util.setVisibility(mRequestLayout, View.VISIBLE);
        Util.setVisibility(mLoadingFailureLayout, View.GONE);
        Util.setVisibility(content, keepContent ? View.VISIBLE : View.GONE);
    }

    protected void showLoadingFailureContainer(boolean keepContent, View content) {
        Util.setVisibility(mRequestLayout, View.GONE);
        Util.setVisibility(mLoadingFailureLayout, View.VISIBLE);
        Util.setVisibility(content, keepContent ? View.VISIBLE : View.GONE);
    }

    protected void showToast(String msg, int type) {
        CustomToast.showToast(this, msg, type);
    }

    protected void showToast(int resId, int type) {
        CustomToast.showToast(this, resId, type);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        // Only the back item is handled here; subclasses override this for other menu ids.
        if (mid == HogeActionBar.BACK) {
            goBack();
        }
    }

    public void goBack() {
        finish();
    }

    /**
     * A left-to-right swipe leaves the screen by default; right2Left does nothing unless
     * overridden.
     */
    protected void left2Right() {
        goBack();
    }

    protected void right2Left() {
    }

    public void onEventMainThread(EventBean event) {
    }
}

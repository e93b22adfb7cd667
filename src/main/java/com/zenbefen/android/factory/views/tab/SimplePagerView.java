/*
 * Hosts a ViewPager and a CompColumnBarBase from an inflated layout, which must hold a ViewPager
 * with id tag_pager and a ViewGroup with id tag_bar. The column bar is added into the tag_bar
 * group, and a tap on a column title sets the pager to that index. setEnablePager turns swiping on
 * or off through a touch listener on the pager. setViews feeds a fixed list of views to the pager,
 * and subclasses can set other adapters through the protected viewPager.
 */
package com.zenbefen.android.factory.views.tab;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenbefen.android.factory.compLiveInteractivestyle2.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;

import java.util.List;
import java.util.Map;

/**
 * A pager of views under a column bar (the module's attrs/CompColumnBar/columnHeight high, over
 * the top of the pages); a tap on a title shows its page.
 */
public class SimplePagerView extends FrameLayout {
    protected final ViewPager viewPager;
    private final View tabBar;
    private final CompColumnBarBase columnBar;
    private boolean enablePager = true;

    public SimplePagerView(Context context, int layoutRes, Map<String, String> module_data, Object unused) {
        super(context);
        LayoutInflater.from(context).inflate(layoutRes, this);
        viewPager = (ViewPager) findViewById(R.id.tag_pager);
        tabBar = findViewById(R.id.tag_bar);
        // The bar's height is the module's columnHeight converted with Util.toDip, with 35 as the
        // default passed to getMultiNum.
        columnBar = new CompColumnBarBase(context);
        ((ViewGroup) tabBar).addView(columnBar, new LayoutParams(LayoutParams.MATCH_PARENT,
                Util.toDip(ConfigureUtils.getMultiNum(module_data, "attrs/CompColumnBar/columnHeight", 35))));
        columnBar.setOnColumnClickListener(new CompColumnBarBase.OnColumnClickListener() {
            @Override
            public void onColumnClick(int index) {
                viewPager.setCurrentItem(index);
            }
        });
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch before the pager handles it, so no swipe
                // happens while paging is disabled; taps on titles still switch pages.
                return !enablePager;
            }
        });
    }

    public void enableTabBar(boolean enable) {
        tabBar.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * Whether the pages can be swiped.
     */
    public void setEnablePager(boolean enable) {
        enablePager = enable;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public CompColumnBarBase getCompColumnBarBase() {
        return columnBar;
    }

    public void setViews(final List<View> views) {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so a page matches only
                // its own view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each view is added when its page is instantiated and removed in destroyItem, so
                // it sits in the container only while the pager keeps that page.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}

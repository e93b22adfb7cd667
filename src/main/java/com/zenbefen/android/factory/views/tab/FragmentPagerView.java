/*
 * Puts fragment pages behind the inherited SimplePagerView pager. setViews installs the fragment
 * adapter, and a page-change listener added in the constructor passes each newly selected position
 * to the listener set by setPageSelectListener, if one is set.
 */
package com.zenbefen.android.factory.views.tab;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zenbefen.android.factory.ui.views.interfaces.OnPageSelectListener;

import java.util.List;
import java.util.Map;

/**
 * A SimplePagerView whose pages are fragments, all kept alive; the listener hears the page shown.
 */
public class FragmentPagerView extends SimplePagerView {
    private OnPageSelectListener pageSelectListener;

    public FragmentPagerView(Context context, int layoutRes, Map<String, String> module_data, Object unused) {
        super(context, layoutRes, module_data, unused);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageSelectListener != null) {
                    pageSelectListener.onPageSelect(position);
                }
            }
        });
    }

    public void setPageSelectListener(OnPageSelectListener listener) {
        pageSelectListener = listener;
    }

    public void setViews(final List<Fragment> fragments, FragmentManager manager) {
        // A limit of size-1 keeps every page within reach of the current one alive, so no fragment
        // is torn down on swiping: with 4 fragments the limit is 3. The pager needs at least 1,
        // hence the max for 0 or 1 fragments.
        viewPager.setOffscreenPageLimit(Math.max(1, fragments.size() - 1));
        viewPager.setAdapter(new FragmentPagerAdapter(manager) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }
}

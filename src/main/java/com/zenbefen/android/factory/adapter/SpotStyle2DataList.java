package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.SpotStyle2AllFragment;
import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.bean.TagBean;
import com.zenbefen.android.factory.modspotstyle2.R;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.tab.CompColumnBarBase;

import net.tsz.afinal.db.FinalDb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The spot module's tabs: a column bar over a pager with one SpotStyle2AllFragment per tab, the
 * tab's tag filtering its lists. A tap on a title turns the pager to that page.
 */
public class SpotStyle2DataList {
    private final Context mContext;
    private final Map<String, String> module_data;
    private final LinearLayout view;
    private final CompColumnBarBase columnBar;
    private final ViewPager viewPager;
    private final List<Fragment> fragments = new ArrayList<>();
    private View requestView;
    private View contentView;

    public SpotStyle2DataList(Context context, String sign, Map<String, String> module_data, HogeActionBar actionBar, FinalDb fdb) {
        this.mContext = context;
        this.module_data = module_data;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        columnBar = new CompColumnBarBase(context);
        // The column bar is 40 dip tall.
        view.addView(columnBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.toDip(40)));
        viewPager = new ViewPager(context);
        // FragmentPagerAdapter adds its pages into the pager by this id and names their tags after
        // it.
        viewPager.setId(View.generateViewId());
        // Height 0 with weight 1 gives the pager all the height left under the bar.
        view.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        columnBar.setOnColumnClickListener(new CompColumnBarBase.OnColumnClickListener() {
            @Override
            public void onColumnClick(int index) {
                // A column index is a page index, because setTabs builds both from the same tab
                // list.
                viewPager.setCurrentItem(index);
            }
        });
    }

    /**
     * The loading view and the content that show() switches between.
     */
    public void setView(View requestView, View contentView) {
        this.requestView = requestView;
        this.contentView = contentView;
    }

    public View getView() {
        return view;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public CompColumnBarBase getCompColumnBarBase() {
        return columnBar;
    }

    /**
     * Makes a page per tab, its tag the tab's.
     */
    public void setTabs(ArrayList<TabData> tabs) {
        // Each call makes a new set of pages in tab order, one per tab.
        fragments.clear();
        for (TabData tab : tabs) {
            TagBean tag = new TagBean();
            tag.setId(tab.getTag());
            tag.setName(tab.getTitle());
            fragments.add(new SpotStyle2AllFragment(module_data, tag));
        }
        columnBar.setTagsList(tabs);
        // The pages go into the activity's fragment manager, so the context must be a
        // FragmentActivity or this cast throws.
        viewPager.setAdapter(new FragmentPagerAdapter(((FragmentActivity) mContext).getSupportFragmentManager()) {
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

    /**
     * Shows the content, with the loading view over it while isShow.
     */
    public void show(boolean isShow) {
        // The loading view lies over the content, which is always made visible.
        Util.setVisibility(requestView, isShow ? View.VISIBLE : View.GONE);
        Util.setVisibility(contentView, View.VISIBLE);
    }

    /**
     * Puts the column bar back in step with the pager.
     */
    public void reinit() {
        columnBar.updatePosition(viewPager.getCurrentItem(), false);
    }

    /**
     * Whether the pager is at its first page, with none to the left.
     */
    public boolean isNonLeftView() {
        return viewPager.getCurrentItem() == 0;
    }

    /**
     * Loads the page's lists when it has none yet shown (e.g. its first load failed).
     */
    public void getData(int index) {
        // A page not yet made, or whose view the pager has destroyed, has no view, and then
        // nothing loads.
        View page = index < fragments.size() ? fragments.get(index).getView() : null;
        ListViewLayout list = page == null ? null : (ListViewLayout) page.findViewById(R.id.listview);
        // Only an empty list refreshes, so a page that already shows data is not loaded again.
        if (list != null && list.getAdapter().isEmpty()) {
            list.onRefresh();
        }
    }
}

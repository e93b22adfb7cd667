/*
 * Builds a full-size ViewPager with a translucent bar laid over its bottom, holding the title and
 * a row of dots. setImages makes the slides through the callback. show then builds one dot per
 * slide, sets the adapter and jumps to the chosen first slide, so it must come after setTitles,
 * setImages and setPageIndicator. Every page change, by swipe or by the timer, goes through select
 * to update the title and the dots. The timer runs on the main thread from attach until detach or
 * destroyView.
 */
package com.zenbefen.android.factory.views.comp.slider;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.SpotBean;
import com.zenbefen.android.factory.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A carousel of images: the slides page by swipe and turn every 4 s while shown, with the current
 * slide's title and a dot per slide in a bar at the bottom. Fill it with setTitles and setImages,
 * then show it.
 */
public class SliderImageViewBase extends FrameLayout {
    private static final int INTERVAL = 4000;
    private final ViewPager pager;
    private final TextView title;
    private final LinearLayout dots;
    private final List<SliderImageViewItem> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<String> titles = new ArrayList<>();
    private ArrayList<SpotBean> headItems;
    private int first;

    /**
     * Moves one slide on and wraps: with 3 slides, position 2 goes to (2 + 1) % 3 = 0. With fewer
     * than 2 slides nothing moves, but it posts itself again every time, so it runs until its
     * callbacks are removed.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (items.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size());
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public SliderImageViewBase(Context context) {
        super(context);
        pager = new ViewPager(context);
        // A unique id lets the pager save and restore its state as other views do.
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x66000000);
        bar.setPadding(Util.toDip(10), Util.toDip(4), Util.toDip(10), Util.toDip(4));
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setSingleLine(true);
        // Width 0 with weight 1 gives the title the space the dots leave.
        bar.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        dots = new LinearLayout(context);
        bar.addView(dots);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    /**
     * The slider's size in px.
     */
    public void setAttr(Context context, Map<String, String> module_data, int w, int h) {
        setLayoutParams(new ViewGroup.LayoutParams(w, h));
    }

    /**
     * The slide shown (and marked by the dots) when the slider is shown.
     */
    public void setPageIndicator(int index) {
        // Only show reads it, so a change after show waits for the next show.
        first = index;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    /**
     * The beans behind the slides.
     */
    public void setHeadItems(ArrayList<SpotBean> headItems) {
        this.headItems = headItems;
    }

    /**
     * Makes count slides, each filled by the callback.
     */
    public void setImages(int count, LoadImageCallback callback) {
        // Old slides are dropped. The callback runs in order for indexes 0 to count - 1, before
        // each slide is added, and a count of 0 leaves no slides.
        items.clear();
        for (int i = 0; i < count; i++) {
            SliderImageViewItem item = new SliderImageViewItem(getContext());
            callback.loadImage(i, item);
            items.add(item);
        }
    }

    public void show(Context context) {
        // Dots are rebuilt, one per slide, so showing again does not add a second set.
        dots.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.toDip(6), Util.toDip(6));
            params.leftMargin = Util.toDip(4);
            dots.addView(dot, params);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each slide has one ImageView, which is added here and removed in destroyItem;
                // adding it while it still had a parent would throw.
                View view = items.get(position).getImageView();
                container.addView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Jumps without animation; ViewPager clamps an index out of range to the first or last
        // slide.
        pager.setCurrentItem(first, false);
        // Uses the clamped position, and calls select itself because no page change is reported
        // when the pager stays at 0.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        // A slide without a matching title shows none.
        title.setText(position < titles.size() ? titles.get(position) : "");
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).setBackgroundColor(i == position ? Color.WHITE : Color.GRAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removed first so that a second attach does not start a second timer.
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(turn);
    }

    /**
     * Stops the turning, for good.
     */
    public void destroyView() {
        handler.removeCallbacks(turn);
    }
}

package com.zenbefen.android.factory.views.tab;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.TabData;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of column titles (tabs) that scrolls sideways. The selected one is drawn in the app's
 * colour scheme and kept in view; a tap on a title goes to the listener.
 */
public class CompColumnBarBase extends HorizontalScrollView {
    /**
     * The titles sit in one row, because a HorizontalScrollView holds only one direct child.
     */
    private final LinearLayout columns;
    /**
     * In tab order, so a title's position here is the index given to the listener.
     */
    private final List<TextView> titles = new ArrayList<>();
    private final int selectedColor;
    private OnColumnClickListener listener;
    private boolean average;

    public interface OnColumnClickListener {
        void onColumnClick(int index);
    }

    public CompColumnBarBase(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setBackgroundColor(Color.WHITE);
        columns = new LinearLayout(context);
        addView(columns, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Falls back to the colour given here when the config sets no colorScheme.
        selectedColor = ConfigureUtils.getMultiColor(ConfigureUtils.config_map, "attrs/colorScheme", "#03b6a7");
    }

    public void setOnColumnClickListener(OnColumnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a title per tab, the first one selected.
     */
    public CompColumnBarBase setTagsList(ArrayList<TabData> tabs) {
        columns.removeAllViews();
        titles.clear();
        for (int i = 0; i < tabs.size(); i++) {
            TextView title = new TextView(getContext());
            title.setText(tabs.get(i).getTitle());
            title.setGravity(Gravity.CENTER);
            title.setPadding(Util.toDip(14), 0, Util.toDip(14), 0);
            // A final copy of i for the click listener.
            final int index = i;
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onColumnClick(index);
                    }
                }
            });
            // With average, each title gets zero width and weight 1, so they split the row
            // equally. Call setColumnAverage before this, because titles keep the params they were
            // added with.
            columns.addView(title, average ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            titles.add(title);
        }
        updatePosition(0, false);
        return this;
    }

    /**
     * Selects the title at index and scrolls it into view, smoothly or at once.
     */
    public void updatePosition(int index, boolean smooth) {
        // Colours every title before the range check, so an index out of range leaves none
        // selected.
        for (int i = 0; i < titles.size(); i++) {
            titles.get(i).setTextColor(i == index ? selectedColor : Color.DKGRAY);
        }
        if (index < 0 || index >= titles.size()) {
            return;
        }
        TextView title = titles.get(index);
        // Centres the title in the bar. For example, a title with left 300 and width 100 in a bar
        // 400 wide gives x = 300 - 150 = 150. scrollTo keeps x within the scroll range.
        int x = title.getLeft() - (getWidth() - title.getWidth()) / 2;
        if (smooth) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
    }

    /**
     * With average, the titles share the bar's width equally instead of scrolling.
     */
    public void setColumnAverage(boolean average) {
        this.average = average;
        // Fill viewport stretches the row to the bar's width, so the weights have space to share.
        setFillViewport(average);
    }

    /**
     * Follows a pager's scroll: at offset (0 to 1) of the way from the title at position to the
     * next, the bar scrolls that part of the way between them.
     */
    public void move(int position, float offset) {
        // Needs a next title, so the last position and anything out of range are ignored.
        if (position < 0 || position + 1 >= titles.size()) {
            return;
        }
        TextView from = titles.get(position), to = titles.get(position + 1);
        // For example, with from.left 100, to.left 300 and offset 0.5, the point is 200, less half
        // of the bar width minus from's width.
        int x = (int) (from.getLeft() + offset * (to.getLeft() - from.getLeft())) - (getWidth() - from.getWidth()) / 2;
        scrollTo(x, 0);
    }

    public void showColumnBar() {
        setVisibility(VISIBLE);
    }
}

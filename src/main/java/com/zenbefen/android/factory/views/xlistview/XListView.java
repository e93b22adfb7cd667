/*
 * Extends ListView with a pull header and a load-more footer. The header grows as the list is
 * dragged down at its top and starts a refresh when released past a 60-dip threshold. The footer
 * starts a load when the last row scrolls into view or when it is tapped. The caller ends the work
 * with stopRefresh and stopLoadMore, and until then the matching flag blocks a repeat; a running
 * refresh also blocks load-more.
 */
package com.zenbefen.android.factory.views.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.util.DataConvertUtil;

/**
 * A list with pull-to-refresh and load-more. It has two header rows (the pull header and a top
 * space that init sets) and a footer row that loads the next page when it is reached or tapped.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Each of the three rows is a TextView inside its own LinearLayout; the list holds the
     * layouts, and heights are set on the text views.
     */
    private final TextView header;
    private final TextView topSpace;
    private final TextView footer;
    private final int threshold = Util.toDip(60);
    private final int touchSlop;
    private IXListViewListener listener;
    private ListTapClickListener tapListener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    private String refreshTime;
    private float lastY;
    private float downY;
    private boolean moved;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface ListTapClickListener {
        void onTapClick();
    }

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = row(context);
        topSpace = row(context);
        footer = row(context);
        addHeaderView((LinearLayout) header.getParent(), null, false);
        addHeaderView((LinearLayout) topSpace.getParent(), null, false);
        addFooterView((LinearLayout) footer.getParent(), null, false);
        setHeight(header, 0);
        setHeight(topSpace, 0);
        footer.setText("加载更多");
        footer.setVisibility(GONE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                startLoadMore();
            }
        });
        setOnScrollListener(this);
    }

    private static TextView row(Context context) {
        LinearLayout container = new LinearLayout(context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        container.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.toDip(44)));
        return text;
    }

    private static void setHeight(TextView view, int height) {
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setTapListener(ListTapClickListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * Space above the first row and below the last, e.g. for a title bar and a menu over the list.
     */
    public void init(int top, int bottom) {
        setHeight(topSpace, top);
        // Bottom padding with clipping turned off lets the last rows scroll through the padded
        // area instead of being cut at it.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottom);
        setClipToPadding(false);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    /**
     * Shows the pull header as refreshing, height px.
     */
    public void showRefreshing(int px) {
        // Marks the refresh as running, which blocks pulling and load-more until stopRefresh.
        refreshing = true;
        header.setText("正在刷新…");
        setHeight(header, px);
    }

    public void stopRefresh() {
        refreshing = false;
        setHeight(header, 0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footer.setText("加载更多");
    }

    private void startLoadMore() {
        // A load starts at most once per cycle: loadingMore stays true until stopLoadMore, so
        // repeated scroll callbacks at the bottom don't call onLoadMore again.
        if (pullLoadEnable && !loadingMore && !refreshing && listener != null) {
            loadingMore = true;
            footer.setText("正在加载…");
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = downY = ev.getRawY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Once the finger is more than the touch slop from the down point, the gesture
                // counts as a drag rather than a tap until the next down.
                moved |= Math.abs(ev.getRawY() - downY) > touchSlop;
                int height = header.getLayoutParams().height;
                // Pulls only at the very top of the list; once the header is open, upward moves
                // also shrink it.
                if (pullRefreshEnable && !refreshing && !canScrollVertically(-1) && (height > 0 || dy > 0)) {
                    // The header follows half of the finger's movement, so a 100 px pull opens it
                    // by 50 px, and its height stays at 0 or above.
                    setHeight(header, Math.max(0, height + (int) (dy / 2)));
                    String time = Util.isEmpty(refreshTime) ? "" : "\n最后更新 "
                            + DataConvertUtil.timestampToString(Long.parseLong(refreshTime), "MM-dd HH:mm");
                    // Past the threshold the release hint is shown, otherwise the pull hint; a set
                    // refreshTime is parsed as a long timestamp and shown on a second line.
                    header.setText((height > threshold ? "松开刷新" : "下拉刷新") + time);
                    // Consuming the move keeps the list itself from scrolling while the header is
                    // being pulled.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!moved && tapListener != null) {
                    tapListener.onTapClick();
                }
                if (!refreshing && header.getLayoutParams().height > 0) {
                    if (header.getLayoutParams().height > threshold && listener != null) {
                        showRefreshing(threshold);
                        listener.onRefresh();
                    } else {
                        // A short pull, or a release with no listener set, just closes the header.
                        setHeight(header, 0);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the two header rows and the footer, so more than 3 means at
        // least one data row. With at least one data row, reaching the last row starts a load.
        if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}

/*
 * Stacks three children in a FrameLayout: the XListView, the empty view and the failure view.
 * Later children draw over earlier ones, and visibility decides which shows. The list's pull and
 * end call onRefresh and onLoadMore, which pass this layout and a first-page flag to the
 * DataLoadListener. The loader fills the adapter and answers with showData, showEmpty or
 * showFailure, which set the visibilities and stop the list's indicators. A tap on the failure
 * view goes back through onRefresh.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.views.xlistview.XListView;

import java.util.Map;

/**
 * A paged list (XListView) with its empty and failure views. A pull or onRefresh loads the first
 * page, the list's end the next one, both through the DataLoadListener.
 */
public class ListViewLayout extends FrameLayout implements DataListView, XListView.IXListViewListener {
    private final XListView listView;
    private final LinearLayout emptyView;
    private final ImageView emptyImage;
    private final TextView emptyText;
    private final TextView failureView;
    private DataLoadListener listener;
    private DataListAdapter adapter;

    /**
     * Used when inflated from XML. Delegates with zero top and bottom and with pull refresh on.
     */
    public ListViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public ListViewLayout(Context context, AttributeSet attrs, int top, int bottom) {
        this(context, attrs, top, bottom, true, null);
    }

    public ListViewLayout(Context context, AttributeSet attrs, int top, int bottom, boolean pullRefreshEnable, Map<String, String> module_data) {
        super(context, attrs);
        listView = new XListView(context);
        listView.init(top, bottom);
        listView.setPullRefreshEnable(pullRefreshEnable);
        // Routes the list's pull and end events to onRefresh and onLoadMore here.
        listView.setXListViewListener(this);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        emptyView = new LinearLayout(context);
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER);
        emptyImage = new ImageView(context);
        emptyText = new TextView(context);
        emptyView.addView(emptyImage);
        emptyView.addView(emptyText);
        emptyView.setVisibility(GONE);
        // Hidden until a final answer leaves no rows.
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        failureView = new TextView(context);
        failureView.setText("加载失败，点击重试");
        failureView.setGravity(Gravity.CENTER);
        // Hidden until a load fails while no rows are shown.
        failureView.setVisibility(GONE);
        failureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap retries by loading the first page again.
                onRefresh();
            }
        });
        addView(failureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setListLoadCall(DataLoadListener listener) {
        // Without a listener, refresh and load-more do nothing.
        this.listener = listener;
    }

    public void setAdapter(DataListAdapter adapter) {
        // Kept here too, because showData and showFailure check its row count.
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    @Override
    public DataListAdapter getAdapter() {
        return adapter;
    }

    public XListView getListView() {
        return listView;
    }

    public void setHeaderView(View view) {
        listView.addHeaderView(view);
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setEmptyText(String text) {
        emptyText.setText(text);
    }

    public void setEmptyHeadImage(int resId) {
        emptyImage.setImageResource(resId);
    }

    @Override
    public void onRefresh() {
        // Hides the failure view and shows the list again before loading, so a retry from the
        // failure view brings back the list and its refresh.
        failureView.setVisibility(GONE);
        listView.setVisibility(VISIBLE);
        if (listener != null) {
            // true asks for the first page.
            listener.onLoadMore(this, true);
        }
    }

    @Override
    public void onLoadMore() {
        if (listener != null) {
            // false asks for the next page.
            listener.onLoadMore(this, false);
        }
    }

    @Override
    public void setRefreshTime(String time) {
        listView.setRefreshTime(time);
    }

    @Override
    public void updateRefreshTime() {
        // Passes the raw millisecond count as text, not a formatted time.
        listView.setRefreshTime(String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public void setPullLoadEnable(boolean enable) {
        listView.setPullLoadEnable(enable);
    }

    public void setPullRefreshEnable(boolean enable) {
        listView.setPullRefreshEnable(enable);
    }

    public void showRefreshProgress(int px) {
        listView.showRefreshing(px);
    }

    /**
     * Stops both the top refresh and the bottom load-more, so whichever one ran ends.
     */
    public void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Shows the rows, or the empty view when a final answer left none.
     */
    @Override
    public void showData(boolean isFinal) {
        // Only a final answer stops the indicators. A non-final one leaves a running refresh
        // going.
        if (isFinal) {
            stopRefresh();
        }
        failureView.setVisibility(GONE);
        // A final answer with 0 rows, or with no adapter, shows the empty view. A non-final answer
        // with 0 rows does not, since more may come.
        boolean empty = isFinal && (adapter == null || adapter.getCount() == 0);
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        listView.setVisibility(VISIBLE);
    }

    /**
     * Leaves the list's visibility as it was, and the empty view draws above it.
     */
    public void showEmpty() {
        stopRefresh();
        failureView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
    }

    /**
     * The failure view, unless rows are already shown.
     */
    @Override
    public void showFailure() {
        stopRefresh();
        // With rows already shown, a failure only stops the indicators and keeps the rows.
        if (adapter == null || adapter.getCount() == 0) {
            listView.setVisibility(GONE);
            failureView.setVisibility(VISIBLE);
        }
    }
}

/*
 * Stacks a RecyclerView with a vertical LinearLayoutManager inside a SwipeRefreshLayout, with the
 * failure text laid over both. A refresh and a load-more both go to the listener's onLoadMore,
 * with true for the first page and false for the next. The listener then ends the load through
 * showData, stopRefresh or showFailure. The loading flag holds off further load-more requests
 * until one of them runs.
 */
package com.zenbefen.android.factory.views.recyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.views.recyclerview.adapter.BaseSimpleRecycleAdapter;
import com.zenbefen.android.factory.views.recyclerview.listener.RecyclerDataLoadListener;
import com.zenbefen.android.factory.views.recyclerview.listener.RecyclerListener;

/**
 * A pull-to-refresh list: pulling down loads the first page, scrolling to the end the next one
 * while load-more is on. When loading fails with nothing to show, a tap on the failure text
 * tries again.
 */
public class RecyclerViewLayout extends FrameLayout implements RecyclerListener {
    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final TextView failureView;
    private RecyclerDataLoadListener listener;
    private BaseSimpleRecycleAdapter adapter;
    private boolean pullLoadEnable;
    /**
     * Set only by a load-more from scrolling; if the listener never answers, no further page is
     * asked for.
     */
    private boolean loading;

    public RecyclerViewLayout(Context context) {
        this(context, null);
    }

    public RecyclerViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        failureView = new TextView(context);
        failureView.setText("加载失败，点击重试");
        failureView.setGravity(Gravity.CENTER);
        failureView.setVisibility(GONE);
        addView(failureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Qualified because inside this anonymous class the name onRefresh finds the
                // listener's own no-argument method, and the outer one would not be looked up. A
                // pull passes false, as the indicator is already showing.
                RecyclerViewLayout.this.onRefresh(false);
            }
        });
        failureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh(true);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
                // onScrolled comes many times per scroll, so loading lets only the first one
                // through. The end is reached when the last visible position is the adapter's
                // last: with 20 items, position 19 >= 19 asks for more.
                if (pullLoadEnable && !loading && listener != null && adapter != null
                        && manager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loading = true;
                    listener.onLoadMore(RecyclerViewLayout.this, false);
                }
            }
        });
    }

    public void setListLoadCall(RecyclerDataLoadListener listener) {
        this.listener = listener;
    }

    public void setAdapter(BaseSimpleRecycleAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Only an adapter that is already set receives the flag, so setAdapter must come first for
        // the adapter to get it.
        if (adapter != null) {
            adapter.setPullLoadEnable(enable);
        }
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
    }

    /**
     * Loads the first page; showProgress shows the refresh indicator, as a pull does.
     */
    public void onRefresh(boolean showProgress) {
        failureView.setVisibility(GONE);
        refreshLayout.setVisibility(VISIBLE);
        refreshLayout.setRefreshing(true);
        if (listener != null) {
            // true asks the listener for the first page.
            listener.onLoadMore(this, true);
        }
    }

    @Override
    public void showData(boolean isFinal) {
        loading = false;
        failureView.setVisibility(GONE);
        refreshLayout.setVisibility(VISIBLE);
        // With isFinal false the refresh indicator keeps spinning; the list is shown again either
        // way.
        if (isFinal) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void stopRefresh() {
        loading = false;
        refreshLayout.setRefreshing(false);
    }

    public void showFailure() {
        // stopRefresh clears loading and the indicator before the list is hidden.
        stopRefresh();
        // Hiding the list leaves the failure text alone on screen to take the retry tap.
        refreshLayout.setVisibility(GONE);
        failureView.setVisibility(VISIBLE);
    }
}

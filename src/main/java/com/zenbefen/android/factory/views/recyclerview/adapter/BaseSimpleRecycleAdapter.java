/*
 * Adapts a list of items to a RecyclerView and adds one footer row after them, a centred loading
 * text that setPullLoadEnable shows or hides. Positions 0 to getAdapterItemCount()-1 are items,
 * and the subclass makes and binds their holders through the three-argument overloads. The last
 * position is the footer, which is wrapped by getViewHolder. appendData and clearData change items
 * and redraw the whole list.
 */
package com.zenbefen.android.factory.views.recyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.util.Util;

import java.util.ArrayList;

/**
 * A recycler adapter of items with a footer row that tells a next page is loading. The subclass
 * makes and binds the item rows; the footer is the base's own.
 */
public abstract class BaseSimpleRecycleAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Reserved view type for the footer, so types returned by getAdapterItemViewType must differ
     * from it.
     */
    private static final int FOOTER = Integer.MIN_VALUE;
    protected ArrayList items = new ArrayList();
    protected LayoutInflater inflater;
    private final TextView footer;

    public BaseSimpleRecycleAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        footer = new TextView(context);
        footer.setText("正在加载…");
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, Util.toDip(10), 0, Util.toDip(10));
        footer.setVisibility(View.GONE);
    }

    public abstract VH getViewHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

    public void onBindViewHolder(VH holder, int position, boolean isItem) {
    }

    /**
     * Shows the footer while more pages can load.
     */
    public void setPullLoadEnable(boolean enable) {
        footer.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public int getAdapterItemCount() {
        return items.size();
    }

    public int getAdapterItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // The count is one more than the items, for the footer, even while the footer is hidden: 3
        // items give 4 rows, and row 3 is the footer.
        return getAdapterItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getAdapterItemCount() ? FOOTER : getAdapterItemViewType(position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER) {
            // The same footer view serves every footer holder, and a view can have only one
            // parent, so it is detached from any earlier parent first.
            if (footer.getParent() != null) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return getViewHolder(footer);
        }
        return onCreateViewHolder(parent, viewType, true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The footer position is skipped because it needs no binding.
        if (position < getAdapterItemCount()) {
            onBindViewHolder(holder, position, true);
        }
    }

    public void appendData(ArrayList data) {
        if (data != null) {
            items.addAll(data);
        }
        // Notifies even when data is null, so the list still redraws.
        notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }
}

/*
 * Holds a raw item list and the selected position, with subclasses drawing rows from both in
 * getView. appendData and clearData change the list and refresh the rows; next moves the selection
 * one row down and hands the new item to OnNextListener.
 */
package com.zenbefen.android.factory.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items, with one selected row.
 */
public abstract class DataListAdapter extends BaseAdapter {
    /**
     * getItems returns this same list, so changes made through it show only after the next
     * refresh.
     */
    protected ArrayList items = new ArrayList();
    /**
     * -1 means no row is selected; it is not checked against the item count, and clearData keeps
     * it.
     */
    protected int selected = -1;
    private OnNextListener onNextListener;

    /**
     * Told the item that next() selected.
     */
    public interface OnNextListener {
        void onNext(Object item);
    }

    public void setOnNextListener(OnNextListener onNextListener) {
        this.onNextListener = onNextListener;
    }

    public void appendData(ArrayList data) {
        // Null data adds nothing but still refreshes.
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List getItems() {
        return items;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    /**
     * Selects the row after the selected one, if there is one, and tells the listener its item.
     */
    public void next() {
        // Example: with three items and row 1 selected, next selects row 2 and passes item 2; at
        // row 2 it does nothing. From -1 it selects row 0 when the list has items.
        if (selected + 1 < getCount()) {
            setSelected(selected + 1);
            if (onNextListener != null) {
                // Read after setSelected, so this is the newly selected item.
                onNextListener.onNext(getItem(selected));
            }
        }
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}

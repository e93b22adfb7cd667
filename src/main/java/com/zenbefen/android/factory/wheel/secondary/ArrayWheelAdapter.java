package com.zenbefen.android.factory.wheel.secondary;

import android.content.Context;

/**
 * The items of a wheel picker, shown as their texts.
 */
public class ArrayWheelAdapter<T> {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        // The array is kept as given; the context is unused.
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItemText(int index) {
        // A null item shows as "null". An index out of range throws.
        return String.valueOf(items[index]);
    }
}

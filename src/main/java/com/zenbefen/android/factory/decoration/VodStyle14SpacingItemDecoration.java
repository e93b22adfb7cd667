package com.zenbefen.android.factory.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing of a two-column grid: spacing around each tile, half of it between the columns.
 */
public class VodStyle14SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public VodStyle14SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Even positions form the left column. With spacing 10, position 3 (column 1) gets 5 on
        // the left and 10 on the right.
        int column = parent.getChildAdapterPosition(view) % 2;
        outRect.left = column == 0 ? spacing : spacing / 2;
        outRect.right = column == 0 ? spacing / 2 : spacing;
        outRect.bottom = spacing;
    }
}

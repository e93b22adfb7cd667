/*
 * Draws an adapter's texts as a vertical wheel, with the current item between two grey lines and
 * the view visibleItems rows high. A drag adds to offset, which shifts every text. On release the
 * offset is rounded to whole rows, the current item moves by that many within the adapter's range,
 * and offset returns to 0. Changing listeners hear each real change, whether it comes from a drag
 * or from setCurrentItem.
 */
package com.zenbefen.android.factory.wheel.secondary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zenbefen.android.factory.wheel.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: the adapter's items in a column of visibleItems rows, the current one in the
 * middle between two lines. Dragging turns it; on release it stops at the nearest item, which
 * becomes the current one.
 */
public class WheelView3 extends View {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private int currentItem;
    private float offset;
    private float lastY;

    public WheelView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes an item of the adapter the current one; the changing listeners hear of a change.
     */
    public void setCurrentItem(int index) {
        // A null adapter, an out-of-range index and an unchanged index are all ignored, so
        // listeners hear only real changes.
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        invalidate();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int rowHeight() {
        // Each row is 2.2 times the text size: with 40 px text a row is 88 px, and 5 visible items
        // ask for 440 px of height.
        return (int) (paint.getTextSize() * 2.2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(rowHeight() * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int row = rowHeight();
        float middle = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, middle - row / 2f, getWidth(), middle - row / 2f, paint);
        canvas.drawLine(0, middle + row / 2f, getWidth(), middle + row / 2f, paint);
        if (adapter == null) {
            return;
        }
        // Dragging down (a positive offset) brings earlier items to the middle: with currentItem
        // 5, 100 px rows and an offset of 160, round(1.6) is 2, so item 3 is nearest.
        int nearest = currentItem - Math.round(offset / row);
        // One extra row beyond each half of the visible rows is drawn so that items sliding in at
        // the edges appear; indexes outside the adapter are skipped.
        for (int index = nearest - visibleItems / 2 - 1; index <= nearest + visibleItems / 2 + 1; index++) {
            if (index >= 0 && index < adapter.getItemsCount()) {
                float y = middle + (index - currentItem) * row + offset;
                paint.setColor(index == nearest ? Color.BLACK : Color.GRAY);
                // Shifting the baseline by half of ascent plus descent centres the text vertically
                // on y.
                canvas.drawText(adapter.getItemText(index), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                offset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int count = adapter == null ? 0 : adapter.getItemsCount();
                // Uses the same rounding as onDraw, so the item shown nearest on release becomes
                // current; with no items the clamp gives 0, which setCurrentItem ignores.
                int target = Math.max(0, Math.min(count - 1, currentItem - Math.round(offset / rowHeight())));
                offset = 0;
                setCurrentItem(target);
                // Redraws even when setCurrentItem returns early for an unchanged item, because
                // offset was reset.
                invalidate();
                break;
            default:
                break;
        }
        // Always consumes the touch so that the view receives the whole gesture, through to the
        // release.
        return true;
    }
}

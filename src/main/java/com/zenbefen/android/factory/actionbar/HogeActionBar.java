/*
 * Builds the title bar in code as a 48dp RelativeLayout: the back text at the left, the title
 * centred, a row of menu items at the right and a one-pixel line along the bottom, transparent
 * until setDividerColor. Every tap, on back or on a menu item, goes through setClick to the single
 * OnMenuClickListener with the item's id. The listener is read at tap time, so it may be set
 * before or after items are added; with none set, taps do nothing.
 */
package com.zenbefen.android.factory.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;

/**
 * The screens' title bar: a back control (menu id -2), the title, menu items on the right and a
 * divider line. Its colours come from attrs/navBarBackground and attrs/navBarTitleColor.
 */
public class HogeActionBar extends RelativeLayout {
    /**
     * Menu items need ids other than this, or their taps can't be told from back.
     */
    public static final int BACK = -2;
    private final TextView back;
    private final TextView title;
    private final LinearLayout menus;
    private final View divider;
    private OnMenuClickListener listener;

    public interface OnMenuClickListener {
        void onMenuClick(int mid, View v);
    }

    public HogeActionBar(Context context) {
        super(context);
        // The colours are read once here; later calls such as setTitleColor override them.
        setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.config_map, "attrs/navBarBackground", "#03b6a7"));
        int titleColor = ConfigureUtils.getMultiColor(ConfigureUtils.config_map, "attrs/navBarTitleColor", "#ffffff");

        back = new TextView(context);
        back.setText("返回");
        back.setTextColor(titleColor);
        back.setGravity(Gravity.CENTER);
        // The side padding widens the tap area of the back text.
        back.setPadding(Util.toDip(12), 0, Util.toDip(12), 0);
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(back, backParams);
        setClick(back, BACK);

        title = new TextView(context);
        title.setTextColor(titleColor);
        title.setTextSize(18);
        title.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(title, titleParams);

        menus = new LinearLayout(context);
        LayoutParams menuParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        menuParams.addRule(ALIGN_PARENT_RIGHT);
        addView(menus, menuParams);

        divider = new View(context);
        divider.setBackgroundColor(Color.TRANSPARENT);
        // A height of 1 is one pixel, not one dp.
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(divider, dividerParams);
        // The bar sets its own size; a parent that adds it with other layout params replaces this.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Util.toDip(48)));
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
        // Back follows the title colour, but menu items keep theirs.
        back.setTextColor(color);
    }

    /**
     * Shows the image in place of the back word.
     */
    public void setBackView(int drawableRes) {
        // With the text cleared only the image shows, and the text colour has no visible effect on
        // back.
        back.setText("");
        back.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    public void setDividerColor(int color) {
        divider.setBackgroundColor(color);
    }

    public void setHide_actionBar(boolean hide) {
        setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * Adds a menu item; atStart puts it before the items already there.
     */
    public void addMenu(int id, View view, boolean atStart) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        if (view instanceof TextView) {
            ((TextView) view).setGravity(Gravity.CENTER);
        }
        view.setPadding(Util.toDip(10), 0, Util.toDip(10), 0);
        // Example: with items A and B, addMenu(C, view, true) gives C, A, B; with false, A, B, C.
        menus.addView(view, atStart ? 0 : menus.getChildCount(), params);
        // This replaces any click listener the view had.
        setClick(view, id);
    }

    public void addMenu(int id, int drawableRes) {
        ImageView image = new ImageView(getContext());
        image.setImageResource(drawableRes);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Image items always go after the items already there.
        addMenu(id, image, false);
    }

    private void setClick(View view, final int id) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuClick(id, v);
                }
            }
        });
    }
}

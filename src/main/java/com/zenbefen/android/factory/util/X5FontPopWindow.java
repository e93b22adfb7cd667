/*
 * Builds a bottom popup row of four equal-width labels each time show is called. The label index
 * is the font size: tapping one saves the index as text in the DBDetailBean cache under the key
 * "myFontUrl" through Util.save, passes it to the listener, then dismisses the window. The context
 * must be an Activity, since the window is shown over its decor view.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.compnewsdetail.R;

import net.tsz.afinal.db.FinalDb;

/**
 * The font size picker of the article page, at the bottom of the screen: small, middle, big and
 * very big (0 to 3). The size picked is kept (myFontUrl) and handed to the page.
 */
public class X5FontPopWindow {
    /**
     * The order sets the size values 0 to 3 that are saved and passed on.
     */
    private static final int[] NAMES = {R.string.news_font_small, R.string.news_font_middle, R.string.news_font_big, R.string.news_font_super};
    private final Context context;
    private final FinalDb fdb;
    private final X5NewsDetailUtil.INewsDetailCallBack listener;

    public X5FontPopWindow(Context context, FinalDb fdb, X5NewsDetailUtil.INewsDetailCallBack listener) {
        this.context = context;
        this.fdb = fdb;
        this.listener = listener;
    }

    /**
     * Shows the sizes, the current one selected.
     */
    public void show(int fontSize) {
        LinearLayout row = new LinearLayout(context);
        row.setBackgroundColor(0xFFFFFFFF);
        final PopupWindow window = new PopupWindow(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < NAMES.length; i++) {
            final int size = i;
            TextView view = new TextView(context);
            view.setText(NAMES[i]);
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, Util.toDip(14), 0, Util.toDip(14));
            // The current size takes the configured colour scheme, with #03b6a7 when none is set;
            // a fontSize outside 0 to 3 highlights no label.
            view.setTextColor(i == fontSize ? ConfigureUtils.getMultiColor(ConfigureUtils.config_map, "attrs/colorScheme", "#03b6a7") : 0xFF333333);
            view.setSelected(i == fontSize);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saved before the listener is told, so the cached size already matches when
                    // the page applies it.
                    Util.save(fdb, DBDetailBean.class, "" + size, "myFontUrl");
                    listener.setFontSize(size);
                    window.dismiss();
                }
            });
            // Width 0 with weight 1 gives each label an equal quarter of the row.
            row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        window.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}

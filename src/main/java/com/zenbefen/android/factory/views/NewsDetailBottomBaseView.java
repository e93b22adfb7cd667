/*
 * Inflates news_detail_bottom into this layout and forwards its controls to one
 * MixBottomLayoutListener. The comment box, the count, the favourite and share use a single click
 * listener that tells them apart by identity, and the bullet switch reports its checked state. The
 * listener is read at the moment of each event, so it can be set after construction, and until
 * then events are dropped. setModuleData decides whether the switch shows, and setStyle colours
 * the bar for day or night.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.compnewsdetail.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.MixBottomLayoutListener;

import java.util.Map;

/**
 * The footer of a detail page: the box to write a comment, the comment count (to the list), the
 * bullet-comment switch (when the module's attrs/daftBullet is "1"), the favourite and share.
 */
public class NewsDetailBottomBaseView extends LinearLayout {
    private final TextView commentView, countView, shareView;
    private final View favorView;
    private final CompoundButton danmuView;
    private MixBottomLayoutListener listener;

    public NewsDetailBottomBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.news_detail_bottom, this);
        commentView = (TextView) findViewById(R.id.news_bottom_comment);
        countView = (TextView) findViewById(R.id.news_bottom_count);
        danmuView = (CompoundButton) findViewById(R.id.news_bottom_danmu);
        favorView = findViewById(R.id.news_bottom_favor);
        shareView = (TextView) findViewById(R.id.news_bottom_share);
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (v == commentView) {
                    listener.onCommentAction();
                } else if (v == countView) {
                    listener.goCommentList();
                } else if (v == favorView) {
                    listener.onFavorAction();
                } else if (v == shareView) {
                    listener.onShareAction();
                }
            }
        };
        // The bullet switch is left out here: it answers to a checked change, not a click.
        for (View view : new View[]{commentView, countView, favorView, shareView}) {
            view.setOnClickListener(click);
        }
        danmuView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (listener != null) {
                    // Also fires when the checked state is changed from code.
                    listener.onDanmuAction(isChecked);
                }
            }
        });
    }

    public void setCallBackListener(MixBottomLayoutListener listener) {
        this.listener = listener;
    }

    public void setCommentNum(String num) {
        countView.setText(getContext().getString(R.string.news_bottom_count, num));
    }

    /**
     * True when the bullet comments are on.
     */
    public boolean getDaftBullet() {
        // A hidden switch counts as off even when it is checked.
        return danmuView.getVisibility() == VISIBLE && danmuView.isChecked();
    }

    public void setModuleData(Map<String, String> module_data) {
        // Only the exact value "1" shows the switch; a missing key falls back to "0" and hides it.
        danmuView.setVisibility("1".equals(ConfigureUtils.getMultiValue(module_data, "attrs/daftBullet", "0")) ? VISIBLE : GONE);
    }

    public void setStyle(boolean night) {
        // Night gives a dark grey bar with lighter grey text, day a near-white bar with dark grey
        // text; the favourite view is not in the list and keeps its colours.
        setBackgroundColor(night ? 0xFF333333 : 0xFFF9F9F9);
        int text = night ? 0xFF999999 : 0xFF333333;
        for (TextView view : new TextView[]{commentView, countView, danmuView, shareView}) {
            view.setTextColor(text);
        }
    }

    public void changeStyle(boolean night) {
        setStyle(night);
    }

    /**
     * The favourite icon: on when the content is a favourite.
     */
    public void setFavor(boolean isFavor) {
        favorView.setSelected(isFavor);
    }
}

/*
 * Builds an 8-column grid of text keys inside the container, one key per face followed by a delete
 * key. Each key reads the listener when it is clicked, so setFaceOperateListener may come after
 * construction.
 */
package com.zenbefen.android.factory.views.emoji;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The emoji panel: fills the container with a grid of faces and a delete key; the listener hears
 * the face picked (its text) or the delete.
 */
public class EmojiSelectFaceHelper {
    /**
     * 15 faces; with the delete key that makes 16 keys, two full rows of 8.
     */
    private static final String FACES = "😀😂😊😍😘😎😢😭😡👍👏🙏🌹🎉❤";
    private static final String DELETE = "⌫";
    private OnFaceOperateListener listener;

    public interface OnFaceOperateListener {
        void onFaceSelected(String spanEmojiStr);

        void onFaceDeleted();
    }

    public EmojiSelectFaceHelper(Context context, RelativeLayout container) {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(8);
        // Steps by code point so that two-char faces stay whole: for the first face,
        // offsetByCodePoints(0, 1) is 2 and the key gets substring(0, 2).
        for (int i = 0; i < FACES.length(); i = FACES.offsetByCodePoints(i, 1)) {
            grid.addView(key(context, FACES.substring(i, FACES.offsetByCodePoints(i, 1))));
        }
        grid.addView(key(context, DELETE));
        container.addView(grid);
    }

    private TextView key(Context context, final String face) {
        TextView key = new TextView(context);
        key.setText(face);
        key.setTextSize(24);
        key.setGravity(Gravity.CENTER);
        // These are raw pixels, not scaled by density.
        key.setPadding(12, 12, 12, 12);
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // The delete key is known by its text alone.
                if (DELETE.equals(face)) {
                    listener.onFaceDeleted();
                } else {
                    listener.onFaceSelected(face);
                }
            }
        });
        return key;
    }

    public void setFaceOperateListener(OnFaceOperateListener listener) {
        this.listener = listener;
    }
}

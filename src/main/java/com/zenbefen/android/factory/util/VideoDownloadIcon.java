/*
 * A hand-drawn View: setProgress stores a percentage and redraws, downloadSuccess sets it to 100
 * and activates the view, and onDraw picks ring or disc from the activated state. The clip's URL
 * is only held here for callers.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The download button of a media clip: a ring that fills with the download's progress, and a
 * full green disc (activated) once the clip is saved.
 */
public class VideoDownloadIcon extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private String videoUrl;
    /**
     * Percent from 0 to 100, as the arc in onDraw reads it.
     */
    private int progress;

    public VideoDownloadIcon(Context context) {
        super(context);
        paint.setStrokeWidth(Util.toDip(3));
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void downloadSuccess() {
        progress = 100;
        setActivated(true);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the stroke width keeps the 3 dp ring inside the view's bounds.
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setStyle(isActivated() ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(isActivated() ? 0xFF4CAF50 : 0x99FFFFFF);
        canvas.drawOval(oval, paint);
        if (!isActivated() && progress > 0) {
            paint.setColor(0xFF4CAF50);
            // Starts at the top (-90 degrees) and sweeps clockwise 3.6 degrees per percent: 25
            // gives a 90-degree quarter ring, 100 a full one.
            canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
        }
    }
}

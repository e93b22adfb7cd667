package com.zenbefen.android.factory.views;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Hold to record a voice message, as in WeChat: pressing starts Android's MediaRecorder into the
 * save path; letting go on the button finishes (the listener gets the path and the length in ms),
 * letting go off it cancels (an empty path). A recording under a second counts as none.
 */
public class RecordImageViewWXStyle extends ImageView {
    /**
     * In ms. A hold of 999 ms reports an empty path and 0.
     */
    private static final long MIN_MS = 1000;
    private String savePath;
    private int recordType;
    private MediaRecorder recorder;
    private long startTime;
    private boolean inside;
    private OnStateChangedListener listener;

    /**
     * Hears the recording: started, the finger on or off the button, failed, finished.
     */
    public interface OnStateChangedListener {
        void onStart();

        void onMove(boolean onView);

        void onFailure();

        void onFinish(String audioPath, long recordTime);
    }

    public RecordImageViewWXStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * 3 records AAC; otherwise the device's default.
     */
    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Drops a recording under way.
     */
    public void reset() {
        // Stops without onFinish, so the listener is not told.
        stop();
        setPressed(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                start();
                return true;
            case MotionEvent.ACTION_MOVE:
                Rect rect = new Rect(0, 0, getWidth(), getHeight());
                // Holds the last move. A press with no move keeps the true set by start.
                inside = rect.contains((int) event.getX(), (int) event.getY());
                // onMove is sent only while a recording runs; after a failed start the listener
                // hears nothing more.
                if (recorder != null && listener != null) {
                    listener.onMove(inside);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (recorder != null) {
                    long time = System.currentTimeMillis() - startTime;
                    // stop() runs first and always, so the recorder is released even when the
                    // recording is dropped. The recording is kept only on a clean stop, with the
                    // finger last on the button, on ACTION_UP rather than CANCEL, and after at
                    // least MIN_MS.
                    boolean kept = stop() && inside && event.getAction() == MotionEvent.ACTION_UP && time >= MIN_MS;
                    if (listener != null) {
                        // A dropped recording reports "" and 0; the file at savePath is left as it
                        // is.
                        listener.onFinish(kept ? savePath : "", kept ? time : 0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void start() {
        // A new recorder for each press. MediaRecorder needs this order: source, format, encoder,
        // output file, prepare, start.
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (recordType == 3) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            }
            recorder.setOutputFile(savePath);
            recorder.prepare();
            recorder.start();
            // Timed from after start, so the setup time is not counted.
            startTime = System.currentTimeMillis();
            inside = true;
            if (listener != null) {
                listener.onStart();
            }
        } catch (Exception e) {
            // Released and cleared on any failure, so the coming UP or CANCEL does nothing.
            recorder.release();
            recorder = null;
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    /**
     * Ends the recording; false when it could not be kept.
     */
    private boolean stop() {
        if (recorder == null) {
            return false;
        }
        boolean ok = true;
        try {
            // MediaRecorder.stop throws when no valid data was recorded; the recorder is still
            // released below.
            recorder.stop();
        } catch (Exception e) {
            ok = false;
        }
        recorder.release();
        recorder = null;
        return ok;
    }
}

/*
 * Wraps one MediaPlayer per path and tracks it with three fields: prepared, startWhenPrepared and
 * seekWhenPrepared. Calls made before preparation are recorded and replayed in onPrepared in a
 * fixed order: seek, then the listener, then start. stopPlayback resets all three so nothing
 * carries over to the next path. The surface callbacks attach and detach the display as the
 * surface comes and goes, so a path may be set before or after the surface exists.
 */
package com.zenbefen.android.factory.ui.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A video surface over Android's MediaPlayer, with VideoView's calls: a path is prepared at once,
 * start plays it as soon as it is prepared, and the picture goes to the surface while it exists.
 */
public class MyVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private MediaPlayer player;
    private SurfaceHolder surface;
    /**
     * Set only in onPrepared and cleared only by stopPlayback; every player call that needs a
     * prepared state checks it.
     */
    private boolean prepared;
    /**
     * Set by start, cleared by pause, completion and stopPlayback; onPrepared starts playback only
     * when it is set.
     */
    private boolean startWhenPrepared;
    /**
     * A position in ms held until preparation; 0 means none is pending.
     */
    private int seekWhenPrepared;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;

    public MyVideoView(Context context) {
        this(context, null);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this callback the display would never be attached to or detached from the
        // surface.
        getHolder().addCallback(this);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    /**
     * Told when a path is prepared, before it starts.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    /**
     * The size of the surface's buffer.
     */
    public void setVideoSize(int width, int height) {
        getHolder().setFixedSize(width, height);
    }

    /**
     * The size the picture is shown at.
     */
    public void setDimensions(int width, int height) {
        android.view.ViewGroup.LayoutParams params = getLayoutParams();
        // Before the view has layout params, for example before it is added to a parent, the size
        // stays unchanged.
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }

    /**
     * Drops the video played so far and prepares this one.
     */
    public void setVideoPath(String path) {
        // Also resets any pending start or seek, so start and seekTo must be called after
        // setVideoPath to take effect on the new path.
        stopPlayback();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Seeks before the listener runs, so the listener already sees the saved position.
                if (seekWhenPrepared > 0) {
                    mp.seekTo(seekWhenPrepared);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                // Starts last, so a listener that calls pause clears the flag and keeps the video
                // from starting.
                if (startWhenPrepared) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                startWhenPrepared = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // After this the view reads as not prepared: isPlaying is false and
                // getCurrentPosition is 0.
                stopPlayback();
                if (onErrorListener != null) {
                    onErrorListener.onError(mp, what, extra);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(path);
            // If the surface does not exist yet, surfaceCreated attaches it later.
            if (surface != null) {
                player.setDisplay(surface);
            }
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
        } catch (Exception e) {
            // Kept because stopPlayback nulls the field; the listener receives the released player
            // with MEDIA_ERROR_UNKNOWN and extra 0.
            MediaPlayer failed = player;
            stopPlayback();
            if (onErrorListener != null) {
                onErrorListener.onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void start() {
        startWhenPrepared = true;
        // Before preparation only the flag is set, and onPrepared does the start.
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
        } else {
            // For example, seekTo(30000) before preparation makes getCurrentPosition report 30000
            // until onPrepared performs the seek.
            seekWhenPrepared = ms;
        }
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : seekWhenPrepared;
    }

    /**
     * Releases the decoder; a new path is needed to play again.
     */
    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        startWhenPrepared = false;
        seekWhenPrepared = 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching the display stops drawing into a destroyed surface. The player is not paused
        // here.
        surface = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}

package com.zenbefen.android.factory.player.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A countdown on the main thread that can be paused and resumed: onInterval hears the time left
 * each second, from the whole time down to one second, then onFinish is called.
 */
public abstract class DownTimer {
    private static final long INTERVAL = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long total;
    private long left;
    private boolean finished;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Checked before telling, so onInterval never hears 0 or less. With 3000 ms it hears
            // 3000, 2000 and 1000, and onFinish comes one second after the last. With 2500 it
            // hears 2500, 1500 and 500.
            if (left <= 0) {
                finished = true;
                onFinish();
                return;
            }
            onInterval(left);
            left -= INTERVAL;
            handler.postDelayed(this, INTERVAL);
        }
    };

    public DownTimer(long ms) {
        total = ms;
        left = ms;
    }

    public void start() {
        // Removing first keeps a restart from running two chains of ticks at once.
        handler.removeCallbacks(tick);
        left = total;
        finished = false;
        handler.post(tick);
    }

    public void pause() {
        // left is kept, so resume goes on from it. The next value is told at once, not after the
        // rest of the second.
        handler.removeCallbacks(tick);
    }

    public void resume() {
        handler.removeCallbacks(tick);
        // A finished or cancelled timer stays stopped; only start runs it again.
        if (!finished) {
            handler.post(tick);
        }
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        finished = true;
    }

    public void onInterval(long left) {
    }

    public void onFinish() {
    }
}

/*
 * Runs one MediaPlayer at a time for commands sent through startService. onStartCommand applies
 * any seek first, then the state, and builds a new player only when the url differs from the one
 * loaded. The static playing flag is shared by the command, the prepared and completion callbacks
 * and the tick. The tick broadcasts state and percent, and re-posts itself each second only while
 * playing is true. Preparation is asynchronous, so prepared guards every call on the player until
 * onPrepared fires.
 */
package com.zenbefen.android.factory.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

/**
 * Plays the app's audio with a MediaPlayer, on in the background. Started with the extras state
 * ("playing" plays url, or goes on with the audio loaded; "pause" pauses), and seek (percent). While
 * it plays, it tells the app each second, and when the state changes, with the broadcast ACTION
 * (extras state, progress in percent).
 */
public class AudioService extends Service {
    public static final String ACTION = "com.zenbefen.android.factory.AUDIO_STATE";
    /**
     * Public and static, so it can be read without binding; onPrepared reads it to decide whether
     * to start once loading ends.
     */
    public static boolean playing;
    private final Handler handler = new Handler();
    private MediaPlayer player;
    private String url;
    /**
     * True only from onPrepared until the next release; seek, start, pause and the progress read
     * are skipped while it is false.
     */
    private boolean prepared;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tell();
            // When playing is false the chain ends after this single broadcast.
            if (playing) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String newUrl = intent == null ? null : intent.getStringExtra("url");
        String state = intent == null ? null : intent.getStringExtra("state");
        // A seek applies only to prepared audio and is dropped otherwise. For example, a duration
        // of 200000 ms and seek 25 gives 200000 * 25 / 100 = 50000 ms.
        if (intent != null && intent.hasExtra("seek") && prepared) {
            player.seekTo(player.getDuration() * intent.getIntExtra("seek", 0) / 100);
        }
        if ("playing".equals(state)) {
            // The same url, or no url, resumes the loaded audio instead of reloading it. Setting
            // playing after load still works, because onPrepared runs later and reads it.
            if (newUrl != null && !newUrl.equals(url)) {
                load(newUrl);
            } else if (prepared) {
                player.start();
            }
            playing = true;
        } else if ("pause".equals(state)) {
            if (prepared) {
                player.pause();
            }
            playing = false;
        }
        // Removing the pending tick first keeps a single chain; otherwise every command would add
        // another per-second broadcast.
        handler.removeCallbacks(tick);
        // Broadcasts at once so the app sees the new state without waiting a second.
        tick.run();
        return START_NOT_STICKY;
    }

    private void load(String newUrl) {
        // Frees the previous decoder and clears prepared so the old player's state never applies
        // to the new one.
        release();
        url = newUrl;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (playing) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
                tell();
            }
        });
        try {
            player.setDataSource(newUrl);
            player.prepareAsync();
        } catch (Exception e) {
            playing = false;
        }
    }

    private void tell() {
        // Integer percent of position over duration; for example 30000 of 120000 ms gives 25. It
        // is 0 until prepared or while the duration is unknown.
        int progress = prepared && player.getDuration() > 0 ? player.getCurrentPosition() * 100 / player.getDuration() : 0;
        // setPackage limits delivery to this app's own receivers.
        sendBroadcast(new Intent(ACTION).setPackage(getPackageName())
                .putExtra("state", playing ? "playing" : "pause").putExtra("progress", progress));
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void onDestroy() {
        // Stops the per-second broadcasts before the player is released.
        handler.removeCallbacks(tick);
        release();
        playing = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}

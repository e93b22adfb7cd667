package com.zenbefen.android.factory.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * The app's background audio (a url extra plays it). Other sounds take turns with it: the extra
 * state "pause" pauses it while they play, "playing" lets it go on; mode names who asks ("live" is
 * the live chat). playing tells whether it sounds now.
 */
public class AudioService extends Service {
    public static boolean playing;
    private MediaPlayer player;
    private boolean pausedByOthers;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra("url");
        String state = intent == null ? null : intent.getStringExtra("state");
        try {
            if (url != null) {
                release();
                player = new MediaPlayer();
                player.setDataSource(url);
                player.prepare();
                player.start();
            } else if ("pause".equals(state) && player != null && player.isPlaying()) {
                player.pause();
                pausedByOthers = true;
            } else if ("playing".equals(state) && player != null && pausedByOthers) {
                player.start();
                pausedByOthers = false;
            }
        } catch (Exception e) {
            release();
        }
        playing = player != null && player.isPlaying();
        return START_NOT_STICKY;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        playing = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.zenbefen.android.factory.player;

import android.content.Context;

/**
 * Makes the app's video players.
 */
public class VideoPlayer {

    /**
     * Each call makes a new player. The standard player is this same base player.
     */
    public static VideoPlayerBase createVideoPlayer(Context context) {
        return new VideoPlayerBase(context);
    }

    /**
     * The standard player: the video with its controls.
     */
    public static VideoPlayerBase getVideoPlayerStandard(Context context) {
        return createVideoPlayer(context);
    }
}

package com.zenbefen.android.factory.player;

/**
 * What a player asks of its host: full screen, back (leave full screen or the screen), share,
 * comment, finish, and a video URL to load.
 */
public interface VideoPlayListener {
    void loadVideoUrl(String url);

    void fullScreen();

    void share();

    void comment();

    /**
     * Also the way out of full screen: the full button calls back when full.
     */
    void back();

    void finish();
}

package com.zenbefen.android.factory.player;

/**
 * The host screen's lifecycle, as forwarded to a player and its layers.
 */
public interface IVideoPlayerLifeCycle {
    void onResume();

    void onPause();

    /**
     * In VideoPlayerBase, onStop lets the decoder go, and onResume plays on from the kept
     * position.
     */
    void onStop();

    void onDestroy();
}

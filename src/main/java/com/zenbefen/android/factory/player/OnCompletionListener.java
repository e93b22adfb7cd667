package com.zenbefen.android.factory.player;

/**
 * Told when the player's video has played to its end.
 */
public interface OnCompletionListener {
    /**
     * Called when the video ends, before the end ad layer hears of it.
     */
    void onComplement();
}

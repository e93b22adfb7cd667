package com.zenbefen.android.factory.interfaces;

/**
 * Told whether the video is a favourite, after a check or a toggle.
 */
public interface VodFavoriteCallBack {
    /**
     * isFavor is the state after the check or toggle, not whether it changed.
     */
    void onFavor(boolean isFavor);
}

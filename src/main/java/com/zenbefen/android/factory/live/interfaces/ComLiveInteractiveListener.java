package com.zenbefen.android.factory.live.interfaces;

import com.zenbefen.android.factory.bean.VideoRateBean;
import com.zenbefen.android.factory.player.bean.PlayBean;

import java.util.ArrayList;

/**
 * What a live room's tabs ask of the room: play a programme (by its URL, or its bean) and show
 * what is playing.
 */
public interface ComLiveInteractiveListener {
    /**
     * Plays the stream at the URL, with the rates of the channel's streams given alongside.
     */
    void loadVideoHandler(String url, String isLive, ArrayList<VideoRateBean> channel_stream);

    /**
     * Plays the programme the bean holds.
     */
    void loadVideoHandler(PlayBean bean);

    /**
     * Shows the channel's and the programme's names as what is playing.
     */
    void setProgramText(String channel_name, String program_name);
}

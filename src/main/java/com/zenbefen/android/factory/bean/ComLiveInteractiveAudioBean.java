package com.zenbefen.android.factory.bean;

/**
 * Whether a chat row's voice message, or its reply's, is playing.
 */
public class ComLiveInteractiveAudioBean {
    /**
     * Two separate flags, both false at first; either may be on while the other is off.
     */
    private boolean play_state;
    private boolean reply_play_state;

    public boolean isPlay_state() {
        return play_state;
    }

    public void setPlay_state(boolean play_state) {
        this.play_state = play_state;
    }

    public boolean isReply_play_state() {
        return reply_play_state;
    }

    public void setReply_play_state(boolean reply_play_state) {
        this.reply_play_state = reply_play_state;
    }
}

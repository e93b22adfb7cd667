package com.zenbefen.android.factory.bean;

/**
 * Kept on the device for a chat message whose voice (played) or reply voice (reisPlayed) was played.
 */
public class CompLiveInteractionDbBean {
    /**
     * content_id has only a setter. played and reisPlayed are separate and stay false until set.
     */
    private String content_id;
    private boolean played;
    private boolean reisPlayed;

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public boolean isReisPlayed() {
        return reisPlayed;
    }

    public void setReisPlayed(boolean reisPlayed) {
        this.reisPlayed = reisPlayed;
    }
}

package com.zenbefen.android.factory.bean;

import java.io.Serializable;

/**
 * A live channel of the player's channel list; audio_only "1" is a radio channel.
 */
public class LiveBaseBean implements Serializable {
    /**
     * No serialVersionUID, so changing the fields breaks reading older serialized forms.
     */
    private String id;
    private String name;
    private String audio_only;
    private String outlink;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAudio_only() {
        return audio_only;
    }

    public String getOutlink() {
        return outlink;
    }
}

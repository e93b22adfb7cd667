/*
 * Carries one chat message as plain strings, with the message it answers described by the reply_
 * fields beside its own. Only the praise pair, isPraise and praise_num, can be changed through
 * setters; every other field has a getter only.
 */
package com.zenbefen.android.factory.bean;

import java.util.List;

/**
 * A chat room message: its sender (is_my "1" for the user's own), text, voice (audio_duration in
 * ms), images and video, the message it replies to (reply_*) and its praise.
 */
public class ComLiveInteractiveMessageBean {
    private String id;
    private String is_my;
    private String send_uavatar;
    private String send_uname;
    /**
     * Kept as a string as received; no date parsing happens here.
     */
    private String send_time;
    private String message;
    private String session_id;
    private String audio_url;
    /**
     * A string, so it must be parsed before any arithmetic.
     */
    private String audio_duration;
    /**
     * A list of addresses, while the reply's pictures, videos and voices are each a single string
     * in reply_imgs, reply_videos and reply_audios.
     */
    private List<String> imgs;
    private String video_url;
    private String video_pic_url;
    private String reply_uid;
    private String reply_uname;
    private String reply_time;
    private String reply_message;
    private String reply_imgs;
    private String reply_audios;
    private String reply_videos;
    private String reply_video_img_url;
    /**
     * Kept as a string, not a boolean, so it is compared as text, like is_my.
     */
    private String isPraise;
    /**
     * Also a string; a count that is shown or updated must be parsed and then written back as
     * text.
     */
    private String praise_num;

    public String getId() {
        return id;
    }

    public String getIs_my() {
        return is_my;
    }

    public String getSend_uavatar() {
        return send_uavatar;
    }

    public String getSend_uname() {
        return send_uname;
    }

    public String getSend_time() {
        return send_time;
    }

    public String getMessage() {
        return message;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public String getAudio_duration() {
        return audio_duration;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getVideo_pic_url() {
        return video_pic_url;
    }

    public String getReply_uid() {
        return reply_uid;
    }

    public String getReply_uname() {
        return reply_uname;
    }

    public String getReply_time() {
        return reply_time;
    }

    public String getReply_message() {
        return reply_message;
    }

    public String getReply_imgs() {
        return reply_imgs;
    }

    public String getReply_audios() {
        return reply_audios;
    }

    public String getReply_videos() {
        return reply_videos;
    }

    public String getReply_video_img_url() {
        return reply_video_img_url;
    }

    public String getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(String isPraise) {
        this.isPraise = isPraise;
    }

    public String getPraise_num() {
        return praise_num;
    }

    public void setPraise_num(String praise_num) {
        this.praise_num = praise_num;
    }
}

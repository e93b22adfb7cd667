package com.zenbefen.android.factory.videocache;

/**
 * A media download, kept in the database: its source, the folder it is saved to, what it is
 * (title, picture, is_audio, duration) and how far it got (state: an HttpHandler.State value,
 * progress in percent). watched_time is where the user stopped watching the saved copy.
 */
public class DownloadInfo {
    /**
     * Used by name in DownloadDBHelper's where clauses, so renaming it breaks them. Segment lines
     * are resolved against this URL.
     */
    private String downloadUrl;
    private String fileName;
    /**
     * The folder must exist before downloading: FileOutputStream does not create it, and the
     * IOException ends the download as FAILURE.
     */
    private String fileSavePath;
    private String indexpic;
    private String is_audio;
    private String create_time;
    private boolean autoRename;
    private boolean autoResume;
    private int video_id;
    private long duration;
    /**
     * Named in the where clauses as well; holds HttpHandler.State.value(), and SUCCESS marks
     * finished rows.
     */
    private int state_int;
    /**
     * 0 to 100.
     */
    private int progress;
    private String watched_time;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public void setIndexpic(String indexpic) {
        this.indexpic = indexpic;
    }

    public String getIs_audio() {
        return is_audio;
    }

    public void setIs_audio(String is_audio) {
        this.is_audio = is_audio;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getState_int() {
        return state_int;
    }

    public void setState_int(int state_int) {
        this.state_int = state_int;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getWatched_time() {
        return watched_time;
    }

    public void setWatched_time(String watched_time) {
        this.watched_time = watched_time;
    }
}

package com.zenbefen.android.factory.videocache;

import com.lidroid.xutils.http.HttpHandler;

/**
 * Hears the stages of one download: the info takes each, and the watchers are told.
 */
public class DownloadRequestCallBack {

    /**
     * Runs on the main thread. An override that skips this leaves info's state and progress
     * unchanged when it is saved.
     */
    public void onStage(DownloadInfo info, HttpHandler.State state, int progress) {
        info.setState_int(state.value());
        info.setProgress(progress);
        DataChanger.getInstance().postChange();
    }
}

package com.zenbefen.android.factory.videocache;

import java.util.Observable;
import java.util.Observer;

/**
 * Hears the changes of the downloads.
 */
public abstract class Watcher implements Observer {

    public abstract void ontifyDownloadDataChange();

    @Override
    public void update(Observable observable, Object data) {
        ontifyDownloadDataChange();
    }
}

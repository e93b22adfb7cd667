/*
 * Calls notifyDownloadDataChange on each update from DataChanger, ignoring the observable and the
 * data passed in.
 */
package com.zenbefen.android.factory.videocache;

import java.util.Observable;
import java.util.Observer;

/**
 * Hears the changes of the downloads.
 */
public abstract class Watcher implements Observer {

    public abstract void notifyDownloadDataChange();

    @Override
    public void update(Observable observable, Object data) {
        notifyDownloadDataChange();
    }
}

package com.zenbefen.android.factory.videocache;

import android.content.Context;

import net.tsz.afinal.db.FinalDb;

/**
 * Holds the app's one download manager.
 */
public class DownloadService {
    private static DownloadManager manager;

    /**
     * The manager; iconRes is the icon of its notifications.
     */
    public static synchronized DownloadManager getDownloadManager(Context context, FinalDb fdb, int iconRes) {
        // A different FinalDb gets a new manager, with a new queue and worker thread; the old
        // one's queue is not carried over.
        if (manager == null || manager.fdb != fdb) {
            // The application context keeps the manager from holding on to an activity.
            manager = new DownloadManager(context.getApplicationContext(), fdb);
        }
        return manager;
    }
}

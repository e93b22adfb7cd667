/*
 * save first deletes every row with the same downloadUrl, so one source keeps a single row. The
 * two lists split the rows by state_int.
 */
package com.zenbefen.android.factory.videocache;

import android.content.Context;

import com.lidroid.xutils.http.HttpHandler;

import net.tsz.afinal.db.FinalDb;

import java.util.List;

/**
 * The downloads kept in the database, one row per source.
 */
public class DownloadDBHelper {
    private final FinalDb fdb;

    private DownloadDBHelper(FinalDb fdb) {
        this.fdb = fdb;
    }

    public static DownloadDBHelper getInstance(FinalDb fdb, Context context) {
        // Each call wraps the given database in a new helper. Nothing is cached.
        return new DownloadDBHelper(fdb);
    }

    public void save(DownloadInfo info) {
        // Deleting before saving lets the same info be saved at every stage without piling up
        // rows.
        fdb.deleteByWhere(DownloadInfo.class, "downloadUrl = ?", info.getDownloadUrl());
        fdb.save(info);
    }

    public List<DownloadInfo> getListOfDownloadFinish() {
        return fdb.findAllByWhere(DownloadInfo.class, "state_int = ?", "" + HttpHandler.State.SUCCESS.value());
    }

    public List<DownloadInfo> getListOfDownloading() {
        // Everything not finished, so waiting, loading and failed downloads all land here.
        return fdb.findAllByWhere(DownloadInfo.class, "state_int != ?", "" + HttpHandler.State.SUCCESS.value());
    }
}

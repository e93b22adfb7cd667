/*
 * addNewDownload queues the info, posts a WAITING stage and runs the fetch on a single worker
 * thread, so later downloads wait their turn. Every stage goes through stage(), which runs on the
 * main thread. There the callback writes the state and progress into the same info object, the
 * database saves it, and an ended download leaves the queue. fileSavePath must name an existing
 * folder, or the first FileOutputStream throws and the download fails.
 */
package com.zenbefen.android.factory.videocache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.http.HttpHandler;

import net.tsz.afinal.db.FinalDb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads HLS media for offline play, one at a time: the playlist's segments go into the info's
 * folder as seg0.ts, seg1.ts, ..., and the playlist, pointing at them, as m3u8File.m3u8. The queue
 * holds the downloads not yet ended, the current one first.
 */
public class DownloadManager {
    public static final String PLAYLIST = "m3u8File.m3u8";
    /**
     * Package-visible so DownloadService can compare it and keep or replace the manager.
     */
    final FinalDb fdb;
    private final DownloadDBHelper db;
    private final List<DownloadInfo> queue = new ArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    DownloadManager(Context context, FinalDb fdb) {
        this.fdb = fdb;
        db = DownloadDBHelper.getInstance(fdb, context);
    }

    /**
     * Returns the live list, not a copy. Entries are removed on the main thread when they end.
     */
    public List getDownloadQueue() {
        return queue;
    }

    /**
     * The download of the url: a queued one, else the one kept in the database, else null.
     */
    public DownloadInfo getDownloadInfoByVideoUrl(String url) {
        // Queued infos are checked first because they are the objects being updated. A null url
        // throws here when the queue is not empty.
        for (DownloadInfo info : queue) {
            if (url.equals(info.getDownloadUrl())) {
                return info;
            }
        }
        List<DownloadInfo> kept = fdb.findAllByWhere(DownloadInfo.class, "downloadUrl = ?", url);
        return kept.isEmpty() ? null : kept.get(0);
    }

    public void addNewDownload(Context context, final DownloadInfo info, final DownloadRequestCallBack callBack) {
        queue.add(info);
        // WAITING is posted before the job is handed to the executor, so the callback sees it
        // first.
        stage(info, callBack, HttpHandler.State.WAITING, 0);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL source = new URL(info.getDownloadUrl());
                    // The whole playlist is read into memory, decoded as UTF-8 and split into
                    // lines.
                    String[] lines = new String(read(source.openStream()), "UTF-8").split("\n");
                    StringBuilder playlist = new StringBuilder();
                    int segments = 0, done = 0;
                    for (String line : lines) {
                        // A first pass counts the segment lines, meaning lines that are not blank
                        // and do not start with #, so the progress can be a percentage.
                        segments += line.trim().length() > 0 && !line.startsWith("#") ? 1 : 0;
                    }
                    for (String line : lines) {
                        line = line.trim();
                        if (line.length() > 0 && !line.startsWith("#")) {
                            OutputStream out = new FileOutputStream(new File(info.getFileSavePath(), "seg" + done + ".ts"));
                            // new URL(source, line) resolves a relative segment path against the
                            // playlist's own URL.
                            out.write(read(new URL(source, line).openStream()));
                            out.close();
                            // The line is replaced by the local file name, so the saved playlist
                            // plays from the folder.
                            line = "seg" + done + ".ts";
                            // Integer percent: 4 segments give 25, 50, 75, 100, and 3 give 33, 66,
                            // 100. A playlist with no segments never reaches this line.
                            stage(info, callBack, HttpHandler.State.LOADING, ++done * 100 / segments);
                        }
                        playlist.append(line).append('\n');
                    }
                    // The playlist is written only after every segment, and SUCCESS follows it.
                    OutputStream out = new FileOutputStream(new File(info.getFileSavePath(), PLAYLIST));
                    out.write(playlist.toString().getBytes("UTF-8"));
                    out.close();
                    stage(info, callBack, HttpHandler.State.SUCCESS, 100);
                } catch (IOException e) {
                    // Any IOException at any step ends the job as FAILURE and keeps the last
                    // recorded progress. Segment files already written stay in the folder.
                    stage(info, callBack, HttpHandler.State.FAILURE, info.getProgress());
                }
            }
        });
    }

    /**
     * On the main thread: the callback records the stage, the database keeps it, and an ended
     * download leaves the queue.
     */
    private void stage(final DownloadInfo info, final DownloadRequestCallBack callBack, final HttpHandler.State state, final int progress) {
        // Posting to the main thread runs the callback, the save and the queue change in the order
        // the stages were posted.
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStage(info, state, progress);
                // The save comes after the callback, so the row holds the new state and progress.
                db.save(info);
                if (state == HttpHandler.State.SUCCESS || state == HttpHandler.State.FAILURE) {
                    // After this, lookups by url fall back to the database row.
                    queue.remove(info);
                }
            }
        });
    }

    /**
     * Reads the stream to its end, closes it and returns every byte held in memory.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}

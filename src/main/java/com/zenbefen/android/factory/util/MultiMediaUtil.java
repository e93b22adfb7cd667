package com.zenbefen.android.factory.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Media file helpers.
 */
public class MultiMediaUtil {

    /**
     * Writes a w x h PNG of the video's picture to outPath; nothing when the video gives none.
     */
    public static void getVideoThumbnail(String video, String outPath, int w, int h) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(video, MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame == null) {
            return;
        }
        // The frame is scaled and centre-cropped to exactly w x h.
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(frame, w, h);
        try {
            OutputStream out = new FileOutputStream(outPath);
            // PNG is lossless, so the quality argument has no effect.
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            // A failure is only printed, and a partly written file may stay at outPath.
            e.printStackTrace();
        }
    }
}

package com.zenbefen.android.factory.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.utils.share.IShare;
import com.zenbefen.android.util.StorageUtils;
import com.zenbefen.android.util.security.EncodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Hands a share to a platform.
 */
public class ShareUtils {
    private static final int MAX_CONTENT = 100;

    public interface IDisplayImgListener {
        void displayListener(Bitmap bitmap);
    }

    /**
     * The share text: the brief cut to 100 characters, or the app's name when there is none.
     */
    public static String getShareContent(String brief) {
        // A null or whitespace-only brief falls back to the name, or to "" when APP_NAME is not
        // set.
        if (brief == null || brief.trim().length() == 0) {
            return ShareCommonUtil.shareConfig.getString("APP_NAME", "");
        }
        brief = brief.trim();
        // Cut after trimming: a 130-character brief gives its first 100 characters plus "...", 103
        // in all.
        return brief.length() > MAX_CONTENT ? brief.substring(0, MAX_CONTENT) + "..." : brief;
    }

    /**
     * Loads the picture at url; the listener gets it, or null when it can't be had.
     */
    public static void displayImg(Activity activity, String url, final IDisplayImgListener listener) {
        // The file is named by the url's MD5, so the same url always maps to the same file name in
        // the storage path.
        DataRequestUtil.getInstance(activity).downLoad(url, StorageUtils.getPath(activity), EncodeUtils.md5(url),
                new DataRequestUtil.FileResponseListener() {
                    @Override
                    public void successResponse(File file) {
                        // decodeFile gives null for a file it can't decode, so the listener can
                        // get null here too.
                        listener.displayListener(BitmapFactory.decodeFile(file.getPath()));
                    }
                }, new DataRequestUtil.ErrorResponseListener() {
                    @Override
                    public void errorResponse(String error) {
                        listener.displayListener(null);
                    }
                }, null);
    }

    /**
     * Shares the bundle on the platform; a thumb given here becomes its picture, and withAppName
     * puts the app's name before the text.
     */
    public static void startShare(Activity activity, String sign, IShare share, Bundle bundle, Bitmap thumb, boolean withAppName) {
        // Without a platform or a bundle nothing is shared and nothing is reported.
        if (share == null || bundle == null) {
            return;
        }
        if (thumb != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality 100 has no effect.
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Writes into the caller's bundle; the platforms read the bytes under "bitmap".
            bundle.putByteArray("bitmap", out.toByteArray());
        }
        if (withAppName) {
            // APP_NAME "X" and content "hi" give "【X】hi". Passing the same bundle again adds the
            // name again.
            bundle.putString("content", "【" + ShareCommonUtil.shareConfig.getString("APP_NAME", "") + "】" + bundle.getString("content", ""));
        }
        share.share(bundle);
    }
}

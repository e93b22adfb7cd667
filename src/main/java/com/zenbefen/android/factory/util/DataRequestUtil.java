/*
 * One shared instance owns a single-thread executor and a main-looper handler. request,
 * postWithProgress and downLoad each queue one job that does blocking I/O on that thread. Each job
 * then posts its outcome through answer, fail or a file callback to the main thread. Because the
 * executor has one thread, a slow upload or download delays every request queued after it. read
 * turns HTTP codes of 400 and above into an IOException carrying the error body, so the error
 * listener gets that text. request appends the token through signed, while the POST and the
 * download use their URL as given.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.HGLNet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's HTTP client: the calls run one after another on a worker thread and answer on the main
 * thread in the order they were made, the body on success and the error text on failure. A request
 * of a signed-in user carries the user's access_token, by which the server knows the user.
 */
public class DataRequestUtil {
    /**
     * Applied separately to connect and to read, so one call can take longer than 15 s in total.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Created once under the class lock and never replaced, so all callers share one queue.
     */
    private static DataRequestUtil instance;
    /**
     * With a single thread, jobs run strictly in the order queued, never in parallel.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface SuccessResponseListener extends HGLNet.SuccessResponseListener {
    }

    public interface ErrorResponseListener extends HGLNet.ErrorResponseListener {
    }

    public interface FileResponseListener {
        void successResponse(File file);
    }

    public static synchronized DataRequestUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DataRequestUtil();
        }
        return instance;
    }

    public void request(String url, HGLNet.SuccessResponseListener success, HGLNet.ErrorResponseListener error) {
        request(url, TIMEOUT, success, error);
    }

    public void request(String url, final int timeout, final HGLNet.SuccessResponseListener success, final HGLNet.ErrorResponseListener error) {
        // The token is read on the calling thread when the request is queued; a token change
        // afterwards does not affect requests already waiting.
        final String signed = signed(url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = open(signed, timeout);
                    // The body is always decoded as UTF-8, whatever charset the server declares.
                    answer(new String(read(connection), "UTF-8"), success);
                } catch (Exception e) {
                    fail(e, error);
                }
            }
        });
    }

    /**
     * A multipart POST of params; File values are sent as files. Progress goes from 0 to 100 as
     * the body is written.
     */
    public void postWithProgress(final String url, final HGLNet.SuccessResponseListener success, final HGLNet.ErrorResponseListener error,
                                 final HGLNet.ProgressResponseListener progress, final HashMap<String, Object> params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The same boundary string must also be the one named in the Content-Type
                    // header set below.
                    String boundary = "----factory" + System.currentTimeMillis();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(body);
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        // A null value writes no part at all.
                        if (entry.getValue() == null) {
                            continue;
                        }
                        out.writeBytes("--" + boundary + "\r\n");
                        // File parts carry the file's name and a generic binary type. Other values
                        // are sent as their string form in UTF-8.
                        if (entry.getValue() instanceof File) {
                            File file = (File) entry.getValue();
                            out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName()
                                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                            InputStream in = new FileInputStream(file);
                            copy(in, out);
                            in.close();
                        } else {
                            out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                                    + entry.getValue()).getBytes("UTF-8"));
                        }
                        out.writeBytes("\r\n");
                    }
                    // The trailing "--" after the boundary ends the multipart body.
                    out.writeBytes("--" + boundary + "--\r\n");
                    // The whole body is built in memory first, so its length is known for
                    // fixed-length streaming and for the percentages. A large file is held
                    // entirely in memory.
                    byte[] bytes = body.toByteArray();

                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    // Sends a Content-Length of exactly this size, so HttpURLConnection streams
                    // the body instead of buffering it again.
                    connection.setFixedLengthStreamingMode(bytes.length);
                    OutputStream os = connection.getOutputStream();
                    for (int off = 0; off < bytes.length; off += 8192) {
                        os.write(bytes, off, Math.min(8192, bytes.length - off));
                        // Percent written so far after each 8192-byte chunk. For a 20000-byte body
                        // this gives 40, 81, then 100. The long arithmetic avoids int overflow for
                        // bodies over about 21 MB. An empty body reports no progress.
                        final int percent = (int) ((off + Math.min(8192, bytes.length - off)) * 100L / bytes.length);
                        if (progress != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progress.progressResponse(percent);
                                }
                            });
                        }
                    }
                    os.close();
                    // Reading the response code inside read completes the request and surfaces
                    // HTTP errors.
                    answer(new String(read(connection), "UTF-8"), success);
                } catch (Exception e) {
                    fail(e, error);
                }
            }
        });
    }

    /**
     * Downloads url into dir/fileName.
     */
    public void downLoad(final String url, final String dir, final String fileName, final FileResponseListener success,
                         final HGLNet.ErrorResponseListener error, Object unused) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = open(url, TIMEOUT);
                    // Checked before the file is opened, so a failed status creates no file.
                    if (connection.getResponseCode() >= 400) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    // The result of mkdirs is not checked; if the directory is missing,
                    // FileOutputStream throws and the error listener is called.
                    new File(dir).mkdirs();
                    final File file = new File(dir, fileName);
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    copy(in, out);
                    out.close();
                    in.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success != null) {
                                success.successResponse(file);
                            }
                        }
                    });
                } catch (Exception e) {
                    fail(e, error);
                }
            }
        });
    }

    private static String signed(String url) {
        // Nothing is added when signed out, and a URL that already has an access_token is left
        // alone so the token is never added twice. For example, "list?page=2" becomes
        // "list?page=2&access_token=" followed by the encoded token.
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN) || url.contains("access_token=")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "access_token=" + Uri.encode(Variable.SETTING_USER_TOKEN);
    }

    private static HttpURLConnection open(String url, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        return connection;
    }

    private static byte[] read(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        // Error codes read the error stream, which may be null; the body is then empty.
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            copy(in, out);
            in.close();
        }
        if (code >= 400) {
            // The error body becomes the exception message, which fail hands to the error
            // listener.
            throw new IOException("HTTP " + code + " " + out.toString("UTF-8"));
        }
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read reports the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    private void answer(final String body, final HGLNet.SuccessResponseListener success) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null listener means the result is dropped.
                if (success != null) {
                    success.successResponse(body);
                }
            }
        });
    }

    private void fail(final Exception e, final HGLNet.ErrorResponseListener error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    // String.valueOf turns a null message into the text "null", so the listener
                    // never receives null.
                    error.errorResponse(String.valueOf(e.getMessage()));
                }
            }
        });
    }
}

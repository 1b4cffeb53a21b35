/*
 * Runs HTTP GETs, file downloads and multipart uploads on ThreadPoolUtil's cached threads, and
 * hands results back through Runnables posted to the main looper. Each worker ends in one of
 * postSuccess, postError or a posted success Runnable, with any progress posts before it. Because
 * all of these share the main looper's queue, progress arrives before the final result of the same
 * request. open and checked turn HTTP status codes of 400 or more into an IOException, so failures
 * of every kind reach the error listener as a text message.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenbefen.android.util.ThreadPoolUtil;
import com.zenbefen.android.util.file.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP requests on worker threads. Every listener is called on the main thread, and any of them
 * may be null.
 */
public class DataRequestUtil {
    /**
     * A single stateless instance; getInstance ignores its context and returns it.
     */
    private static final DataRequestUtil instance = new DataRequestUtil();

    public interface SuccessResponseListener {
        void successResponse(String response);
    }

    public interface ErrorResponseListener {
        void errorResponse(String error);
    }

    public interface FileResponseListener {
        void successResponse(File file);
    }

    public interface ProgressResponseListener {
        void progressResponse(int progress);
    }

    public static DataRequestUtil getInstance(Context context) {
        return instance;
    }

    public void request(final String url, final SuccessResponseListener success, final ErrorResponseListener error) {
        ThreadPoolUtil.executeCachedThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // open has already checked the status, so only bodies of successful responses
                    // reach FileHelper.read.
                    postSuccess(success, FileHelper.read(open(url).getInputStream()));
                } catch (Exception e) {
                    postError(error, e);
                }
            }
        });
    }

    /**
     * Saves the body of url as folder + fileName, reporting the percent done when the size is
     * known.
     */
    public void downLoad(final String url, final String folder, final String fileName, final FileResponseListener success,
                         final ErrorResponseListener error, final ProgressResponseListener progress) {
        ThreadPoolUtil.executeCachedThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(url);
                    // -1 when the server sends no length, which turns the progress posts off.
                    long total = conn.getContentLength();
                    // An existing folder is fine here; if the folder cannot be created, opening
                    // the FileOutputStream throws and the error listener gets it.
                    new File(folder).mkdirs();
                    final File file = new File(folder, fileName);
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            // Example: total 200000 with 50000 bytes done posts 25; a post goes
                            // out for every buffer read, so the same percent can repeat.
                            if (total > 0) {
                                postProgress(progress, (int) (done * 100 / total));
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    // Posted only after both streams are closed, so the listener gets a complete
                    // file.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (success != null) {
                                success.successResponse(file);
                            }
                        }
                    });
                } catch (Exception e) {
                    postError(error, e);
                }
            }
        });
    }

    /**
     * POSTs params as multipart/form-data (File values as file parts), reporting the percent
     * sent.
     */
    public void postWithProgress(final String url, final SuccessResponseListener success, final ErrorResponseListener error,
                                 final ProgressResponseListener progress, final Map<String, Object> params) {
        ThreadPoolUtil.executeCachedThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The boundary varies with the clock; it marks where each part begins and,
                    // with a trailing --, where the body ends.
                    String boundary = "----zenbefen" + System.currentTimeMillis();
                    // The whole body is built in memory first so that its exact length is known
                    // for fixed-length streaming.
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    for (Map.Entry<String, Object> param : params.entrySet()) {
                        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"").getBytes("UTF-8"));
                        // A File value becomes a file part named after the file, with the file's
                        // bytes as content; any other value is written as its string form.
                        if (param.getValue() instanceof File) {
                            File file = (File) param.getValue();
                            body.write(("; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                            body.write(FileHelper.readBytes(new FileInputStream(file)));
                        } else {
                            body.write(("\r\n\r\n" + param.getValue()).getBytes("UTF-8"));
                        }
                        body.write("\r\n".getBytes("UTF-8"));
                    }
                    body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                    byte[] bytes = body.toByteArray();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(60000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    // The connection then expects exactly bytes.length bytes, which the loop below
                    // writes in 8192-byte chunks.
                    conn.setFixedLengthStreamingMode(bytes.length);
                    OutputStream out = conn.getOutputStream();
                    for (int sent = 0; sent < bytes.length; sent += 8192) {
                        out.write(bytes, sent, Math.min(8192, bytes.length - sent));
                        // 100L keeps the product in long: a 30,000,000-byte body would reach
                        // 3,000,000,000, past int's range. For a 20000-byte body the posts are 40,
                        // 81 and 100.
                        postProgress(progress, (int) ((sent + Math.min(8192, bytes.length - sent)) * 100L / bytes.length));
                    }
                    out.close();
                    // checked reads the response code, which waits for the server's answer, and
                    // rejects codes of 400 or more.
                    postSuccess(success, FileHelper.read(checked(conn).getInputStream()));
                } catch (Exception e) {
                    postError(error, e);
                }
            }
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        // Reads time out after 20 seconds here, against 60 for uploads.
        conn.setReadTimeout(20000);
        return checked(conn);
    }

    private static HttpURLConnection checked(HttpURLConnection conn) throws IOException {
        // Codes below 400 pass; 404, for example, becomes IOException "HTTP 404", and that message
        // is what the error listener gets.
        int code = conn.getResponseCode();
        if (code >= 400) {
            conn.disconnect();
            throw new IOException("HTTP " + code);
        }
        return conn;
    }

    private static void postSuccess(final SuccessResponseListener success, final String response) {
        post(new Runnable() {
            @Override
            public void run() {
                if (success != null) {
                    success.successResponse(response);
                }
            }
        });
    }

    private static void postProgress(final ProgressResponseListener progress, final int percent) {
        // Without a listener nothing is posted at all, sparing the main queue one Runnable per
        // chunk.
        if (progress != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    progress.progressResponse(percent);
                }
            });
        }
    }

    private static void postError(final ErrorResponseListener error, final Exception e) {
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    // String.valueOf turns a missing message into the text "null" rather than
                    // passing null.
                    error.errorResponse(String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

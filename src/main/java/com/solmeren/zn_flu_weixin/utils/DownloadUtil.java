/*
 * Process-wide singleton around one OkHttpClient. downloadFile queues the request on OkHttp's
 * threads, streams the body to a file, and posts progress and then success or failure to the main
 * looper. Because every listener callback goes through mainHandler, listeners run on the UI
 * thread.
 */
package com.solmeren.zn_flu_weixin.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file in the background and reports to the listener on the main thread.
 */
public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    /**
     * Shared by all downloads so they reuse one connection pool and dispatcher.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Bound to the main looper, so posts run on the UI thread whichever thread posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadUtil getInstance() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /** Saves the file under dir with the URL's last path segment as its name. */
    public void downloadFile(String url, String dir, OnDownloadListener listener) {
        okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, such as timeouts, arrive here on a background thread and are
                // handed to the main thread.
                mainHandler.post(listener::onDownloadFailed);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response, releasing its connection, on every path
                // out of onResponse.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // Thrown only to reach the catch below, so an HTTP error such as 404
                        // reports onDownloadFailed like any other failure.
                        throw new IOException("HTTP " + r.code());
                    }
                    File file = new File(dir, Uri.parse(url).getLastPathSegment());
                    file.getParentFile().mkdirs();
                    // contentLength is -1 when the server sends no length, and the check below
                    // then skips every progress post.
                    long total = r.body().contentLength();
                    long done = 0;
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                // Computed in long before the cast, so large files don't overflow.
                                // For example, 3 MB done of 12 MB gives 300/12 = 25.
                                int progress = (int) (done * 100 / total);
                                // progress is a fresh local, so each lambda captures its own
                                // chunk's value. One post follows every chunk read, so the same
                                // percent can repeat.
                                mainHandler.post(() -> listener.onDownloading(progress));
                            }
                        }
                    }
                    // Posted after the output stream is closed, so the file is complete when the
                    // listener sees its path.
                    mainHandler.post(() -> listener.onDownloadSuccess(file.getAbsolutePath()));
                } catch (Exception e) {
                    mainHandler.post(listener::onDownloadFailed);
                }
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}

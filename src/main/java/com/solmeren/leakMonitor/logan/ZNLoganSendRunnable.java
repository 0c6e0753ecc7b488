/*
 * Uploads a log file by streaming it as the raw body of an HTTP POST to a configured URL with
 * caller-supplied headers. setUrl and any addHeader calls need to happen before sendLog runs,
 * because sendLog reads both at that point. The finally block calls finish() on every path, after
 * success or failure.
 */
package com.solmeren.leakMonitor.logan;

import android.util.Log;

import com.dianping.logan.SendLogRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ZNLoganSendRunnable extends SendLogRunnable {
    private static final String TAG = "ZNLoganSendRunnable";
    /**
     * A later addHeader with the same key replaces the earlier value, and a null value is stored
     * as an empty string.
     */
    private final Map<String, String> mHeaders = new HashMap<>();
    private String mUrl;

    public void setUrl(String url) {
        mUrl = url;
    }

    public void addHeader(String key, String value) {
        mHeaders.put(key, value == null ? "" : value);
    }

    @Override
    public void sendLog(File logFile) {
        HttpURLConnection connection = null;
        try {
            // A null or malformed mUrl throws MalformedURLException here. That is an IOException,
            // so it is logged below.
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Set before the custom headers, so an added Content-Type header replaces this one.
            connection.setRequestProperty("Content-Type", "binary/octet-stream");
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (InputStream in = new FileInputStream(logFile); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of file, which stops the copy.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // getResponseCode completes the exchange and reads the status, which is logged
            // whatever its value.
            Log.i(TAG, "upload " + logFile.getName() + ": " + connection.getResponseCode());
        } catch (IOException e) {
            Log.e(TAG, "upload " + logFile.getName() + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            finish();
        }
    }
}

/*
 * Produces JPEG thumbnail bytes for shares from a named drawable, from caller-supplied bytes in a
 * params map, or from an image file. getBytesByParams prefers the caller's bytes and falls back to
 * the drawable. downloadImage saves an image to a temporary file, which compress can then read.
 * compress scales the image to at most 150 pixels on its longer side and lowers JPEG quality until
 * the bytes drop below 32 KB.
 */
package com.solmeren.zn_flu_weixin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Thumbnails for WeChat shares: WeChat refuses a thumbnail of 32 KB or more.
 */
public class WXThumbnailUtil {
    private static final int THUMB_SIZE = 150;
    /**
     * Compared with >= below, so a result of exactly 32768 bytes still counts as too large.
     */
    private static final int MAX_THUMB_BYTES = 32 * 1024;

    /** The drawable of that name as thumbnail bytes, or null when there is none. */
    public static byte[] getByteArray(Context context, String drawableName) {
        // getIdentifier returns 0 when no drawable has that name, which leads to a null result.
        int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        Bitmap bitmap = id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
        return bitmap == null ? null : bmpToByteArray(bitmap);
    }

    /** The caller's "thumbData" when given, else the drawable named defaultName. */
    public static byte[] getBytesByParams(Context context, Map params, String defaultName) {
        Object thumbData = params.get("thumbData");
        // An empty array counts as absent, so it falls back to the default drawable.
        if (thumbData instanceof byte[] && ((byte[]) thumbData).length > 0) {
            return (byte[]) thumbData;
        }
        return getByteArray(context, defaultName);
    }

    public static byte[] bmpToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes at quality 100 with no scaling or size loop, unlike compress.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** Downloads the image into a temporary file; throws on any failure. */
    public static File downloadImage(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 throws, including other 2xx codes.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // The temporary file is created in the default temp directory and is not deleted here;
            // the caller owns it.
            File file = File.createTempFile("wx_thumb", ".img");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        } finally {
            // Runs on success and failure alike, after the streams are closed.
            connection.disconnect();
        }
    }

    /** The image scaled to THUMB_SIZE at most and compressed under 32 KB; empty when not an image. */
    public static byte[] compress(File file, Context context) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            // An empty array, not null, marks a file that does not decode as an image.
            return new byte[0];
        }
        // The scale is capped at 1, so small images are not enlarged. For example, 600x400 gives
        // 150/600 = 0.25, which makes a 150x100 thumbnail.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Math.max(1, ...) keeps a very thin image from rounding to zero. For example, 3000x5
        // gives 150x1 rather than 150x0.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        do {
            // reset reuses the buffer so that it holds only the latest encoding.
            out.reset();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() >= MAX_THUMB_BYTES && quality > 0);
        return out.toByteArray();
    }
}

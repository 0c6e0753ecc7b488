/*
 * Copies a file into the shared Downloads directory under its own name and reports the new path.
 */
package com.solmeren.zn_flu_weixin.utils;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件保存到下载目录
 */
public class ShareExcelUtils {
    /** Copies the file into Downloads and answers the copy's path, or null when it fails. */
    public static String saveFileToDownloads(Activity activity, File file) {
        // The copy keeps the source's name, so a file of the same name already in Downloads is
        // replaced.
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getName());
        // A missing source fails here, before the Downloads folder is created.
        try (InputStream in = new FileInputStream(file)) {
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            // Every failure, from a missing source to a refused write, is reported only as null.
            return null;
        }
    }
}

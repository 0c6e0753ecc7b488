/*
 * Static file helpers that keep no state between calls. makeDir makes sure a directory tree
 * exists, getContentFromAssetsFile reads a whole asset as UTF-8 text, and copyFromAssets streams
 * an asset out to a file path.
 */
package com.solmeren.infra_app_speech.core.util;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    /**
     * Returns true when the path already exists or mkdirs creates it. A path that already exists
     * as a plain file also returns true.
     */
    public static boolean makeDir(String path) {
        boolean ret = true;
        File file = new File(path);
        if (!file.exists()) {
            ret = file.mkdirs();
        }
        return ret;
    }

    /**
     * The buffer is sized from available() and filled with a single read. On IOException the stack
     * trace is printed and an empty string comes back, the same value an empty asset gives.
     */
    public static String getContentFromAssetsFile(AssetManager assets, String filename) {
        String content = "";
        try (InputStream is = assets.open(filename)) {
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            content = new String(buffer, "utf8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;

    }



    /**
     * Copies when isCover is true or when dest does not exist yet; otherwise nothing is written
     * and false is returned. Failures while opening or writing propagate as IOException.
     */
    public static boolean copyFromAssets(AssetManager assets, String source, String dest, boolean isCover)
            throws IOException {
        boolean ret = false;
        File file = new File(dest);
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = assets.open(source);
                fos = new FileOutputStream(dest);
                byte[] buffer = new byte[1024];
                int size = 0;
                // read returns -1 at end of stream, which ends the loop, and each write uses only
                // the size actually read.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
                ret = true;
            } finally {
                // The nested finally closes the input even when closing the output throws.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            }

        }
        return ret;
    }

}

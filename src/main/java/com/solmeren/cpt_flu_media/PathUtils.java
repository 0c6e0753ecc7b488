package com.solmeren.cpt_flu_media;

import android.content.Context;
import android.net.Uri;

import com.solmeren.base.utils.FileUtils;

/**
 * The file path behind a URI; the work is base's FileUtils.getPathFromUri.
 */
public class PathUtils {

    public static String getPath(Context context, Uri uri) {
        return FileUtils.getPathFromUri(context, uri);
    }
}

package com.solmeren.cpt_flu_media;

import android.content.Context;
import android.net.Uri;

import com.solmeren.base.utils.FileUtils;

/**
 * The file path behind a URI, found by base's FileUtils.getPathFromUri; "" when the URI holds
 * none.
 */
public class PathUtils {

    public static String getPath(Context context, Uri uri) {
        String path = FileUtils.getPathFromUri(context, uri);
        return path != null ? path : "";
    }
}

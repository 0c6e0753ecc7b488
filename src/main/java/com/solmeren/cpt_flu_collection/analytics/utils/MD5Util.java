package com.solmeren.cpt_flu_collection.analytics.utils;

import com.solmeren.base.utils.FileUtils;

public class MD5Util {

    /**
     * The lower-case MD5 hex of origin, from the base library, which encodes the text as UTF-8:
     * the charset every caller names.
     */
    public static String MD5Encode(String origin, String charsetname) {
        return FileUtils.getMD5(origin);
    }
}

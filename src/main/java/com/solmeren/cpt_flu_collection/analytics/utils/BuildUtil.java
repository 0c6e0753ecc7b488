package com.solmeren.cpt_flu_collection.analytics.utils;

import android.os.Build;

import java.util.UUID;

public class BuildUtil {

    /**
     * A UUID made from the build's fields, the same on each call on one device.
     */
    public static String getUuidNumber() {
        String build = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(build.getBytes()).toString();
    }
}

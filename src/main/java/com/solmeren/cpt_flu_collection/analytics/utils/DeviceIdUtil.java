package com.solmeren.cpt_flu_collection.analytics.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdUtil {

    /**
     * The MD5 of the device's ANDROID_ID and its build UUID.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MD5Util.MD5Encode(androidId + BuildUtil.getUuidNumber(), "UTF-8");
    }
}

/*
 * Thin wrappers over Android Log and System.out that print only while IS_DEBUG is set, adding a
 * fixed prefix to every tag and every message.
 */
package com.solmeren.cpt_flu_collection.analytics.utils;

import android.util.Log;

import com.solmeren.cpt_flu_collection.StatisticsConfig;

public class Logger {

    /**
     * Taken from StatisticsConfig.debuggable() when the class loads; setIsDebug can override it
     * later.
     */
    private static boolean IS_DEBUG = StatisticsConfig.debuggable();
    private static String PREFIX_TAG = "ZNLH_ANALYTICS_";
    private static String PREFIX_MSG = "ZNLH ANALYTICS: **********";

    public static void setIsDebug(boolean isDebug) {
        IS_DEBUG = isDebug;
    }

    public static void i(String tag, String msg) {
        if (IS_DEBUG) {
            Log.i(PREFIX_TAG + tag, PREFIX_MSG + msg);
        }
    }

    public static void v(String tag, String msg) {
        if (IS_DEBUG) {
            Log.v(PREFIX_TAG + tag, PREFIX_MSG + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (IS_DEBUG) {
            Log.e(PREFIX_TAG + tag, PREFIX_MSG + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (IS_DEBUG) {
            Log.d(PREFIX_TAG + tag, PREFIX_MSG + msg);
        }
    }

    public static void systemPrint(String msg){
        if (IS_DEBUG){
            // Prints with no trailing newline.
            System.out.print(msg);
        }
    }


}

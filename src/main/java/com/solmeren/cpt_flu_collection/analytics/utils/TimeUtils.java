package com.solmeren.cpt_flu_collection.analytics.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Launch-time marks. The app's MainApplication calls beginTimeCalculate("cold_start") when its
 * process starts, and MainActivity calls beginTimeCalculate("hot_start") when it is created.
 */
public class TimeUtils {

    public static long sColdStartTime = 0;

    private static final Map<String, Long> sTimes = new ConcurrentHashMap<>();

    public static void beginTimeCalculate(String key) {
        long now = System.currentTimeMillis();
        if ("cold_start".equals(key)) {
            sColdStartTime = now;
        } else {
            sTimes.put(key, now);
        }
    }

    public static long getTime(String key) {
        Long time = sTimes.get(key);
        return time == null ? 0 : time;
    }

    public static void clearStartTimeCalculate() {
        sColdStartTime = 0;
        sTimes.clear();
    }
}

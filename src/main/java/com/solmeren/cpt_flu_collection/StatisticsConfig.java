/*
 * Holds process-wide static switches for debug mode, turning analysis off, and the analysis
 * platform. They default to false, false and 0 until their setters run, and they are read and
 * written with no synchronisation.
 */
package com.solmeren.cpt_flu_collection;

public class StatisticsConfig {
    private static boolean DEBUG;

    private static boolean ANALYSIS_OFF;
    private static int ANALYSIS_PLATFORM;

    /**
     * 打开调试模式
     */
    public static void openDebug() {
        // Debug mode can only be switched on; nothing here turns it back off.
        DEBUG = true;
    }

    public static boolean debuggable() {
        return DEBUG;
    }

    public static boolean isAnalysisOff() {
        return ANALYSIS_OFF;
    }

    public static void setAnalysisOff(boolean analysisOff) {
        ANALYSIS_OFF = analysisOff;
    }

    public static int getAnalysisPlatform() {
        return ANALYSIS_PLATFORM;
    }

    public static void setAnalysisPlatform(int analysisPlatform) {
        ANALYSIS_PLATFORM = analysisPlatform;
    }
}

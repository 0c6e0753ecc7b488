/*
 * Receives a crash log path and a parsed crash summary from CrashHandler.
 */
package com.solmeren.leakMonitor.logan;

public interface CustomCrashCallback {
    void onCrash(String logPath, String emergency);
}

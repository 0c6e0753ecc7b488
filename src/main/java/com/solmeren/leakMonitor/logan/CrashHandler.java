/*
 * Installs xCrash with one callback that serves Java crashes, native crashes and ANRs, held in a
 * process-wide singleton. On each crash the callback parses the tombstone into a map and builds a
 * four-line summary of crash type, time, Java stack trace and native stack. If a custom callback
 * is supplied, the summary goes to it in place of the emergency argument and nothing is uploaded.
 * Without one, the summary is written to Logan, flushed and uploaded as a crash log.
 */
package com.solmeren.leakMonitor.logan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dianping.logan.Logan;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import xcrash.ICrashCallback;
import xcrash.TombstoneParser;
import xcrash.XCrash;

public class CrashHandler {

    private final String TAG= "xcrash";
    private static final CrashHandler _instance = new CrashHandler();

    private CrashHandler() {
        // do nothing for singleton.
    }

    public static CrashHandler getInstance() {
        return _instance;
    }

    public void registerCrashHandler(final Context base) {
        registerCrashHandler(base, null);
    }

    /**
     * customCrashCallback may be null, which selects the Logan upload path for every crash.
     */
    public void registerCrashHandler(final Context base, final CustomCrashCallback customCrashCallback) {
        ICrashCallback callback = new ICrashCallback() {
            @Override
            public void onCrash(String logPath, String emergency) {
                Log.d(
                        TAG,
                        "log path: "
                                + (logPath != null ? logPath : "(null)")
                                + ", emergency: "
                                + (emergency != null ? emergency : "(null)"));
                if(customCrashCallback!=null){
                    Map<String, String> map;
                    try {
                        map = TombstoneParser.parse(logPath, emergency);
                        String result = "\nCrash type:" + map.get("Crash type");
                        result = result + "\nCrash time:" + map.get("Crash time");
                        result = result + "\njava stacktrace:" + map.get("java stacktrace");
                        result = result + "\nstack:" + map.get("stack");
                        // The second argument carries the built summary, not the raw emergency
                        // string.
                        customCrashCallback.onCrash(logPath,result);
                    } catch (IOException e) {
                        // A parse failure escapes the crash callback as an unchecked exception.
                        throw new RuntimeException(e);
                    }
                } else {
                    sendThenDeleteCrashLog(logPath, emergency, base);
                }
            }
        };

        Log.d(this.TAG, "xCrash SDK init: start");

        // Stays empty when the package cannot be found, so xCrash then records an empty version.
        String appVersion = "";
        try {
            appVersion = base.getPackageManager().getPackageInfo(base.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        XCrash.init(base,
                new XCrash.InitParameters()
                        .setAppVersion(appVersion)
                        .setJavaRethrow(true)
                        .setJavaLogCountMax(10)
                        .setJavaDumpAllThreadsWhiteList(new String[]{"^main$", "^Binder:.*", ".*Finalizer.*"})
                        .setJavaDumpAllThreadsCountMax(10)
                        .setJavaCallback(callback)
                        .setNativeRethrow(true)
                        .setNativeLogCountMax(10)
                        .setNativeDumpAllThreadsWhiteList(new String[]{"^xcrash\\.sample$", "^Signal Catcher$", "^Jit thread pool$", ".*(R|r)ender.*", ".*Chrome.*"})
                        .setNativeDumpAllThreadsCountMax(0)
                        .setNativeCallback(callback)
                        .setAnrRethrow(true)
                        .setAnrLogCountMax(10)
                        .setAnrCallback(callback)
                        .setPlaceholderCountMax(3)
                        .setPlaceholderSizeKb(512)
                        .setLogDir(Objects.requireNonNull(base.getExternalFilesDir("xcrash")).toString())
                        .setLogFileMaintainDelayMs(1000));

        Log.d(this.TAG, "xCrash SDK init: end");
    }

    private void sendThenDeleteCrashLog(String logPath, String emergency, Context context) {
        try {
            Map<String, String> map = TombstoneParser.parse(logPath, emergency);
            String crashReport = "";
            crashReport = crashReport + "\nCrash type:" + map.get("Crash type");
            crashReport = crashReport + "\nCrash time:" + map.get("Crash time");
            crashReport = crashReport + "\njava stacktrace:" + map.get("java stacktrace");
            crashReport = crashReport + "\nstack:" + map.get("stack");

            // Flushing before the upload makes the report just written part of the files Logan
            // sends.
            Logan.w("CrashReport:" + crashReport, 1);
            Logan.f();

            // The crash flag marks the upload as logType "0" and skips opening the success page.
            LoganUploader.uploadLogs(context, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

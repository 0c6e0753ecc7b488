/*
 * Lazily created singleton that validates a speech-synthesis InitConfig and the app's permissions.
 * Problems are only logged; nothing is rejected or requested.
 */
package com.solmeren.infra_app_speech.speech;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * 检查合成引擎的参数与所需权限，问题写入日志
 */
public class AutoCheck {
    private static final String TAG = "AutoCheck";
    /**
     * These permissions are only reported, never requested, and each missing one gets its own log
     * line.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
    };
    private static AutoCheck instance;
    private final Context context;

    private AutoCheck(Context context) {
        this.context = context;
    }

    public static synchronized AutoCheck getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context so the static instance holds no activity. The first
            // caller's context is the one kept for all later calls.
            instance = new AutoCheck(context.getApplicationContext());
        }
        return instance;
    }

    public void check(InitConfig config) {
        if (TextUtils.isEmpty(config.appId)) {
            Log.e(TAG, config.ttsMode + " 模式缺少 appId");
        }
        // appKey and secretKey are checked together, so a single log line covers either one
        // missing.
        if (TextUtils.isEmpty(config.appKey) || TextUtils.isEmpty(config.secretKey)) {
            Log.e(TAG, config.ttsMode + " 模式缺少 apiKey 或 secretKey");
        }
        for (String permission : PERMISSIONS) {
            // checkSelfPermission on Context is available from API 23.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "缺少权限: " + permission);
            }
        }
    }
}

/*
 * Keeps the speech credentials and the recording file path as static state. initParam copies
 * appId, apiKey and secretKey from a caller's map and resolves the path, and getParam later hands
 * those values out in a new map. initParam must run first; otherwise getParam returns null
 * credentials and speechFilePath stays null.
 */
package com.solmeren.infra_app_speech.core.util;

import android.content.Context;
import android.os.Environment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AuthUtil {

    private static String appId;
    private static String apiKey;
    private static String secretKey;
    public static String speechFilePath;

    public static void initParam(HashMap<String, String> map, Context context) {
        // A key that is absent or mapped to null keeps the value from an earlier call instead of
        // clearing it.
        if (map.get("appId") != null) {
            appId = map.get("appId").toString();
        }
        if (map.get("apiKey") != null) {
            apiKey = map.get("apiKey").toString();
        }
        if (map.get("secretKey") != null) {
            secretKey = map.get("secretKey").toString();
        }
        speechFilePath = initSamplePath(context);
    }

    public static Map<String, Object> getParam() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("appid", appId);
        map.put("key", apiKey);
        map.put("secret", secretKey);
        // pid and lm_id are fixed Integer values, so the map mixes String and Integer entries and
        // callers cast by key.
        map.put("pid",1537);
        map.put("lm_id", 21436);
        return map;
    }

    /**
     * Tries a folder in shared external storage first, then the app-specific external folder, and
     * throws if neither can be created. The returned path is that folder plus /outfile.pcm.
     */
    private static String initSamplePath(Context context) {
        String filePath = Environment.getExternalStorageDirectory().toString() + "/" + "baiduASR";

        // 外部存储目录不可用时，改用应用专属目录
        if (!FileUtil.makeDir(filePath)) {
            filePath = context.getExternalFilesDir("baiduASR").getAbsolutePath();
            if (!FileUtil.makeDir(filePath)) {
                throw new RuntimeException("创建临时目录失败 :" + filePath);
            }
        }
        filePath = filePath + "/outfile.pcm";
        return filePath;
    }

}

/*
 * Immutable bundle of credentials, synthesis mode and extra parameters. Its package-private fields
 * are read directly within this package, as AutoCheck does.
 */
package com.solmeren.infra_app_speech.speech;

import com.baidu.tts.client.TtsMode;

import java.util.Map;

/**
 * 合成引擎的初始化参数
 */
public class InitConfig {
    final String appId;
    final String appKey;
    final String secretKey;
    final TtsMode ttsMode;
    /**
     * The map is stored as given, not copied.
     */
    final Map<String, String> params;

    public InitConfig(String appId, String appKey, String secretKey, TtsMode ttsMode, Map<String, String> params) {
        this.appId = appId;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.ttsMode = ttsMode;
        this.params = params;
    }
}

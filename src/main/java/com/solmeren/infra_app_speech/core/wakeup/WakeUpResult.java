package com.solmeren.infra_app_speech.core.wakeup;

/**
 * 唤醒结果
 */
public class WakeUpResult {
}

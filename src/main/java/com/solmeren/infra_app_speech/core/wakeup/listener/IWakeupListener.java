/*
 * Callbacks for wake-word detection: a matched word with its result, a stop, errors with a code
 * and message, and raw audio chunks given as buffer, offset and length.
 */
package com.solmeren.infra_app_speech.core.wakeup.listener;

import com.solmeren.infra_app_speech.core.wakeup.WakeUpResult;

/**
 * 唤醒词实际结果
 */
public interface IWakeupListener {
    void onSuccess(String word, WakeUpResult result);

    void onStop();

    void onError(int errorCode, String errorMessage, WakeUpResult result);

    void onASrAudio(byte[] data, int offset, int length);
}

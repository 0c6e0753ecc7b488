/*
 * Puts the text under the "speechKey" extra and passes it, with the Flutter channel and the
 * pending result, to SpeechIntentService's work queue, where it is spoken on a background thread.
 */
package com.solmeren.infra_app_speech.methodcall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solmeren.infra_app_speech.service.SpeechIntentService;

import io.flutter.plugin.common.MethodChannel;

/**
 * 播放工具类
 **/
public final class SpeakUtil {

    public static void speak(Context context, String word, MethodChannel channel, MethodChannel.Result result) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("speechKey", word);
        intent.putExtras(bundle);
        SpeechIntentService.enqueueWork(context,intent,channel,result);
    }
}

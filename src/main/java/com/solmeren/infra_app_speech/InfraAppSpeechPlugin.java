/*
 * Bridges the Dart side to the speech helpers over one method channel. The application context and
 * the channel are captured when the plugin attaches, and both are used by the handler for every
 * later call.
 */
package com.solmeren.infra_app_speech;

import android.content.Context;

import com.solmeren.infra_app_speech.core.util.AuthUtil;
import com.solmeren.infra_app_speech.methodcall.SpeakUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * infra_app_speech: initParam hands the credentials to AuthUtil, speak hands the text to
 * SpeakUtil, which answers through didFinishSpeak on this channel.
 */
public class InfraAppSpeechPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    /**
     * This is the application context, not an activity, so it is unaffected by activity
     * recreation.
     */
    private Context context;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        // The Dart side must use this same channel name for its calls to arrive here.
        channel = new MethodChannel(binding.getBinaryMessenger(), "infra_app_speech");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Only the handler is cleared; the channel and context stay referenced until a new attach
        // replaces them.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "initParam":
                AuthUtil.initParam(call.arguments(), context);
                // Answered with null as soon as AuthUtil.initParam returns.
                result.success(null);
                break;
            case "speak":
                // The result is passed on rather than answered here, so SpeakUtil decides when the
                // Dart call completes. It also receives the channel so it can call back.
                SpeakUtil.speak(context, call.arguments(), channel, result);
                break;
            default:
                result.notImplemented();
        }
    }
}

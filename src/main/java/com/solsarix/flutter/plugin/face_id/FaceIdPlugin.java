/*
 * Exposes face verification over one method channel and keeps a TXFaceIdDelegate tied to whichever
 * activity is attached. The channel lives as long as the engine attachment. The delegate is
 * rebuilt on each activity attach, including after configuration changes, and dropped on detach.
 * startVeriFace is forwarded together with its result so the delegate can complete the Dart call.
 */
package com.solsarix.flutter.plugin.face_id;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * face_id: startVeriFace runs through a TXFaceIdDelegate for the attached activity.
 */
public class FaceIdPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    /**
     * Null while no activity is attached.
     */
    private TXFaceIdDelegate delegate;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "face_id");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // Builds a new delegate on every attach, so each one belongs to a single activity
        // instance.
        delegate = new TXFaceIdDelegate(binding.getActivity(), null);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Handled like a full detach: the old delegate is dropped and a new one is built on
        // reattach.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        delegate = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("startVeriFace".equals(call.method)) {
            // The result is handed over unanswered, so the delegate is the one that replies to
            // Dart.
            delegate.startVeriFace(call.arguments(), result);
        } else {
            result.notImplemented();
        }
    }
}

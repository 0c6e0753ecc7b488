/*
 * Flutter plugin that answers the "download" method on a "urlChannel" method channel by fetching a
 * URL with OkHttp and returning the body bytes. Attaching to the engine only stores the binding,
 * and the channel is created when an activity attaches. Detaching from the activity, including for
 * configuration changes, removes the handler, and reattaching builds a new channel. Each download
 * runs on its own thread and posts its reply through the activity's UI thread.
 */
package webimage.znlh.znwebimage;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ZnWebImagePlugin implements MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware {

    private MethodChannel methodChannel;
    private FlutterPlugin.FlutterPluginBinding pluginBinding;
    private Activity activity;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        pluginBinding = binding;
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        pluginBinding = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // Relies on onAttachedToEngine having stored pluginBinding first, since its messenger
        // backs the channel.
        setup(
                pluginBinding.getBinaryMessenger(),
                binding.getActivity()
        );
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        tearDown();
    }

    private void setup(
            final BinaryMessenger messenger,
            final Activity activity
    ) {
        this.activity = activity;
        // The channel name must match the one used on the Dart side, or calls never arrive here.
        methodChannel = new MethodChannel(messenger, "urlChannel");
        methodChannel.setMethodCallHandler(this);
    }

    private void tearDown() {
        methodChannel.setMethodCallHandler(null);
        methodChannel = null;
    }


    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        if (methodCall.method.equals("download")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The call argument is taken as the URL string, and a non-string argument
                        // throws a ClassCastException that the RuntimeException branch reports as
                        // an error.
                        String url = (String) methodCall.arguments;

                        OkHttpClient client = new OkHttpClient();

                        Request request = new Request.Builder()
                                .url(url)
                                .build();

                        // execute blocks until the response arrives, which is why this runs off
                        // the platform thread; a non-2xx status does not throw, so its body is
                        // returned as a success.
                        Response response = client.newCall(request).execute();

                        // The whole body is read into memory before replying.
                        final byte[] bytes = response.body().bytes();

                        // Replies are posted to the UI thread because Flutter method-channel
                        // results must be delivered on the platform thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                result.success(bytes);
                            }
                        });
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Replies with error code "download failed", an empty message and
                                // the exception's message as details.
                                result.error("download failed", "", e.getLocalizedMessage());
                            }
                        });
                    }
                }
            }).start();
        } else {
            result.notImplemented();
        }
    }
}

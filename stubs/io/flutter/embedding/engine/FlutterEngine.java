// Stand-in for the Flutter engine (the host program, not served on Maven Central). It runs no
// Dart: it attaches the plug-ins the app adds (getPlugins().add), routes each method call to the
// handler set for its channel name (a handler that throws answers an error, as Flutter's
// MethodChannel does), hands activity results to the plug-ins' listeners, and passes the calls
// plug-ins make towards Dart to a listener of the host's.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlutterEngine implements BinaryMessenger, ActivityPluginBinding, PluginRegistry {
  /** The Dart side: receives the calls plug-ins make through MethodChannel.invokeMethod. */
  public interface DartListener {
    void onCall(String channel, MethodCall call, MethodChannel.Result reply);
  }

  private final Context context;
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
  private final List<FlutterPlugin> plugins = new ArrayList<>();
  private final List<ActivityResultListener> resultListeners = new CopyOnWriteArrayList<>();
  private Activity activity;
  private DartListener dartListener;

  public FlutterEngine(Context context) {
    this.context = context.getApplicationContext();
  }

  public void setDartListener(DartListener listener) {
    this.dartListener = listener;
  }

  public PluginRegistry getPlugins() {
    return this;
  }

  /** The messenger of the Dart side: channels made on it reach the plug-ins' handlers. */
  public BinaryMessenger getDartExecutor() {
    return this;
  }

  /** Attaches a plug-in to the engine, and to the activity when one is attached. */
  @Override
  public void add(FlutterPlugin plugin) {
    plugins.add(plugin);
    plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context, this));
    if (activity != null && plugin instanceof ActivityAware) {
      ((ActivityAware) plugin).onAttachedToActivity(this);
    }
  }

  public void attachToActivity(Activity activity) {
    this.activity = activity;
    for (FlutterPlugin plugin : plugins) {
      if (plugin instanceof ActivityAware) {
        ((ActivityAware) plugin).onAttachedToActivity(this);
      }
    }
  }

  /** Delivers a call from Dart; a channel with no handler answers notImplemented, as Dart sees it. */
  public void dispatch(String channel, MethodCall call, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) {
      result.notImplemented();
    } else {
      try {
        handler.onMethodCall(call, result);
      } catch (RuntimeException e) {
        result.error("error", e.getMessage(), null);
      }
    }
  }

  /** The activity's onActivityResult, handed to the plug-ins until one takes it. */
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    for (ActivityResultListener listener : resultListeners) {
      if (listener.onActivityResult(requestCode, resultCode, data)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void send(String channel, MethodCall call, MethodChannel.Result reply) {
    if (dartListener != null) {
      dartListener.onCall(channel, call, reply);
    }
  }

  @Override
  public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  @Override
  public Activity getActivity() {
    return activity;
  }

  @Override
  public void addActivityResultListener(ActivityResultListener listener) {
    resultListeners.add(listener);
  }
}

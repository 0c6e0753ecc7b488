/*
 * Acts as a Flutter plugin that answers calls on the "zn_flu_monitor/channel" method channel and,
 * when attached to an engine, sets up Logan file logging and crash capture. Host code calls config
 * first to fill the static appId, uploadHost and webHost fields that LoganUploader reads later. It
 * may also set customCrashCallback before attachment, so that loganInit hands it to CrashHandler.
 * The static context and userInfo are shared with the upload path, which reads them each time logs
 * are sent.
 */
package com.solmeren.leakMonitor;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dianping.logan.Logan;
import com.dianping.logan.LoganConfig;
import com.solmeren.leakMonitor.logan.CrashHandler;
import com.solmeren.leakMonitor.logan.CustomCrashCallback;
import com.solmeren.leakMonitor.logan.LoganUploader;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.File;
import java.util.HashMap;

/** FluLeakMonitor */
public class ZNFluMonitor implements FlutterPlugin, MethodCallHandler {
  /**
   * Replaced as a whole by the "userInfo" channel call; LoganUploader reads its "userName" and
   * "userCode" entries.
   */
  public static HashMap userInfo = new HashMap();

  public static String appId;
  public static String loganFolder;
  public static String uploadHost;
  public static String webHost;
  /**
   * Read only inside onAttachedToEngine, so it must be assigned before the plugin attaches to take
   * effect.
   */
  public static CustomCrashCallback customCrashCallback;

  public static void config(String appId, String uploadHost, String webHost) {
    ZNFluMonitor.appId = appId;
    ZNFluMonitor.uploadHost = uploadHost;
    ZNFluMonitor.webHost = webHost;
  }

  private MethodChannel channel;
  private static Context mContext;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    // Must be set before loganInit runs, because loganInit uses mContext to find its directories.
    mContext = flutterPluginBinding.getApplicationContext();
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "zn_flu_monitor/channel");
    channel.setMethodCallHandler(this);
    loganInit(customCrashCallback);
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else if (call.method.equals("getVMServiceUrl")) {
      String url = FlutterJNI.getObservatoryUri();
      result.success(url);
    } else if (call.method.equals("uploadLogan")) {
      LoganUploader.uploadLogs(mContext, false);
      result.success(true);
    } else if (call.method.equals("userInfo")) {
      // A null argument keeps the previous user info but still reports success.
      HashMap info = (HashMap) call.arguments;
      if (info != null) {
        ZNFluMonitor.userInfo = info;
      }
      result.success(true);
    } else {
      result.notImplemented();
    }
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }

  public static void loganInit() {
    loganInit(null);
  }

  public static void loganInit(CustomCrashCallback callback) {
    // Without external storage nothing is initialized, so no crash handler is registered either.
    File logDir = mContext.getExternalFilesDir(null);
    if (logDir == null) {
      return;
    }

    loganFolder = logDir.getAbsolutePath() + File.separator + "logan_v1";
    Log.i("ZNFluMonitor", "loganInit" + loganFolder);
    // Caps log files at 10 * 1024 * 1024 = 10485760 bytes; the cache goes to internal storage
    // while logs go to the logan_v1 folder.
    LoganConfig config = new LoganConfig.Builder()
            .setCachePath(mContext.getFilesDir().getAbsolutePath())
            .setPath(loganFolder)
            .setEncryptKey16("0123456789012345".getBytes())
            .setEncryptIV16("0123456789012345".getBytes())
            .setMaxFile(10 * 1024 * 1024L)
            .build();
    Logan.init(config);
    Logan.w("loganInit", 2);

    // 注册
    CrashHandler.getInstance().registerCrashHandler(mContext, callback);
  }

  public static void log(String message) {
    Logan.w(message, 2);
  }
}

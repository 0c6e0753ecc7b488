/*
 * Bridges the Flutter channel "cpt_flu_collection" to native analytics and crash reporting.
 * onAttachedToEngine keeps the application context and registers this object as the handler.
 * onMethodCall dispatches on the method name, passes the arguments to ZnAnalysisManager,
 * ReportAnalyticsManager, Bugly, Umeng or TimeUtils, and answers every call it knows. Unknown
 * names get notImplemented. "start" initialises ZnAnalysisManager, and the calls that use
 * getInstance depend on that having run.
 */
package com.solmeren.cpt_flu_collection;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.solmeren.cpt_flu_collection.analytics.ZnAnalysisManager;
import com.solmeren.cpt_flu_collection.analytics.constants.Constatns;
import com.solmeren.cpt_flu_collection.analytics.tracker.ReportAnalyticsManager;
import com.solmeren.cpt_flu_collection.analytics.utils.TimeUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * CptFluCollectionPlugin
 */
public class CptFluCollectionPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin {

  private MethodChannel methodChannel;
  private Context mContext;

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
    mContext = binding.getApplicationContext();
    methodChannel = new MethodChannel(binding.getBinaryMessenger(), "cpt_flu_collection");
    methodChannel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else if (call.method.equals("collection_data")) {
      // The Dart side must send a map here; any other argument type throws ClassCastException.
      HashMap<String, Object> arguments = (HashMap<String, Object>) call.arguments;
      ReportAnalyticsManager.onEventValue(mContext, arguments);
      result.success(null);
    } else if (call.method.equals("start")) {
      HashMap<String, Object> arguments = (HashMap<String, Object>) call.arguments;
      // Appending through StringBuffer turns any value, such as a number, into text; a missing
      // appId becomes the string "null".
      String appId = new StringBuffer().append(arguments.get("appId")).toString();
      String host = arguments.containsKey("host") ? ((String) arguments.get("host")) : "";
      String tenantId = arguments.containsKey("tenantId") ? ((String) arguments.get("tenantId")) : "";

      ZnAnalysisManager.init(mContext, appId, tenantId, Constatns.POLICY.POLICY_IMMEDIATELY);
      // An empty host keeps whatever HTTP settings ZnAnalysisManager already has.
      if (!TextUtils.isEmpty(host)) {
        ZnAnalysisManager.getInstance().setHttpConstants(host);
      }
      result.success(null);
    } else if (call.method.equals("userId")) {
      String arguments = (String) call.arguments;
      // Skipped silently when getInstance returns null; "operator" does the same.
      if (ZnAnalysisManager.getInstance() != null)
        ZnAnalysisManager.getInstance().setUserId(arguments);
      result.success(null);
    } else if (call.method.equals("operator")) {
      String arguments = (String) call.arguments;
      if (ZnAnalysisManager.getInstance() != null)
        ZnAnalysisManager.getInstance().setOperator(arguments);
      result.success(null);
    } else if (call.method.equals("startAnalysis")) {
      HashMap<String, Object> arguments = (HashMap<String, Object>) call.arguments;
      if (arguments.containsKey("isReport")) {
        // The value is unboxed, so it must be a non-null Boolean. Without the key, the report
        // setting stays as it is.
        boolean isReport = (Boolean) arguments.get("isReport");
        ZnAnalysisManager.getInstance().setReport(isReport);
      }
      result.success(null);
    } else if (call.method.equals("buglyOnError")) {
      HashMap<String, Object> arguments = (HashMap<String, Object>) call.arguments;
      if (arguments != null) {
        Object exception = arguments.get("exception");
        Object stackTraceElements = arguments.get("stackTraceElements");
        // Both "exception" and "stackTraceElements" must be present, or toString throws. They are
        // joined with a newline into one message that is sent to both Bugly and Umeng.
        String msg = exception.toString() + "\n" + stackTraceElements.toString();

        CrashReport.postCatchedException(new Throwable(msg));
        MobclickAgent.reportError(mContext, msg);
      }
      // This success reply is also sent when the arguments are null and nothing was reported.
      result.success("Error reported to Bugly success.");
    } else if (call.method.equals("getLaunchInfo")) {
      long hotStartTime = TimeUtils.getTime("hot_start");

      // Example: a hot_start time of 5000 with sColdStartTime 3000 gives beginTime 2000. Because
      // sColdStartTime is positive, the launch is labelled as a cold start; otherwise it is
      // labelled as a hot start.
      long beginTime = hotStartTime - TimeUtils.sColdStartTime;
      Map<String, String> map = new HashMap<>();
      map.put("beginTime", String.valueOf(beginTime));
      map.put("launchType", TimeUtils.sColdStartTime > 0 ? "冷启动" : "热启动");

      result.success(map);
    } else if(call.method.equals("clearBeginTime")){
      TimeUtils.clearStartTimeCalculate();
      result.success(null);
    } else if (call.method.equals("setCustomCommonParams")) {
      HashMap<String, String> arguments = (HashMap<String, String>) call.arguments;
      if (arguments != null) {
        ZnAnalysisManager.getInstance().setCustomCommonParams(arguments);
      }
      result.success(null);
    } else {
      result.notImplemented();
    }
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    // Removing the handler stops Dart calls from reaching this instance once the engine detaches.
    methodChannel.setMethodCallHandler(null);
    methodChannel = null;
  }
}

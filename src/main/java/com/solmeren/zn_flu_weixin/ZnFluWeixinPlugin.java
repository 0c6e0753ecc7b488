/*
 * Exposes the WeChat helpers, Alipay and UnifyPayPlugin payments, and system sharing to Flutter
 * over the method channel "zn_flu_weixin". The channel is created and its handler set when an
 * activity attaches. It is cleared when the activity detaches, and the same happens around
 * configuration changes. onMethodCall dispatches on the method name. For each call it creates a
 * fresh plugin object that holds that call's Result and passes it on as the share, pay, check or
 * logout callback. The asynchronous answer then returns through finishWithSuccess on that object,
 * which clears the Result after replying. On devices that isHuaweiDevice matches, file and image
 * sharing take separate paths and report blocked flags in the result map.
 */
package com.solmeren.zn_flu_weixin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.solmeren.zn_flu_weixin.utils.DownloadUtil;
import com.solmeren.zn_flu_weixin.utils.ShareExcelUtils;
import com.solmeren.zn_flu_weixin.utils.SystemShareUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/** ZnFluWeixinPlugin */
public class ZnFluWeixinPlugin implements MethodChannel.MethodCallHandler, PaymentWXCallBack, ShareWXCallBack, LogoutWXCallBack, FlutterPlugin, ActivityAware {

  /**
   * Application context, set in setup and used for payment helpers and image sharing.
   */
  private Context mContext;
  /**
   * The attached activity, used wherever a share or payment needs an activity context; it keeps
   * its last value after tearDown.
   */
  private Activity mActivity;
  private MethodChannel methodChannel;
  private IWXAPI api;
  private FlutterPlugin.FlutterPluginBinding pluginBinding;
  static MethodChannel channel;

  /**
   * The result of the one call this object answers: onMethodCall hands each call's callbacks an
   * object of their own, so a later call neither takes nor answers an earlier call's reply.
   */
  private MethodChannel.Result pendingResult;

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
    // setup reads this binding's messenger and application context, so it must be stored before
    // onAttachedToActivity runs.
    pluginBinding = binding;
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    pluginBinding = null;
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    setup(
            pluginBinding.getBinaryMessenger(),
            binding.getActivity());
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // A configuration change tears the channel down, and onReattachedToActivityForConfigChanges
    // sets it up again with the new activity.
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

  private void setup(final BinaryMessenger messenger, final Activity activity) {
    mActivity = activity;
    mContext = pluginBinding.getApplicationContext();
    // A new MethodChannel is built on every attach; tearDown drops the previous one.
    methodChannel = new MethodChannel(messenger, "zn_flu_weixin");
    methodChannel.setMethodCallHandler(this);
  }

  private void tearDown() {

    // Removing the handler stops calls from reaching this object; mActivity and mContext keep
    // their old values.
    methodChannel.setMethodCallHandler(null);
    methodChannel = null;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Held by an object of this call's own so asynchronous callbacks (share, pay, login) can
    // answer this call later through finishWithSuccess.
    final ZnFluWeixinPlugin callBack = new ZnFluWeixinPlugin();
    callBack.pendingResult = result;
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else if (call.method.equals("initKey")) {
      Map<String, Object> arguments = (Map<String, Object>) call.arguments;
      if (arguments != null) {
        String weiXinAppID = (String) arguments.get("weiXinAppID");
        WeiXinUtils.initAppId(weiXinAppID);
        // Registration uses the activity and only creates the shared api if none exists yet, so a
        // second initKey with another id does not register again.
        WeiXinUtils.registerToWeiXin(mActivity);
        callBack.finishWithSuccess(true);
      } else {
        callBack.finishWithSuccess(false);
      }

    } else if (call.method.equals("shareToMiniProgram")) {
      Map<String, Object> arguments = (Map<String, Object>) call.arguments;
      if (arguments != null){
        WeiXinUtils.shareToMicroProgram(mActivity, arguments, callBack);
      } else {
        callBack.finishWithSuccess(false);
      }

    }else if (call.method.equals("launchMiniProgram")) {
      Map<String, Object> arguments = (Map<String, Object>) call.arguments;
      if (arguments != null){
        WeiXinUtils.launchMiniProgram(mActivity, arguments, callBack);
      } else {
        callBack.finishWithSuccess(false);
      }

    }
    else if (call.method.equals("shareWebPageToWX")) {
      Map<String, Object> arguments = (Map<String, Object>) call.arguments;
      if (arguments != null){
        WeiXinUtils.shareWebPageToWX(mActivity, arguments, callBack);
      } else {
        callBack.finishWithSuccess(false);
      }

    }
    else if (call.method.equals("wxpay")) {
      WeiXinPayHelper.shareInstance(mContext);
      Map<String, Object> arguments = (Map<String, Object>) call.arguments;
      WeiXinPayHelper.shareInstance().pay(arguments, callBack);
    }
    else if (call.method.equals("checkWXInstall")) {
      WeiXinPayHelper.shareInstance(mContext).checkWeChatClient(callBack);
    }
    else if (call.method.equals("aliPay")) {
      String payInfo = call.argument("payInfo");
      String payType = call.argument("payType");
      // payType must be present, since equals is called on it; "polymerize" goes to
      // payAliPayMiniPro and any other value goes to Alipay.
      if(payType.equals("polymerize")) {
        payAliPayMiniPro(mActivity, payInfo);
      } else {
        // isSandbox is unboxed, so it must be sent for every non-polymerize payment.
        boolean isSandbox = call.argument("isSandbox");
        aliPay(mActivity, payInfo, isSandbox, result);
      }
    } else if (call.method.equals("useWeChatLogin")) {
      WeiXinPayHelper.shareInstance(mContext).logout(callBack);
    }
    else if (call.method.equals("wxpay-polymerize")) {
      WeiXinPayHelper.shareInstance(mContext);
      Map<String, Object> arguments = (Map<String, Object>) call.arguments;
      WeiXinPayHelper.shareInstance().wxPay(mContext, arguments,callBack);
    }
    else if (call.method.equals("shareExcel")) {
      String appId = call.argument("appId");
      String savePath = call.argument("savePath");
      String shareUrl = call.argument("shareUrl");
      String shareTitle = call.argument("shareTitle");
      // An empty appId leaves the current id in place.
      if (!TextUtils.isEmpty(appId)) {
        WeiXinUtils.initAppId(appId);
      }
      File file = new File(savePath);
      // On a matching device with a shareUrl, the file is shared as a mini-program page; without a
      // shareUrl it is saved to Downloads. Both paths reply asynchronously through callBack, so
      // the early return skips the map reply below.
      if (WeiXinUtils.isHuaweiDevice()) {
        if (!TextUtils.isEmpty(shareUrl)) {
          shareHuaweiFileToMiniProgram(shareUrl, shareTitle, callBack);
          return;
        }
        saveHuaweiFileToDownloads(file, callBack);
        return;
      }
      // ShareFileWX returns false when the client is missing or the file does not exist, and that
      // false is reported as isSuccess.
      boolean isSuccess = WeiXinUtils.ShareFileWX(mActivity, file);

      Map<String, Object> resultMap = new HashMap<>();
      resultMap.put("isSuccess",isSuccess);
      callBack.finishWithSuccess(resultMap);

    } else if (call.method.equals("sendImageToWeChat")) {

      Map<String, Object> resultMap = new HashMap<>();

      // The argument casts and the image decode can throw. Any exception becomes isSuccess false
      // plus its message, so the call still gets a reply.
      try {
        byte[] imgData = call.argument("imgData");
        int scene = call.argument("scene");
        byte[] thumbData = call.argument("thumbData");
        if (WeiXinUtils.isHuaweiDevice()) {
          resultMap.put("isSuccess", false);
          resultMap.put("huaweiImageShareBlocked", true);
        } else {
          boolean isSuccess = WeiXinUtils.shareImageToWx(mContext, imgData, scene, thumbData);
          resultMap.put("isSuccess", isSuccess);
        }

      } catch (Exception e) {
        e.printStackTrace();
        resultMap.put("isSuccess", false);
        resultMap.put("message", e.getMessage());
      }
      callBack.finishWithSuccess(resultMap);

    } else if (call.method.equals("shareToSystem")) {
      String title = call.argument("title");
      String path = call.argument("path");
      String description = call.argument("description");
      String imgUrl = call.argument("imgUrl");

      // Example: title "Report" and path "a/b" give "Report  a/b", with two spaces between them;
      // an empty or null title sends the path alone.
      String shareText = TextUtils.isEmpty(title) ? path : title + "  " + path;
      SystemShareUtil.shareText(mActivity, shareText, title);
      callBack.finishWithSuccess(true);
    }else if (call.method.equals("launchMiniProgram")) {
      Map<String, Object> arguments = (Map<String, Object>) call.arguments;
      if (arguments != null){
        WeiXinUtils.launchMiniProgram(mActivity, arguments, callBack);
      } else {
        callBack.finishWithSuccess(false);
      }
    }
    else {
      // Any method name not matched above is reported as not implemented.
      result.notImplemented();
    }
  }

  private void shareHuaweiFileToMiniProgram(String shareUrl, String shareTitle, ZnFluWeixinPlugin callBack) {
    String fileName = resolveShareFileName(shareUrl, shareTitle);
    Map<String, Object> params = new HashMap<>();
    params.put("title", fileName);
    // Uses the same fixed user name that WeiXinUtils.shareToMicroProgram falls back to.
    params.put("miniProgramUserName", "gh_000000000000");
    // Both values are percent-encoded so they survive as query parameters; for example, a name "a
    // b.pdf" becomes "a%20b.pdf".
    params.put("path", "pages/share/pdfShare?url=" + Uri.encode(shareUrl)
            + "&name=" + Uri.encode(fileName));
    WeiXinUtils.shareToMicroProgram(mActivity, params, callBack);
  }

  /**
   * Prefers the title, then the URL's last path segment ("/files/r.xlsx" gives "r.xlsx"), then a
   * fixed Chinese label.
   */
  private String resolveShareFileName(String shareUrl, String shareTitle) {
    if (!TextUtils.isEmpty(shareTitle)) {
      return shareTitle;
    }
    // A URL that fails to parse falls through to the fixed label.
    try {
      String lastPathSegment = Uri.parse(shareUrl).getLastPathSegment();
      if (!TextUtils.isEmpty(lastPathSegment)) {
        return lastPathSegment;
      }
    } catch (Exception ignored) {
    }
    return "文件分享";
  }

  /**
   * Downloads and shares only once all three permissions are granted, either already or through
   * the request; a denial does nothing.
   */
  private static void shareExcel(final Activity activity, final String url) {
    RxPermissions rxPermissions = new RxPermissions(activity);
    if(rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)&&
            rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)&&
            rxPermissions.isGranted(Manifest.permission.INTERNET)){
      openFileExcel(activity,url);
    }else{
      rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
              Manifest.permission.WRITE_EXTERNAL_STORAGE,
              Manifest.permission.INTERNET)
              .subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean granted) {
                  if (granted) {
                    openFileExcel(activity, url);
                  }
                }
              });
    }

  }

  /**
   * First tries to save without asking for permission. Only when that returns null does it request
   * write permission and try once more. Either way, finishHuaweiFileShareResult replies on
   * callBack.
   */
  private void saveHuaweiFileToDownloads(final File sourceFile, final ZnFluWeixinPlugin callBack) {
    String savedPath = ShareExcelUtils.saveFileToDownloads(mActivity, sourceFile);
    if (savedPath != null) {
      callBack.finishHuaweiFileShareResult(savedPath);
      return;
    }

    new RxPermissions(mActivity)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(new Action1<Boolean>() {
              @Override
              public void call(Boolean granted) {
                // A denied permission yields a null path, which is reported as not saved.
                String path = granted
                        ? ShareExcelUtils.saveFileToDownloads(mActivity, sourceFile)
                        : null;
                callBack.finishHuaweiFileShareResult(path);
              }
            });
  }

  /**
   * Example: a saved path gives isSuccess and fileSaved true, and null gives both false.
   * huaweiFileShareBlocked is true in every case, telling Flutter that WeChat was not used.
   */
  private void finishHuaweiFileShareResult(String savedPath) {
    Map<String, Object> resultMap = new HashMap<>();
    boolean fileSaved = !TextUtils.isEmpty(savedPath);
    resultMap.put("isSuccess", fileSaved);
    resultMap.put("huaweiFileShareBlocked", true);
    resultMap.put("fileSaved", fileSaved);
    resultMap.put("savedPath", savedPath);
    finishWithSuccess(resultMap);
  }
  /**
   * Does nothing for a null URL. Otherwise it downloads into a znlh folder on external storage and
   * hands the file to ShareFileWX. Progress and failure are ignored, and exceptions from the share
   * are swallowed.
   */
  static void openFileExcel(final Activity activity, String url) {

    if (url == null) {
      return;
    }else {
      String localDir = Environment.getExternalStorageDirectory()
              .getAbsolutePath() + "/znlh/";
      DownloadUtil.getInstance().downloadFile(url, localDir,
              new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String path) {
                  try{
                  File file = new File(path);
                  WeiXinUtils.ShareFileWX(activity, file);
                  }catch (Exception e){

                  }
                }
                @Override
                public void onDownloading(int progress) {
                }
                @Override
                public void onDownloadFailed() {
                }
              });
    }

  }

  private static void aliPay(final Activity currentActivity, final String payInfo, boolean isSandbox, final MethodChannel.Result callback) {
    // Set on every payment, so a sandbox payment doesn't keep later ones in the sandbox.
    EnvUtils.setEnv(isSandbox ? EnvUtils.EnvEnum.SANDBOX : EnvUtils.EnvEnum.ONLINE); // EnvUtils.EnvEnum.SANDBOX：沙箱模式

    AsyncTask<String, Object, Map<String, String>> task = new AsyncTask<String, Object, Map<String, String>>() {
      @Override
      protected Map<String, String> doInBackground(String... params) {
        try {
          // Runs in doInBackground so the payment call stays off the main thread; any exception
          // becomes a map with an error key.
          PayTask alipay = new PayTask(currentActivity);
          // 调用支付接口支付
          return alipay.payV2(payInfo, true);
        } catch (Exception e) {
          Map<String, String> payResult = new HashMap<>();
          // 封装异常结果
          payResult.put("error", e.getMessage());
          return payResult;
        }
      }

      @Override
      protected void onPostExecute(Map<String, String> result) {
        // 支付返回结果在result 中
        String error =  result.get("error");
        // An error key, which the catch above adds, turns the reply into a channel error whose
        // code is the message; otherwise the SDK's result map goes back as success.
        if (error != null) {
            // 异常信息在error中
            callback.error(error,"支付发生错误", null);
        } else {
            // This replies through the captured result, not pendingResult.
            callback.success(result);
        }
      }
    };

    task.execute();
  }

  private void payAliPayMiniPro(Activity activity, String appPayRequest) {
    UnifyPayRequest msg = new UnifyPayRequest();
    msg.payChannel = "04";
    msg.payData = appPayRequest;
    UnifyPayPlugin.getInstance(activity).sendPayRequest(msg);
  }

  /**
   * All four callback methods reply through the same pendingResult, so only the first reply for a
   * call reaches Flutter; later ones find it null and do nothing.
   */
  @Override
  public void shareResultCallback(boolean isSuccess) {
    finishWithSuccess(isSuccess);
  }

  @Override
  public void payResultCallback(Map result) {
    finishWithSuccess(result);
  }

  @Override
  public void checkWXInstallCallback(Map result) {
    finishWithSuccess(result);
  }

  @Override
  public void logoutResultCallback(Map result) {
    finishWithSuccess(result);
  }

  private void finishWithSuccess(Boolean isSuccess){
    // pendingResult is null after a first reply, so a second reply is dropped instead of answering
    // the call twice.
    if(pendingResult != null){
      pendingResult.success(isSuccess);

    }
    clearMethodCallAndResult();

  }

  /**
   * Map replies follow the same rule: reply once, then clear.
   */
  private void finishWithSuccess(Map result){
    if(pendingResult != null){
      pendingResult.success(result);
    }
    clearMethodCallAndResult();
  }

  private void clearMethodCallAndResult(){
    pendingResult = null;
  }

}

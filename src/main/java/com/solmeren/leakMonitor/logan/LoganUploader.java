/*
 * Sends today's Logan log files to the upload host with device and user details as request
 * headers. For manual uploads it then opens a browser page on the web host. Host names, appId and
 * user details are read from ZNFluMonitor's static fields at call time.
 */
package com.solmeren.leakMonitor.logan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.dianping.logan.Logan;
import com.solmeren.leakMonitor.ZNFluMonitor;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class LoganUploader {

  public static void uploadLogs(Context context, boolean isCrashUpload) {
    String userName = "";
    String deviceId = "";
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    // Logan.s is asked only for files of the current date, formatted as yyyy-MM-dd, so files from
    // earlier days are not sent.
    String fileDate = format.format(new Date());
    String url = "https://" + ZNFluMonitor.uploadHost + "/logan/mobile/log/upload";
    String appVersion = "";
    try {
      appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    HashMap userInfo = ZNFluMonitor.userInfo;
    if (userInfo != null) {
      userName = (String) userInfo.get("userName");
      deviceId = (String) userInfo.get("userCode");
    }
    // userName falls back to empty because URLEncoder.encode needs a non-null value.
    if (userName == null) {
      userName = "";
    }
    ZNLoganSendRunnable runnable = new ZNLoganSendRunnable();
    runnable.setUrl(url);
    runnable.addHeader("fileDate", fileDate);
    runnable.addHeader("appId", ZNFluMonitor.appId);
    runnable.addHeader("unionId", URLEncoder.encode(userName));
    runnable.addHeader("deviceId", deviceId);
    runnable.addHeader("appVersion", appVersion);
    runnable.addHeader("platform", "1");
    runnable.addHeader("model", Build.MODEL + "," + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE);
    // logType is "0" for crash uploads and "1" for manual ones.
    runnable.addHeader("logType", isCrashUpload ? "0" : "1");
    Logan.s(new String[]{fileDate}, runnable);

    if (!isCrashUpload)
        openSuccessPage(context, userName);
  }

  public static void openSuccessPage(Context context, String userName) {
    String osVersion = Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
    String deviceModelName = Build.MANUFACTURER + Build.MODEL;
    // The query is three URL-encoded values joined by commas; an osVersion of "33,13" encodes to
    // "33%2C13", so only the joining commas stay literal.
    String params = URLEncoder.encode(userName) + "," + URLEncoder.encode(osVersion) + "," + URLEncoder.encode(deviceModelName);
    Uri uri = Uri.parse("https://" + ZNFluMonitor.webHost + "/logan/success.html?" + params);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    // The new-task flag is required because the context may be the application context rather than
    // an Activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}

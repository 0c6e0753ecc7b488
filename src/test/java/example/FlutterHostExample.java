/*
 * Drives the app as a test host. start builds the real activity and copies each Dart-bound call
 * into a caller-owned list. call dispatches one method call and then polls until Reply.kind leaves
 * its initial value or REPLY_WAIT_MS passes. Each round runs queued JobHost work, drains the main
 * looper, and answers any permission dialog or media picker the app opened, based on the current
 * system properties. fromJson turns request JSON into the codec's value types, and json renders
 * values and replies for the printed output.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.services.core.ServiceSettings;
import com.galravel.hatch.MainActivity;
import com.solmeren.leakMonitor.ZNFluMonitor;
import com.tbruyelle.rxpermissions.RxPermissions;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The host example: does the host's, the device's and the user's part and no more. It starts the
 * app's MainActivity, delivers the calls of the file named by -Dcalls (one JSON object a line:
 * channel, method, arguments) to its engine and prints one line per reply and per call a plug-in
 * makes towards Dart.
 *
 * <p>Run: mvn -B -q test -Dtest=FlutterHostExample -Dcalls=calls.jsonl
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class FlutterHostExample {
  /** How long a call may wait for its reply. */
  static final long REPLY_WAIT_MS = Long.getLong("replyWaitMs", 10_000);

  /** One reply as Dart would see it. */
  public static final class Reply implements MethodChannel.Result {
    /**
     * Volatile and written last by each callback, so a thread polling kind also sees the fields
     * set just before it. If a plug-in answers twice, the later answer wins.
     */
    public volatile String kind = "no reply";
    public Object value;
    public String code;
    public String message;
    public Object details;

    @Override
    public void success(Object result) {
      value = result;
      kind = "success";
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
      code = errorCode;
      message = errorMessage;
      details = errorDetails;
      kind = "error";
    }

    @Override
    public void notImplemented() {
      kind = "notImplemented";
    }

    @Override
    public String toString() {
      // For example, an error with code already_active, a message and null details prints as
      // "error already_active <message> null".
      switch (kind) {
        case "success":
          return "success " + json(value);
        case "error":
          return "error " + code + " " + message + " " + json(details);
        default:
          // Covers "no reply" after a timeout, as well as "notImplemented".
          return kind;
      }
    }
  }

  /**
   * The user gives AMap's privacy consent, then the app starts: MainApplication and MainActivity,
   * which attaches every plug-in. -Dmonitor.uploadHost/webHost override the app's hosts.
   */
  public static MainActivity start(List<String> toDart) {
    Application app = RuntimeEnvironment.getApplication();
    ServiceSettings.updatePrivacyShow(app, true, true);
    ServiceSettings.updatePrivacyAgree(app, true);
    // setup() takes the activity through create, start and resume, so its engine and plug-ins
    // exist on return.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Each call towards Dart becomes one line of the form "channel method <- args"; run prints and
    // clears these after each reply.
    activity.getFlutterEngine().setDartListener((channel, call, reply) ->
        toDart.add(channel + " " + call.method + " <- " + json(call.arguments)));
    // If the properties are absent, the monitor's own upload and web hosts are passed back
    // unchanged.
    ZNFluMonitor.config(ZNFluMonitor.appId, System.getProperty("monitor.uploadHost", ZNFluMonitor.uploadHost),
        System.getProperty("monitor.webHost", ZNFluMonitor.webHost));
    return activity;
  }

  /** WeChat's signing certificate, as the WeChat SDK checks it. */
  static final String WECHAT_CERT =
      "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
      + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
      + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
      + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
      + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
      + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
      + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
      + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
      + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
      + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
      + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
      + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
      + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
      + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
      + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
      + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

  /**
   * Stands in for the WeChat app on the device (-Dinstalled=com.tencent.mm): package com.tencent.mm with
   * WeChat's certificate and the meta-data the WeChat SDK reads (supported API, pay entry).
   */
  public static void installWeChat(Context context) {
    PackageInfo info = new PackageInfo();
    info.packageName = "com.tencent.mm";
    // Signature(String) takes the certificate as hex text.
    info.signatures = new Signature[] {new Signature(WECHAT_CERT)};
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = info.packageName;
    info.applicationInfo.metaData = new Bundle();
    // Set to the bundled SDK's own level, so the reported supported API matches what that SDK
    // expects.
    info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION",
        com.tencent.mm.opensdk.constants.Build.SDK_INT);
    info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
        "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
    // Registered with Robolectric's package manager, so later lookups of com.tencent.mm find it.
    shadowOf(context.getPackageManager()).installPackage(info);
  }

  /** Delivers one call and idles the main looper until its reply comes or the wait runs out. */
  public static Reply call(FlutterEngine engine, String channel, String method, Object arguments) {
    Reply reply = new Reply();
    engine.dispatch(channel, new MethodCall(method, arguments), reply);
    long end = System.currentTimeMillis() + REPLY_WAIT_MS;
    // The sentinel value is compared here, so a reply of any kind ends the wait.
    while (reply.kind.equals("no reply") && System.currentTimeMillis() < end) {
      // Jobs run first, so work enqueued during the previous round can post to the looper drained
      // next.
      JobHost.runQueuedWork();
      shadowOf(Looper.getMainLooper()).idle();
      answerPermissionDialog(engine.getActivity());
      answerPicker(engine.getActivity());
      try {
        // The sleep gives plug-in background threads time to answer between rounds.
        Thread.sleep(10);
      } catch (InterruptedException e) {
        // An interrupt ends the wait early, and the reply may still read "no reply".
        break;
      }
    }
    // One last drain runs anything the reply posted, such as calls towards Dart, before the caller
    // looks at it.
    shadowOf(Looper.getMainLooper()).idle();
    return reply;
  }

  /**
   * -Dpermissions=grant or deny: the user's answer to a system permission dialog the app opened;
   * without it the dialog stays open.
   */
  static void answerPermissionDialog(Activity activity) {
    // Read on every round, so a test may change the answer between calls.
    String answer = System.getProperty("permissions");
    // Only peeked, so a started intent of another kind stays queued for answerPicker.
    ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
    if (answer == null || next == null
        || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
      return;
    }
    shadowOf(activity).getNextStartedActivityForResult();
    String[] names = next.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    // The array starts all zeros, which is PERMISSION_GRANTED, so the grant path needs no fill.
    int[] results = new int[names.length];
    if (answer.equals("grant")) {
      // Granting in the shadow application too makes later permission checks agree with the
      // answer.
      shadowOf(activity.getApplication()).grantPermissions(names);
    } else {
      Arrays.fill(results, PackageManager.PERMISSION_DENIED);
    }
    // The request code, names and results go to the fragment RxPermissions registered under its
    // tag, as the system would deliver them after the dialog.
    activity.getFragmentManager().findFragmentByTag(RxPermissions.TAG)
        .onRequestPermissionsResult(next.requestCode, names, results);
  }

  /**
   * -Dpicked=<file,...>: the user's choice in the media picker the app opened (ACTION_GET_CONTENT);
   * the device's decoder gives a plain 64x48 frame for each file's thumbnail.
   */
  public static void answerPicker(Activity activity) {
    String picked = System.getProperty("picked");
    ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
    if (picked == null || next == null || !Intent.ACTION_GET_CONTENT.equals(next.intent.getAction())) {
      return;
    }
    shadowOf(activity).getNextStartedActivityForResult();
    ClipData clip = null;
    // An empty -Dpicked still yields one name, "", which becomes the working directory.
    for (String name : picked.split(",")) {
      // A relative name is resolved against the working directory before it becomes the Uri and
      // the metadata key.
      File file = new File(name).getAbsoluteFile();
      String path = file.getPath();
      // Metadata and a frame at time 0 are registered under the absolute path, so a retriever
      // opened on that path decodes a 64x48 bitmap.
      ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
      ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
      ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
      ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
      ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
      // The first file creates the clip with the request's MIME type, and each later file is
      // appended as another item.
      if (clip == null) {
        clip = new ClipData("picked", new String[] {next.intent.getType()}, item);
      } else {
        clip.addItem(item);
      }
    }
    Intent data = new Intent();
    data.setClipData(clip);
    // Delivered as RESULT_OK for the very intent the app started, so its result handler matches
    // the request.
    shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, data);
  }

  @Test
  public void run() throws Exception {
    String calls = System.getProperty("calls");
    // Without a calls file the test returns early instead of failing, so a normal test run passes
    // over it.
    if (calls == null) {
      System.out.println("give the calls file: -Dcalls=<file>");
      return;
    }
    List<String> toDart = new ArrayList<>();
    MainActivity activity = start(toDart);
    // -Dinstalled=<package,...>: the apps on the device (com.tencent.mm stands in for WeChat).
    for (String name : System.getProperty("installed", "").split(",")) {
      if (name.equals("com.tencent.mm")) {
        installWeChat(activity);
      } else if (!name.isEmpty()) {
        // Other packages carry only their name, which is enough for installed-app lookups.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(activity.getPackageManager()).installPackage(info);
      }
    }
    // Calls run in file order against one activity, so state left by one call carries into the
    // next.
    for (String line : Files.readAllLines(Paths.get(calls))) {
      if (line.trim().isEmpty()) {
        continue;
      }
      JSONObject json = new JSONObject(line);
      String channel = json.getString("channel");
      String method = json.getString("method");
      // A missing "arguments" key gives null from opt, and fromJson passes null through.
      Reply reply = call(activity.getFlutterEngine(), channel, method, fromJson(json.opt("arguments")));
      // Calls towards Dart made while this call ran are printed before its reply line.
      for (String dart : toDart) {
        System.out.println(dart);
      }
      toDart.clear();
      System.out.println(channel + " " + method + " -> " + reply);
    }
  }

  /**
   * JSON as the Flutter codec hands it over: maps, lists, strings, numbers, booleans, null;
   * {"bytes": "<file>"} is that file's bytes (a byte[]).
   */
  static Object fromJson(Object value) throws Exception {
    if (value instanceof JSONObject) {
      JSONObject object = (JSONObject) value;
      // Only an object whose sole key is "bytes" is replaced; {"bytes": "a", "x": 1} stays a map.
      if (object.length() == 1 && object.has("bytes")) {
        return Files.readAllBytes(Paths.get(object.getString("bytes")));
      }
      // A HashMap, so the key order of the JSON line is not kept.
      Map<String, Object> map = new HashMap<>();
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, fromJson(object.get(key)));
      }
      return map;
    }
    if (value instanceof JSONArray) {
      List<Object> list = new ArrayList<>();
      JSONArray array = (JSONArray) value;
      for (int i = 0; i < array.length(); i++) {
        list.add(fromJson(array.get(i)));
      }
      return list;
    }
    // JSONObject.NULL becomes null; strings, booleans and numbers pass through as the parser typed
    // them.
    return value == JSONObject.NULL ? null : value;
  }

  /** A value as JSON, byte arrays as "<N bytes>". */
  static String json(Object value) {
    if (value instanceof byte[]) {
      // For example, a 3-byte array prints as "<3 bytes>" in quotes.
      return "\"<" + ((byte[]) value).length + " bytes>\"";
    }
    if (value instanceof Map) {
      StringBuilder out = new StringBuilder("{");
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        // A length over 1 means an entry follows the opening brace, so ", " goes only between
        // entries.
        out.append(out.length() > 1 ? ", " : "").append(JSONObject.quote(String.valueOf(entry.getKey())))
            .append(": ").append(json(entry.getValue()));
      }
      return out.append("}").toString();
    }
    if (value instanceof List) {
      StringBuilder out = new StringBuilder("[");
      for (Object item : (List<?>) value) {
        out.append(out.length() > 1 ? ", " : "").append(json(item));
      }
      return out.append("]").toString();
    }
    if (value instanceof String) {
      // quote escapes "/" as "\/", and the replace undoes that so paths print plainly.
      return JSONObject.quote((String) value).replace("\\/", "/");
    }
    // Numbers, booleans and null print through String.valueOf, so null becomes "null".
    return String.valueOf(value);
  }
}

/*
 * Tests the WeChat, payment and sharing plug-in on the zn_flu_weixin channel. WeChat is faked by
 * installing its package plus a content provider that records mini-program launches. Requests are
 * read back from the intent the WeChat SDK starts, and answers are replayed through the app's
 * entry activities with fromWeChat. setUp clears the plug-in's static SDK handle and pay helper
 * and sets a known app id, since these statics outlive each test. Calls that answer later go
 * through send, which returns the Reply without waiting, so the test can complete the round trip
 * first.
 */
package com.solmeren.zn_flu_weixin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.alipay.sdk.app.EnvUtils;
import com.galravel.hatch.MainActivity;
import com.galravel.hatch.wxapi.WXEntryActivity;
import com.galravel.hatch.wxapi.WXPayEntryActivity;
import com.solmeren.zn_flu_weixin.utils.WXThumbnailUtil;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.mm.opensdk.channel.a.b;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import example.FlutterHostExample;
import example.FlutterHostExample.Reply;
import io.flutter.plugin.common.MethodCall;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ZnFluWeixinPluginTest {
  /**
   * The toast text the plug-in must show when WeChat is not installed.
   */
  static final String NO_WECHAT = "您尚未安装微信客户端";
  MainActivity activity;
  Application app;

  /** WeChat's mini-program provider: records each launch request. */
  public static class WeChatProvider extends ContentProvider {
    /**
     * Static so the registered provider instance and the test share one list; setUp clears it.
     */
    static final List<String> launches = new ArrayList<>();

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
      // Only launch queries are recorded, each as its selection arguments joined by
      // Arrays.toString; the null cursor is all the SDK gets back.
      if (uri.getPath().endsWith("/launchWXMiniprogram")) {
        launches.add(Arrays.toString(args));
      }
      return null;
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  @Before
  public void setUp() {
    // One process per app: the plug-in's statics start empty.
    ReflectionHelpers.setStaticField(WeiXinUtils.class, "api", null);
    ReflectionHelpers.setStaticField(WeiXinPayHelper.class, "helper", null);
    WeChatProvider.launches.clear();
    // The default app id, which shows up in the registration broadcast and as the first launch
    // argument.
    Constants.APP_ID = "wx_app";
    activity = FlutterHostExample.start(new ArrayList<>());
    app = activity.getApplication();
  }

  Reply call(String method, Object args) {
    return FlutterHostExample.call(activity.getFlutterEngine(), "zn_flu_weixin", method, args);
  }

  /** A call whose answer comes later, or never: delivered without waiting. */
  Reply send(String method, Object args) {
    Reply reply = new Reply();
    activity.getFlutterEngine().dispatch("zn_flu_weixin", new MethodCall(method, args), reply);
    // Runs posted work once so the call gets under way; the reply may still be empty afterwards.
    shadowOf(Looper.getMainLooper()).idle();
    return reply;
  }

  void installWeChat() {
    FlutterHostExample.installWeChat(app);
    // The provider is registered under the authority the SDK queries for mini-program launches.
    Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
  }

  /** The request the WeChat SDK handed to WeChat's activity. */
  Bundle toWeChat() {
    Intent intent = shadowOf(app).getNextStartedActivity();
    // Fails unless the SDK's request went to the com.tencent.mm package.
    assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
    return intent.getExtras();
  }

  SendMessageToWX.Req sent() {
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.fromBundle(toWeChat());
    return req;
  }

  /** WeChat's answer, as WeChat delivers it to the app's entry activity. */
  public static Intent fromWeChat(Class<?> entry, BaseResp resp) {
    Bundle bundle = new Bundle();
    resp.toBundle(bundle);
    String content = "weixin://resp";
    return new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(bundle)
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_content", content)
        .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
        .putExtra("_mmessage_appPackage", "com.tencent.mm")
        .putExtra("_mmessage_checksum", b.a(content, Build.SDK_INT, "com.tencent.mm"));
  }

  /**
   * Takes alternating keys and values; an odd count throws on the last key, and a key that is not
   * a String throws a ClassCastException.
   */
  static Map<String, Object> map(Object... keysAndValues) {
    Map<String, Object> map = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  /**
   * A blank ARGB bitmap of the given size encoded as PNG, used both as image data and as a
   * thumbnail.
   */
  static byte[] png(int width, int height) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  @Test
  public void withoutWeChatSharesAnswerFalseWithToast() {
    assertEquals(map("resultCode", false), call("checkWXInstall", null).value);
    for (String method : new String[] {"shareToMiniProgram", "launchMiniProgram", "shareWebPageToWX"}) {
      // Reset so the latest toast can only come from this call.
      ShadowToast.reset();
      assertEquals(false, call(method, map("path", "p", "scene", 0, "miniProgramType", 0)).value);
      assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());
      // Null arguments also answer false instead of failing.
      assertEquals(false, call(method, null).value);
    }
    assertEquals(map("isSuccess", false), call("shareExcel", map("savePath", "/sdcard/a.xlsx")).value);
    assertEquals(map("isSuccess", false), call("sendImageToWeChat", map("imgData", png(4, 4), "scene", 0)).value);
    // Without WeChat no share starts any activity.
    assertEquals(null, shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void initKeyRegistersTheAppWithWeChat() {
    installWeChat();
    // initKey needs a weiXinAppID argument; with none it answers false.
    assertEquals(false, call("initKey", null).value);
    assertEquals(true, call("initKey", map("weiXinAppID", "wx42")).value);
    assertEquals("wx42", Constants.APP_ID);
    // The first broadcast is the SDK's app registration, carrying the new id.
    Intent register = shadowOf(app).getBroadcastIntents().get(0);
    assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER", register.getAction());
    assertTrue(register.getStringExtra("_mmessage_content").contains("wx42"));
    assertEquals(map("resultCode", true), call("checkWXInstall", null).value);
  }

  @Test
  public void sharesHandTheRequestToWeChat() {
    installWeChat();
    assertEquals(true, call("shareToMiniProgram", map("path", "pages/a", "title", "A")).value);
    // The install check ran first; the app id is registered all the same.
    assertTrue(shadowOf(app).getBroadcastIntents().get(0).getStringExtra("_mmessage_content").contains("wx_app"));
    SendMessageToWX.Req req = sent();
    WXMiniProgramObject mini = (WXMiniProgramObject) req.message.mediaObject;
    // As WeChat reads them off the SDK's wire form.
    assertEquals("gh_000000000000@app pages/a.html A", mini.userName + " " + mini.path + " " + req.message.title);
    // With no thumbnail given, the mini-program share uses the ic_wx_default resource.
    assertArrayEquals(WXThumbnailUtil.getByteArray(app, "ic_wx_default"), req.message.thumbData);

    assertEquals(true, call("launchMiniProgram", map("userName", "gh_1", "path", "p/1", "miniProgramType", 2)).value);
    // Launch arguments are app id, user name, path and program type, plus an empty last argument.
    assertEquals("[[wx_app, gh_1, p/1, 2, ]]", WeChatProvider.launches.toString());

    byte[] thumb = png(8, 8);
    assertEquals(true, call("shareWebPageToWX", map("webUrl", "https://w.test", "title", "W",
        "description", "D", "scene", 1, "thumbData", thumb)).value);
    req = sent();
    assertEquals("https://w.test W D 1", ((WXWebpageObject) req.message.mediaObject).webpageUrl + " "
        + req.message.title + " " + req.message.description + " " + req.scene);
    // A thumbnail passed as thumbData is sent byte for byte.
    assertArrayEquals(thumb, req.message.thumbData);
  }

  @Test
  public void webPageThumbnailIsDownloadedOrFallsBack() throws Exception {
    installWeChat();
    try (MockWebServer server = new MockWebServer()) {
      // The first share downloads a 600x300 PNG; the second request gets a 404.
      server.enqueue(new MockResponse().setBody(new Buffer().write(png(600, 300))));
      server.enqueue(new MockResponse().setResponseCode(404));
      Map<String, Object> args = map("webUrl", "https://w.test", "title", "W", "scene", 0,
          "imgUrl", server.url("/big.png").toString());
      assertEquals(true, call("shareWebPageToWX", args).value);
      byte[] thumb = sent().message.thumbData;
      // The download is shrunk under 32 KiB: 600x300 arrives as 150x75, keeping its 2:1 shape.
      assertTrue(thumb.length < 32 * 1024);
      Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
      assertEquals("150x75", bitmap.getWidth() + "x" + bitmap.getHeight());

      assertEquals(true, call("shareWebPageToWX", args).value);
      // A failed download falls back to the ic_wx_share resource.
      assertArrayEquals(WXThumbnailUtil.getByteArray(app, "ic_wx_share"), sent().message.thumbData);
    }
  }

  @Test
  public void sendImageToWeChat() {
    installWeChat();
    assertEquals(map("isSuccess", true), call("sendImageToWeChat", map("imgData", png(300, 200), "scene", 1)).value);
    byte[] thumb = sent().message.thumbData;
    Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
    // A 300x200 image gets a 100x100 thumbnail, so the thumbnail is square whatever the image's
    // shape.
    assertEquals("100x100", bitmap.getWidth() + "x" + bitmap.getHeight());

    // Without scene the send fails with a message.
    Map<?, ?> bad = (Map<?, ?>) call("sendImageToWeChat", map("imgData", png(4, 4))).value;
    assertEquals(false, bad.get("isSuccess"));
    assertNotNull(bad.get("message"));

    // On this manufacturer, image sharing is refused and the reply flags it.
    ShadowBuild.setManufacturer("HUAWEI");
    assertEquals(map("isSuccess", false, "huaweiImageShareBlocked", true),
        call("sendImageToWeChat", map("imgData", png(4, 4), "scene", 0)).value);
  }

  @Test
  public void shareExcel() throws Exception {
    installWeChat();
    File file = new File(app.getCacheDir(), "report.xlsx");
    Files.write(file.toPath(), new byte[] {1, 2, 3});
    assertEquals(map("isSuccess", true), call("shareExcel", map("savePath", file.getPath())).value);
    WXFileObject sent = (WXFileObject) sent().message.mediaObject;
    // The file is sent by absolute path, with its bytes attached.
    assertEquals(file.getAbsolutePath(), sent.filePath);
    assertArrayEquals(new byte[] {1, 2, 3}, sent.fileData);

    ShadowBuild.setManufacturer("HUAWEI");
    assertEquals(true, call("shareExcel", map("savePath", file.getPath(),
        "shareUrl", "https://f.test/docs/report.pdf")).value);
    WXMiniProgramObject mini = (WXMiniProgramObject) sent().message.mediaObject;
    // With a shareUrl on this manufacturer, a mini-program carries the URL encoded and the last
    // path segment as the name.
    assertEquals("pages/share/pdfShare.html?url=https%3A%2F%2Ff.test%2Fdocs%2Freport.pdf&name=report.pdf", mini.path);

    // Without a shareUrl the file is copied instead, and the reply gives the copy's path.
    Map<?, ?> saved = (Map<?, ?>) call("shareExcel", map("savePath", file.getPath())).value;
    assertEquals(true, saved.get("fileSaved"));
    assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File((String) saved.get("savedPath")).toPath()));

    // Nothing to copy: the save is retried after asking for storage, which the user refuses.
    Reply refused = send("shareExcel", map("savePath", new File(app.getCacheDir(), "gone.xlsx").getPath()));
    ((RxPermissions.RequestFragment) activity.getFragmentManager().findFragmentByTag(RxPermissions.TAG))
        .onRequestPermissionsResult(42, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
            new int[] {PackageManager.PERMISSION_DENIED});
    // After the refusal nothing is shared or saved, and savedPath is null.
    assertEquals(map("isSuccess", false, "huaweiFileShareBlocked", true, "fileSaved", false, "savedPath", null),
        refused.value);
  }

  @Test
  public void shareToSystemOpensTheShareSheet() {
    assertEquals(true, call("shareToSystem", map("title", "Report", "path", "https://r.test")).value);
    Intent chooser = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    // The shared text is the title, two spaces, then the path.
    assertEquals("Report  https://r.test", share.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void wxpayAnswersWhatWXPayEntryActivityBringsBack() {
    installWeChat();
    Map<String, Object> order = map("appId", "wx1", "partnerId", "p", "prepayId", "pre1", "nonceStr", "n",
        "timeStamp", "1", "packageValue", "Sign=WXPay", "sign", "s");
    // The payment reply stays open until the entry activity delivers WeChat's answer.
    Reply paid = send("wxpay", order);
    // Another call while the payment waits takes neither its reply nor its result.
    Reply version = call("getPlatformVersion", null);
    PayReq req = new PayReq();
    req.fromBundle(toWeChat());
    assertEquals("pre1", req.prepayId);
    PayResp resp = new PayResp();
    WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
        fromWeChat(WXPayEntryActivity.class, resp)).setup().get();
    // A default PayResp carries errCode 0, which comes back as resultCode 0.
    assertEquals(map("resultCode", 0), paid.value);
    assertEquals("Android 15", version.value);
    // The entry activity finishes itself after delivering the result.
    assertTrue(entry.isFinishing());

    Reply cancelled = send("wxpay", order);
    resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    resp.errStr = "cancel";
    Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, resp)).setup();
    // A cancel gives errCode -2, repeated as resultCode beside errCode and errStr.
    assertEquals(map("resultCode", -2, "errCode", -2, "errStr", "cancel"), cancelled.value);
  }

  @Test
  public void loginAndPolymerizePayAnswerWhatWXEntryActivityBringsBack() {
    installWeChat();
    Reply login = send("useWeChatLogin", null);
    // The login request asks for the snsapi_userinfo scope.
    assertEquals("snsapi_userinfo", new SendAuth.Req(toWeChat()).scope);
    SendAuth.Resp auth = new SendAuth.Resp();
    auth.code = "c1";
    auth.state = "wechat_sdk_demo_test";
    auth.lang = "zh_CN";
    auth.country = "CN";
    Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, auth)).setup();
    // Each field of the auth response comes back under the same name.
    assertEquals(map("code", "c1", "state", "wechat_sdk_demo_test", "lang", "zh_CN", "country", "CN"), login.value);

    Reply paid = send("wxpay-polymerize", map("wxId", "wx2", "miniId", "gh_pay", "path", "pay?o=1"));
    // Polymerized pay launches the given mini-program with type 0.
    assertEquals("[[wx2, gh_pay, pay?o=1, 0, ]]", WeChatProvider.launches.toString());
    WXLaunchMiniProgram.Resp launched = new WXLaunchMiniProgram.Resp();
    launched.extMsg = "{\"status\":\"paid\"}";
    Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, launched)).setup();
    // The launch response's extMsg JSON is parsed into the reply map.
    assertEquals(map("status", "paid"), paid.value);
  }

  @Test
  public void aliPay() {
    Reply reply = call("aliPay", map("payInfo", "app_id=1&biz_content={}", "payType", "app", "isSandbox", true));
    // isSandbox switches the payment SDK's environment to sandbox.
    assertTrue(EnvUtils.isSandBox());
    assertEquals("5000", ((Map<?, ?>) reply.value).get("resultStatus"));

    // With the polymerize payType and this payInfo, no reply arrives while the looper runs once.
    assertEquals("no reply", send("aliPay", map("payInfo", "{\"order\":1}", "payType", "polymerize")).kind);
  }
}

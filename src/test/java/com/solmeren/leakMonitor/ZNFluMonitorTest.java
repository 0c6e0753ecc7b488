/*
 * Drives the monitor plug-in end to end under Robolectric. Method calls go over the
 * zn_flu_monitor/channel Flutter channel, and uploads land on a local HTTPS MockWebServer whose
 * host reaches the code through system properties and the uploadHost field. setUp trusts the
 * server's certificate for the whole process and resets the crash library's once-per-process flag
 * and the default uncaught handler. tearDown restores the static callback, user info, properties
 * and socket factory, so every test starts from the same shared state. The Flutter host starts on
 * the first call, so tests that only need the monitor running send getPlatformVersion first.
 */
package com.solmeren.leakMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.solmeren.leakMonitor.logan.UploadLogActivity;

import example.FlutterHostExample;
import example.FlutterHostExample.Reply;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import xcrash.XCrash;

@RunWith(RobolectricTestRunner.class)
public class ZNFluMonitorTest {
  private static final String CHANNEL = "zn_flu_monitor/channel";
  private final MockWebServer server = new MockWebServer();
  /**
   * Captured when the instance is built, before setUp swaps the process-wide default, so tearDown
   * can put the original back for the next test.
   */
  private final SSLSocketFactory defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
  private Application app;
  private FlutterEngine engine;
  private String host;

  @Before
  public void setUp() throws Exception {
    // The server holds a certificate for 127.0.0.1 that the app's connections trust in this test.
    HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
    // The server presents the held certificate; the false argument keeps it a plain HTTPS server
    // rather than a tunnelling proxy.
    server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
    HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
        .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
    server.start();
    host = "127.0.0.1:" + server.getPort();
    // Both hosts are read from these properties, so the upload and the success page point at the
    // mock server instead of a real host.
    System.setProperty("monitor.uploadHost", host);
    System.setProperty("monitor.webHost", host);
    // xCrash initialises once a process; each test is a fresh app, so let it bind to this one.
    Field initialized = XCrash.class.getDeclaredField("initialized");
    // The field is private, so its access check is lifted before the static write through a null
    // receiver.
    initialized.setAccessible(true);
    initialized.set(null, false);
    // Clears any handler left by an earlier test, so the crashing thread reaches the handler
    // installed while this test's host starts.
    Thread.setDefaultUncaughtExceptionHandler(null);
    app = RuntimeEnvironment.getApplication();
  }

  @After
  public void tearDown() throws Exception {
    // customCrashCallback and userInfo are statics that outlive the test instance, so they are
    // reset or the next test would inherit them.
    ZNFluMonitor.customCrashCallback = null;
    ZNFluMonitor.userInfo = new HashMap();
    System.clearProperty("monitor.uploadHost");
    System.clearProperty("monitor.webHost");
    server.shutdown();
    HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
  }

  /**
   * Starts the Flutter host only once per test instance and reuses its engine for every later
   * call; the first call of any method therefore also brings the monitor up.
   */
  private Reply call(String method, Object arguments) {
    if (engine == null) {
      engine = FlutterHostExample.start(new ArrayList<>()).getFlutterEngine();
    }
    return FlutterHostExample.call(engine, CHANNEL, method, arguments);
  }

  /** uploadLogan hands the upload over and answers true. */
  private void uploadLogan() {
    assertEquals(true, call("uploadLogan", null).value);
  }

  /**
   * Uploads happen off the calling thread, so this blocks up to 20 seconds. On timeout takeRequest
   * returns null, and reading the request line then fails the test.
   */
  private RecordedRequest upload() throws InterruptedException {
    RecordedRequest request = server.takeRequest(20, TimeUnit.SECONDS);
    assertEquals("POST /logan/mobile/log/upload HTTP/1.1", request.getRequestLine());
    // fileDate must be today's date in yyyy-MM-dd form, computed with the same pattern here.
    assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), request.getHeader("fileDate"));
    assertEquals("hatch", request.getHeader("appId"));
    assertEquals("1", request.getHeader("platform"));
    // model joins the device model, SDK level and release with commas, with no spaces.
    assertEquals(Build.MODEL + "," + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE, request.getHeader("model"));
    return request;
  }

  /**
   * The exception is uncaught on the new thread, so it goes to the default handler installed by
   * the crash library.
   */
  private static void crash() throws InterruptedException {
    Thread thread = new Thread(() -> {
      throw new IllegalStateException("boom");
    });
    thread.start();
    // The uncaught handler runs on the dying thread, so join returns only after the crash has been
    // handled.
    thread.join();
  }

  @Test
  public void userInfoThenUploadLoganSendsTodaysLogAndOpensSuccessPage() throws Exception {
    Map<String, Object> info = new HashMap<>();
    info.put("userName", "Li Lei");
    info.put("userCode", "U1001");
    assertEquals(true, call("userInfo", info).value);
    // An empty 200 response is queued before the upload is started, so the request is answered as
    // soon as it arrives.
    server.enqueue(new MockResponse());
    uploadLogan();

    RecordedRequest request = upload();
    // The space in userName arrives as "+", and the same encoded name opens the success page's
    // query.
    assertEquals("Li+Lei", request.getHeader("unionId"));
    assertEquals("U1001", request.getHeader("deviceId"));
    assertEquals("1", request.getHeader("logType"));
    // The body is one JSON entry per line; only the initialisation entry has been logged, so
    // exactly one line is expected.
    String[] lines = request.getBody().readUtf8().trim().split("\n");
    assertEquals(1, lines.length);
    assertTrue(lines[0].contains("\"c\":\"loganInit\""));
    Intent page = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, page.getAction());
    // The success page opens on the web host with the encoded user name first in its query,
    // followed by a comma.
    assertTrue(page.getDataString().startsWith("https://" + host + "/logan/success.html?Li+Lei,"));
  }

  @Test
  public void userInfoWithoutMapKeepsThePreviousOneAndMissingFieldsGoEmpty() throws Exception {
    Map<String, Object> info = new HashMap<>();
    info.put("userCode", "U7");
    call("userInfo", info);
    // A null map leaves the stored info as it was: userCode U7 survives, and the userName that was
    // never set comes out as an empty unionId.
    assertEquals(true, call("userInfo", null).value);
    server.enqueue(new MockResponse());
    uploadLogan();
    RecordedRequest request = upload();
    assertEquals("", request.getHeader("unionId"));
    assertEquals("U7", request.getHeader("deviceId"));
  }

  @Test
  public void failedUploadStillFinishesSoTheNextOneGoesOut() throws Exception {
    // Brings the host and monitor up before the upload host is replaced.
    call("getPlatformVersion", null);
    // Loopback port 1 is not the mock server, so this upload's connection fails without reaching
    // it.
    ZNFluMonitor.uploadHost = "127.0.0.1:1";
    uploadLogan();
    ZNFluMonitor.uploadHost = host;
    server.enqueue(new MockResponse());
    uploadLogan();
    upload();
    // Only the second upload reached the server; the failed one still let the next upload start.
    assertEquals(1, server.getRequestCount());
  }

  @Test
  public void javaCrashIsWrittenToLoganAndUploadedAsCrashLog() throws Exception {
    call("getPlatformVersion", null);
    server.enqueue(new MockResponse());
    crash();
    RecordedRequest request = upload();
    // Crash uploads carry logType "0"; the manual uploads in the other tests carry "1".
    assertEquals("0", request.getHeader("logType"));
    String body = request.getBody().readUtf8();
    assertTrue(body, body.contains("CrashReport:") && body.contains("Crash type:java")
        && body.contains("java.lang.IllegalStateException: boom"));
    // A crash upload opens no success page, unlike the manual upload.
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void javaCrashGoesToCustomCallbackInsteadOfUpload() throws Exception {
    String[] got = new String[2];
    ZNFluMonitor.customCrashCallback = (logPath, report) -> {
      got[0] = logPath;
      got[1] = report;
    };
    call("getPlatformVersion", null);
    crash();
    // The callback gets the path of a log file that exists, plus the crash report text.
    assertTrue(new File(got[0]).isFile());
    assertTrue(got[1], got[1].contains("Crash type:java") && got[1].contains("IllegalStateException: boom"));
    // With a custom callback set, nothing reaches the server within a second.
    assertNull(server.takeRequest(1, TimeUnit.SECONDS));
  }

  @Test
  public void uploadLogsDeepLinkUploadsAndFinishesOtherLinksOnlyFinish() throws Exception {
    call("getPlatformVersion", null);
    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zfmhat://uploadlogs"));
    // The link resolves to UploadLogActivity through the app's manifest, so the intent filter
    // itself is checked.
    assertEquals(UploadLogActivity.class.getName(),
        app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
    server.enqueue(new MockResponse());
    // The activity finishes during create; for the uploadlogs host it also starts an upload tagged
    // as manual.
    assertTrue(open(link).isFinishing());
    assertEquals("1", upload().getHeader("logType"));

    // Any other host under the same scheme only finishes; the one-second wait shows that no upload
    // follows.
    assertTrue(open(new Intent(Intent.ACTION_VIEW, Uri.parse("zfmhat://other"))).isFinishing());
    assertNull(server.takeRequest(1, TimeUnit.SECONDS));
  }

  private static UploadLogActivity open(Intent intent) {
    ActivityController<UploadLogActivity> controller = Robolectric.buildActivity(UploadLogActivity.class, intent);
    // Marks the activity as not the root of its task before it is created.
    shadowOf(controller.get()).setIsTaskRoot(false);
    return controller.create().get();
  }

  @Test
  public void answersVersionServiceUrlAndNotImplemented() {
    // getVMServiceUrl answers with whatever FlutterJNI holds, here the set string unchanged; it is
    // cleared afterwards so other tests see no URL.
    FlutterJNI.setObservatoryUri("http://127.0.0.1:41234/abc=/");
    assertEquals("http://127.0.0.1:41234/abc=/", call("getVMServiceUrl", null).value);
    FlutterJNI.setObservatoryUri(null);
    assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null).value);
    // uploadLogs is not a channel method, unlike uploadLogan.
    assertEquals("notImplemented", call("uploadLogs", null).kind);
  }
}

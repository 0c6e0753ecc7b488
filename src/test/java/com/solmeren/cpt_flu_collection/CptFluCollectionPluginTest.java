/*
 * Drives the analytics plugin through its Flutter method channel and checks what reaches a local
 * mock log server. Before each test the singletons are cleared, a fresh server starts on a free
 * loopback port and a new example Flutter host starts. Calls go through engine.dispatch and are
 * settled by idling the main looper. Events either post at once as a JSON array or, under the
 * launch policy, are stored one per line in analytics.log and uploaded later by the report step.
 * Crash handling, launch timing, the Umeng switch and the plain info methods are checked too.
 */
package com.solmeren.cpt_flu_collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.solmeren.base.utils.SPUtils;
import com.solmeren.cpt_flu_collection.analytics.ZnAnalysisManager;
import com.solmeren.cpt_flu_collection.analytics.exception.ZnExceptionHandler;
import com.solmeren.cpt_flu_collection.analytics.http.HttpManager;
import com.solmeren.cpt_flu_collection.analytics.tracker.ReportAnalyticsManager;
import com.solmeren.cpt_flu_collection.analytics.utils.DeviceIdUtil;
import com.solmeren.cpt_flu_collection.analytics.utils.PreferenceUtil;
import com.solmeren.cpt_flu_collection.analytics.utils.TimeUtils;
import com.solmeren.cpt_flu_collection.umeng.UmAnalysisClient;

import example.FlutterHostExample;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CptFluCollectionPluginTest {
  /**
   * Captured at construction so tearDown can restore it after start installs the plugin's handler
   * and the crash test swaps in its own.
   */
  private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  private final MockWebServer server = new MockWebServer();
  private Application app;
  private FlutterEngine engine;
  private String host;

  @Before
  public void setUp() throws Exception {
    // The singletons outlive a test in Robolectric's class loader; a fresh app starts without them.
    for (Class<?> c : new Class<?>[] {ZnAnalysisManager.class, PreferenceUtil.class, HttpManager.class, ZnExceptionHandler.class}) {
      for (java.lang.reflect.Field f : c.getDeclaredFields()) {
        // Only fields typed as the class itself are reset. Passing null as the target works only
        // because those fields are static.
        if (f.getType() == c) {
          f.setAccessible(true);
          f.set(null, null);
        }
      }
    }
    // Port 0 lets the system pick a free port. host is built from it and passed to start, so
    // uploads reach this server.
    server.start(InetAddress.getByName("127.0.0.1"), 0);
    host = "http://127.0.0.1:" + server.getPort();
    app = RuntimeEnvironment.getApplication();
    // The list that would collect calls to Dart is not kept, since these tests don't check them.
    engine = FlutterHostExample.start(new ArrayList<>()).getFlutterEngine();
  }

  @After
  public void tearDown() throws Exception {
    Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    server.shutdown();
  }

  /**
   * Returns the Reply that dispatch fills. Idling the main looper afterwards runs anything the
   * handler posted.
   */
  private FlutterHostExample.Reply call(String method, Object arguments) {
    // The channel's handlers answer at once.
    FlutterHostExample.Reply reply = new FlutterHostExample.Reply();
    engine.dispatch("cpt_flu_collection", new MethodCall(method, arguments), reply);
    shadowOf(Looper.getMainLooper()).idle();
    return reply;
  }

  /**
   * Builds a map from alternating key and value arguments. Callers must pass whole pairs, or the
   * last key reads past the array.
   */
  private static HashMap<String, Object> map(Object... kv) {
    HashMap<String, Object> map = new HashMap<>();
    for (int i = 0; i < kv.length; i += 2) {
      map.put((String) kv[i], kv[i + 1]);
    }
    return map;
  }

  private void start() {
    // Points the plugin at the mock server. Every test that expects an upload calls this before
    // collection_data.
    assertEquals("success", call("start", map("appId", "app1", "tenantId", "t1", "host", host)).kind);
  }

  /**
   * Waits up to ten seconds for the next upload, checks that it is a POST to the collect endpoint,
   * and parses the body as a JSON array of events.
   */
  private JSONArray takeBody() throws Exception {
    RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
    assertEquals("POST /bigdata-log-collect/api/v1/log/collectLog", request.getMethod() + " " + request.getPath());
    return new JSONArray(request.getBody().readUtf8());
  }

  /**
   * Polls every 20 ms for up to 10 s, for results that appear after the call has returned. Fails
   * with "timed out" once the deadline passes.
   */
  private static void await(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10_000;
    while (!condition.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }

  /**
   * Replaces the active network the connectivity service reports, so the report step sees mobile
   * or Wi-Fi as the test needs.
   */
  private void network(int type) {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
  }

  @Test
  public void startThenCollectPostsOneEventWithCommonCustomAndParams() throws Exception {
    // The token and location stored here are expected as the X-Auth-Token header and as the la and
    // lo fields of the event.
    app.getSharedPreferences(SPUtils.FILE_NAME, 0).edit().putString("token", "tk")
        .putString("location_lat", "31.2").putString("location_lng", "121.5").commit();
    // An id kept under the old key that the fresh device id already holds stays the device's id.
    String deviceId = DeviceIdUtil.getDeviceId(app);
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEVICEUUID", deviceId).commit();
    // Only one response is queued, because only one upload is expected.
    server.enqueue(new MockResponse().setBody("{\"errCode\":\"0\"}"));
    start();
    call("userId", "u1");
    call("operator", "CMCC");
    call("setCustomCommonParams", map("shop", "s1"));
    // An event without event_type is not expected to post: the body below holds one event only.
    call("collection_data", map("params", map("btn", "no type")));
    // Only this call's kind is checked; the replies of the earlier setters are ignored.
    assertEquals("success", call("collection_data", map("event_type", "click", "params", map("btn", "ok"))).kind);

    RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
    assertEquals("app1", request.getHeader("x-auth-appId"));
    assertEquals("tk", request.getHeader("X-Auth-Token"));
    JSONArray body = new JSONArray(request.getBody().readUtf8());
    assertEquals(1, body.length());
    JSONObject event = body.getJSONObject(0);
    // The values from start, userId, operator and setCustomCommonParams all land flat on the
    // event, beside its nested params.
    assertEquals("click android app1 t1 u1 CMCC s1 ok", event.getString("event_type") + " " + event.getString("terminal_type")
        + " " + event.getString("appid") + " " + event.getString("tenant_id") + " " + event.getString("uid") + " "
        + event.getString("carrier") + " " + event.getString("shop") + " " + event.getJSONObject("params").getString("btn"));
    assertEquals(31.2, event.getDouble("la"), 0);
    assertEquals(121.5, event.getDouble("lo"), 0);
    // sid must be exactly 32 lower-case hex characters.
    assertTrue(event.getString("sid").matches("[0-9a-f]{32}"));
    assertEquals(deviceId, event.getString("uuid"));
    // No second request arrives within 300 ms, so the typeless event was never uploaded.
    assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
  }

  @Test
  public void launchPolicyStoresLinesThatReportPostsAsOneArrayThenDeletes() throws Exception {
    // The host app's own init with policy 0 stores none, which reads as policy 1.
    ZnAnalysisManager.init(app, "app1", "t1", 0);
    start();
    call("collection_data", map("event_type", "a"));
    call("collection_data", map("event_type", "b", "params", map("k", 1)));
    File log = new File(app.getFilesDir(), "analytics.log");
    // Under this policy each collected event becomes one line of analytics.log, and nothing is
    // posted yet.
    await(() -> log.exists() && Files.readAllLines(log.toPath()).size() == 2);
    assertEquals(0, server.getRequestCount());

    // On a mobile network the report step is expected not to upload. Only the Wi-Fi runs post,
    // which the final request count of 2 confirms.
    network(ConnectivityManager.TYPE_MOBILE);
    ReportAnalyticsManager.report(app);
    network(ConnectivityManager.TYPE_WIFI);
    // A 500 answer makes the upload fail. The log must then be kept, which is checked after a 300
    // ms pause so the failure handling has finished.
    server.enqueue(new MockResponse().setResponseCode(500));
    ReportAnalyticsManager.report(app);
    assertEquals(2, takeBody().length());
    Thread.sleep(300);
    assertTrue("kept after a failed upload", log.exists());

    // An event saved while the upload waits for its answer stays for the next one.
    server.enqueue(new MockResponse().setBody("{\"errCode\":\"0\"}").setHeadersDelay(1, TimeUnit.SECONDS));
    ReportAnalyticsManager.report(app);
    JSONArray body = takeBody();
    // The retry sends the same two stored events in order, with params kept as a JSON object.
    assertEquals("a b", body.getJSONObject(0).getString("event_type") + " " + body.getJSONObject(1).getString("event_type"));
    assertEquals(1, body.getJSONObject(1).getJSONObject("params").getInt("k"));
    assertEquals("app1", body.getJSONObject(0).getString("appid"));
    // Event c is saved while the delayed answer is pending. After the success only c is left in
    // the file, so the upload removes just the lines it sent.
    call("collection_data", map("event_type", "c"));
    await(() -> log.exists() && Files.readAllLines(log.toPath()).size() == 1
        && Files.readAllLines(log.toPath()).get(0).contains("\"event_type\":\"c\""));

    // Grows the file to 10 × 1024 × 1024 + 1 = 10485761 bytes. report is then expected to delete
    // it without posting, which leaves the request count at 2.
    try (RandomAccessFile big = new RandomAccessFile(log, "rw")) {
      big.setLength(10 * 1024 * 1024 + 1);
    }
    ReportAnalyticsManager.report(app);
    assertFalse(log.exists());
    assertEquals(2, server.getRequestCount());
  }

  @Test
  public void uncaughtExceptionIsPostedAsAppCrashedAndHandedOn() throws Exception {
    List<Throwable> handedOn = new ArrayList<>();
    // Plays the handler that was in place before start, so the plugin's handler has something to
    // pass exceptions on to.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
    server.enqueue(new MockResponse().setBody("{\"errCode\":\"0\"}"));
    start();
    // start installs the plugin's handler as the default; the cast fails if it did not.
    ZnExceptionHandler handler = (ZnExceptionHandler) Thread.getDefaultUncaughtExceptionHandler();
    // Called directly rather than by throwing, so the test thread keeps running.
    handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
    JSONObject event = takeBody().getJSONObject(0);
    assertEquals("app_crashed", event.getString("event_type"));
    // The crash is posted as an app_crashed event whose params hold event_id "exception" and the
    // message as event_name.
    assertEquals("exception boom", event.getJSONObject("params").getString("event_id") + " "
        + event.getJSONObject("params").getString("event_name"));
    assertEquals("boom", handedOn.get(0).getMessage());

    // With self handling off, the exception is still passed on, but no crash event is posted, as
    // the 300 ms wait below shows.
    handler.setNeedSelfHandleCrash(false);
    handler.uncaughtException(Thread.currentThread(), new RuntimeException("later"));
    assertEquals("later", handedOn.get(1).getMessage());
    assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
  }

  @Test
  public void buglyOnErrorReportsAndAnswersItsText() {
    String reply = "success \"Error reported to Bugly success.\"";
    // The same success text is answered whether the call carries an exception and a stack or no
    // arguments at all.
    assertEquals(reply, call("buglyOnError", map("exception", "E", "stackTraceElements", "at x")).toString());
    // Bugly is reached; the host app has not initialised it here.
    assertFalse(ShadowLog.getLogsForTag("CrashReport").isEmpty());
    assertEquals(reply, call("buglyOnError", null).toString());
  }

  @Test
  public void launchInfoAfterClearBeginTimeIsAHotStart() {
    call("clearBeginTime", null);
    // substring(8) drops the leading "success " of the Reply text, leaving the answered map. After
    // clearBeginTime the begin time reads as "0".
    assertEquals("{\"beginTime\": \"0\", \"launchType\": \"热启动\"}", call("getLaunchInfo", null).toString().substring(8));
    TimeUtils.beginTimeCalculate("hot_start");
    Map<?, ?> info = (Map<?, ?>) call("getLaunchInfo", null).value;
    // Once hot_start has been timed, beginTime is that timer's value as a string.
    assertEquals(String.valueOf(TimeUtils.getTime("hot_start")), info.get("beginTime"));
  }

  @Test
  public void umengPagesSkippedWhileUseUmengIsFalse() {
    // init comes first. The page calls that follow reach the library while use_umeng is unset.
    UmAnalysisClient.init(app, "key", "channel");
    // An empty page name makes Umeng log its refusal, which shows the call reached it.
    UmAnalysisClient.agentResume(app, "");
    UmAnalysisClient.agentPause(app, "");
    int reached = ShadowLog.getLogsForTag("UMLog").size();
    assertTrue(reached > 0);
    // With use_umeng false the page calls skip the library, so its log count stays the same.
    app.getSharedPreferences(SPUtils.FILE_NAME, 0).edit().putBoolean("use_umeng", false).commit();
    UmAnalysisClient.agentResume(app, "");
    UmAnalysisClient.agentPause(app, "");
    assertEquals(reached, ShadowLog.getLogsForTag("UMLog").size());
  }

  @Test
  public void platformVersionAndUnknownMethod() {
    // The Reply text is the kind followed by the quoted value; an unknown method leaves just
    // notImplemented.
    assertEquals("success \"Android 15\"", call("getPlatformVersion", null).toString());
    assertEquals("notImplemented", call("nope", null).toString());
  }
}

/*
 * Checks the speech plugin's initParam and speak calls under a JobHost shadow that holds
 * background work until runQueuedWork. speak is never answered on the channel. Its outcome shows
 * only as outgoing calls to Dart collected in toDart, and as log lines under the
 * SpeechIntentService and AutoCheck tags.
 */
package com.solmeren.infra_app_speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.galravel.hatch.MainActivity;
import com.solmeren.infra_app_speech.core.util.AuthUtil;

import example.FlutterHostExample;
import example.FlutterHostExample.Reply;
import example.JobHost;
import io.flutter.plugin.common.MethodCall;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class InfraAppSpeechPluginTest {
  private static final String CHANNEL = "infra_app_speech";
  private final List<String> toDart = new ArrayList<>();
  private MainActivity activity;

  @Before
  public void setUp() throws Exception {
    // A fresh process: no credentials kept from an earlier test.
    for (String name : new String[] {"appId", "apiKey", "secretKey"}) {
      Field field = AuthUtil.class.getDeclaredField(name);
      field.setAccessible(true);
      field.set(null, null);
    }
    activity = FlutterHostExample.start(toDart);
  }

  private String initParam(String... keysAndValues) {
    Map<String, Object> map = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put(keysAndValues[i], keysAndValues[i + 1]);
    }
    // Answers the Reply text, which for a plain success reads "success null".
    return FlutterHostExample.call(activity.getFlutterEngine(), CHANNEL, "initParam", map).toString();
  }

  /** Sends speak; the host runs the queued work. The call itself is never answered. */
  private List<String> speak(String text) {
    Reply reply = new Reply();
    activity.getFlutterEngine().dispatch(CHANNEL, new MethodCall("speak", text), reply);
    // Runs the queued speech work; idling the main looper then delivers anything that work posted.
    JobHost.runQueuedWork();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("no reply", reply.kind);
    // Copies and then clears toDart, so each speak returns only its own outgoing calls.
    List<String> calls = new ArrayList<>(toDart);
    toDart.clear();
    return calls;
  }

  private static String log(String tag) {
    String lines = ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    // Clearing after the read means the next call returns only lines logged since this one.
    ShadowLog.clear();
    return lines;
  }

  @Test
  public void initParamThenSpeakAnswersThroughDidFinishSpeak() {
    assertEquals("success null", initParam("appId", "1", "apiKey", "k", "secretKey", "s"));
    List<String> calls = speak("你好");
    assertEquals(1, calls.size());
    // Success shows as exactly one didFinishSpeak call to Dart.
    assertTrue(calls.get(0), calls.get(0).startsWith("infra_app_speech didFinishSpeak <- "));
  }

  @Test
  public void emptyTextSaysNothing() {
    initParam("appId", "1", "apiKey", "k", "secretKey", "s");
    ShadowLog.clear();
    assertEquals(0, speak("").size());
    // Empty text produces no call to Dart and no log line containing 合成并播放.
    assertTrue(!log("SpeechIntentService").contains("合成并播放"));
  }

  @Test
  public void speakBeforeInitParamReachesTheEngineWithNullCredentials() {
    assertEquals(0, speak("你好").size());
    String log = log("SpeechIntentService");
    for (String method : new String[] {"setAppId", "setApiKey", "initTts", "speak"}) {
      // Each of setAppId, setApiKey, initTts and speak is expected to log an error code, possibly
      // negative, followed by its method name.
      assertTrue(log, log.matches("(?s).*error code :-?\\d+ method:" + method + "\\b.*"));
    }
  }

  @Test
  public void laterInitParamKeepsWhatItLeavesOutAndAutoCheckLogsWhatIsMissing() {
    initParam("appId", "1", "apiKey", "k");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_NETWORK_STATE);
    ShadowLog.clear();
    assertEquals(0, speak("你好").size());
    // With secretKey missing and MODIFY_AUDIO_SETTINGS not granted, the check logs both problems
    // and speak makes no call to Dart.
    assertEquals("ONLINE 模式缺少 apiKey 或 secretKey\n缺少权限: android.permission.MODIFY_AUDIO_SETTINGS", log("AutoCheck"));
    // The later call only adds the secret key; appId and apiKey stay.
    initParam("secretKey", "s");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS);
    ShadowLog.clear();
    assertEquals(1, speak("你好").size());
    // Once both are supplied the check logs nothing, and speak reaches didFinishSpeak.
    assertEquals("", log("AutoCheck"));
  }
}

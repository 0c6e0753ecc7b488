/*
 * Checks that startVeriFace on the face_id channel refuses a second call while a first is still
 * pending. It also checks that the refusal is lifted once the first call has been answered.
 */
package com.solsarix.flutter.plugin.face_id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.galravel.hatch.MainActivity;

import example.FlutterHostExample;
import example.FlutterHostExample.Reply;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceIdPluginTest {
  private MainActivity activity;
  private final Map<String, Object> args = new HashMap<>();

  @Before
  public void setUp() {
    activity = FlutterHostExample.start(new ArrayList<>());
    // Each argument is keyed by its own name, with a value such as faceId-1.
    for (String key : new String[] {"faceId", "orderNo", "appId", "version", "nonce", "userId", "sign", "license"}) {
      args.put(key, key + "-1");
    }
  }

  private Reply startVeriFace() {
    return FlutterHostExample.call(activity.getFlutterEngine(), "face_id", "startVeriFace", args);
  }

  @Test
  public void refusedLoginAnswersItsErrorAndASecondCallWhilePendingAnswersAlreadyActive() {
    Reply first = new Reply();
    // Dispatched without waiting, so this call is still pending when the next line runs.
    activity.getFlutterEngine().dispatch("face_id", new MethodCall("startVeriFace", args), first);
    // While this call waits, FlutterHostExample.call idles the looper, and that lets the first
    // call's failed login be answered.
    assertEquals("error already_active File picker is already active null", startVeriFace().toString());
    // The first call is answered by the failed login; then the next one may start.
    assertEquals("error", first.kind);
    assertNotEquals("-9999", first.code);
    // A third call gets exactly the first call's error text, so the guard was released by that
    // answer.
    assertEquals(first.toString(), startVeriFace().toString());
  }
}

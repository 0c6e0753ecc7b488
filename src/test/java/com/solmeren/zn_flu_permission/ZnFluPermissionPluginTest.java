/*
 * Tests the permission plug-in on the zn_flu_permission/permissions channel against a fresh host
 * activity in each test. check calls answer at once, and their Reply text is compared as "success
 * <value>". Request calls go through the RxPermissions fragment: request dispatches the call, runs
 * the main looper so the fragment is added and asks, then feeds it the system's answer and runs
 * the looper again so the reply is posted.
 */
package com.solmeren.zn_flu_permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.tbruyelle.rxpermissions.RxPermissions;

import com.galravel.hatch.MainActivity;

import example.FlutterHostExample;
import example.FlutterHostExample.Reply;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZnFluPermissionPluginTest {
  private static final String CHANNEL = "zn_flu_permission/permissions";
  private MainActivity activity;
  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    activity = FlutterHostExample.start(new ArrayList<>());
  }

  /**
   * Returns the reply's text form, such as "success 0".
   */
  private String call(String method) {
    return FlutterHostExample.call(activity.getFlutterEngine(), CHANNEL, method, null).toString();
  }

  /** Sends a request and answers the system dialog with the given grant. */
  private String request(String method, boolean grant, String... asked) {
    Reply reply = new Reply();
    activity.getFlutterEngine().dispatch(CHANNEL, new MethodCall(method, null), reply);
    // Runs posted work so the RxPermissions fragment exists before the result is delivered to it.
    shadowOf(Looper.getMainLooper()).idle();
    int[] results = new int[asked.length];
    for (int i = 0; i < asked.length; i++) {
      // Every asked permission gets the same answer; the test cannot mix grants and denials.
      results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    }
    if (grant) {
      // Granting in the shadow app as well makes later checkPermission calls see the grant, not
      // only this reply.
      shadowOf(app).grantPermissions(asked);
    }
    activity.getFragmentManager().findFragmentByTag(RxPermissions.TAG)
        .onRequestPermissionsResult(42, asked, results);
    // The reply is posted after the fragment handles the result, so the looper must run before the
    // reply is read.
    shadowOf(Looper.getMainLooper()).idle();
    return reply.toString();
  }

  @Test
  public void checkAnswersGrantedMayAskOrRefusedForGood() {
    // Codes seen here: 0 before any request or while a rationale would be shown, 2 after a refusal
    // with no rationale, 1 once granted.
    assertEquals("success 0", call("camera/checkPermission"));
    assertEquals("success false", request("camera/requestPermission", false, Manifest.permission.CAMERA));
    // Refused before, and the system shows no rationale: it can't be asked again.
    assertEquals("success 2", call("camera/checkPermission"));
    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
    assertEquals("success 0", call("camera/checkPermission"));
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    assertEquals("success 1", call("camera/checkPermission"));
  }

  @Test
  public void requestAnswersOnceEveryPermissionIsAnswered() {
    assertEquals("success true", request("location/requestPermission", true,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION));
    assertEquals("success 1", call("location/checkPermission"));
  }

  @Test
  public void notificationsSettingsAndUnknownMethods() {
    // Notifications answer 1 while enabled and 0 once the shadow manager disables them.
    assertEquals("success 1", call("notification/checkPermission"));
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    shadowOf(manager).setNotificationsEnabled(false);
    assertEquals("success 0", call("notification/checkPermission"));
    // Requesting notification permission still answers true while notifications are disabled.
    assertEquals("success true", call("notification/requestPermission"));
    assertEquals("success true", call("navigateToSettings"));
    Intent settings = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    // Settings open on the app details page for the host package com.galravel.hatch.
    assertEquals("package:com.galravel.hatch", settings.getDataString());
    assertEquals("notImplemented", call("unknown"));
  }
}

/*
 * Robolectric test that starts the Flutter host and checks three start-up effects. Each listed
 * channel answers its call, the collection plugin reports a cold launch, and the upgrade listener
 * opens the upgrade screen only when upgrade info is present.
 */
package com.galravel.hatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galravel.hatch.upgrade.ZnUpgradeActivity;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.proguard.B;
import com.tencent.bugly.proguard.x;
import com.tencent.bugly.proguard.y;

import example.FlutterHostExample;
import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void startAttachesEveryPluginMarksTheLaunchAndSetsTheUpgradeListener() {
    FlutterEngine engine = FlutterHostExample.start(new ArrayList<>()).getFlutterEngine();
    // Each row holds a channel, a method and its arguments; one sample method per plugin is enough
    // to show that plugin is registered on the engine.
    Object[][] calls = {
        {"urlChannel", "download", "http://127.0.0.1:9/a.png"},
        {"zn_flutter_dio", "getPlatformVersion", null},
        {"zn_flu_permission/permissions", "camera/checkPermission", null},
        {"zn_flu_weixin", "checkWXInstall", null},
        {"cpt_flu_media", "getAbsolutePath", Collections.singletonMap("uri", "file:///a.avi")},
        {"zn_flu_monitor/channel", "getPlatformVersion", null},
        {"infra_app_speech", "initParam", new HashMap<>()},
        {"face_id", "startVeriFace", new HashMap<>()},
        {"zn_flu_map/navi", "naviList", null},
        {"me.nordador/map", "map#getZoomScaleZoomLevel", null},
    };
    for (Object[] call : calls) {
      FlutterHostExample.Reply reply = FlutterHostExample.call(engine, (String) call[0], (String) call[1], call[2]);
      // Any reply other than notImplemented or silence passes, so an error reply still counts; for
      // the map channel that can be NO_MAP when no map view exists.
      assertNotEquals(call[0] + " " + call[1], "notImplemented", reply.kind);
      assertNotEquals(call[0] + " " + call[1], "no reply", reply.kind);
    }

    Map<?, ?> launch = (Map<?, ?>) FlutterHostExample.call(engine, "cpt_flu_collection", "getLaunchInfo", null).value;
    assertEquals("冷启动", launch.get("launchType"));
    // beginTime arrives as a string and must parse to a value from 0 up to 59999.
    long beginTime = Long.parseLong((String) launch.get("beginTime"));
    assertTrue(String.valueOf(beginTime), beginTime >= 0 && beginTime < 60_000);

    Application app = RuntimeEnvironment.getApplication();
    // A null UpgradeInfo must not start any activity.
    Beta.upgradeListener.onUpgrade(0, null, false, false);
    assertNull(shadowOf(app).getNextStartedActivity());
    B b = new B();
    b.j = new y();
    b.k = new x();
    b.q = new HashMap<>();
    // A non-null UpgradeInfo is expected to launch ZnUpgradeActivity.
    Beta.upgradeListener.onUpgrade(0, new UpgradeInfo(b), false, false);
    Intent upgrade = shadowOf(app).getNextStartedActivity();
    assertEquals(ZnUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
    // context, which is why the flag is checked.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, upgrade.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
  }
}

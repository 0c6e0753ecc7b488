/*
 * Pins down AppUtils helpers under Robolectric: right-to-left locale detection, the rating intent
 * and its failure path, detection of a package that handles search, and the navigation-bar setting
 * check.
 */
package com.galravel.hatch.fileprovider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void isRtlLocale() {
    assertTrue(AppUtils.isRtlLocale(new Locale("ar")));
    assertTrue(AppUtils.isRtlLocale(new Locale("he", "IL")));
    assertFalse(AppUtils.isRtlLocale(Locale.CHINA));
    // A null locale is answered false rather than throwing.
    assertFalse(AppUtils.isRtlLocale(null));
  }

  @Test
  public void launchScoreStaysInAppAndSwallowsFailure() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // From an activity, the intent stays inside this app: a fixed action, the app's own package,
    // and the given string as the uri extra.
    AppUtils.launchScore(activity, "market://details?id=x");
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals("com.galravel.hatch.action.SCORE", started.getAction());
    assertEquals("com.galravel.hatch", started.getPackage());
    assertEquals("market://details?id=x", started.getStringExtra("uri"));
    // Outside an activity the start needs FLAG_ACTIVITY_NEW_TASK: it fails and is only logged.
    AppUtils.launchScore(app, "u");
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void isXiaomiDiscoverInstalled() {
    // With nothing resolvable the check is false. It turns true only once the package manager
    // resolves ACTION_SEARCH aimed at that package.
    assertFalse(AppUtils.isXiaomiDiscoverInstalled(app));
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = "com.xiaomi.discover";
    info.activityInfo.name = "Search";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_SEARCH).setPackage("com.xiaomi.discover"), info);
    assertTrue(AppUtils.isXiaomiDiscoverInstalled(app));
  }

  @Test
  public void isForceFsgNavBarFallsBackToHuaweiSetting() {
    Settings.Global.putInt(app.getContentResolver(), "navigationbar_is_min", 1);
    // The setting at 1 is not enough under Robolectric's default manufacturer. Only the
    // manufacturer set below together with the value 1 yields true, and setting it back to 0 gives
    // false again.
    assertFalse(AppUtils.isForceFsgNavBar(app));
    ShadowBuild.setManufacturer("HUAWEI");
    assertTrue(AppUtils.isForceFsgNavBar(app));
    Settings.Global.putInt(app.getContentResolver(), "navigationbar_is_min", 0);
    assertFalse(AppUtils.isForceFsgNavBar(app));
  }
}

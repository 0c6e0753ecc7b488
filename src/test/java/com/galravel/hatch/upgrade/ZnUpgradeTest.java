/*
 * Verifies that the upgrade screen's resources and manifest entries exist: the layout and its
 * views, the declared ZnUpgradeActivity, the install-packages permission, and the FileProvider
 * roots used for downloaded packages.
 */
package com.galravel.hatch.upgrade;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import com.galravel.hatch.R;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZnUpgradeTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void screenAndInstallPathsAreDeclared() throws Exception {
    View root = View.inflate(app, R.layout.zn_update_activity, null);
    RelativeLayout bg = root.findViewById(R.id.upgrade_layout);
    // Calling setAlpha on the background also shows that the root layout has one, since a missing
    // background would throw here.
    bg.getBackground().setAlpha(150);
    for (int id : new int[] {R.id.tv_upgrade_confirm, R.id.tip, R.id.tv_version, R.id.tv_upgrade_feature}) {
      assertTrue(root.findViewById(id) instanceof TextView);
    }
    assertTrue(root.findViewById(R.id.img_close) instanceof ImageButton);

    PackageManager pm = app.getPackageManager();
    // getActivityInfo throws NameNotFoundException when the activity is not in the manifest.
    assertNotNull(pm.getActivityInfo(new ComponentName(app, ZnUpgradeActivity.class), 0));
    assertTrue(Arrays.asList(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
        .requestedPermissions).contains("android.permission.REQUEST_INSTALL_PACKAGES"));

    // Each file maps to the provider root covering its directory, followed by its path under that
    // root. For example, the external files dir plus apk/a.apk becomes beta_files/apk/a.apk.
    String authority = app.getPackageName() + ".fileprovider";
    File ext = Environment.getExternalStorageDirectory();
    assertEquals("content://com.galravel.hatch.fileprovider/beta_download/com.galravel.hatch/.beta/apk/a.apk",
        FileProvider.getUriForFile(app, authority, new File(ext, "Download/com.galravel.hatch/.beta/apk/a.apk")).toString());
    assertEquals("content://com.galravel.hatch.fileprovider/beta_files/apk/a.apk",
        FileProvider.getUriForFile(app, authority, new File(app.getExternalFilesDir(null), "apk/a.apk")).toString());
    assertEquals("content://com.galravel.hatch.fileprovider/pictures/b.jpg",
        FileProvider.getUriForFile(app, authority, new File(ext, "Pictures/b.jpg")).toString());
    // The internal files dir lies under no configured root, so FileProvider rejects it with
    // IllegalArgumentException.
    assertThrows(IllegalArgumentException.class,
        () -> FileProvider.getUriForFile(app, authority, new File(app.getFilesDir(), "a.apk")));
  }
}

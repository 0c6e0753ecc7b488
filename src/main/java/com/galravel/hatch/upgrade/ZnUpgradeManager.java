/*
 * Sets Bugly Beta's global callback fields and starts update checks. configUpgradeListener makes a
 * found update open ZnUpgradeActivity instead of Beta's own dialog and turns off Beta's automatic
 * install. configUpgrade installs a listener that only logs state changes, and checkUpdate asks
 * Beta to check. The listeners live in static Beta fields, so they must be set before checkUpdate
 * if a check's result is to reach them.
 */
package com.galravel.hatch.upgrade;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.ui.UILifecycleListener;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

public class ZnUpgradeManager {

    private static final String TAG = "BetaUpgrade";

    /**
     * INSTANCE is created when getInstance first touches the holder class, and class
     * initialization creates it exactly once, even with concurrent callers.
     */
    private static class SingleTonHoler {
        private static ZnUpgradeManager INSTANCE = new ZnUpgradeManager();
    }

    public static ZnUpgradeManager getInstance() {
        return SingleTonHoler.INSTANCE;
    }

    private ZnUpgradeManager() {
    }


    private void configBeta() {

        // Only onCreate, onStart and onResume log; the other three callbacks do nothing. Assigning
        // the field replaces any earlier listener.
        Beta.upgradeDialogLifecycleListener = new UILifecycleListener<UpgradeInfo>() {
            @Override
            public void onCreate(Context context, View view, UpgradeInfo upgradeInfo) {
                Log.d(TAG, "onCreate");
            }

            @Override
            public void onStart(Context context, View view, UpgradeInfo upgradeInfo) {
                Log.d(TAG, "onStart");
            }

            @Override
            public void onResume(Context context, View view, UpgradeInfo upgradeInfo) {
                Log.d(TAG, "onResume");
            }

            @Override
            public void onPause(Context context, View view, UpgradeInfo upgradeInfo) {

            }

            @Override
            public void onStop(Context context, View view, UpgradeInfo upgradeInfo) {

            }

            @Override
            public void onDestroy(Context context, View view, UpgradeInfo upgradeInfo) {

            }
        };

    }

    public void checkUpdate(){
        Beta.checkUpgrade();
    }

    public static void configUpgrade(final Context context) {

        // Each callback only logs a tag and ignores its boolean argument; the passed context is
        // not used.
        Beta.upgradeStateListener = new UpgradeStateListener() {

            @Override
            public void onUpgradeNoVersion(boolean b) {
                Log.v(TAG, "UPGRADE_NO_VERSION");

            }

            @Override
            public void onUpgrading(boolean b) {
                Log.v(TAG, "UPGRADE_CHECKING");
            }

            @Override
            public void onDownloadCompleted(boolean b) {
                Log.v(TAG, "UPGRADE_Dowmload");
            }

            @Override
            public void onUpgradeSuccess(boolean b) {
                Log.v(TAG, "UPGRADE_SUCCESS");
            }

            @Override
            public void onUpgradeFailed(boolean b) {
                Log.v(TAG, "UPGRADE_FAILED");
            }
        };

    }

    /**
     * 使用自定义升级界面，有新版本时打开 ZnUpgradeActivity
     *
     * @param context
     */
    public static void configUpgradeListener(final Context context) {

        // With automatic install off, Beta does not start the installer itself, so
        // ZnUpgradeActivity decides when startInstall runs.
        Beta.autoInstallApk = false;
        Beta.upgradeListener = new UpgradeListener() {
            @Override
            public void onUpgrade(int ret, UpgradeInfo upgradeInfo, boolean isManual,
                                  boolean isSilence) {
                // The screen opens only when Beta passes upgrade info; ret, isManual and isSilence
                // are not consulted.
                if (upgradeInfo != null) {
                    Intent intent = new Intent();
                    intent.setClass(context, ZnUpgradeActivity.class);
                    // NEW_TASK is required when starting an activity from a non-Activity context
                    // such as the application context; the listener holds the context for as long
                    // as it stays in the static Beta field.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        };
    }


}

/*
 * Sets up process-wide services when the application process starts. It marks the cold start, then
 * configures the leak monitor and the upgrade manager.
 */
package com.galravel.hatch;

import android.app.Application;

import com.galravel.hatch.upgrade.ZnUpgradeManager;
import com.solmeren.cpt_flu_collection.analytics.utils.TimeUtils;
import com.solmeren.leakMonitor.ZNFluMonitor;

public class MainApplication extends Application {

    /**
     * 记录冷启动时间，配置日志上传地址与 Bugly 升级监听
     */
    @Override
    public void onCreate() {
        // Stored in TimeUtils.sColdStartTime, not in its key map. It is taken before
        // super.onCreate, which is as early as this class can mark.
        TimeUtils.beginTimeCalculate("cold_start");
        super.onCreate();
        ZNFluMonitor.config("hatch", getString(R.string.monitor_upload_host), getString(R.string.monitor_web_host));
        ZnUpgradeManager.configUpgrade(this);
        ZnUpgradeManager.configUpgradeListener(this);
    }
}

/*
 * Shows a custom screen for a Bugly Beta upgrade. It fills the version and feature text from
 * Beta.getUpgradeInfo() and keeps the confirm button and tip text in step with the shared strategy
 * download task. onCreate must call initViews before updateBtn and the listeners, because those
 * write into the views it finds. Tapping confirm either installs a finished file or starts the
 * download, and a registered DownloadListener refreshes the views on progress, completion and
 * failure. For upgrade type 2 a finished download installs at once, the close button is hidden and
 * Back is ignored.
 */
package com.galravel.hatch.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.galravel.hatch.R;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

import java.io.File;

public class ZnUpgradeActivity extends Activity {

    RelativeLayout layoutBg;
    private ImageButton imgClose;
    private TextView tvUpgradeConfirm;
    private TextView tvTip;
    private TextView tvVersion;
    private TextView tvUpgradeFeature;

    /**
     * Starts at 1 and stays 1 until initViews overwrites it from the upgrade info; 1 matches the
     * case in setClose that shows the close button.
     */
    private int upgradeType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("BetaUpgrade", "onCreate");

        // setStatusBarColor exists from API 21 only, hence the guard; together with the layout
        // flags it lets the content draw behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        setContentView(R.layout.zn_update_activity);

        initViews();

        // Shows the task's current state at once, so a download already finished or paused offers
        // "Install" or "Continue download" rather than the layout's default text.
        updateBtn(Beta.getStrategyTask());

        setEventLinstener();

        configUpgradeDownloadLisenter();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("BetaUpgrade", "onResume");
        // Drawable alpha runs from 0 to 255, so 150 leaves the background about 59% opaque; it is
        // set again on every resume.
        layoutBg.getBackground().setAlpha(150);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("BetaUpgrade", "onStop");
        // Finishing here means leaving the screen, for example to the installer, closes it instead
        // of leaving it on the back stack.
        finish();
    }

    private void initViews() {
        layoutBg = findViewById(R.id.upgrade_layout);
        tvUpgradeConfirm = findViewById(R.id.tv_upgrade_confirm);
        tvTip = findViewById(R.id.tip);
        tvVersion = findViewById(R.id.tv_version);
        tvUpgradeFeature = findViewById(R.id.tv_upgrade_feature);
        imgClose = findViewById(R.id.img_close);

        String versionName = Beta.getUpgradeInfo().versionName;
        tvVersion.setText("v" + versionName);

        String feature = Beta.getUpgradeInfo().newFeature;
        tvUpgradeFeature.setText(feature);

        // Must be read before setClose below, which switches on it; a value other than 1, 2 or 3
        // leaves the close button as the layout sets it.
        upgradeType = Beta.getUpgradeInfo().upgradeType;

        setClose();
    }

    private void setEventLinstener() {
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels any Beta download before the screen closes.
                Beta.cancelDownload();
                finish();
            }
        });

        tvUpgradeConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task is fetched on each tap rather than kept in a field, so its status is
                // current.
                DownloadTask task = Beta.getStrategyTask();
                // 1: 已下载完成
                if (task.getStatus() == DownloadTask.COMPLETE) {
                    startInstall(task.getSaveFile());
                } else {
                    Beta.startDownload();
                    // This shows the status the task reports right after startDownload; later
                    // changes arrive through the download listener.
                    updateBtn(task);
                }
            }
        });
    }


    private void configUpgradeDownloadLisenter() {
        Beta.registerDownloadListener(new DownloadListener() {
            @Override
            public void onReceive(DownloadTask downloadTask) {
                updateBtn(downloadTask);
                // The sizes are longs, so integer division truncates: 1536 saved of 10240 total
                // bytes reads "下载进度1kb/10kb".
                tvTip.setText("下载进度" + downloadTask.getSavedLength() / 1024 + "kb/" + downloadTask.getTotalLength() / 1024 + "kb");
            }

            @Override
            public void onCompleted(DownloadTask downloadTask) {
                updateBtn(downloadTask);
                // 2: 强制升级，下载完成后直接安装
                if (ZnUpgradeActivity.this.upgradeType == 2) {
                    startInstall(downloadTask.getSaveFile());
                }
            }

            @Override
            public void onFailed(DownloadTask downloadTask, int code, String extMsg) {
                updateBtn(downloadTask);
                tvTip.setText("下载失败");
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the global listener so Beta no longer calls updateBtn on the views of a
        // destroyed screen.
        Beta.unregisterDownloadListener();
    }

    /**
     * Maps task status to the button text. INIT, DELETED and FAILED all offer to start the download,
     * and any status not listed leaves the views unchanged.
     */
    public void updateBtn(DownloadTask task) {
        Log.v("BetaUpgrade", "updateBtn " + task.getStatus());
        switch (task.getStatus()) {
            case DownloadTask.FAILED:
            case DownloadTask.INIT: {
                tvUpgradeConfirm.setText("开始下载");
                return;
            }

            case DownloadTask.COMPLETE: {
                tvUpgradeConfirm.setText("安装");
                tvTip.setText("已下载成功，点击安装即可");
                return;
            }

            case DownloadTask.DOWNLOADING: {
                tvUpgradeConfirm.setText("暂停");
                return;
            }

            case DownloadTask.PAUSED: {
                tvUpgradeConfirm.setText("继续下载");
                // Shows the same saved/total progress as onReceive, so a paused download still
                // shows how far it got.
                tvTip.setText("下载进度" + task.getSavedLength() / 1024 + "kb/" + task.getTotalLength() / 1024 + "kb");
                return;
            }

            case DownloadTask.DELETED: {
                tvUpgradeConfirm.setText("开始下载");
                return;
            }
        }
    }

    private void setClose() {
        switch (upgradeType) {
            case 1:
                imgClose.setVisibility(View.VISIBLE);
                break;
            case 2:
                imgClose.setVisibility(View.GONE);
                break;
            case 3:
                imgClose.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * The cast is unchecked: T is inferred from the assignment target, and a wrong type fails with
     * a ClassCastException in the caller.
     */
    public <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onBackPressed() {

        // 强制升级时不允许返回关闭
        if (2 == upgradeType) {
            return;
        }

        super.onBackPressed();
    }


    private void startInstall(File file) {
        // A missing file makes the tap do nothing at all.
        if (!file.exists()) {
            return;
        }
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(this,
                    this.getPackageName() + ".fileprovider", file);
            // setFlags replaces all earlier flags, so it has to come before addFlags.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent
                    .setDataAndType(contentUri, "application/vnd.android.package-archive");

        } else {
            installIntent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(installIntent);
    }

}

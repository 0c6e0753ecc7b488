/*
 * Handles the upload-logs deep link. When launched on top of an existing task it uploads logs for
 * a matching URL and closes itself; as the task root it only shows its layout.
 */
package com.solmeren.leakMonitor.logan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solmeren.leakMonitor.R;
import com.solmeren.leakMonitor.ZNFluMonitor;

public class UploadLogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_log2);

        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            if (intent != null) {
                handleSchemaUrl(intent);
                finish();
            }
        }
    }

    private void handleSchemaUrl(Intent intent) {
        if (intent != null) {
            final String dataString = intent.getDataString();
            if (("zfm" + ZNFluMonitor.appId.substring(0, 3) + "://uploadlogs").equals(dataString)) {
                LoganUploader.uploadLogs(this, false);
            }
        }
    }
}

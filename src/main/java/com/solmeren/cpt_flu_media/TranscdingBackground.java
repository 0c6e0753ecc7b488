package com.solmeren.cpt_flu_media;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Transcodes one video with FFmpeg off the main thread while a loading view is shown. Afterwards
 * it hands outVideoPath, the .mp4 output, to the listener on the UI thread, or null when the
 * transcode failed.
 */
public class TranscdingBackground extends AsyncTask<String, Integer, Integer> {

    Activity activity;

    String workFolder = null;
    String demoVideoFolder = null;
    String srcVideoPath = null;
    String outVideoPath = null;


    Loading_view loadingView;

    ProgressDialog progressDialog;


    public interface OnSuccessListener {
        void onSuccess(String path);
    }

    public OnSuccessListener onSuccessListener;

    public void setOnSuccessListener(OnSuccessListener onSuccessListener) {
        this.onSuccessListener = onSuccessListener;
    }

    private String TAG = "TranscdingBackground";

    public TranscdingBackground(Activity act, String srcVideoPath) {
        activity = act;
        this.srcVideoPath = srcVideoPath;
    }


    @Override
    protected void onPreExecute() {
        loadingView = new Loading_view(activity);
        loadingView.show();


    }


    @Override
    protected Integer doInBackground(String... paths) {
        Log.i(TAG, "doInBackground started...");
        demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/videokit/";
        workFolder = activity.getFilesDir().getAbsolutePath() + "/";
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running if the screen turns off mid-encode. The
        // finally block releases it even when the transcode throws.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
        Log.d(TAG, "Acquire wake lock");
        wakeLock.acquire();
        try {
            String fileName = srcVideoPath.substring(srcVideoPath.lastIndexOf("/")+1);
            String sdPath = Environment
                    .getExternalStorageDirectory().getAbsolutePath() + File.separator + "znlhzl" + File.separator + "jishou";
            File dir = new File(sdPath);
            if(!dir.exists()) {
                dir.mkdirs();
            }
            // The millisecond prefix stops repeated runs on the same source from clashing, e.g.
            // "<millis>_clip.mov".
            outVideoPath = sdPath + File.separator + System.currentTimeMillis()+"_"+ fileName;
            // The transcoded output always gets an .mp4 extension, and the listener gets that path
            outVideoPath = this.outVideoPath.substring(0,this.outVideoPath.lastIndexOf("."))+".mp4";
            // If the file name has no dot, the substring above throws, the catch below logs it,
            // no transcode runs and -1 is returned. Otherwise FFmpeg's exit code, 0 on success.
            return execute(srcVideoPath, outVideoPath);
        } catch (Throwable e) {
            Log.e(TAG, "vk run exeption.", e);
        } finally {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            } else {
                Log.i(TAG, "Wake lock is already released, doing nothing");
            }
            Log.i(TAG, "doInBackground finished");
        }
        return -1;
    }


    /**
     * Being static and synchronized, only one FFmpeg command runs at a time across all instances.
     * "-y" overwrites an existing destination. The FFmpeg result is returned to doInBackground.
     */
    public synchronized static int execute(String srcVideoPath, String destVideoPath) {
        long t = System.currentTimeMillis();
        String[] command = new String[]{"ffmpeg","-y","-i",srcVideoPath,"-threads","4","-preset","superfast","-crf","26",destVideoPath};
        int result = RxFFmpegInvoke.getInstance().runFFmpegCmd(command);
        t = System.currentTimeMillis() - t;
        printTime(t);
        return result;
    }

    public static void printTime(long t) {
        // Formats a duration through Date, so anything an hour or longer wraps, e.g. 61 minutes
        // prints as "01:00:000".
        SimpleDateFormat format = new SimpleDateFormat("mm:ss:SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Log.e("why fix", "耗时：" + format.format(new Date(t)));
    }


    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    protected void onCancelled() {
        Log.i(TAG, "onCancelled");
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(final Integer result) {
        Log.i(TAG, "onPostExecute");
        loadingView.dismiss();
        super.onPostExecute(result);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onSuccessListener != null) {
                    onSuccessListener.onSuccess(result == 0 ? outVideoPath : null);
                }
            }
        });
    }
}

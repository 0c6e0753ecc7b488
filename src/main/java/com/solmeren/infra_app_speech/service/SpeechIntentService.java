/*
 * Speaks text with the speech synthesizer on a JobIntentService worker thread and reports back to
 * Flutter when playback ends. enqueueWork stores the channel and result in static fields and
 * queues the intent. onHandleWork reads the speechKey text, and initTTs sets up credentials from
 * AuthUtil, voice parameters and engine initialization. speak then starts combined synthesis and
 * playback. When playback finishes, the listener posts a didFinishSpeak call to the main thread.
 */
package com.solmeren.infra_app_speech.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.solmeren.infra_app_speech.core.util.AuthUtil;
import com.solmeren.infra_app_speech.speech.AutoCheck;
import com.solmeren.infra_app_speech.speech.InitConfig;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 继承JobIntentService，需要在AndroidManifest.xml文件中配置服务
 */

public class SpeechIntentService extends JobIntentService {

    private static final String TAG = "SpeechIntentService";
    /**
     * 队列唯一标记
     */
    static final int JOB_ID = 10111;


    /**
     * Fetched again with getInstance and fully reconfigured for every work item. speak() treats
     * null as failed initialization.
     */
    protected SpeechSynthesizer mSpeechSynthesizer; // 合成对象
    /**
     * Text of the work item being handled. An empty string makes speak() return without
     * synthesizing.
     */
    String speechText = "";
    /**
     * Static so the listener can reach Flutter after enqueueWork has returned. Each enqueueWork
     * call replaces both this field and mResult.
     */
    private static MethodChannel mChannel;
    private static MethodChannel.Result mResult;

    /**
     * @param context
     * @param intent  业务封装的Intent
     */
    public static void enqueueWork(Context context, Intent intent, MethodChannel channel, MethodChannel.Result result) {
        //把intent包装成work，加入到队列
        mChannel = channel;
        mResult = result;
        // JobIntentService expects every enqueue for this service class to use the same job id. It
        // runs the queued intents one at a time, in order.
        enqueueWork(context, SpeechIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        /**
         * 方法中执行的业务逻辑运行在子线程中
         * 处理work
         */
        onHandleIntent(intent);
    }

    protected void onHandleIntent(Intent intent) {
        // getExtras() must not be null here; SpeakUtil always attaches a bundle. A missing key
        // yields the empty default.
        speechText = intent.getExtras().getString("speechKey", "");

        initTTs();
        speak();
    }

    /**
     * The same mode goes into both InitConfig and initTts, so the check and the engine use
     * matching settings.
     */
    private TtsMode ttsMode = TtsMode.ONLINE;

    private void initTTs() {
        LoggerProxy.printable(true); // 日志打印在logcat中
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(this);

        // The listener is registered before initTts and speak, so the completion callback is
        // already in place when playback starts.
        setListener();

        // Credentials come from AuthUtil's static state, so AuthUtil.initParam must have run
        // earlier in the process or these values are null.
        Map<String, Object> map = AuthUtil.getParam();
        String appId = (String) map.get("appid");
        String apiKey = (String) map.get("key");
        String secretKey = (String) map.get("secret");

        int result = mSpeechSynthesizer.setAppId(appId);
        checkResult(result, "setAppId");

        result = mSpeechSynthesizer.setApiKey(apiKey, secretKey);
        checkResult(result, "setApiKey");

        // 设置在线发音人
        result = mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");

        // 设置合成音量
        result = mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");

        result = mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");

        result = mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");

        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);

        // Playback uses the ring stream, so its loudness follows the ringer volume rather than the
        // media volume.
        mSpeechSynthesizer.setAudioStreamType(AudioManager.STREAM_RING);

        // 合成前必须初始化
        HashMap<String, String> params = new HashMap<>();

        // params is empty, so the config carries only the credentials and the mode.
        InitConfig initConfig = new InitConfig(appId, apiKey, secretKey, ttsMode, params);
        // 检查环境与参数配置
        AutoCheck.getInstance(this.getApplicationContext()).check(initConfig);
        result = mSpeechSynthesizer.initTts(ttsMode);
        checkResult(result, "initTts");

        // Halts any synthesis still running on the engine before speak() starts the new text.
        stop();
    }

    /**
     * Returns early when there is no synthesizer or the text is empty. Otherwise a single speak
     * call both synthesizes and plays, and completion arrives later through the listener.
     */
    private void speak() {
        if (mSpeechSynthesizer == null) {
            print("SpeechIntentService [ERROR], 初始化失败");
            return;
        }
        if ("".equals(speechText)) {
            return;
        }

        // 调用合成和播放一体方法。
        int result = mSpeechSynthesizer.speak(speechText);
        checkResult(result, "speak");
        print("SpeechIntentService 合成并播放 按钮已经点击");
    }

    private void stop() {
        print("SpeechIntentService 停止合成引擎 按钮已经点击");
        int result = mSpeechSynthesizer.stop();
        checkResult(result, "stop");
    }

    /**
     * Every message, including routine progress, is logged at error level under TAG.
     */
    private void print(String message) {
        Log.e(TAG, message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 检查合成引擎方法的返回值，0 表示方法执行成功，其他值记录到日志
     *
     * @param result       本次调用返回值
     * @param method：方法名，仅用于log打印
     */
    private void checkResult(int result, String method) {
        // Only nonzero codes are logged. Callers go on either way, so a failing setAppId or
        // initTts is still followed by the next steps.
        if (result != 0) {
            print("SpeechIntentService error code :" + result + " method:" + method + ", 错误码文档:http://yuyin.baidu.com/docs/tts/122 ");
        }
    }

    private void setListener(){
        mSpeechSynthesizer.setSpeechSynthesizerListener(new SpeechSynthesizerListener() {
            @Override
            public void onSynthesizeStart(String utteranceId) {
                Log.e(TAG, "准备开始合成,序列号:" + utteranceId);
            }

            @Override
            public void onSynthesizeDataArrived(String utteranceId, byte[] audio, int progress, int engineType) {
                Log.e(TAG, "合成进度回调, progress：" + progress + ";序列号:" + utteranceId);
            }

            @Override
            public void onSynthesizeFinish(String utteranceId) {
                Log.e(TAG, "合成结束回调, 序列号:" + utteranceId);
            }

            @Override
            public void onSpeechStart(String utteranceId) {
                Log.e(TAG, "播放开始回调, 序列号:" + utteranceId);
            }

            @Override
            public void onSpeechProgressChanged(String utteranceId, int progress) {
                Log.e(TAG, "onSpeechProgressChanged");
            }

            @Override
            public void onSpeechFinish(String utteranceId) {
                Log.e(TAG, "播放结束回调, 序列号:" + utteranceId);
                // The didFinishSpeak message is sent only after some enqueueWork call has supplied
                // a non-null result.
                if (mResult != null) {
                    Handler handler;
                    try {
                        // This callback can arrive off the main thread, and Flutter channel calls
                        // belong on the platform thread, so the call is posted to the main looper.
                        handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // mChannel is read when the runnable runs, so it goes to the
                                // channel from the latest enqueueWork call. The utterance id is
                                // passed as the argument.
                                mChannel.invokeMethod("didFinishSpeak", utteranceId);
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "播放结束回调, 序列号:" + e.toString());
                    }
                }
            }

            @Override
            public void onError(String utteranceId, SpeechError speechError) {
                Log.e(TAG, "onError");
            }
        });
    }
}

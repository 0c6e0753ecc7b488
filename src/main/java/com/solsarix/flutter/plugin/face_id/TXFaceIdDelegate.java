/*
 * Bridges a Flutter method call to the face verification SDK and answers it at most once.
 * startVeriFace stores the caller's Result, packs the call's arguments into a Bundle and
 * initialises the SDK with this object as listener. onLoginSuccess then starts verification, and
 * onLoginFailed or onFinish report back. The stored pendingResult is the shared state: while it is
 * set, new calls are rejected. finishWithSuccess and finishWithError clear it after answering.
 */
package com.solsarix.flutter.plugin.face_id;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class TXFaceIdDelegate implements WbCloudFaceVerifyLoginListener, WbCloudFaceVerifyResultListener {
    private static final String TAG = "TXFaceId";
    /**
     * Code sent to Flutter when the SDK hands back a null result or error, so the caller still
     * gets an answer.
     */
    private static final String emptyErrorCode = "-9999";
    /**
     * Set by the constructor or by startVeriFace; while it is non-null, startVeriFace rejects new
     * calls.
     */
    private MethodChannel.Result pendingResult;
    private final Activity flutterActivity;
    private final static boolean DEBUG = false;

    public TXFaceIdDelegate(Activity flutterActivity, MethodChannel.Result pendingResult) {
        this.flutterActivity = flutterActivity;
        this.pendingResult = pendingResult;
    }

    /**
     * Missing keys reach InputData as null strings, and arguments itself must not be null. The
     * result is not answered here but later, from the SDK callbacks.
     */
    public void startVeriFace(Map<String, String> arguments, MethodChannel.Result result) {
        if (!setPendingMethodCallAndResult(result)) {
            finishWithAlreadyActiveError(result);
            return;
        }
        Bundle bundle = packageBundle(
                arguments.get("faceId"),
                arguments.get("orderNo"),
                arguments.get("appId"),
                arguments.get("version"),
                arguments.get("nonce"),
                arguments.get("userId"),
                arguments.get("sign"),
                arguments.get("license")
        );

        // initSdk reports back through onLoginSuccess or onLoginFailed on this delegate.
        WbCloudFaceVerifySdk.getInstance().initSdk(flutterActivity, bundle, this);
    }


    //接入文档打包bundle数据
    public static Bundle packageBundle(String faceId, String orderNo, String appId, String version,
                                       String nonce, String userId, String sign, String keyLicence) {
        // Comparison mode is fixed to GRADE. Every option after inputData is a constant, so only
        // the eight string arguments vary between calls.
        Bundle bundle = new Bundle();
        //获取接入参数
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData( //比对参数
                faceId,//faceId
                orderNo,//orderNo
                appId,//appId
                version,//版本号
                nonce,//nonce
                userId,//用户id
                sign,//第一次sign
                FaceVerifyStatus.Mode.GRADE,//比对等级
                keyLicence//licence
        );
        //传入参数
        bundle.putSerializable("inputData", inputData);
        bundle.putString("WBFaceVerifyLanguage", "WBFaceVerifyLanguage_zh_cn");  //默认语言：简体中文
        // 隐藏人脸核身结果页面
        // 隐藏人脸核身结果页面的成功页面开关。 true = 显示 ， false = 隐藏 ，默认为显示
        bundle.putBoolean("showSuccessPage", false);
        // 人脸核身结果页面的失败页面开关。 true = 显示 ， false = 隐藏 ，默认为显示
        bundle.putBoolean("showFailPage", false);
        /**
         * -----------------------------------海外接入人脸核身的配置项----------------------------------
         */
        bundle.putBoolean("isAbroad", false);  //是否是海外用户
        /**
         * ---------------------------------------------------------------------------------------
         */
        bundle.putString("colorMode", "black");  //默认模式
        //录制上传参数，默认关闭
        //true上传，false不上传，默认不上传，具体取决于业务安全需要
        bundle.putBoolean("videoUpload", false);
        //播放提示音，默认关闭
        //语音播放提示需要在ui.zip里配置资源，否则会保错
        bundle.putBoolean("playVoice", false); //不播放声音
        //比对模式  默认不开启 （idCard=公安库比对，video=录制视频转静默活体比对）
        bundle.putString("compareType", "idCard");
        /**
         * 以下为个性化配置项
         */
        //开启日志打印
        bundle.putBoolean("isEnableLog", true);

        // A new Bundle is built on each call, so no settings carry over between verifications.
        return bundle;
    }

    @Override
    public void onLoginSuccess() {
        // Login only means the SDK accepted the parameters; the verification result arrives later
        // in onFinish with this same delegate as listener.
        WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(flutterActivity, this);
    }

    @Override
    public void onLoginFailed(WbFaceError error) {
        // Even a null error answers the pending call with the fallback code, so the caller is not
        // left without a reply.
        Log.i(TAG, "sdk登录失败!");
        if (error == null) {
            Log.e(TAG, "sdk返回error为空！");
            finishWithError(emptyErrorCode, "sdk返回result为空！");
            return;
        }
        Log.d(TAG, "登录失败！" +
                "domain=" + error.getDomain() +
                " ;code= " + error.getCode() +
                " ;desc=" + error.getDesc() +
                ";reason=" + error.getReason());

        error.getDomain().equals("WBFaceErrorDomainParams");

        // The SDK's code and description become the Flutter error code and message.
        finishWithError(error.getCode(), error.getDesc());
    }

    /**
     * 刷脸完成，返回刷脸结果。
     *
     * @param result 用于判断刷脸业务是否成功
     */
    @Override
    public void onFinish(WbFaceVerifyResult result) {
        // Release comes before any branch, so the SDK is freed on success, failure and a null
        // result alike.
        WbCloudFaceVerifySdk.getInstance().release();

        if (result == null) {
            Log.e(TAG, "sdk返回result为空！");
            finishWithError(emptyErrorCode, "sdk返回result为空！");
            return;
        }
        //注意： 应该在result.isSuccess()==true时，再查询刷脸结果，部分错误不应该查询结果。
        if (!result.isSuccess()) {
            WbFaceError error = result.getError();
            if (error == null) {
                Log.e(TAG, "sdk返回error为空！");
                finishWithError(emptyErrorCode, "sdk返回error为空！");
                return;
            }
            if (error.getDomain().equals("WBFaceErrorDomainCompareServer")) {
                Log.d(TAG, "对比失败，liveRate=" + result.getLiveRate() + "; similarity=" + result.getSimilarity());
            }
            Log.d(TAG, "刷脸失败！" +
                    "domain=" + error.getDomain() +
                    " ;code= " + error.getCode() +
                    " ;desc=" + error.getDesc() +
                    ";reason=" + error.getReason()
            );

            finishWithError(error.getCode(), error.getDesc());
            return;
        }
        Log.d(TAG, "刷脸成功! liveRate=" + result.getLiveRate() + "; similarity=" + result.getSimilarity());

        // Success is answered with the boolean true only; liveRate and similarity are logged but
        // not sent.
        finishWithSuccess(true);
    }

    private void clearPendingResult() {
        pendingResult = null;
    }

    /**
     * Returns false without touching the stored result when one is already pending, which makes
     * startVeriFace answer the new call with already_active.
     */
    private boolean setPendingMethodCallAndResult(MethodChannel.Result result) {
        if (pendingResult != null) {
            return false;
        }
        pendingResult = result;

        return true;
    }

    private static void finishWithAlreadyActiveError(MethodChannel.Result result) {
        // Answers the new call directly and leaves the pending one untouched, so the running
        // verification still reports to its own caller.
        result.error("already_active", "File picker is already active", null);
    }

    /**
     * Returns silently when nothing is pending, so a late or repeated SDK callback cannot answer
     * the same Flutter call twice.
     */
    private void finishWithSuccess(Object result) {
        if (pendingResult == null) {
            return;
        }
        pendingResult.success(result);
        clearPendingResult();
    }

    /**
     * Same guard and clearing as finishWithSuccess; the error details argument is always null.
     */
    private void finishWithError(String errorCode, String errorMessage) {
        if (pendingResult == null) {
            return;
        }
        pendingResult.error(errorCode, errorMessage, null);
        clearPendingResult();
    }
}

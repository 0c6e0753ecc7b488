// Stand-in for Tencent face verification's WbCloudFaceVerifySdk (com.tencent.cloud.huiyansdkface, not served on Maven Central).
// An identity check with a licence, which it never accepts: login always fails, and so would the
// verification (this host has no face capture). Callbacks come later on the main thread, as from
// the SDK's own screens.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {
  private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
  private final Handler main = new Handler(Looper.getMainLooper());

  public static WbCloudFaceVerifySdk getInstance() {
    return INSTANCE;
  }

  public void initSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
    main.post(() -> listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainLoginServer", "LICENCE_REFUSED",
        "登录失败", "the licence is not accepted")));
  }

  public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
    main.post(() -> listener.onFinish(new WbFaceVerifyResult(false, new WbFaceError(
        "WBFaceErrorDomainNativeProcess", "NO_FACE_CAPTURE", "无法进行人脸核身",
        "this host has no face capture"))));
  }

  public void release() {
  }

  public static class InputData implements Serializable {
    public InputData(String faceId, String orderNo, String appId, String version, String nonce,
        String userId, String sign, FaceVerifyStatus.Mode mode, String licence) {
    }
  }
}

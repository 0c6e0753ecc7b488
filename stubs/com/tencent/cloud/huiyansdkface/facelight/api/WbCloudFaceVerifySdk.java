// Stand-in for Tencent face verification's WbCloudFaceVerifySdk (com.tencent.cloud.huiyansdkface, not served on Maven Central).
// An identity check that never passes anyone: login fails when a parameter of the "inputData"
// bundle entry is missing; otherwise the verification finishes unsuccessful (this host has no
// face capture). Callbacks come later on the main thread, as from the SDK's own screens.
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
    InputData input = (InputData) data.getSerializable("inputData");
    String missing = input == null ? "inputData" : input.missing();
    if (missing == null) {
      main.post(listener::onLoginSuccess);
    } else {
      main.post(() -> listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "PARAMS_MISSING",
          "传入参数有误", missing + " is missing")));
    }
  }

  public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
    main.post(() -> listener.onFinish(new WbFaceVerifyResult(false, new WbFaceError(
        "WBFaceErrorDomainNativeProcess", "NO_FACE_CAPTURE", "无法进行人脸核身",
        "this host has no face capture"))));
  }

  public void release() {
  }

  public static class InputData implements Serializable {
    private final String[] values;
    private static final String[] NAMES = {"faceId", "orderNo", "appId", "version", "nonce", "userId",
        "sign", "licence"};

    public InputData(String faceId, String orderNo, String appId, String version, String nonce,
        String userId, String sign, FaceVerifyStatus.Mode mode, String licence) {
      values = new String[] {faceId, orderNo, appId, version, nonce, userId, sign, licence};
    }

    String missing() {
      for (int i = 0; i < values.length; i++) {
        if (values[i] == null || values[i].isEmpty()) {
          return NAMES[i];
        }
      }
      return null;
    }
  }
}

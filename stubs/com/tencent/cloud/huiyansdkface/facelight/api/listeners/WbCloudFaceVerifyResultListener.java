// Stand-in for Tencent face verification's result listener (com.tencent.cloud.huiyansdkface, not served on Maven Central).
package com.tencent.cloud.huiyansdkface.facelight.api.listeners;

import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;

public interface WbCloudFaceVerifyResultListener {
  void onFinish(WbFaceVerifyResult result);
}

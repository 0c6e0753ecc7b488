// Stand-in for Tencent face verification's login listener (com.tencent.cloud.huiyansdkface, not served on Maven Central).
package com.tencent.cloud.huiyansdkface.facelight.api.listeners;

import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;

public interface WbCloudFaceVerifyLoginListener {
  void onLoginSuccess();

  void onLoginFailed(WbFaceError error);
}

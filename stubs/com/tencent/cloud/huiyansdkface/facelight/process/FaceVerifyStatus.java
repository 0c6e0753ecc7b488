// Stand-in for Tencent face verification's FaceVerifyStatus (com.tencent.cloud.huiyansdkface, not served on Maven Central).
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {
  public enum Mode {
    GRADE
  }
}

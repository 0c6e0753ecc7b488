// Stand-in for ChinaUMS unified pay (com.chinaums.pppay.unify, not served on Maven Central):
// billing, so it takes no payment. A request is logged and answered unpaid.
package com.chinaums.pppay.unify;

import android.content.Context;
import android.util.Log;

public class UnifyPayPlugin {
  public static final String TAG = "UnifyPayPlugin";
  private static UnifyPayPlugin instance;

  public static synchronized UnifyPayPlugin getInstance(Context context) {
    if (instance == null) {
      instance = new UnifyPayPlugin();
    }
    return instance;
  }

  public void sendPayRequest(UnifyPayRequest request) {
    Log.i(TAG, "channel " + request.payChannel + " " + request.payData + ": unpaid");
  }
}

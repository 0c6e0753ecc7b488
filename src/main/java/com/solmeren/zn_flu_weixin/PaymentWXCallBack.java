/*
 * Receives the install-check and payment result maps that WeiXinPayHelper builds.
 */
package com.solmeren.zn_flu_weixin;

import java.util.Map;

public interface PaymentWXCallBack {
    void checkWXInstallCallback(Map result);

    void payResultCallback(Map result);
}

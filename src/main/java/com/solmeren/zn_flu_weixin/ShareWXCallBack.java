/*
 * Reports the outcome of a share as a single boolean.
 */
package com.solmeren.zn_flu_weixin;

public interface ShareWXCallBack {
    void shareResultCallback(boolean result);

}

/*
 * Single-method callback that delivers a byte array result.
 */
package com.solmeren.zn_flu_weixin;

/**
 * 网络图片下载
 */
public interface NetworkImgCallBack {
    void downImgCallback(byte[] result);
}

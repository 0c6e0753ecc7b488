/*
 * Receives the WeChat authorization response fields (country, state, lang, code) as a map.
 */
package com.solmeren.zn_flu_weixin;

import java.util.Map;

public interface LogoutWXCallBack {
    void logoutResultCallback(Map result);
}

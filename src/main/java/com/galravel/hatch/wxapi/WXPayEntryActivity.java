package com.galravel.hatch.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.solmeren.zn_flu_weixin.WeiXinPayHelper;
import com.solmeren.zn_flu_weixin.WeiXinUtils;

/**
 * Receives WeChat's pay result and hands it to WeiXinPayHelper, then closes itself.
 */
public class WXPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiXinUtils.registerToWeiXin(this).handleIntent(getIntent(), WeiXinPayHelper.shareInstance(this));
        finish();
    }
}

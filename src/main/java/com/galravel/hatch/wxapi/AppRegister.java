/*
 * Broadcast receiver that registers the app with WeChat under Constants.APP_ID on any broadcast it
 * receives.
 */
package com.galravel.hatch.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.solmeren.zn_flu_weixin.Constants;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 将该app注册到微信
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        // The API is created with a null app id, so the id is given here.
        api.registerApp(Constants.APP_ID);
    }
}

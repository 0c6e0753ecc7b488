/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent pass the intent to api.handleIntent,
 * which calls onReq or onResp on this activity. onResp shows a toast for failure codes. On success
 * it routes login results and mini-program pay results to WeiXinPayHelper, and after any response
 * it closes the activity.
 */
package com.galravel.hatch.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.solmeren.zn_flu_weixin.WeiXinPayHelper;
import com.solmeren.zn_flu_weixin.WeiXinUtils;

import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WeiXinUtils.registerToWeiXin(this);
        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that
        // launched the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("why", "wx share errorCode: " + baseResp.errCode);
        String result = null;
        // Only ERR_OK leaves result null, so a success shows no toast; any code not listed falls
        // to "分享未知".
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "分享未授权";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "分享取消";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = "分享不支持";
                break;
            case BaseResp.ErrCode.ERR_OK:
                /*微信发起的授权请求成功返回*/
                // 微信授权使用
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH)
                    WeiXinPayHelper.shareInstance().onLogoutResp((SendAuth.Resp) baseResp);
                // 微信支付使用
                if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                    // String.valueOf turns a null extMsg into the text "null" before fastjson
                    // parses the text as JSON and the result is cast to a raw Map.
                    Map extMsg = (Map) JSON.parse(String.valueOf(((WXLaunchMiniProgram.Resp) baseResp).extMsg));
                    WeiXinPayHelper.shareInstance().onWxPayResp(extMsg);
                }
                break;
            default:
                result = "分享未知";
                break;
        }
        if (result != null) {
            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
        }
        // Runs for every response code, so the activity never outlives a single response.
        finish();
    }
}

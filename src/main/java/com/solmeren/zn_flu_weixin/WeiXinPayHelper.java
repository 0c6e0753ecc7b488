/*
 * Lazily created singleton that wraps a WeChat IWXAPI registered with Constants.APP_ID. pay, wxPay
 * and logout store the caller's callback in a field and send a request. The answer comes back
 * later through onResp and onPayResp, onWxPayResp or onLogoutResp, which call the stored callback.
 * Only the latest callback of each kind is kept. shareInstance(Context) must run before the
 * no-argument overload, which otherwise returns null.
 */
package com.solmeren.zn_flu_weixin;

import android.content.Context;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WeiXinPayHelper implements IWXAPIEventHandler {
    private IWXAPI api;
    private PaymentWXCallBack callBack;
    private LogoutWXCallBack logoutWXCallBack;
    private static WeiXinPayHelper helper = null;

    /**
     * The context is used only on the first call; every later call returns the same instance.
     */
    public static WeiXinPayHelper shareInstance(Context context) {
        if (helper == null) {
            helper = new WeiXinPayHelper(context);
        }
        return helper;
    }

    public static WeiXinPayHelper shareInstance() {
        return helper;
    }

    private WeiXinPayHelper(Context context) {
        // The API is created without an app id and then registered with Constants.APP_ID.
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(Constants.APP_ID);
    }

    /**
     * 判断是否安装微信客户端
     */
    public void checkWeChatClient(PaymentWXCallBack checkCallback) {
        boolean result = api.isWXAppInstalled();
        HashMap hashmap = new HashMap();
        hashmap.put("resultCode", result);
        checkCallback.checkWXInstallCallback(hashmap);
    }

    public void pay(Map preReq, PaymentWXCallBack callBack) {
        this.callBack = callBack;
        // Every key read below must be present in preReq, or toString throws NullPointerException
        // before anything is sent.
        PayReq request = new PayReq();
        //微信开放平台审核通过的应用APPID
        request.appId = preReq.get("appId").toString();
        //微信支付分配的商户号
        request.partnerId = preReq.get("partnerId").toString();
        //微信返回的支付交易会话ID
        request.prepayId = preReq.get("prepayId").toString();
        request.nonceStr = preReq.get("nonceStr").toString();
        request.timeStamp = preReq.get("timeStamp").toString();
        request.packageValue = preReq.get("packageValue").toString();
        //签名
        request.sign = preReq.get("sign").toString();

        // The payment result arrives later through onResp and onPayResp.
        api.sendReq(request);
    }

    public void wxPay(Context context, Map preReq, PaymentWXCallBack callBack){
        this.callBack = callBack;

        String appId = preReq.get("wxId").toString();
        // This local API is built from the map's wxId and is not the singleton's registered API.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = preReq.get("miniId").toString(); // 填小程序原始id
        req.path = preReq.get("path").toString();  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        // Release type unless Constants.MINIPROGRAMTYPE has been changed.
        req.miniprogramType = Constants.MINIPROGRAMTYPE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }
    public void logout(LogoutWXCallBack callBack) {
        logoutWXCallBack = callBack;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // Sends an authorization request with scope snsapi_userinfo; its response is delivered
        // through onLogoutResp.
        api.sendReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only payment responses are handled here; other response types are ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The response goes to the singleton, which holds the callback stored by pay.
            WeiXinPayHelper.shareInstance().onPayResp(resp.errCode, resp.errStr);
        }
    }

    public void onPayResp(int resultCode, String errStr) {
        HashMap baseResp = new HashMap();
        // A cancelled payment, for example, gives {errCode:-2, resultCode:-2, errStr}, while
        // success gives only {resultCode:0}.
        if (resultCode != BaseResp.ErrCode.ERR_OK) {
            baseResp.put("errCode", resultCode);
            baseResp.put("resultCode", resultCode);
            baseResp.put("errStr", errStr);
            // A callback must already have been stored by pay or wxPay.
            this.callBack.payResultCallback(baseResp);
        } else {
            baseResp.put("resultCode", resultCode);
            this.callBack.payResultCallback(baseResp);
        }
    }

    /**
     * The map is passed on unchanged, and nothing happens if no callback is stored.
     */
    public void onWxPayResp(Map baseResp) {
        if (this.callBack != null) {
            this.callBack.payResultCallback(baseResp);
        }
    }

    public void onLogoutResp(SendAuth.Resp resp) {
        if(logoutWXCallBack!=null){
            HashMap hashMap=new HashMap();
            hashMap.put("country",resp.country);
            hashMap.put("state",resp.state);
            hashMap.put("lang",resp.lang);
            hashMap.put("code",resp.code);
            logoutWXCallBack.logoutResultCallback(hashMap);
        }
    }


    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {

    }

}

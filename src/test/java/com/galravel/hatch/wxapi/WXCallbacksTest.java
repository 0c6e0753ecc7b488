/*
 * Tests the WeChat callback activities. The share-result entry shows a toast for each failure code
 * and finishes every time. The app register receiver answers the refresh broadcast by registering
 * the app ID.
 */
package com.galravel.hatch.wxapi;

import static com.solmeren.zn_flu_weixin.ZnFluWeixinPluginTest.fromWeChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.solmeren.zn_flu_weixin.Constants;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import example.FlutterHostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXCallbacksTest {
  @Test
  public void wxEntryToastsFailuresAndAlwaysFinishes() {
    int[] codes = {BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL,
        BaseResp.ErrCode.ERR_UNSUPPORT, BaseResp.ErrCode.ERR_SENT_FAILED, BaseResp.ErrCode.ERR_OK};
    // Toasts pair with codes by index: a sent failure falls under the unknown message, and success
    // shows no toast.
    String[] toasts = {"分享未授权", "分享取消", "分享不支持", "分享未知", null};
    for (int i = 0; i < codes.length; i++) {
      // Reset before each case, or the success case would read the previous failure's toast
      // instead of null.
      ShadowToast.reset();
      SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
      resp.errCode = codes[i];
      WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
          fromWeChat(WXEntryActivity.class, resp)).setup().get();
      assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
      assertTrue(entry.isFinishing());
    }
  }

  @Test
  public void appRegisterRegistersTheAppIdOnWeChatsBroadcast() {
    Application app = RuntimeEnvironment.getApplication();
    FlutterHostExample.installWeChat(app);
    // APP_ID is static, so the value set here stays for later code in the same process.
    Constants.APP_ID = "wx_registered";
    app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    // Idling the main looper lets the receiver run before the recorded broadcasts are read.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    // Index 0 is the refresh broadcast sent above; the register reply is expected next.
    Intent register = shadowOf(app).getBroadcastIntents().get(1);
    assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER", register.getAction());
    assertTrue(register.getStringExtra("_mmessage_content").contains("wx_registered"));
  }
}

/*
 * WeChat app and mini-program identifiers. APP_ID is read once, when the first WeiXinPayHelper is
 * built, and MINIPROGRAMTYPE is read on each launch.
 */
package com.solmeren.zn_flu_weixin;

import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

public class Constants {
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID";
    public static final String MINI_PROGRAM_ID_2 = "YOUR_MINI_PROGRAM_ID_2";
    public static final String MINI_PROGRAM_ID_3 = "YOUR_MINI_PROGRAM_ID_3";
    public static int MINIPROGRAMTYPE = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
}

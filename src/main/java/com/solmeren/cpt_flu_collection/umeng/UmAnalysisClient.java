/*
 * Wraps the Umeng analytics SDK in static helpers. preInit and init set up the SDK with an app key
 * and channel, and init turns on automatic page collection. agentResume and agentPause report page
 * start and end, and they are skipped when the "use_umeng" preference is false. A missing
 * preference counts as true.
 */
package com.solmeren.cpt_flu_collection.umeng;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.solmeren.base.utils.SPUtils;

public class UmAnalysisClient {
    private UmAnalysisClient(){}


    public static void preInit(Context context,String appKey,String channel){
        UMConfigure.preInit(context,appKey,channel);
        Log.e("fix","um preInit channel2"+channel);
    }
    public static void init(Context context,String appKey,String channel){
        UMConfigure.setLogEnabled(true);
        UMConfigure.init(context,appKey,channel,UMConfigure.DEVICE_TYPE_PHONE,"");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        Log.e("fix","um init channel2"+channel);
    }


    public static void agentResume(Context context, String name) {
        // The flag is read again on every call, so a changed preference takes effect at the next
        // page event.
        if (!(boolean) SPUtils.get(context, "use_umeng", true)){
            return;
        }
        MobclickAgent.onPageStart(name);
    }
    public static void agentPause(Context context,String name) {
        if (!(boolean) SPUtils.get(context, "use_umeng", true)){
            return;
        }
        MobclickAgent.onPageEnd(name);

    }
}

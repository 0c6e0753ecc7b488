/*
 * An OkHttp interceptor that copies each outgoing request and adds identifying headers before
 * passing it on: the analytics app id, app version, OS release, device model, a fixed JSON content
 * type, a composed User-Agent and a stored token. Optional headers are added only when their value
 * is non-empty, so absent data leaves them off rather than sending blanks.
 */
package com.solmeren.cpt_flu_collection.analytics.di.interceptor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.solmeren.base.utils.SPUtils;
import com.solmeren.cpt_flu_collection.analytics.ZnAnalysisManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    Context mContext;

    public HeaderInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();

        String appId   = "";
        // Any exception from reading the app id is printed and swallowed, so the request still
        // goes out, just without the x-auth-appId header.
        try {
            appId = ZnAnalysisManager.getInstance().getAppId();
            if (!TextUtils.isEmpty(appId)){
                builder.addHeader("x-auth-appId", appId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String appVersion     = getVersionName(mContext);
        String systemVersion  = Build.VERSION.RELEASE;
        String appDev         = Build.MODEL;

        if (!TextUtils.isEmpty(appVersion)){
            builder.addHeader("appversion", appVersion);
        }

        if (!TextUtils.isEmpty(systemVersion)){
            // The header named systemmodel carries the OS release string, while model carries the
            // device model.
            builder.addHeader("systemmodel", systemVersion);
        }

        if (!TextUtils.isEmpty(appDev)){
            builder.addHeader("model", appDev);
        }

        builder.addHeader("Content-Type", "application/json");
        // User-Agent is always set, even when the version is null, in which case StringBuilder
        // appends the text null.
        builder.addHeader("User-Agent", getUserAgent(mContext));

        // The token is read through SPUtils under the key token with an empty default, so no
        // stored token means no X-Auth-Token header.
        String token = (String) SPUtils.get(mContext, "token", "");
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("X-Auth-Token", token);
        }
        return chain.proceed(builder.build());
    }

    public static final String getUserAgent(Context context) {
        String appVersion = getVersionName(context);
        String systemVersion = "Android" + ' ' + Build.VERSION.RELEASE;
        String appDev = Build.MODEL;
        StringBuilder userAgent = new StringBuilder();
        userAgent.append("obj=Merchant;");
        userAgent.append("v=").append(appVersion);
        userAgent.append(";dev=").append(appDev);
        userAgent.append(";sys=").append(systemVersion);
        return userAgent.toString();
    }

    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields null, which intercept treats as empty through
            // TextUtils.isEmpty.
            return null;
        }
        return pi.versionName;
    }

}

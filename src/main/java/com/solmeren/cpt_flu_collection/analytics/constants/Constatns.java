/*
 * Holds string keys shared by the analytics code, plus two nested groups: base server addresses
 * for release and debug, and integer codes for when collected data is uploaded.
 */
package com.solmeren.cpt_flu_collection.analytics.constants;

public class Constatns {

    public static String ALTITUDE     = "ALTITUDE";
    /**
     * Unlike its neighbours, VERSION's value is lower case, so any lookup that uses it must match
     * that exact spelling.
     */
    public static String VERSION      = "version";
    public static String SESSION_ID   = "SESSION_ID";
    public static String USER_ID      = "USER_ID";
    public static String POLICYTYPE   = "POLICYTYPE";

    public static String LONGITUDE    = "LONGITUDE";
    public static String LATITUDE     = "LATITUDE";
    public static String APPID        = "APPID";
    public static String DEVICEUUID   = "DEVICEUUID";
    public static String DEVICENEWUUID= "DEVICENEWUUID";

    public static final class URL{

        public static String RELEASE_HTTP_URL = "https://api.analytics.example"; // 发布环境

        public static String DEBUG_HTTP_URL   = "http://dev.api.analytics.example"; // debug 环境
    }

    public static final class POLICY{
        // 应用启动时候上传
        public static final int    POLICY_APP_LAUNCHER = 1;
        // 即使上传
        public static final int    POLICY_IMMEDIATELY  = 2;

    }

}

/*
 * Key strings for the logged-in user's data, the token, cached data and two flags. Several match
 * keys in Constants exactly (phone, userCode, storeCode, departname, storeCodeList, userRole,
 * userName), so both classes reach the same entry.
 */
package com.solmeren.base.constant;

public class PreferencesConstants {
    //登录账号
    public final static String PHONE = "phone";
    //登录用户code
    public final static String USERCODE = "userCode";
    public final static String JOBNO = "jobNo";

    //登录用户权限

    public final static String TYPE = "type";
    public final static String STORECODE = "storeCode";
    public final static String DEPARTNAME = "departname";
    public final static String STORECODELIST = "storeCodeList";
    public final static String USERROLE = "userRole";
    public final static String USERNAME = "userName";

    public final static String TOKEN = "token";

    public static final String DATA_CITY_LIST = "data_city_list";
    public static final String DATA_BOARD_TAB = "dataBoardTab";

    public static final String USE_UMENG = "use_umeng";//是否使用友盟

    /**
     * 预览模式
     **/
    public static final String PREFERENCE_TRY_DEPART = "try_depart";
}

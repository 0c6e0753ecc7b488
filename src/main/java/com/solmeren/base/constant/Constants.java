/*
 * Shared compile-time constants: integer codes for business types, statuses and dictionary
 * lookups, string status and action codes, and key strings for stored user data. Numbers repeat
 * across groups, so a value only has meaning next to the field it is compared with.
 */
package com.solmeren.base.constant;

public class Constants {

    public final static int SET_ALIAS = 1; //设置别名
    public final static int DELETE_ALIAS = 2;  //清除别名

    /**
     * A static final boolean is inlined into callers at compile time. It is separate from the
     * runtime flag in BaseConfig, so changing it needs those callers recompiled.
     */
    public final static boolean DEBUG = true;
    /**
     * userName and userCode are the same key strings as in PreferencesConstants, so either class
     * names the same entry.
     */
    public final static String USERNAME = "userName";
    public final static String USERCODE = "userCode";
    public final static String PASSWORD = "password";
    public final static String UPDATEVERSION = "updateversion";
    public final static String NEED_RESET_PWD = "need_reset_pwd";
    /**
     * A null Integer: it can be passed where a nullable value is accepted, but unboxing it to int
     * throws NullPointerException.
     */
    public final static Integer CLAIM_ALL = null;

    public final static String ZBBY_BY = "maintenanceDevice";
    public final static String ZBBY_ZB = "clearupDevice";

    /**
     * Balance types are Strings, so compare them with equals, not ==.
     */
    public final static String BALANCE_TYPE_PREPAY = "1";
    public final static String BALANCE_TYPE_POSTPAY = "3";

    //balance status
    public final static int BALANCE_STATUS_WAIT_CHECK = 1;
    /**
     * Declared out of numeric order: CHECKED_FAIL is 3 and CANCELED is 4, whereas the charge
     * statuses below use 3 for CANCELED.
     */
    public final static int BALANCE_STATUS_CHECKED = 2;
    public final static int BALANCE_STATUS_CANCELED = 4;
    public final static int BALANCE_STATUS_CHECKED_FAIL = 3;

    //bx
    public final static int BX = 6;
    public final static int BX_FACTORY = 43;
    public final static int BY = 18;
    public final static int BALANCE = 16;
    //bt
    public final static int BT = 7;
    /**
     * Bt statuses step by ten (10, 20, 30, then 60 for delete) and match the claim statuses
     * further down value for value.
     */
    public final static int BT_STATUS_CREATE = 10;
    public final static int BT_STATUS_IN_PROGRESS = 20;
    public final static int BT_STATUS_STARTED = 30;
    public final static int BT_STATUS_DELETE = 60;
    /**
     * These biz types overlap other groups: 15 is also CHARGE and 16 is also BALANCE, so keep each
     * value with its own group.
     */
    public final static int BIZ_TYPE_SALEBT = 14;
    public final static int BIZ_TYPE_BT = 13;
    public final static int BIZ_TYPE_CHARGE = 9;
    public final static int BIZ_TYPE_CLAIM = 15;
    public final static int BIZ_TYPE_REFUND = 17;
    public final static int BIZ_TYPE_RECEIVABLES_ADJUSTMENT = 16;
//    充电单
    public final static int CHARGE = 15;
    public final static int CHARGE_STATUS_WAIT_CHECK = 1;
    public final static int CHARGE_STATUS_CHECKED = 2;
    public final static int CHARGE_STATUS_CANCELED = 3;
    public final static int BILL = 19;
    public final static int REFUND_CHARGE = 52;
    public final static int CLAIM = 49;
    public final static int REFUND = 53;
    public final static int STORE_FACTORY = 50;
    public final static int CLAIM_STATUS_CREATE = 10;
    public final static int CLAIM_STATUS_IN_PROGRESS = 20;
    public final static int CLAIM_STATUS_FINISH = 30;
    public final static int CLAIM_STATUS_DELETE = 60;
    public final static int RECEIVABLE = 54;
    public final static int SELECT_DEVICE_ORDER = 51;

    public final static int SELECT_REPAIR_CHANGE_DEVICE = 45;
    public final static int SELECT_ORDER_RENT_DEV = 46;
    public final static int SELECT_ORDER = 47;
    public final static int SALEBT = 48;
    /**
     * Upload results are the strings "1" and "-1", not ints.
     */
    public final static String UPLOAD_SUCCESS = "1";
    public final static String UPLOAD_FAIL = "-1";

    /**
     * ZBBY statuses are numeric Strings, so compare them with equals rather than as numbers.
     */
    public final static String ZBBY_APPROVE_STATUS_CREATED = "1";
    public final static String ZBBY_STATUS_WAIT_DEAL = "40";
    public final static String ZBBY_STATUS_FINISH = "50";
    public final static String ZBBY_STATUS_CREATED = "10";

    public final static String INVALID_TOKEN = "invalid_token";
    /**账单调整类型**/
    //租金
    public final static int FMS_ADJ_TYPE_RENT = 1;
    //运费
    public final static int FMS_ADJ_TYPE_FREIGHT = 2;
    //索赔
    public final static int FMS_ADJ_TYPE_CLAIM = 3;
    //保证金
    public final static int FMS_ADJ_TYPE_BOND = 4;

    /**退款理由类型**/
    //租金重复支付
    public final static int FMS_REFUND_REASON_TYPE_DUP = 1;
    //租金多次支付
    public final static int FMS_REFUND_REASON_TYPE_MORE = 2;
    //保证金退还
    public final static int FMS_REFUND_REASON_TYPE_BOND = 3;
    //客户取消用车
    public final static int FMS_REFUND_REASON_TYPE_USER = 4;
    //设备停租，带去退票服务
    public final static int FMS_REFUND_REASON_TYPE_ENT = 5;

    //剪辑信息类型
    /**充值(保证金&租金)**/
    public final static int FMS_ADJ_DETAIL_TYPE_ADD = 1;
    /**扣款(运费)**/
    public final static int FMS_ADJ_DETAIL_TYPE_CUT = 2;
    /**扣款(保证金&租金)**/
    public final static int FMS_ADJ_DETAIL_TYPE_RENT = 3;
    /**扣款(设备费(需要汇总抬头):)**/
    public final static int FMS_ADJ_DETAIL_TYPE_FREIGHT = 4;
    /**扣款(索赔金费)**/
    public final static int FMS_ADJ_DETAIL_TYPE_CLAIM = 5;

    /**退款票据状态**/
    public final static int FMS_REFUND_RECEIVE_STATUS_DELETE = 60;

    /**订单审批状态**/
    //已创建
    public final static int OMS_ORDER_APPROVE_STATUS_CREATED = 1;
    //审核中
    public final static int OMS_ORDER_APPROVE_STATUS_IN = 2;
    //已受理
    public final static int OMS_ORDER_APPROVE_STATUS_ACCEPT = 3;
    //已拒绝
    public final static int OMS_ORDER_APPROVE_STATUS_REFUSE = 4;
    //审核结束
    public final static int OMS_ORDER_APPROVE_STATUS_FINISH = 5;
    //已撤回
    public final static int OMS_ORDER_APPROVE_STATUS_WITHDRAW = 6;

    //充电方式
    public final static int TYPE_CHARGE_TYPE = 14;
    //维修改造
    public final static int TYPE_REPAIR_CHANE = 28;


    /**
     * Entrance codes run from 2 to 5; no entrance value 1 is defined in this class.
     */
    public final static int ENTRANCE_BIZ_LIST = 2;
    public final static int ENTRANCE_DEALED = 3;
    public final static int ENTRANCE_MYSUBMIT = 4;
    public final static int ENTRANCE_ORDER_LIST = 5;

    //退款类型
    public final static int TYPE_RECEIVABLE_TYPE = 31;

    //回款明细
    public final static int TYPE_RECEIVABLE_DETAIL = 32;

    //退款原因
    public final static int TYPE_REFUND_REASON = 33;

    /**
     * Dictionary API selectors run 0 to 7 in order, with 0 meaning empty.
     */
    public final static int DICT_API_EMPTY = 0;
    public final static int DICT_API_STORE_LIST = 1;
    public final static int DICT_API_DEV_CATEGORY = 2;
    public final static int DICT_API_PLATFORM_HIGH = 3;
    public final static int DICT_API_REFUND_CUSTOMER = 4;
    //根据工厂搜索退款仓库
    public final static int DICT_API_STORE_WAREHOUSE = 5;
    //根据品牌和机型搜索仓库
    public final static int DICT_API_WAREHOUSE = 6;

    public final static int DICT_API_PROJECT = 7;


    //结算单作废
    public final static String AUDIT_TO_VOID = "AUDIT_1004";

    //设备模块
    //设备编辑设备
    public final static String DEVICE_EDIT_DEVICE = "DEVICE_DETAIL_1001";

    //编辑设备状态
    public final static String DEVICE_EDIT_STATUS = "DEVICE_DETAIL_1002";

    //找车
    public final static String DEVICE_FIND_CAR = "DEVICE_DETAIL_1003";
    //同意
    public final static String AUDIT_AGREE = "AUDIT_1001";
    //拒绝
    public final static String AUDIT_REFUSE = "AUDIT_1002";
    //撤回
    public final static String AUDIT_WITHDRAW = "AUDIT_1003";
    /**
     * Like the AUDIT and DEVICE_DETAIL codes above, this is a module prefix plus a four-digit
     * number.
     */
    public final static String FIN_REQUISITION_CANCELLED = "FIN_REQUISITION_1002";


    /**
     * The leading space lets this be appended directly to a date string, giving that day's last
     * minute, 23:59. The ZERO variant gives its first minute.
     */
    public final static String FINANCE_DATE_SUFFIX = " 23:59";
    public final static String FINANCE_DATE_SUFFIX_ZERO = " 00:00";
    //subPermission
    public static final String SELECT_LOG = "SELECT_LOG_1001";
    /**
     * These equal the OMS_ORDER_APPROVE_STATUS codes: WAITDEAL 1 is CREATED, STATUS_ING 2 is IN,
     * STATUS_REJECT 4 is REFUSE, STATUS_COMPLETE 5 is FINISH and STATUS_REVOKE 6 is WITHDRAW.
     */
    public final static int STATUS_ING = 2;
    public final static int WAITDEAL = 1;
    public final static int STATUS_COMPLETE = 5;
    public final static int STATUS_REVOKE = 6;
    public final static int STATUS_REJECT = 4;
    public final static int TYPE_FLOW_GENERAL_CONTRACT = 19;
    public final static int TYPE_PROJECT_STORE = 15;
    public final static int TYPE_PROJECT_ARCHITECTURE = 16;
    public final static int TYPE_PROJECT_COOPERATE_STATUS = 17;
    public final static int TYPE_PROJECT_RATE = 18;
    /**
     * Another null Integer, with the same unboxing rule as CLAIM_ALL.
     */
    public final static Integer BX_ALL = null;
    public final static int PAGESIZE = 10;
    public final static int PAGESIZE_20 = 20;
    public final static int TYPE_SELECT_JOB_TYPE = 4;
    public final static int SEARCH_STOCK = 55;
    /**
     * Enter and exit types are 1 and 2; TYPE_DELETE_ENTER_EXIT uses 20, outside that pair.
     */
    public final static int TYPE_ENTER = 1;
    public final static int TYPE_EXIT = 2;
    public final static int RESULT_CODE_REFRESH = 10;
    public final static int MAX_IMAGE_COUNT = 9;
    public final static int TYPE_DELETE_ENTER_EXIT = 20;

    /**
     * userRole, departname, phone, storeCode and storeCodeList match PreferencesConstants, while
     * userRoleCode and storeName have no counterpart there.
     */
    public static final String USERROLECODE = "userRoleCode";
    public static final String USERROLE = "userRole";
    public static final String DEPARTNAME = "departname";
    public static final String PHONE = "phone";
    public final static String STORECODE = "storeCode";
    public final static String STORECODE_LIST = "storeCodeList";
    public final static String STORENAME = "storeName";

    public final static String MAP_SEARCH_RECENT = "recent_search";

}

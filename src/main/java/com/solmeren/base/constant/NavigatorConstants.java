/*
 * Route path strings for the app's screens, grouped by the module noted above each. Every path
 * starts with /activity except the two sal freight routes, which add a /sal prefix. Keep each path
 * unique, since two constants with one value would name the same route.
 */
package com.solmeren.base.constant;

public class NavigatorConstants {

    /**
     * framework
     * 通用地址选择页面
     */
    public static final String ROUTER_COMMON_LOCATION = "/activity/common/map_location";
    public static final String ROUTER_FLUTTER_WRAPPER_PAGE = "/activity/flutter/flutter_wrapper_page";
    public static final String ROUTER_MAIN = "/activity/main";
    /**
     * system
     * 主流程、
     */
    public static final String ROUTER_LOGIN = "/activity/login";
    public static final String ROUTER_RESET = "/activity/forget";
    /**
     * Nested under the reset route's path, adding /commit after /forget.
     */
    public static final String ROUTER_RESET_COMMIT = "/activity/forget/commit";

    public static final String ROUTER_RECOMMAND_PROJECT = "/activity/recommand_project";
    /**
     * sales
     * 汇报地址信息
     */
    public static final String ROUTER_REPORT = "/activity/report_map";

    /**
     * AI检测
     */
    public static final String ROUTER_AI_CAMERA = "/activity/ai_camera";

    /**
     * 找车
     */
    public static final String ROUTER_FIND_CAR = "/activity/find_car";
    /**
     * sal
     * 运费距离
     */
    public static final String ROUTER_FREIGHT_DISTANCE = "/sal/activity/freight/freight_distance";

    /**
     * sal
     * 选择仓库地址
     */
    public static final String ROUTER_FREIGHT_SELECT_WAREHOUSE = "/sal/activity/freight/freight_select_warehouse_map";
}

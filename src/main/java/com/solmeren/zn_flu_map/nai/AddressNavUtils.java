/*
 * Detects which of three map apps are installed and launches one of them, through a custom-scheme
 * URI in an ACTION_VIEW intent, to show or route to a coordinate. getNavList probes each package
 * in turn with isPackageInstalled and collects identifier/name pairs. A caller passes a chosen
 * identifier to jump2OtherMap, which picks the matching nav method. The BAIDU paths first convert
 * coordinates with CoordinateConvert; the GAODE and TENCENT paths send them as given. No state is
 * shared between calls: every method is static and builds its URI from its arguments.
 */
package com.solmeren.zn_flu_map.nai;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 打开地图进行地址导航
 */

public class AddressNavUtils {
    /**
     * The PACKAGE_NAV_* values serve two roles: package names probed by isPackageInstalled, and
     * the identifiers jump2OtherMap compares against, so they must stay in step.
     */
    private static final String PACKAGE_NAV_BAIDU = "com.baidu.BaiduMap";
    private static final String PACKAGE_NAV_GAODE = "com.autonavi.minimap";
    /**
     * NAV_* values are the display names stored in each NaviModel; they are public so callers can
     * show or compare them.
     */
    public static final String NAV_BAIDU = "百度地图";
    public static final String NAV_GAODE = "高德地图";
    private static final String PACKAGE_NAV_TENCENT = "com.tencent.map";
    public static final String NAV_TENCENT = "腾讯地图";

    public static void showNavAddress(final Context context, final String address, final double llat, final double llon) {
        List<NaviModel> list = getNavList(context);
        // An empty list means none of the three packages was found, so the user is asked to
        // install a map app.
        if (list.size() == 0) {
            Toast.makeText(context, "请安装地图进行导航", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return 获取安装地图列表
     */
    public static List<NaviModel> getNavList(Context context) {
        //本机安装的导航地图软件
        List<NaviModel> mapAppList = new ArrayList<>();
        // The three probes run in a fixed order, so the list is ordered BAIDU, GAODE, TENCENT,
        // holding only the installed ones.
        if (isPackageInstalled(context, PACKAGE_NAV_BAIDU)) {
            NaviModel map = new NaviModel();
            map.setIdentifier(PACKAGE_NAV_BAIDU);
            map.setName(NAV_BAIDU);
            mapAppList.add(map);
        }
        if (isPackageInstalled(context, PACKAGE_NAV_GAODE)) {
            NaviModel map = new NaviModel();
            map.setIdentifier(PACKAGE_NAV_GAODE);
            map.setName(NAV_GAODE);
            mapAppList.add(map);
        }
        if (isPackageInstalled(context, PACKAGE_NAV_TENCENT)) {
            NaviModel map = new NaviModel();
            map.setIdentifier(PACKAGE_NAV_TENCENT);
            map.setName(NAV_TENCENT);
            mapAppList.add(map);
        }
        // This list is empty, not null, when nothing is installed.
        return mapAppList;
    }

    /**
     * @return 判断是否安装某个包
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        try {
            // Flags 0 asks only for basic package info, which is enough to learn whether the
            // package exists.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
            if (packageInfo == null) {
                return false;
            } else {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package throws here rather than returning null, so this path also ends in
            // false.
            e.printStackTrace();
        }
        return false;
    }

    //跳转到腾讯地图，从当前位置导航到指定地址
    private static boolean navTencent(Context context, String address, double llat, double llon) {
        //远程地址
        StringBuilder urlString = new StringBuilder()
                .append("qqmap://map/routeplan?type=drive&from=&fromcoord=")
                .append("&to=").append(Uri.encode(address))
                .append("&tocoord=").append(llat).append(",").append(llon)
                .append("&policy=0")
                .append("&referer=appName");
        // The coordinates are appended with Java's default double formatting, so llat 39.9 and
        // llon 116.4 give tocoord=39.9,116.4. The address is percent-encoded so spaces and
        // non-ASCII text survive in the query.
        Intent locationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString.toString()));
        context.startActivity(locationIntent);
        // The same pattern runs through every launcher: startActivity is called with no
        // installation check, so the identifier should come from getNavList.
        return false;
    }

    /**
     * 启动高德App，从我的位置导航到指定地址
     */
    private static boolean navGaode(Context context, String address, double llat, double llon) {
        //远程地址
        StringBuilder urlString = new StringBuilder()
                .append("androidamap://route?sourceApplication=")
                .append("appName").append("&slat=").append("")
                .append("&slon=").append("").append("&sname=我的位置")
                .append("&dlat=")
                .append(llat).append("&dlon=").append(llon)
                .append("&dname=").append(Uri.encode(address))
                .append("&dev=").append("0")
                .append("&t=").append("7");

        // slat and slon are left empty and sname is fixed, so only the destination comes from the
        // arguments; dev and t are fixed values passed through unchanged.
        Intent locationIntent = new Intent(
                Intent.ACTION_VIEW, Uri.parse(urlString.toString()));
        context.startActivity(locationIntent);
        return false;
    }

    /**
     * 跳转到百度地图显示该坐标及地址
     */
    private static boolean navBaidu(Context context, String address, double llat, double llon) {
        //远程地址
        StringBuilder urlString = new StringBuilder()
                .append("baidumap://map/geocoder?location=")
                .append(llat).append(",").append(llon)
                .append("&address=").append(Uri.encode(address));
        // Unlike the route launchers, this uses the geocoder path, which takes the pair as a
        // single location=lat,lon value.
        Intent locationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString.toString()));
        context.startActivity(locationIntent);
        return false;
    }

    /**
     * lat,lon为目的地的高德坐标，转换为百度坐标后
     * 跳转到百度地图app进行当前位置到目的地的驾车导航
     */
    public static boolean navBaidu(Context context, double lat, double lon, String destination) {
        //转化为百度坐标
        double[] bd09 = CoordinateConvert.gcj02_To_Bd09(lat, lon);
        // Index 0 of the converted pair goes first and index 1 second in destination, and
        // coord_type=bd09ll marks them as converted coordinates; src carries this app's package
        // name.
        if (TextUtils.isEmpty(destination)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?destination=" + bd09[0] + "," + bd09[1] + "&coord_type=bd09ll&mode=driving&src=" + context.getPackageName())));
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?destination=" + bd09[0] + "," + bd09[1] + "&coord_type=bd09ll&mode=driving&src=" + context.getPackageName())));
        }
        return false;
    }

    /**
     * The start and end points are each converted separately, then sent as origin and destination
     * of a driving route.
     */
    public static boolean navBaidu(Context context, double sLat, double sLon, double dLat, double dLon) {
        //转化为百度坐标
        double[] bd09Start = CoordinateConvert.gcj02_To_Bd09(sLat, sLon);
        double[] bd09End = CoordinateConvert.gcj02_To_Bd09(dLat, dLon);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin=" + bd09Start[0] + "," + bd09Start[1] + "&destination=" + bd09End[0] + "," + bd09End[1] + "&coord_type=bd09ll&mode=driving&src=" + context.getPackageName())));
        return false;
    }

    //address 区别于上面方法的地址，直接返回地址，lat,lon为最终进行地址的位置的高德坐标
    public static boolean navGaode(Context context, double lat, double lon, String address) {
        // When no address is given, the literal 目的地 is used as the destination label instead of an
        // encoded name.
        if (TextUtils.isEmpty(address)) {
            // lat 30.5 and lon 114.3 with an empty address produce dlat=30.5&dlon=114.3&dname=目的地;
            // the coordinates go through with no conversion.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://route?sourceApplication=appName&slat=&slon=&sname=我的位置&dlat=" + lat + "&dlon=" + lon + "&dname=目的地&dev=0&t=7")));
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://route?sourceApplication=appName&slat=&slon=&sname=我的位置&dlat=" + lat + "&dlon=" + lon + "&dname=" + Uri.encode(address) + "&dev=0&t=7")));
        }
        return false;
    }

    //三种qq,百度地图，高德 起始地址都是经过一次转换的 目的地也是最终的地址
    public static boolean navGaode(Context context, double slat, double slon, String sAddress, double dlat, double dlon, String dAddress) {
        // Empty or null names fall back to fixed labels, so the sname and dname parameters are
        // never empty.
        if (TextUtils.isEmpty(sAddress)) {
            sAddress = "出发地";
        }

        if (TextUtils.isEmpty(dAddress)) {
            dAddress = "目的地";
        }
        // Both names are percent-encoded, and all four coordinates are passed exactly as received.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://route?sourceApplication=appName&slat=" + slat + "&slon=" + slon + "&sname=" + Uri.encode(sAddress) + "&dlat=" + dlat + "&dlon=" + dlon + "&dname=" + Uri.encode(dAddress) + "&dev=0&t=7")));
        return false;
    }

    //address为地点的名称，lat,lon为最终进行地址的位置的腾讯坐标
    public static boolean navTencent(Context context, double lat, double lon, String address) {
        // The empty-address branch puts the fixed label 目的地 into to=, while the other branch
        // encodes the caller's name.
        if (TextUtils.isEmpty(address)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("qqmap://map/routeplan?type=drive&from=&fromcoord=&to=目的地&tocoord=" + lat + "," + lon + "&policy=0&referer=appName")));
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("qqmap://map/routeplan?type=drive&from=&fromcoord=&to=" + Uri.encode(address) + "&tocoord=" + lat + "," + lon + "&policy=0&referer=appName")));
        }
        return false;
    }

    //三种qq,百度地图，高德 起始地址都是经过一次转换的 目的地也是最终的地址
    public static boolean navTencent(Context context, double slat, double slon, String sAddress, double dlat, double dlon, String dAddress) {
        // As in the GAODE variant, blank start and end names are replaced by fixed labels before
        // the URI is built.
        if (TextUtils.isEmpty(sAddress)) {
            sAddress = "出发地";
        }

        if (TextUtils.isEmpty(dAddress)) {
            dAddress = "目的地";
        }
        // The start and end are each written as name plus "lat,lon" pair, so slat 30.1 and slon
        // 120.2 give fromcoord=30.1,120.2.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("qqmap://map/routeplan?type=drive&from=" + Uri.encode(sAddress) + "&fromcoord=" + slat + "," + slon + "&to=" + Uri.encode(dAddress) + "&tocoord=" + dlat + "," + dlon + "&policy=0&referer=appName")));
        return false;
    }

    /**
     * 地图可能需要采用其他的坐标，因此进行转换
     * 跳转到其他地图进行导航
     * identifier : 地图包名
     * lat,lon ：最终地址
     */
    public static void jump2OtherMap(Context context, String identifier, double lat, double lon, String address) {
        // The identifiers are distinct, so at most one branch runs; a null, empty or unknown
        // identifier launches nothing.
        if (!TextUtils.isEmpty(identifier) && identifier.equals(PACKAGE_NAV_BAIDU)) {
            navBaidu(context, lat, lon, address);
        }
        if (!TextUtils.isEmpty(identifier) && identifier.equals(PACKAGE_NAV_GAODE)) {
            navGaode(context, lat, lon, address);
        }
        if (!TextUtils.isEmpty(identifier) && identifier.equals(PACKAGE_NAV_TENCENT)) {
            navTencent(context, lat, lon, address);
        }
    }

    /**
     * 三种qq,百度地图，高德 起始地址都是经过一次转换的 目的地也是最终的地址
     */
    public static void jump2OtherMap(Context context, String identifier, double slat, double slon, String sAddress, double dlat, double dlon, String dAddress) {
        // The BAIDU branch takes only coordinates, so sAddress and dAddress reach only the GAODE
        // and TENCENT launchers.
        if (!TextUtils.isEmpty(identifier) && identifier.equals(PACKAGE_NAV_BAIDU)) {
            navBaidu(context, slat, slon, dlat, dlon);
        }
        if (!TextUtils.isEmpty(identifier) && identifier.equals(PACKAGE_NAV_GAODE)) {
            navGaode(context, slat, slon, sAddress, dlat, dlon, dAddress);
        }
        if (!TextUtils.isEmpty(identifier) && identifier.equals(PACKAGE_NAV_TENCENT)) {
            navTencent(context, slat, slon, sAddress, dlat, dlon, dAddress);
        }
    }
}

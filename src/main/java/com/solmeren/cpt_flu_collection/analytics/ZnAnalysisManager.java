/*
 * Keeps one process-wide instance that collects app, device, network and location attributes and
 * turns them into the common parameter map attached to each analytics event. init creates that
 * instance from the application context. The constructor starts a location lookup and makes a
 * session id, and outside debug builds it installs the crash handler. Each init call then sets the
 * app and tenant ids, the version and the device id. getCommonParams and the other static helpers
 * read the singleton directly, so init must run first; many values are cached in fields and also
 * persisted through PreferenceUtil.
 */
package com.solmeren.cpt_flu_collection.analytics;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.solmeren.base.utils.SPUtils;
import com.solmeren.base.utils.StringUtils;
import com.solmeren.cpt_flu_collection.R;
import com.solmeren.cpt_flu_collection.StatisticsConfig;
import com.solmeren.cpt_flu_collection.analytics.constants.Constatns;
import com.solmeren.cpt_flu_collection.analytics.exception.ZnExceptionHandler;
import com.solmeren.cpt_flu_collection.analytics.utils.BuildUtil;
import com.solmeren.cpt_flu_collection.analytics.utils.DeviceIdUtil;
import com.solmeren.cpt_flu_collection.analytics.utils.IpUtil;
import com.solmeren.cpt_flu_collection.analytics.utils.Logger;
import com.solmeren.cpt_flu_collection.analytics.utils.MD5Util;
import com.solmeren.cpt_flu_collection.analytics.utils.PreferenceUtil;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 统计管理单例
 */
public class ZnAnalysisManager {

    private static final String TAG = "ZnAnalysisManager";

    /**
     * Set to true only by setHttpConstants, so a caller can ask getHostStatus whether the request
     * URLs were replaced at runtime.
     */
    private boolean mHostChange = false;
    /**
     * Volatile so the double-checked creation in init publishes a fully built instance to other
     * threads; stays null until init succeeds.
     */
    private static volatile ZnAnalysisManager znAnalysisManager;

    /**
     * 这边可以自行配置公共请求体参数
     */
    private String appId;
    private String tenantId;
    private String version = "";
    private String uuid = "";
    private String operator = "";// 运营商
    private double altitude = 0;// 海拔
    private double latitude = 0;//纬度
    private double longitude = 0;//经度
    private String ps = "1";//推送状态,0开启，1关闭
    /**
     * Only read and written through isReport and setReport; nothing else here consults it.
     */
    private boolean isReport = false;
    /**
     * Assigned by initSessionId in the constructor, so every event from one process carries the
     * same sid.
     */
    private String sessionId;
    /**
     * Filled lazily from preferences by getUserId when empty.
     */
    private String userId;
    private String source = "0";
    /**
     * Sent as utm_source in every common parameter map; replaced only through setChannelCode.
     */
    private String channelCode = "000010001000000";

    /**
     * Merged last into every map from getCommonParams, so its entries override built-in keys of
     * the same name; the raw type accepts any key and value types.
     */
    private HashMap customCommonParams = new HashMap<String,Object>();//自定义全局公共参数


    private Context mContext;
    /**
     * Static, set in initLocation and used again by showLocation to remove the listener's updates.
     */
    private static LocationManager locationManager;
    /**
     * GPS when enabled, else network; stays null if neither provider is enabled.
     */
    private static String provider;


    /**
     * Returns null until init has created the instance, only logging in that case, so callers must
     * call init first or check the result.
     */
    public static ZnAnalysisManager getInstance() {
        if(znAnalysisManager==null){
            Logger.i(TAG,"znAnalysisManager is not init .....");
        }
        return znAnalysisManager;
    }

    public String getPs() {
        return ps;
    }

    public void setPs(String ps) {
        this.ps = ps;
    }

    public boolean isReport() {
        return isReport;
    }

    public void setReport(boolean report) {
        isReport = report;
    }

    /**
     * Private so creation goes through init, which runs it once per process. The context it
     * receives is already the application context.
     */
    private ZnAnalysisManager(Context context) {
        mContext = context;
        initLocation();
        initSessionId();
        if (!StatisticsConfig.debuggable()) {
            ZnExceptionHandler.getInstance(context).init();
        }
    }

    /**
     * 初始化
     */
    public static ZnAnalysisManager init(Context context, String appid, String tenantid, int policy) {
        // An empty appid aborts with null before anything is created; an empty tenantid is only
        // logged and initialization continues with it.
        if (TextUtils.isEmpty(appid)) {
            Logger.i(TAG, "init exception ,appid is not null");
            return null;
        }
        if (TextUtils.isEmpty(tenantid)) {
            Logger.i(TAG, "init exception ,tenantId is not null");
        }

        // Checked after the id tests, so a null context with an empty appid is reported as the
        // appid problem.
        if (context == null) {
            Logger.i(TAG, "context must not nulll");
            return null;
        }
        // The outer test skips the lock once the instance exists; the inner one stops two threads
        // that both saw null from building two instances. setPolicy runs only on that first
        // creation, so a later init with another policy leaves the stored policy unchanged.
        if (znAnalysisManager == null) {
            //使用全局锁
            synchronized (ZnAnalysisManager.class) {
                if (znAnalysisManager == null) {
                    znAnalysisManager = new ZnAnalysisManager(context.getApplicationContext());
                    setPolicy(context, policy);
                }
            }
        }
        // These run on every init call, so a second call replaces appId and tenantId and redoes
        // the device id, while location and session stay from the first call.
        znAnalysisManager.setAppId(appid);
        znAnalysisManager.setTenantId(tenantid);
        znAnalysisManager.setVersion();
        znAnalysisManager.configPhoneuuid();
        return znAnalysisManager;
    }
    /**
     * 通用请求体参数
     *
     * @return
     */

    public static HashMap<String,Object> getCommonParams(Context context, String event_type) {
        HashMap<String,Object> map = new HashMap<>();

        try {
            map.put("terminal_type", "android");
            map.put("event_type", event_type);
            // If init has not run, this call on the null singleton throws and the catch below
            // returns a map holding only terminal_type and event_type.
            map.put("appid", znAnalysisManager.getAppId());
            map.put("tenant_id", znAnalysisManager.getTenantId());
            map.put("version", znAnalysisManager.getVersion());
            map.put("uid", znAnalysisManager.getUserId());
            map.put("os", znAnalysisManager.getOS());
            map.put("dev", znAnalysisManager.getDevice());
            map.put("sid", znAnalysisManager.getSessionId());
            map.put("mac", znAnalysisManager.getMac());
            map.put("ip", znAnalysisManager.getIPAdress());
            // Millisecond epoch time of this call.
            map.put("ts", Calendar.getInstance().getTime().getTime());
            map.put("uuid", znAnalysisManager.getPhoneuuid());
            map.put("carrier", znAnalysisManager.getOperator());
            // The integer code from getAPNType is converted to text, so Wi-Fi is sent as 1 in
            // string form.
            map.put("nt", StringUtils.toString(znAnalysisManager.getAPNType(context)));
            map.put("utm_source", znAnalysisManager.getChannelCode());
            map.put("utm_medium", "");
            map.put("utm_campaign", "");
            map.put("utm_content", "");
            map.put("utm_term", "");
            map.put("ext", "");
            try {
                // Coordinates saved under location_lat and location_lng win when both are present,
                // non-empty and non-zero. Otherwise, or if reading them throws, the fields filled
                // by showLocation are sent, which are 0 when no fix was received.
                Object la = SPUtils.get(context, "location_lat", "");
                Object lo = SPUtils.get(context, "location_lng", "");
                if (la != null && lo != null && !TextUtils.isEmpty(StringUtils.toString(la))
                        && !TextUtils.isEmpty(StringUtils.toString(lo))
                        && 0.0d != StringUtils.toDouble(la)
                        && 0.0d != StringUtils.toDouble(lo)) {

                    map.put("la", StringUtils.toDouble(la));
                    map.put("lo", StringUtils.toDouble(lo));
                } else {

                    map.put("la", znAnalysisManager.getLatitude());
                    map.put("lo", znAnalysisManager.getLongitude());
                }
            }catch (Exception e){
                map.put("la", znAnalysisManager.getLatitude());
                map.put("lo", znAnalysisManager.getLongitude());
            }

            // putAll runs after all built-in keys, so a custom entry named ts or uid replaces the
            // computed one.
            HashMap custommap = znAnalysisManager.getCustomCommonParams();
            if (custommap != null) {
                map.putAll(custommap);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;

    }


    /**
     * 设置上报策略
     *
     * @param type
     */
    public static void setPolicy(Context context, int type) {
        // Only the two known policy constants are saved under POLICYTYPE; 0 and any other value
        // leave whatever was stored before.
        switch (type) {
            case 0:
                break;

            case Constatns.POLICY.POLICY_APP_LAUNCHER:
                PreferenceUtil.getInstance(context).setInt(Constatns.POLICYTYPE, Constatns.POLICY.POLICY_APP_LAUNCHER);
                break;

            case Constatns.POLICY.POLICY_IMMEDIATELY:
                PreferenceUtil.getInstance(context).setInt(Constatns.POLICYTYPE, Constatns.POLICY.POLICY_IMMEDIATELY);
                break;

            default:
                break;
        }
    }

    /**
     * 获取Mac，版本M以前
     *
     * @param context
     *
     * @return
     */
    public static String getLocalMacAddressFromWifiInfo(Context context) {
        // Used by getMac only below Android M; no permission check is made here.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo = wifi.getConnectionInfo();
        return winfo.getMacAddress();
    }

    /**
     * Executes "cat /sys/class/net/wlan0/address" command to get Mac,
     * falls back to reading /sys/class/net/eth0/address
     *
     * @return
     */
    public static String getMacAddress(Context context) {
        //在Android M以前版本先通过WifiManager获取
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below M the WifiManager value is returned when non-empty; otherwise the sysfs reads
            // below are tried as on newer versions.
            String macAddress = getMacAddress0(context);
            if (!TextUtils.isEmpty(macAddress)) {
                return macAddress;
            }
        }
        Process process = null;
        String mac = "";
        // Only the first output line is kept, trimmed; an error is logged and leaves mac empty.
        String command = "cat /sys/class/net/wlan0/address";
        try {
            process = Runtime.getRuntime().exec(command);
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = "";
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    mac = line.trim();
                    break;
                }
            }
            input.close();
        } catch (Exception e) {
            Log.e("----->NetInfoManager", "getMacAddress:" + e.toString());
        } finally {
            if (process != null) {
                // Runs whether reading succeeded or not, so the spawned cat process does not
                // outlive the call.
                process.destroy();
            }
        }
        // Falls back to the wired interface. The text is upper-cased and cut to 17 characters, the
        // length of six two-digit hex pairs joined by five colons. A shorter file makes substring
        // throw, which is logged, and the empty mac is returned.
        if (mac == null || "".equals(mac)) {
            try {
                return loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("----->NetInfoManager", "getMacAddress:" + e.toString());
            }
        }
        return mac;
    }

    /**
     * 获取MAC地址，取不到时返回本机ip
     *
     * @return
     */
    public static String getMac(Context context) {
        // Depends on API level. Below M the value comes from WifiInfo, and from M up to N from
        // getMacAddress(Context). From N on it is the hardware address of the interface holding
        // the first IPv4 address, falling back to a local IP string, which can be null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getLocalMacAddressFromWifiInfo(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return getMacAddress(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!TextUtils.isEmpty(getMacAddress())) {
                return getMacAddress();
            } else if (!TextUtils.isEmpty(getLocalIpAddress())) {
                return getLocalIpAddress();
            } else {
                return getLocalIpAddress();
            }
        } else {
            return "02:00:00:00:00:00";
        }
    }

    /**
     * 有ACCESS_WIFI_STATE权限时通过WifiManager获取Mac
     *
     * @return
     */
    private static String getMacAddress0(Context context) {
        // Returns empty when the permission is missing or reading the connection info throws,
        // which sends getMacAddress(Context) on to sysfs.
        if (isAccessWifiStateAuthorized(context)) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = null;
            try {
                wifiInfo = wifiMgr.getConnectionInfo();
                return wifiInfo.getMacAddress();
            } catch (Exception e) {
                Log.e("----->NetInfoManager", "getMacAddress0:" + e.toString());
            }
        }
        return "";
    }

    /**
     * 检测ACCESS_WIFI_STATE权限
     *
     * @return
     */
    private static boolean isAccessWifiStateAuthorized(Context context) {
        // Checks the permission for the calling process or this app itself.
        if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE")) {
            Log.e("----->NetInfoManager", "isAccessWifiStateAuthorized:access wifi state is enabled");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 读取文件内容
     *
     * @param filePath 文件路径
     *
     * @return
     * @throws Exception
     */
    private static String loadFileAsString(String filePath) throws Exception {
        // The reader is closed only when loading returns normally.
        FileReader reader = new FileReader(filePath);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    /**
     * 读取内容
     *
     * @param reader
     *
     * @return
     * @throws Exception
     */
    private static String loadReaderAsString(Reader reader) throws Exception {
        // Reads 4096-char chunks until read returns -1; a 20-char file gives one chunk of 20, then
        // -1 ends the loop.
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }

    public static String getMacAddress() {
        String mac = null;
        try {
            // With no IPv4 interface the address is null and the lookup throws; that and any other
            // failure are swallowed, so null is returned.
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(getLocalInetAddress());
            byte[] hardwareAddress = networkInterface.getHardwareAddress();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < hardwareAddress.length; i++) {
                if (i != 0) {
                    buffer.append(':');
                }
                // Each byte is masked to 0..255 and written as hex; a single digit gets a leading
                // zero through string concatenation, so byte 0x0A becomes "0a" and, after
                // upper-casing, "0A".
                String str = Integer.toHexString(hardwareAddress[i] & 0xFF);

                buffer.append(str.length() == 1 ? 0 + str : str);
            }
            mac = buffer.toString().toUpperCase();

        } catch (Exception e) {
        }

        return mac;
    }

    /**
     * 获取本机非回环的IPv4地址
     *
     * @return
     */
    private static InetAddress getLocalInetAddress() {
        // Walks interfaces in enumeration order and keeps the first address that is not loopback
        // and has no colon, which excludes IPv6 text. ip is reset to null after each rejected
        // address, so an interface without a match does not end the outer loop. Null if none is
        // found or listing fails.
        InetAddress ip = null;
        try {
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {
                NetworkInterface ni = en_netInterface.nextElement();
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }
                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * 获取ip地址
     *
     * @return
     */
    private static String getLocalIpAddress() {
        // Unlike getLocalInetAddress this also accepts IPv6: the first non-loopback address of any
        // family wins. Null when none exists or listing fails.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }


    public boolean getHostStatus() {
        return mHostChange;
    }

    public void setHostStatus(boolean mHostChange) {
        this.mHostChange = mHostChange;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    /**
     * The Wi-Fi address is tried first; the general lookup runs only when it is empty.
     */
    public String getIPAdress() {
        String ip = IpUtil.getWiFiIpAddressString();
        if (ip.isEmpty()) {
            ip = IpUtil.getIpAddressString();
        }
        return ip;
    }
    public Context getmContext() {
        return mContext;
    }

    /**
     * Runs from the constructor. Field initializers run before the constructor body, so
     * locationListener already exists here. With no enabled provider or neither location
     * permission, nothing is requested and the coordinates stay 0.
     */
    public void initLocation() {

        // 获取位置管理服务
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // 查找到服务信息
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            // 通过GPS定位
            provider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            // 通过网络定位
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            Logger.i(TAG, "No Location provider to use");
            return;
        }


        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A cached fix is used at once; otherwise updates are requested at least 5000 ms and 1000
        // metres apart, until showLocation takes the first one.
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
            //不为空,显示地理位置经纬度
            Log.d(TAG, "location!=null");
            showLocation(location);
        } else {
            //监视地理位置变化
            locationManager.requestLocationUpdates(provider, 5000, 1000, locationListener);

        }

    }

    private void showLocation(Location location) {
        if (location == null) {
            Logger.i(TAG, "location is null");
            return;
        }
        // Altitude is kept as reported; latitude and longitude are rounded half-up to six
        // decimals, so 121.12345678 becomes 121.123457.
        altitude = location.getAltitude();
        latitude = location.getLatitude();
        longitude = location.getLongitude();

        try {
            BigDecimal b = new BigDecimal(latitude);
            latitude = b.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            BigDecimal b2 = new BigDecimal(longitude);
            longitude = b2.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The long cast keeps only the whole part, so a latitude of 31.234567 is stored as 31
        // while the field keeps the full rounded value.
        PreferenceUtil.getInstance(mContext).setLong(Constatns.ALTITUDE, (long) altitude);
        PreferenceUtil.getInstance(mContext).setLong(Constatns.LATITUDE, (long) latitude);
        PreferenceUtil.getInstance(mContext).setLong(Constatns.LONGITUDE, (long) longitude);

        // After the first fix, updates are removed and the listener dropped, so coordinates are
        // set once per instance and not tracked afterwards.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
        if (locationListener != null) {
            locationListener = null;
        }
    }

    /**
     * Only onLocationChanged acts, passing each fix to showLocation, which unregisters this
     * listener on the first one.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // 位置状态发生改变
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            showLocation(location);

        }
    };

    public double getAltitude() {
        return altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Falls back to the value saved by setVersion when the field is empty, e.g. if the package
     * lookup failed in this process.
     */
    public String getVersion() {
        if (TextUtils.isEmpty(version)) {
            version = PreferenceUtil.getInstance(mContext).getString(Constatns.VERSION);
        }
        return version;
    }

    /**
     * Both static URLs get the same host for every user of Constatns, and the flag lets
     * getHostStatus report the change.
     */
    public void setHttpConstants(String httpurl) {

        Constatns.URL.DEBUG_HTTP_URL = httpurl;
        Constatns.URL.RELEASE_HTTP_URL = httpurl;
        mHostChange = true;
    }

    /**
     * Reads versionName only while the field is empty, so later init calls reuse the first value;
     * a missing or empty name is not persisted.
     */
    public void setVersion() {
        if (version.isEmpty()) {
            PackageManager manager;
            PackageInfo info = null;
            try {
                manager = mContext.getPackageManager();
                info = manager.getPackageInfo(mContext.getPackageName(), 0);
            } catch (Exception e) {
                Log.e("VersionInfo", "Exception", e);
            }
            if (info != null) {
                version = info.versionName;

            }
            if (!TextUtils.isEmpty(version)) {
                PreferenceUtil.getInstance(mContext).setString(Constatns.VERSION, version);
            }
        }
    }

    /**
     * Builds the device id from two stored values: the current one under DEVICENEWUUID and a
     * legacy one under DEVICEUUID. When the two are merged or a fresh id is fetched, the result is
     * saved under the new key and the legacy key is cleared, so the merge happens once.
     */
    private void configPhoneuuid() {
        try {
            Context context = mContext;
            String newUuid = PreferenceUtil.getInstance(context).getString(Constatns.DEVICENEWUUID);
            String oldUuid = PreferenceUtil.getInstance(context).getString(Constatns.DEVICEUUID);

            // A stored id over 4 characters is reused. When a legacy id exists that it does not
            // contain, the two are joined legacy first, so "abc" and "xyz123" give "abcxyz123".
            if (newUuid != null && newUuid.length() > 4) {
                Log.v("phoneuuid", newUuid);
                uuid = newUuid;

                //如果有旧的且未包含在新的中,保存旧的+新的
                if (oldUuid != null && !oldUuid.isEmpty() && !newUuid.contains(oldUuid)) {
                    uuid = oldUuid.concat(newUuid);
                    // Joined ids longer than 151 characters are cut to their first 150 before
                    // saving.
                    if (uuid.length() > 151) {
                        uuid = uuid.substring(0, 150);
                    }
                    PreferenceUtil.getInstance(context).setString(Constatns.DEVICENEWUUID, uuid);
                    PreferenceUtil.getInstance(context).setString(Constatns.DEVICEUUID, null);
                }
                //长度判断

                if (uuid.length() > 150) {
                    uuid = uuid.substring(0, 150);
                }

            }
            //如果新的不存在,获取
            else {
                // No usable stored id: a fresh one comes from DeviceIdUtil and is merged with any
                // legacy id.
                newUuid = DeviceIdUtil.getDeviceId(context);

                Log.v("phoneuuid", newUuid);
                //如果旧的内容不为空,拼接旧的和新获取的
                if (oldUuid == null || oldUuid.isEmpty()) {
                    uuid = newUuid;
                } else {
                    // A fresh id that already contains the old one is kept as it is; an empty one
                    // leaves the old id.
                    uuid = newUuid.contains(oldUuid) ? newUuid : oldUuid.concat(newUuid);
                }

                if (uuid.length() > 151) {
                    uuid = uuid.substring(0, 150);
                }

                PreferenceUtil.getInstance(context).setString(Constatns.DEVICENEWUUID, uuid);
                PreferenceUtil.getInstance(context).setString(Constatns.DEVICEUUID, null);
            }
        } catch (Exception e) {
            // Any failure falls back to BuildUtil's value, which is not saved to preferences.
            uuid = BuildUtil.getUuidNumber();
            e.printStackTrace();
        }
    }

    /**
     * Composes an id from model, IMEI, SIM serial, subscriber id and hardware serial; without
     * READ_PHONE_STATE only the persisted random id from getUUID is used. The serial comes from
     * getSerial from P on, from Build.SERIAL above N, and otherwise from the ro.serialno system
     * property read by reflection.
     */
    public void setPhoneuuid() {
        // UUID
        String tmSerial = "", subscriberId = "", imei = "";
        StringBuilder sb = new StringBuilder();
        Context context = mContext;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            String uuid = getUUID();
            if (sb.toString().isEmpty()) {

                if (!TextUtils.isEmpty(uuid)) {
                    sb.append(uuid);
                }
            }
            this.uuid = sb.toString();
            return;
        }
        try {

            sb.append(getDevice());

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getImei();
                if (!TextUtils.isEmpty(imei))
                    sb.append(imei);
                tmSerial = tm.getSimSerialNumber();
                if (!TextUtils.isEmpty(tmSerial))
                    sb.append(tmSerial);
                subscriberId = tm.getSubscriberId();
                if (!TextUtils.isEmpty(subscriberId))
                    sb.append(subscriberId);
            }
            String serial = null;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                serial = Build.getSerial();
            } else {
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    serial = Build.SERIAL;
                } else {
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    Method get = c.getMethod("get", String.class);
                    serial = (String) get.invoke(c, "ro.serialno");
                }
            }

            if (!TextUtils.isEmpty(serial)) {
                sb.append(serial);
            }
            String uuid = getUUID();
            // The random id is appended when nothing was collected or the text contains unknown,
            // e.g. a serial reported as unknown.
            if (sb.toString().isEmpty() || sb.toString().contains("unknown")) {

                if (!TextUtils.isEmpty(uuid)) {
                    sb.append(uuid);
                }
            }
            // Assigned only here, so an exception in the steps above leaves the previous value in
            // place.
            this.uuid = sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getPhoneuuid() {
        return uuid;
    }

    private static final String DEVICE_ID_KEY = "statisticsuuid";

    /**
     * Generates a random UUID once and keeps it in a private preferences file named statisticsuuid
     * under the same key. commit writes synchronously, so later calls and later runs get the same
     * value while app data remains.
     */
    public String getUUID() {

        String sOID = "";
        Context context = mContext;
        SharedPreferences sp = context.getSharedPreferences(DEVICE_ID_KEY, Context.MODE_PRIVATE);

        if (sp != null) {
            sOID = sp.getString(DEVICE_ID_KEY, "");
        }
        if (TextUtils.isEmpty(sOID)) {

            //如果OID为空,系统生成uuid
            sOID = UUID.randomUUID().toString();
            sp.edit().putString(DEVICE_ID_KEY, sOID).commit();
        }

        return sOID;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public HashMap getCustomCommonParams() {
        return customCommonParams;
    }

    /**
     * Replaces the whole map; getCommonParams reads it on each call, so a change applies to the
     * next event.
     */
    public void setCustomCommonParams(HashMap customHashMap) {
        this.customCommonParams = customHashMap;
    }


    /**
     * Lazy load from preferences; setUserId writes both there and to the field, so the id survives
     * restarts.
     */
    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = PreferenceUtil.getInstance(mContext).getString(Constatns.USER_ID);
        }
        return userId;
    }

    public void setUserId(String userId) {
        PreferenceUtil.getInstance(mContext).setString(Constatns.USER_ID, userId);
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * MD5 of the current millisecond time joined with a random UUID, also saved under SESSION_ID.
     */
    public void initSessionId() {
        sessionId = MD5Util.MD5Encode(Calendar.getInstance().getTime().getTime() + UUID.randomUUID().toString(), "UTF-8");
        PreferenceUtil.getInstance(mContext).setString(Constatns.SESSION_ID, sessionId);
    }

    public String getOS() {
        return Build.VERSION.RELEASE;
    }

    public String getDevice() {
        return Build.MODEL;
    }

    public String getMac() {
        return getMac(getmContext());
    }


    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }

    /**
     * 获取APN : NT的数值
     * 0-没有连上网络，1：wifi；2-2G；3-3G；4-4G
     *
     * @return
     */
    public int getAPNType(Context context) {

        // Stays 0 when there is no active network.
        int netWorkState = 0;
        // 得到连接管理器对象
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return 0;
        }
        int type = activeNetInfo.getType();
        // Connection types other than Wi-Fi and mobile report 0.
        if (type == ConnectivityManager.TYPE_WIFI) {
            netWorkState = 1;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // LTE maps to 4 and UMTS to 3 only when not roaming; every other mobile subtype,
            // including UMTS while roaming, maps to 2.
            int subType = activeNetInfo.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                netWorkState = 4;
            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                    && !telephonyManager.isNetworkRoaming()) {
                netWorkState = 3;
            } else {
                netWorkState = 2;
            }
        }

        return netWorkState;
    }

    /**
     * 通知栏权限是否开启
     *
     * @param context
     */
    public void getNotificationManager(Context context) {

        // ps becomes 0 when notifications are enabled and 1 when not; if the check throws, ps
        // keeps its previous value, 1 by default.
        try {
            boolean isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
            if (isOpened) {
                //开启通知返回true
                setPs("0");
            } else {
                setPs("1");
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Looks up the SIM's ISO country code, upper-cased, in the CountryCodes array. Each entry is
     * split on commas into a code field and an ISO field; the first entry whose second field
     * matches gives its first field, else the result is empty.
     */
    public static String getCountryZipCode(Context context) {
        String countryId = "";
        String countryZipCode = "";
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        countryId = manager.getSimCountryIso().toUpperCase();
        String[] countryCodes = context.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < countryCodes.length; i++) {
            String[] fields = countryCodes[i].split(",");
            if (fields[1].trim().equals(countryId.trim())) {
                countryZipCode = fields[0];
                break;
            }
        }
        return countryZipCode;
    }

}

/*
 * Reads the HTTP proxy host and port set on the Wi-Fi network the device is connected to. The
 * result is a map with "proxyHost" and "proxyPort", where the port is a string, or an empty map if
 * nothing is found. It finds the saved configuration for the current network, then reads its proxy
 * in one of three ways by API level: the public getHttpProxy, reflection on the same method, or
 * hidden link-properties fields. A reflection failure is logged and leaves the map unchanged for
 * that configuration.
 */
package com.solmeren.zn_flu_util;

import android.content.Context;
import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IpUtils {
    public static Map getProxyInfo(Context context) {
        HashMap dataMap = new HashMap<>();
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo currentWifi = wifiManager.getConnectionInfo();
        // getConfiguredNetworks can return null, for example when Wi-Fi is off, and then an empty
        // map is returned.
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return dataMap;
        }
        for (WifiConfiguration config : configs) {
            // A configuration matches on its quoted SSID, for example ""Home"" against a bare
            // Home, or on the exact SSID, or on the network id. If several match, later ones
            // overwrite the earlier keys.
            if (config.SSID.equals("\"" + currentWifi.getSSID() + "\"")
                    || config.SSID.equals(currentWifi.getSSID())
                    || config.networkId == currentWifi.getNetworkId()) {
                // Above O_MR1 means API 28 and up, where getHttpProxy is called directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    ProxyInfo proxy = config.getHttpProxy();
                    if (proxy != null) {
                        dataMap.put("proxyHost", proxy.getHost());
                        dataMap.put("proxyPort", proxy.getPort() + "");
                    }
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    try {
                        Method getHttpProxy = WifiConfiguration.class.getDeclaredMethod("getHttpProxy");
                        if (getHttpProxy != null) {
                            Object httpProxyConfig = getHttpProxy.invoke(config);
                            if (httpProxyConfig != null) {
                                Field hostField = ProxyInfo.class.getDeclaredField("mHost");
                                hostField.setAccessible(true);
                                Object host = hostField.get(httpProxyConfig);
                                Field portField = ProxyInfo.class.getDeclaredField("mPort");
                                portField.setAccessible(true);
                                Object port = portField.get(httpProxyConfig);
                                dataMap.put("proxyHost", host);
                                // Adding "" makes the port a string, for example 8080 becomes
                                // "8080", while the host is stored as whatever object the field
                                // held.
                                dataMap.put("proxyPort", port + "");
                            }
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                    Object linkProperties = null;
                    Method getHttpProxy = null;
                    try {
                        Field linkPropertiesField = WifiConfiguration.class.getDeclaredField("linkProperties");
                        linkPropertiesField.setAccessible(true);
                        linkProperties = linkPropertiesField.get(config);
                        getHttpProxy = Class
                                .forName("android.net.LinkProperties").getMethod(
                                        "getHttpProxy");
                        Object httpProxyConfig = getHttpProxy.invoke(linkProperties);
                        if (httpProxyConfig != null) {
                            Class proxyPropertiesClass = Class.forName("android.net.ProxyProperties");

                            Field hostField = proxyPropertiesClass.getDeclaredField("mHost");
                            hostField.setAccessible(true);
                            Object host = hostField.get(httpProxyConfig);
                            Field portField = proxyPropertiesClass
                                    .getDeclaredField("mPort");
                            portField.setAccessible(true);
                            Object port = portField.get(httpProxyConfig);
                            dataMap.put("proxyHost", host);
                            dataMap.put("proxyPort", port + "");
                        }
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The map is empty when no configuration matched or no proxy was set.
        return dataMap;
    }
}

/*
 * Finds the device's local IPv4 address, either on the Wi-Fi interface only or on any interface,
 * through the shared ipv4Of scan. Both public methods return an empty string instead of null when
 * nothing is found.
 */
package com.solmeren.cpt_flu_collection.analytics.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class IpUtil {

    /**
     * The IPv4 address of the Wi-Fi interface (wlan0), or "" without one.
     */
    public static String getWiFiIpAddressString() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // getByName returns null when no interface has that name, and the empty string covers
            // that case.
            return wlan == null ? "" : ipv4Of(wlan);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The first non-loopback IPv4 address of any interface, or "" without one.
     */
    public static String getIpAddressString() {
        try {
            // Interfaces are tried in the order the platform lists them, so with several
            // connections up, the first one listed wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String ip = ipv4Of(ni);
                if (!ip.isEmpty()) {
                    return ip;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String ipv4Of(NetworkInterface ni) {
        for (InetAddress address : Collections.list(ni.getInetAddresses())) {
            if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                return address.getHostAddress();
            }
        }
        return "";
    }
}

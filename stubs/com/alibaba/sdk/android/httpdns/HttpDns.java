// Stand-in for Alibaba Cloud HTTPDNS (com.alibaba.sdk.android.httpdns, not served on Maven Central).
// No HTTPDNS server can be had: the answers come from a hosts-format file ("address name
// [aliases]", '#' starts a comment) named by the system property httpdns.hosts, IPv4 addresses in
// getIps() and IPv6 ones in getIpv6s(). No file, or no entry for the name, gives no IPs.
package com.alibaba.sdk.android.httpdns;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDns {
  public static final String HOSTS_PROPERTY = "httpdns.hosts";

  private static final Map<String, HttpDnsService> SERVICES = new ConcurrentHashMap<>();

  public static void init(String accountId, InitConfig config) {
    SERVICES.put(accountId, HttpDns::resolve);
  }

  public static HttpDnsService getService(String accountId) {
    return SERVICES.computeIfAbsent(accountId, id -> HttpDns::resolve);
  }

  private static HTTPDNSResult resolve(String host, RequestIpType type) {
    List<String> ips = new ArrayList<>();
    List<String> ipv6s = new ArrayList<>();
    String file = System.getProperty(HOSTS_PROPERTY);
    if (file != null) {
      try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
        String line;
        while ((line = reader.readLine()) != null) {
          String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
          for (int i = 1; i < fields.length; i++) {
            if (fields[i].equalsIgnoreCase(host)) {
              (fields[0].contains(":") ? ipv6s : ips).add(fields[0]);
            }
          }
        }
      } catch (IOException e) {
        ips.clear();
        ipv6s.clear();
      }
    }
    return new HTTPDNSResult(host, ips.toArray(new String[0]), ipv6s.toArray(new String[0]));
  }
}

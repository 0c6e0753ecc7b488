// Stand-in for Alibaba Cloud HTTPDNS (com.alibaba.sdk.android.httpdns, not served on Maven Central).
package com.alibaba.sdk.android.httpdns;

import java.util.Arrays;

public class HTTPDNSResult {
  private final String host;
  private final String[] ips;
  private final String[] ipv6s;

  HTTPDNSResult(String host, String[] ips, String[] ipv6s) {
    this.host = host;
    this.ips = ips;
    this.ipv6s = ipv6s;
  }

  public String[] getIps() {
    return ips;
  }

  public String[] getIpv6s() {
    return ipv6s;
  }

  @Override
  public String toString() {
    return "host:" + host + ", ips:" + Arrays.toString(ips);
  }
}

// Stand-in for Alibaba Cloud HTTPDNS (com.alibaba.sdk.android.httpdns, not served on Maven Central).
package com.alibaba.sdk.android.httpdns;

import java.util.Arrays;

public class HTTPDNSResult {
  private final String host;
  private final String[] ips;

  HTTPDNSResult(String host, String[] ips) {
    this.host = host;
    this.ips = ips;
  }

  public String[] getIps() {
    return ips;
  }

  @Override
  public String toString() {
    return "host:" + host + ", ips:" + Arrays.toString(ips);
  }
}

// Stand-in for Alibaba Cloud HTTPDNS (com.alibaba.sdk.android.httpdns, not served on Maven Central).
package com.alibaba.sdk.android.httpdns;

public interface HttpDnsService {
  HTTPDNSResult getHttpDnsResultForHostSync(String host, RequestIpType type);
}

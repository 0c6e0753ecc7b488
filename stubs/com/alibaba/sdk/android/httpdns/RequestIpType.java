// Stand-in for Alibaba Cloud HTTPDNS (com.alibaba.sdk.android.httpdns, not served on Maven Central).
package com.alibaba.sdk.android.httpdns;

public enum RequestIpType {
  v4, v6, both, auto
}

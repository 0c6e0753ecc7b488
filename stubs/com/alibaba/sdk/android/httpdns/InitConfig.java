// Stand-in for Alibaba Cloud HTTPDNS (com.alibaba.sdk.android.httpdns, not served on Maven Central).
// The settings are taken and ignored; the stand-in answers from a local hosts file (see HttpDns).
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

public class InitConfig {
  public static class Builder {
    public Builder setContext(Context context) {
      return this;
    }

    public Builder setEnableHttps(boolean enableHttps) {
      return this;
    }

    public Builder setTimeoutMillis(int timeoutMillis) {
      return this;
    }

    public Builder setEnableCacheIp(boolean enableCacheIp) {
      return this;
    }

    public Builder setEnableExpiredIp(boolean enableExpiredIp) {
      return this;
    }

    public InitConfig build() {
      return new InitConfig();
    }
  }
}

/*
 * Connects a Flutter method channel named "zn_flutter_dio" to an HTTP DNS lookup service and to
 * the system resolver. Attaching stores the application context, registers this object as the call
 * handler and initialises the HttpDns SDK under accountID. Every later lookup fetches the service
 * by that same ID, so initialisation has to come first. "resolveHost" answers with the first
 * address the service returns, on the thread that delivered the call. "resolveDomain" runs a
 * hijack check on a cached thread pool, comparing system-resolver addresses with the service's
 * list, and posts the resulting map back on the main looper.
 */
package com.solmeren.zn_flutter_dio;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.HTTPDNSResult;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.alibaba.sdk.android.httpdns.InitConfig;
import com.alibaba.sdk.android.httpdns.RequestIpType;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZnFlutterDioPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin {

  private MethodChannel methodChannel;

  /**
   * Used only for resolveDomain checks; once onDetachedFromEngine shuts it down, new tasks are
   * refused with RejectedExecutionException.
   */
  private final ExecutorService executor = Executors.newCachedThreadPool();


  /**
   * The same ID goes to HttpDns.init and to each HttpDns.getService call, so the lookups reach the
   * service that initHttpDns configured.
   */
  public final String accountID = "YOUR_HTTPDNS_ACCOUNT_ID";



  private Context mContext;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    // Must be set before initHttpDns, whose config builder reads it.
    mContext = flutterPluginBinding.getApplicationContext();
    methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "zn_flutter_dio");
    methodChannel.setMethodCallHandler(this);

    initHttpDns();

  }

  void initHttpDns() {
    // Requests go over HTTPS with a 2000 ms timeout. Cached and expired IPs are allowed, so a
    // stale answer can be returned instead of none.
    InitConfig config = new InitConfig.Builder()
        .setContext(mContext)  // 传入的Context
        .setEnableHttps(true)  // 是否使用HTTPS加密
        .setTimeoutMillis(2000)// 设置超时时间（毫秒）
        .setEnableCacheIp(true)  // 设置是否缓存IP
        .setEnableExpiredIp(true)           // 设置是否允许使用过期IP
        .build();

    HttpDns.init(accountID, config);
  }


  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    methodChannel.setMethodCallHandler(null);
    if (executor != null) {
    executor.shutdown();
  }
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else if(call.method.equals("resolveHost")) {
      // The argument is a bare host string, and the lookup below blocks the calling thread until
      // the SDK answers.
      String host = call.<String>arguments();

      Log.d("why host", host);

      String ip = getHttpDnsResultForHostSync(host);

      // A failed or empty lookup reaches Dart as a null success, never as an error.
      if(ip != null) {
        Log.d("why host ip", ip);
        result.success(ip);
      } else {
        Log.d("why host ip", "null");
        result.success(null);
      }
    } else if (call.method.equals("resolveDomain")) {
      // The arguments are a map whose "domain" entry holds the host name.
      Map<String, Object> arguments = call.arguments();

      String host = (String) arguments.get("domain");

      Log.d("why host", host);

      // The check makes two blocking lookups, so it runs on the pool, and the reply is handed back
      // to the main looper, the thread MethodChannel.Result expects.
      executor.execute(() -> {
        Map<String, Object> map = isDnsHijacked(host);

        Log.d("why dns hijack result", "DNS hijacking detection for " + map.toString());

        new Handler(Looper.getMainLooper()).post(() -> result.success(map));
      });
    }  else {
      result.notImplemented();
    }
  }

  // 同步解析接口，在主线程中执行会阻塞主线程
  public String getHttpDnsResultForHostSync(String hostName) {
    // Only the first entry of getIps() is returned; the IPv6 list is not consulted. Any exception,
    // including one from calling toString on a missing result, is logged and turned into null.
    try {
      HttpDnsService httpdns = HttpDns.getService(accountID);
      HTTPDNSResult httpdnsResult = httpdns.getHttpDnsResultForHostSync(hostName, RequestIpType.auto);
      Log.d("why host result", httpdnsResult.toString());
      if (httpdnsResult.getIps() != null && httpdnsResult.getIps().length > 0) {
        return httpdnsResult.getIps()[0];
      } else {
        return null;
      }
    } catch (Exception e) {
      Log.d("why host result e", e.toString());
      return null;
    }
  }


  public Map<String, Object> isDnsHijacked(String hostName) {
    Map<String, Object> result = new HashMap<>();

    try {
      result.put("host", hostName);

      // 1. 获取HTTPDNS返回的IP列表
      HttpDnsService httpdns = HttpDns.getService(accountID);
      HTTPDNSResult httpdnsResult = httpdns.getHttpDnsResultForHostSync(hostName, RequestIpType.auto);

      Log.d("why host httpdnsResult", httpdnsResult.toString());

      // Without an IPv4 list the check stops here, even if getIpv6s() has entries, and reports no
      // hijack with two empty lists.
      if (httpdnsResult.getIps() == null || httpdnsResult.getIps().length == 0) {
        Log.d("why dns hijack", "HTTPDNS returned no IPs for: " + hostName);
        result.put("httpDnsIps", new ArrayList<>());
        result.put("ipBufferIps", new ArrayList<>());
        result.put("isHijacked", false);
        return result;
      }

      // Copied into an ArrayList because the list from Arrays.asList has a fixed size and addAll
      // on it would throw.
      List<String> httpDnsIps = new ArrayList<>(Arrays.asList(httpdnsResult.getIps()));
      if (httpdnsResult.getIpv6s() != null) {
        httpDnsIps.addAll(Arrays.asList(httpdnsResult.getIpv6s()));
      }

      // 2. 获取本地DNS解析的IP列表
      List<String> ipAddresses = getIPAddresses(hostName);

      result.put("httpDnsIps", httpDnsIps);
      result.put("ipBufferIps", ipAddresses);

      // 3. 检查本地IP是否在HTTPDNS结果中
      if (ipAddresses.isEmpty()) {
        Log.d("why dns hijack", "Local DNS resolution failed for: " + hostName);
        result.put("isHijacked", false);
        return result;
      }

      // Addresses are compared as addresses, so "::1" matches "0:0:0:0:0:0:0:1".
      List<InetAddress> expectedIps = new ArrayList<>();
      for (String ip : httpDnsIps) {
        expectedIps.add(InetAddress.getByName(ip));
      }
      // Only the local addresses must appear in the service's list; extra addresses from the
      // service are allowed, and the first missing one decides the result.
      for (String localIp : ipAddresses) {
        if (!expectedIps.contains(InetAddress.getByName(localIp))) {
          // 本地IP不在HTTPDNS返回列表中，判定为劫持
          Log.d("why dns hijack", "DNS Hijacking detected! Local IP: " + localIp + " not in expected IPs: " + httpDnsIps + " for host: " + hostName);
          result.put("isHijacked", true);
          return result;
        }
      }

      // 所有本地IP都在HTTPDNS返回列表中，正常
      Log.d("why dns hijack", "No DNS hijacking detected for: " + hostName);
      result.put("isHijacked", false);
      return result;

    } catch (Exception e) {
      // Any exception falls through to the not-hijacked answer below, keeping whatever keys were
      // already put.
      Log.e("why dns hijack error", "Error checking DNS hijacking for " + hostName + ": " + e.getMessage());
    }

    result.put("isHijacked", false);
    return result;
  }

  /**
   * Returns the platform resolver's addresses as text in resolver order; UnknownHostException
   * yields an empty list, while other exceptions reach the caller.
   */
  public List<String> getIPAddresses(String domain) {
    List<String> ipAddresses = new ArrayList<>();

    try {
      // 使用InetAddress解析域名到IP地址
      InetAddress[] addresses = InetAddress.getAllByName(domain);

      Log.d("why host addresses", "Resolved " + " addresses for " + domain);

      for (InetAddress address : addresses) {
        String ipAddress = address.getHostAddress();
        ipAddresses.add(ipAddress);
      }

    } catch (UnknownHostException e) {
      Log.e("why host addresses", "Failed to resolve domain: " + domain + ", error: " + e.getMessage());
      e.printStackTrace();
    }

    return ipAddresses;
  }



}

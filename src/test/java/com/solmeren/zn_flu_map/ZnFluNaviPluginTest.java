/*
 * Tests the navigation plug-in on the zn_flu_map/navi channel. Installed map apps are faked
 * through Robolectric's package manager, and navigateTo is checked through the intent it starts.
 * route builds navigateTo's arguments with a fixed destination and an optional start. navigate
 * dispatches the call, requires a single "success null" reply, and returns the started intent's
 * URI, or null when nothing opened, so each branch is checked by its scheme and query parameters.
 */
package com.solmeren.zn_flu_map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.galravel.hatch.MainActivity;

import example.FlutterHostExample;
import example.FlutterHostExample.Reply;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZnFluNaviPluginTest {
  static final String CHANNEL = "zn_flu_map/navi";
  /**
   * Each test instance gets a freshly started host, so installed packages and started activities
   * never carry over between tests.
   */
  final MainActivity activity = FlutterHostExample.start(new ArrayList<>());

  /**
   * Registers a bare package in the shadow package manager so the plug-in sees that app as
   * installed.
   */
  static void install(String packageName) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
  }

  static Map<String, Object> point(double lat, double lng) {
    Map<String, Object> p = new HashMap<>();
    p.put("latitude", lat);
    p.put("longitude", lng);
    return p;
  }

  /** navigateTo's arguments; start is null for a route from the current location. */
  static Map<String, Object> route(String identifier, Map<String, Object> start, String startAddress) {
    Map<String, Object> location = new HashMap<>();
    location.put("address", "天安门");
    location.put("latLng", point(39.90865673957631, 116.39762729119315));
    location.put("startLatLng", start);
    location.put("startAddress", startAddress);
    Map<String, Object> args = new HashMap<>();
    args.put("identifier", identifier);
    args.put("location", location);
    return args;
  }

  /**
   * The reply is checked before the intent is read, so an error reply fails here rather than as a
   * missing URI.
   */
  Uri navigate(Map<String, Object> args) {
    // navigateTo starts the route and answers once.
    Reply reply = new Reply();
    activity.getFlutterEngine().dispatch(CHANNEL, new MethodCall("navigateTo", args), reply);
    assertEquals("success null", reply.toString());
    Intent intent = shadowOf(activity).getNextStartedActivity();
    // Takes the next started intent off the shadow queue; null means the call opened nothing.
    return intent == null ? null : intent.getData();
  }

  @Test
  public void naviListAnswersInstalledMapsInFixedOrder() {
    // With no map app installed the list is empty.
    assertEquals("success []", FlutterHostExample.call(activity.getFlutterEngine(), CHANNEL, "naviList", null).toString());
    install("com.tencent.map");
    install("com.baidu.BaiduMap");
    // Tencent's package is installed before Baidu's, yet Baidu's comes first, so the order comes
    // from the plug-in and not from install order.
    List<?> maps = (List<?>) FlutterHostExample.call(activity.getFlutterEngine(), CHANNEL, "naviList", null).value;
    assertEquals(2, maps.size());
    assertEquals("com.baidu.BaiduMap", ((Map<?, ?>) maps.get(0)).get("identifier"));
    assertEquals("百度地图", ((Map<?, ?>) maps.get(0)).get("name"));
    assertEquals("com.tencent.map", ((Map<?, ?>) maps.get(1)).get("identifier"));
  }

  @Test
  public void navigateToBranchesByIdentifierAndStart() {
    // Start and destination are the same point, so after conversion origin and destination must
    // match.
    Uri baidu = navigate(route("com.baidu.BaiduMap", point(39.90865673957631, 116.39762729119315), "起点"));
    assertEquals("baidumap", baidu.getScheme());
    // Both ends converted from GCJ-02 to BD-09.
    assertEquals("39.91500040043701,116.40400020282048", baidu.getQueryParameter("origin"));
    assertEquals(baidu.getQueryParameter("origin"), baidu.getQueryParameter("destination"));
    assertEquals("bd09ll", baidu.getQueryParameter("coord_type"));

    // For com.autonavi.minimap the coordinates pass through unconverted: slat is 31.0 and dlat
    // keeps the destination's full digits.
    Uri gaode = navigate(route("com.autonavi.minimap", point(31.0, 121.0), ""));
    assertEquals("androidamap", gaode.getScheme());
    assertEquals("31.0", gaode.getQueryParameter("slat"));
    // An empty start address is replaced by a fixed default name.
    assertEquals("出发地", gaode.getQueryParameter("sname"));
    assertEquals("39.90865673957631", gaode.getQueryParameter("dlat"));
    assertEquals("天安门", gaode.getQueryParameter("dname"));

    Uri tencent = navigate(route("com.tencent.map", null, null));
    assertEquals("qqmap", tencent.getScheme());
    assertEquals("39.90865673957631,116.39762729119315", tencent.getQueryParameter("tocoord"));
    // A null start gives an empty fromcoord, which means the route begins at the current location.
    assertEquals("", tencent.getQueryParameter("fromcoord"));

    // An unknown identifier still answers success but starts no activity.
    assertNull(navigate(route("com.example.other", null, null)));
    // Without a location nothing opens and the call answers an error.
    Reply missing = new Reply();
    activity.getFlutterEngine().dispatch(CHANNEL, new MethodCall("navigateTo", new HashMap<>()), missing);
    assertEquals("error", missing.kind);
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals("notImplemented", FlutterHostExample.call(activity.getFlutterEngine(), CHANNEL, "navigate", null).kind);
  }
}

/*
 * Exposes map navigation to Flutter over the "zn_flu_map/navi" channel, with each handler bound to
 * the Activity given at registration. "navigateTo" unpacks a location map and passes the
 * coordinates to AddressNavUtils.jump2OtherMap. "naviList" returns the entries from
 * AddressNavUtils.getNavList, each converted by toMap.
 */
package com.solmeren.zn_flu_map;

import android.app.Activity;

import com.solmeren.zn_flu_map.nai.AddressNavUtils;
import com.solmeren.zn_flu_map.nai.NaviModel;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ZnFluNav
 */
public class ZnFluNaviPlugin implements MethodCallHandler {
  private final Activity mActivity;
  private static String CHANNEL_NAME = "zn_flu_map/navi";
  private ZnFluNaviPlugin(Activity activity) {
    mActivity = activity;
  }
  public static void registerWith(BinaryMessenger messenger, Activity activity) {
    final MethodChannel channel = new MethodChannel(messenger, CHANNEL_NAME);
    channel.setMethodCallHandler(new ZnFluNaviPlugin(activity));
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    if (call.method.equals("navigateTo")) {
      try {
        String identifier = call.argument("identifier");
        // Expects "address", a "latLng" map and optionally "startLatLng" with "startAddress"; a
        // missing key or a non-double coordinate throws and is reported as NAVI_ERROR.
        Map location = call.argument("location");
        String title = (String) location.get("address");
        Map end = (Map) location.get("latLng");

        double endLat = (double)end.get("latitude");
        double endLng = (double)end.get("longitude");

        // Only a Map under startLatLng selects the start-to-end overload; null or any other value
        // falls back to the overload given only the destination.
        if(location.get("startLatLng") instanceof Map) {
          Map start = (Map) location.get("startLatLng");
          double startLat = (double)start.get("latitude");
          double startLng = (double)start.get("longitude");
          String startAddress = (String) location.get("startAddress");
          AddressNavUtils.jump2OtherMap(mActivity, identifier, startLat, startLng, startAddress, endLat, endLng, title);
        } else {
          AddressNavUtils.jump2OtherMap(mActivity, identifier, endLat, endLng, title);
        }
        result.success(null);
      } catch (Exception e) {
        result.error("NAVI_ERROR", e.getMessage(), null);
      }

    } else if(call.method.equals("naviList")){
      List<NaviModel> list = AddressNavUtils.getNavList(mActivity);
      // Each NaviModel becomes a map so that the standard method codec can send the list back.
      List maps = new ArrayList();
      for(NaviModel model : list) {
        maps.add(model.toMap());
      }
      result.success(maps);
    } else {
      result.notImplemented();
    }
  }
}

/*
 * Starts a hot-start timer before the Flutter activity is created, then registers the app's
 * Flutter plugins with the engine by hand. The mark comes before super.onCreate because the
 * embedding creates the engine and calls configureFlutterEngine inside that call. The measured
 * span therefore covers engine setup and plugin registration.
 */
package com.galravel.hatch;

import android.os.Bundle;

import com.solmeren.cpt_flu_collection.CptFluCollectionPlugin;
import com.solmeren.cpt_flu_collection.analytics.utils.TimeUtils;
import com.solmeren.cpt_flu_media.ZnFluUiPickerPlugin;
import com.solmeren.infra_app_speech.InfraAppSpeechPlugin;
import com.solmeren.leakMonitor.ZNFluMonitor;
import com.solmeren.zn_flu_map.ZnFluNaviPlugin;
import com.solmeren.zn_flu_permission.ZnFluPermissionPlugin;
import com.solmeren.zn_flu_weixin.ZnFluWeixinPlugin;
import com.solmeren.zn_flutter_dio.ZnFlutterDioPlugin;
import com.solsarix.flutter.plugin.face_id.FaceIdPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import me.nordador.amapbase.AMapBasePlugin;
import webimage.znlh.znwebimage.ZnWebImagePlugin;

public class MainActivity extends FlutterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TimeUtils keeps this key in its map, unlike cold_start. If the activity is recreated,
        // the new onCreate overwrites the earlier mark.
        TimeUtils.beginTimeCalculate("hot_start");
        super.onCreate(savedInstanceState);
    }

    /**
     * 注册全部插件，同 Flutter 工具生成的 GeneratedPluginRegistrant；导航插件用它自己的 registerWith
     */
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // Each add attaches the plugin to this engine, which calls its onAttachedToEngine. Plugins
        // that are ActivityAware, such as FaceIdPlugin, also receive this activity's binding.
        flutterEngine.getPlugins().add(new AMapBasePlugin());
        flutterEngine.getPlugins().add(new CptFluCollectionPlugin());
        flutterEngine.getPlugins().add(new ZnFluUiPickerPlugin());
        flutterEngine.getPlugins().add(new FaceIdPlugin());
        flutterEngine.getPlugins().add(new InfraAppSpeechPlugin());
        flutterEngine.getPlugins().add(new ZNFluMonitor());
        flutterEngine.getPlugins().add(new ZnFluPermissionPlugin());
        flutterEngine.getPlugins().add(new ZnFluWeixinPlugin());
        flutterEngine.getPlugins().add(new ZnFlutterDioPlugin());
        flutterEngine.getPlugins().add(new ZnWebImagePlugin());
        // The navigation plugin gets the Dart executor as its messenger and this activity
        // directly, instead of going through the engine's plugin list.
        ZnFluNaviPlugin.registerWith(flutterEngine.getDartExecutor(), this);
    }
}

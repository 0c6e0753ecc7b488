/*
 * Exposes an AMap-backed map API to Flutter over the me.nordador/map method channel. Engine
 * attachment installs the call handler. Activity attachment creates the TextureMapView that the
 * handler needs, so calls made while no activity is attached get a NO_MAP error. Each call is
 * routed by method name to a MapMethodHandler, which is bound to the current AMap through with()
 * before its onMethodCall runs. The companion binding is shared state that other code reads to
 * reach the activity.
 */
package me.nordador.amapbase

import com.amap.api.maps.TextureMapView
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import me.nordador.amapbase.map.ClusterHandler
import me.nordador.amapbase.map.GetCenterLnglat
import me.nordador.amapbase.map.GetZoomScaleZoomLevel

/**
 * 高德地图插件：在附着的 activity 中持有一个 TextureMapView，map# 方法交给对应的 MapMethodHandler
 */
class AMapBasePlugin : FlutterPlugin, ActivityAware {
    companion object {
        /**
         * Static so that code outside the plugin instance, such as asset loading and the cluster
         * overlay, can reach the current activity; it is null between detach and reattach.
         */
        var mBinding: ActivityPluginBinding? = null
    }

    private val handlers = mapOf<String, MapMethodHandler>(
            "map#cluster" to ClusterHandler,
            "map#getCenterLnglat" to GetCenterLnglat,
            "map#getZoomScaleZoomLevel" to GetZoomScaleZoomLevel
    )
    private var channel: MethodChannel? = null
    private var mapView: TextureMapView? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "me.nordador/map")
        channel?.setMethodCallHandler { call, result ->
            val handler = handlers[call.method]
            val map = mapView?.map
            when {
                handler == null -> result.notImplemented()
                map == null -> result.error("NO_MAP", "no activity attached", null)
                else -> handler.with(map).onMethodCall(call, result)
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        mBinding = binding
        mapView = TextureMapView(binding.activity).apply { onCreate(null) }
    }

    /**
     * A configuration change destroys the map view and reattachment builds a new one, so calls
     * made in that gap get NO_MAP.
     */
    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onDetachedFromActivity() {
        mapView?.onDestroy()
        mapView = null
        mBinding = null
    }
}

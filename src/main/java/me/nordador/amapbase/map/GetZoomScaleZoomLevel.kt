/*
 * Answers a method call with the current zoom level, scale per pixel, visible area size and
 * bounds, all taken from the map set by with(), which must run first.
 */
package me.nordador.amapbase.map

import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import me.nordador.amapbase.MapMethodHandler
import me.nordador.amapbase.common.toFieldJson

object GetZoomScaleZoomLevel : MapMethodHandler {
    lateinit var map: AMap

    override fun with(map: AMap): MapMethodHandler {
        this.map = map
        return this
    }
    
    override fun onMethodCall(methodCall: MethodCall, methodResult: MethodChannel.Result) {
        // 缩放比例尺
        val zoomScale = map.scalePerPixel
        // 缩放级别
        val zoomLevel = map.cameraPosition.zoom
        // 可视区域
        val visibleRegion = map.projection.visibleRegion
        // 可视区域宽度
        val width = AMapUtils.calculateLineDistance(visibleRegion.nearLeft, visibleRegion.nearRight)
        // 可视区域高度
        val height = AMapUtils.calculateLineDistance(visibleRegion.farLeft, visibleRegion.nearLeft)

        // The lat/lng bounds are returned under "visibleRegion", next to the metric size in
        // "visibleRect".
        val latLngBounds = visibleRegion.latLngBounds

        // The origin is fixed at 0,0; only the size changes from call to call.
        val visibleRect = hashMapOf(
                "origin" to hashMapOf(
                        "x" to 0.0,
                        "y" to 0.0
                ),
                "size" to hashMapOf(
                        "width" to width.toDouble(),
                        "height" to height.toDouble()
                )
        )

        // 组装结果集
        methodResult.success(hashMapOf(
                "zoomScale" to zoomScale,
                "zoomLevel" to zoomLevel,
                "visibleRect" to visibleRect,
                "visibleRegion" to latLngBounds.toFieldJson()
        ))
    }
}

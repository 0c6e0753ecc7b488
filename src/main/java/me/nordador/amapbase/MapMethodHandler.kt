package me.nordador.amapbase

import com.amap.api.maps.AMap
import io.flutter.plugin.common.MethodChannel

/**
 * 一个 map# 方法：先 with(map) 绑定地图，再 onMethodCall
 */
interface MapMethodHandler : MethodChannel.MethodCallHandler {
    fun with(map: AMap): MapMethodHandler
}

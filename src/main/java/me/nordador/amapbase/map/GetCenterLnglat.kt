/*
 * Answers a method call with the map camera's current target point, converted by toFieldJson;
 * with() must set the map before any call.
 */
package me.nordador.amapbase.map

import com.amap.api.maps.AMap
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import me.nordador.amapbase.MapMethodHandler
import me.nordador.amapbase.common.toFieldJson

object GetCenterLnglat : MapMethodHandler {
    lateinit var map: AMap

    override fun with(map: AMap): MapMethodHandler {
        this.map = map
        return this
    }

    override fun onMethodCall(methodCall: MethodCall, methodResult: MethodChannel.Result) {
        //获取地图中心点
        val target = map.cameraPosition.target
        methodResult.success(target.toFieldJson())
    }


}

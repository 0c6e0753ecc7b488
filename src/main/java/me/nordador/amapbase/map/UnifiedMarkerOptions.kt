/*
 * Builds AMap marker options from values sent by Dart: the position from latitude and longitude,
 * and the icon from a Flutter asset.
 */
package me.nordador.amapbase.map

import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions

/** Dart 端传来的 marker 参数，icon 为 Flutter 资源名 */
class UnifiedMarkerOptions(
        val uuid: String = "",
        val latitude: Double = 0.0,
        val longitude: Double = 0.0,
        val icon: String = ""
) {
    fun toMarkerOption(): MarkerOptions {
        val options = MarkerOptions().position(LatLng(latitude, longitude))
        // When the asset name is empty or cannot be loaded, the options are returned without an
        // icon of their own.
        UnifiedAssets.getBitmap(icon)?.let { options.icon(BitmapDescriptorFactory.fromBitmap(it)) }
        return options
    }
}

/*
 * Turns one point from the cluster data into marker options by delegating to UnifiedMarkerOptions,
 * so both share one icon-loading path.
 */
package me.nordador.amapbase.map

import com.amap.api.maps.model.MarkerOptions

/** 聚合文件中的一个点，icon 为 Flutter 资源名 */
class UnifiedClusterMarkerOptions(
        val latitude: Double = 0.0,
        val longitude: Double = 0.0,
        val icon: String = ""
) {
    fun toMarkerOption(): MarkerOptions =
            UnifiedMarkerOptions(latitude = latitude, longitude = longitude, icon = icon).toMarkerOption()
}

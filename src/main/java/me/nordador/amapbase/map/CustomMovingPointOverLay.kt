/*
 * Replays a marker along a list of points over a set duration, using AMap's MovingPointOverlay.
 * applyTo must run before startMove or stopMove; until then both do nothing because movingOverlay
 * is null.
 */
package me.nordador.amapbase.map

import android.util.Log
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.utils.overlay.MovingPointOverlay

/**
 * Description:移动Marker,即轨迹回放
 */
class CustomMovingPointOverLay(private val duration: Int, private val latLngList: MutableList<LatLng>, private val markerOption: UnifiedMarkerOptions) {
    var movingOverlay: MovingPointOverlay? = null
    var markerMoveing: Marker? = null

    fun applyTo(map: AMap) {
        // Removing the previous marker lets applyTo run again without leaving an old marker on the
        // map.
        markerMoveing?.remove()
        markerMoveing = map.addMarker(markerOption.toMarkerOption())
        movingOverlay = MovingPointOverlay(map, markerMoveing)
        movingOverlay?.setMoveListener {
            logMoveDistance(it)
        }
        movingOverlay?.setPoints(latLngList)
        movingOverlay?.setTotalDuration(duration)
    }

    private fun logMoveDistance(distance: Double) {
        Log.e("moving", "--->${distance}")
    }


    fun startMove() {
        movingOverlay?.startSmoothMove()
    }

    fun stopMove() {
        movingOverlay?.stopMove()
    }

    fun destroy() {
        movingOverlay?.destroy()
        // Clearing the reference makes later startMove or stopMove calls do nothing until applyTo
        // runs again.
        movingOverlay = null
    }
}

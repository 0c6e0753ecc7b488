/*
 * Builds a marker's click animation and the reset that undoes it from a type name and string
 * parameters. The same fX/tX pair serves as angles for rotate, alpha values for alpha and x scale
 * for scale. setClickAnimation records the marker's position first, so the reset of a translation
 * can return there. Both calls do nothing unless a type and at least one parameter are given.
 */
package me.nordador.amapbase.map

import android.text.TextUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.animation.AlphaAnimation
import com.amap.api.maps.model.animation.Animation
import com.amap.api.maps.model.animation.RotateAnimation
import com.amap.api.maps.model.animation.ScaleAnimation
import com.amap.api.maps.model.animation.TranslateAnimation

class MarkerAnimation(private val animationType: String, private val animationMap: Map<String, String>, var hasAnimationRestore: Boolean) {
    // 点击动画前 marker 的位置，复位的平移回到这里
    private var origin: LatLng? = null

    /**
     * An unknown type with parameters still passes and plays the identity scale from
     * getMarkerAnimation.
     */
    fun checkAnimation(): Boolean {
        when {
            TextUtils.isEmpty(animationType) -> return false
            animationMap.isEmpty() -> return false
            else -> return true
        }
    }

    /**
     * For the reset, each from/to pair is swapped so the click animation plays backwards. With
     * fX=1 and tX=1.2, scale grows 1→1.2 on click and returns 1.2→1 on reset. The reset of a
     * translation moves back to where the marker stood before the click.
     */
    private fun getMarkerAnimation(isRestAnimation: Boolean): Animation {
        // 初始角度值
        val fX = if (isRestAnimation) {
            animationMap["tX"]?.toFloat() ?: 1F
        } else {
            animationMap["fX"]?.toFloat() ?: 1F
        }

        // 每次变换角度值
        val tX = if (isRestAnimation) {
            animationMap["fX"]?.toFloat() ?: 1F
        } else {
            animationMap["tX"]?.toFloat() ?: 1F
        }

        // 初始大小值
        val fY = if (isRestAnimation) {
            animationMap["tY"]?.toFloat() ?: 1F
        } else {
            animationMap["fY"]?.toFloat() ?: 1F
        }

        // 每次变换大小值
        val tY = if (isRestAnimation) {
            animationMap["fY"]?.toFloat() ?: 1F
        } else {
            animationMap["tY"]?.toFloat() ?: 1F
        }

        //位移 x位移y位移
        val lat = animationMap["lat"]?.toDouble() ?: 1.0

        // A missing "lat" or "long" falls back to 1.0, so a trans animation given neither moves
        // the marker to (1.0, 1.0).
        val lng = animationMap["long"]?.toDouble() ?: 1.0

        val latLng = LatLng(lat, lng)

        // 选择动画
        return when (animationType) {
            "rotate" -> RotateAnimation(fX, tX)
            "alpha" -> AlphaAnimation(fX, tX)
            "scale" -> ScaleAnimation(fX, tX, fY, tY)
            "trans" -> TranslateAnimation(if (isRestAnimation) origin ?: latLng else latLng)
            else -> ScaleAnimation(1F, 1F, 1F, 1F)
        }
    }

    fun setClickAnimation(marker: Marker?) {
        if (!checkAnimation()) {
            return
        }

        // If marker is null, origin becomes null and a later trans reset moves to lat/long
        // instead.
        origin = marker?.position
        val markerAnimation = getMarkerAnimation(false)

        markerAnimation.setDuration(200L)
        // Forward fill keeps the marker in its animated end state after the 200 ms run.
        markerAnimation.setFillMode(Animation.FILL_MODE_FORWARDS)

        marker?.setAnimation(markerAnimation)
    }

    fun setRestClickAnimation(marker: Marker?) {
        if (!checkAnimation()) {
            return
        }

        val markerAnimation = getMarkerAnimation(true)

        // A zero duration makes the reset snap back at once rather than play out.
        markerAnimation.setDuration(0L)
        markerAnimation.setFillMode(Animation.FILL_MODE_FORWARDS)

        marker?.setAnimation(markerAnimation)
    }

}

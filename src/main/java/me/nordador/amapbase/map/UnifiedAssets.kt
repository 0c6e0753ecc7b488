/*
 * Loads images bundled as Flutter assets through the attached activity's AssetManager. For
 * example, the name pin.png opens flutter_assets/pin.png, and the stream is closed after decoding.
 */
package me.nordador.amapbase.map

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import me.nordador.amapbase.AMapBasePlugin

object UnifiedAssets {
    /** Flutter 资源（flutter_assets/name）解码出的图片；名称为空或读不到时为 null */
    fun getBitmap(name: String): Bitmap? {
        if (name.isEmpty()) return null
        return try {
            AMapBasePlugin.mBinding?.activity?.assets?.open("flutter_assets/$name")?.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }
    }
}

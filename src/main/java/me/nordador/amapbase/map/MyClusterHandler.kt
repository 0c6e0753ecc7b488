/*
 * Carries the outcome of loading cluster data back to the main looper, so overlay creation and the
 * Flutter reply both run on the main thread, where result methods must be called. Message 1 stores
 * a new DeviceClusterOverlay over the received items in ClusterHandler.mClusterOverlay and starts
 * its listeners; its activity comes from the shared binding. Messages 2 and 3 only answer the
 * pending call.
 */
package me.nordador.amapbase.map

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.amap.api.maps.AMap
import io.flutter.plugin.common.MethodChannel
import me.nordador.amapbase.AMapBasePlugin
import me.nordador.amapbase.cluster.ClusterItem
import me.nordador.amapbase.cluster.DeviceClusterOverlay

/**
 * 文件聚合数据读完后在主线程应答：what 1 用读到的点建设备聚合，what 2 没有数据，what 3 文件内容解析失败
 */
class MyClusterHandler(private val map: AMap, private val result: MethodChannel.Result, private val needClusterZoomLevel: String) : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val items = msg.obj as List<ClusterItem>
                ClusterHandler.mClusterOverlay = DeviceClusterOverlay(map, items, AMapBasePlugin.mBinding?.activity, null, null, needClusterZoomLevel)
                ClusterHandler.mClusterOverlay.initListener()
                result.success("调用成功")
            }
            2 -> result.success("没有数据")
            // msg.obj must be the error text as a String here, or the cast fails.
            3 -> result.error("CLUSTER_FILE_ERROR", msg.obj as String, null)
        }
    }
}

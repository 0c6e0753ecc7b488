/*
 * Turns the cluster method-channel call for an AMap view into markers grouped by ClusterOverlay.
 * The "type" option picks one of three paths. A file path loads points on a worker thread and
 * hands them to MyClusterHandler. Type "2" destroys the current overlay. Any other call builds a
 * new overlay inline from a JSON marker list. with() must run before onMethodCall because map is
 * lateinit, and mClusterOverlay carries the last inline build from one call to the next.
 */
package me.nordador.amapbase.map

import android.text.TextUtils
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader
import me.nordador.amapbase.AMapBasePlugin
import me.nordador.amapbase.MapMethodHandler
import me.nordador.amapbase.cluster.ClusterItem
import me.nordador.amapbase.cluster.ClusterOverlay
import me.nordador.amapbase.cluster.RegionItem
import me.nordador.amapbase.common.gson
import me.nordador.amapbase.common.log

object ClusterHandler : MapMethodHandler {
    lateinit var map: AMap
    /**
     * Stays unset until the first inline build, so every use first checks isInitialized; the type
     * "2" path and each rebuild destroy it.
     */
    lateinit var mClusterOverlay: ClusterOverlay

    override fun with(map: AMap): ClusterHandler {
        this.map = map
        return this
    }

    // 磁盘数据转换，读取到第一个空行为止
    fun getFileFromSD(path: String): String {
        // Any open or read failure, a missing file included, yields the empty string. Kept lines
        // are joined with no separator, so "[1," then "2]" read as "[1,2]".
        var result = ""
        var inputStream: FileInputStream? = null
        var reader: BufferedReader? = null
        try {
            inputStream = FileInputStream(path)
            reader = BufferedReader(InputStreamReader(inputStream))
            val sb = StringBuilder()
            var line: String? = ""
            // The also block stores each line in line before the null test, so the loop body sees
            // the line just read.
            while (reader.readLine()?.also { line = it } != null) {
                if (TextUtils.isEmpty(line)) {
                    break
                }
                sb.append(line)
            }
            result = sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        // Runs only after a successful read. A close failure is logged and the text already read
        // is still returned.
        try {
            inputStream!!.close()
            reader!!.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    //加载文件聚合数据
    private fun loadClusterFile(filePath: String, items: ArrayList<RegionItem>, clusterHandler: MyClusterHandler) {
        //这里添加数据

        val text = getFileFromSD(filePath)
        // Empty text sends what = 2 and parses nothing. Otherwise what = 1 carries the filled list
        // in obj; text that is not an array of points throws before any message is sent.
        if (!TextUtils.isEmpty(text)) {
            val parser = JsonParser()
            val json = parser.parse(text)
            //json解析
            val jsonArray = json.asJsonArray
            for (elem in jsonArray) {
                //转换对象
                // 先进⾏ UnifiedClusterMarkerOptions 的转换
                val markerOptionsData = gson.fromJson(elem, UnifiedClusterMarkerOptions::class.java)
                // Points read from a file get an empty id, unlike inline markers, which keep their
                // uuid.
                items.add(RegionItem(LatLng(markerOptionsData.latitude, markerOptionsData.longitude, false), "", markerOptionsData.toMarkerOption()))
            }
            // The message carries the same list the caller passed in, now filled with every parsed
            // point.
            val message = clusterHandler.obtainMessage()
            message.obj = items
            message.what = 1
            clusterHandler.sendMessage(message)
        } else {
            val message = clusterHandler.obtainMessage()
            message.what = 2
            clusterHandler.sendMessage(message)
        }

    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Every option arrives as a string. Absent keys default to type "0", scale "1.0" and zoom
        // level "19", but a missing clusterOptions map throws here.
        val clusterOptions = call.argument<Map<String, String>>("clusterOptions")!!
        val type = clusterOptions["type"] ?: "0"
        val multiBgImage = clusterOptions["multiBgImage"] ?: ""
        val selectedScale = clusterOptions["selectedScale"] ?: "1.0"
        val filePath = clusterOptions["filePath"] ?: ""
        val needClusterZoomLevel = clusterOptions["needClusterZoomLevel"] ?: "19"
        val items = ArrayList<RegionItem>()
        // Any type other than "0" and "2" with a filePath loads on a new thread and returns at
        // once, and result is answered by MyClusterHandler.
        if (type != "0" && type != "2" && !TextUtils.isEmpty(filePath)) {
            // The handler holds result, so the reply to the channel is sent from whatever message
            // the worker posts.
            val clusterHandler = MyClusterHandler(map, result, needClusterZoomLevel)
            Thread {
                try {
                    loadClusterFile(filePath, items, clusterHandler)
                } catch (e: Exception) {
                    // 文件内容不是聚合点数组：what 3 带上原因
                    clusterHandler.obtainMessage(3, e.toString()).sendToTarget()
                }
            }.start()
            // Returns without answering result; the answer comes later through the handler.
            return
        }
        // Type "2" only clears the map and builds nothing. It succeeds even when no overlay exists
        // yet.
        if (type == "2") {
            if (::mClusterOverlay.isInitialized) {
                mClusterOverlay.onDestroy()
            }
            result.success("调用成功")
            return
        }

        // With no markerList the list parses as empty, so the overlay is built with no items. This
        // path also runs for types such as "1" when filePath is empty.
        val optionsListJson = clusterOptions["markerList"] ?: "[]"
        log("方法marker#ClusterHandler android端参数: optionsListJson -> $optionsListJson")
        // 先进⾏UnifiedMarkerOptions 的转换
        val markerOptionsData: List<UnifiedMarkerOptions> = gson.fromJson(optionsListJson, object : TypeToken<List<UnifiedMarkerOptions>>() {}.type)
        // 把UnifiedMarkerOptions 转换为MarkerOptions 对象
        markerOptionsData.map {
            // Each marker's uuid is paired with its converted options, so the RegionItem keeps
            // that id and position.
            Pair(it.toMarkerOption(), it.uuid)
        }.map {
            val position = it.first.position
            items.add(RegionItem(position, it.second, it.first))
        }
        val bitmap = UnifiedAssets.getBitmap(multiBgImage)
        // Destroying the previous overlay before creating the next leaves at most one overlay held
        // here.
        if (::mClusterOverlay.isInitialized) {
            mClusterOverlay.onDestroy()
        }
        // The activity is passed as null if no plugin binding is present.
        mClusterOverlay = ClusterOverlay(map, items as List<ClusterItem>, AMapBasePlugin.mBinding?.activity, bitmap, selectedScale, needClusterZoomLevel, false)
        mClusterOverlay.initListener()
        result.success("调用成功")
    }

}

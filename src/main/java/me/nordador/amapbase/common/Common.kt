/*
 * Holds one shared Gson instance, a debug logger tagged amapbase, and an object-to-JSON helper.
 */
package me.nordador.amapbase.common

import android.util.Log
import com.google.gson.Gson

val gson = Gson()

fun log(content: String) {
    Log.d("amapbase", content)
}

/** 对象字段转成的 json 字符串 */
fun Any.toFieldJson(): String = gson.toJson(this)

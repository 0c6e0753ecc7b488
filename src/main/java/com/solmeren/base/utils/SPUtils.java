/*
 * Reads typed values from the app's private "share_data" preferences file. The type of the default
 * value picks which getter is used.
 */
package com.solmeren.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
	public static final String FILE_NAME = "share_data";

	/**
	 * @Description 按默认值的类型（String 或 Boolean）读取保存的值
	 * @return 保存的值，没有保存时返回默认值
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		}
		// Any other default type, including null, is returned as is without reading the file.
		return defaultObject;
	}
}

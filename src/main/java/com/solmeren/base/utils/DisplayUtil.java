/*
 * Converts density-independent and scale-independent sizes into pixels for the current display.
 */
package com.solmeren.base.utils;

import android.content.Context;

public class DisplayUtil {
	/**
	 * @Description dp 转 px（四舍五入）
	 */
	public static int dp2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
		// 10dp at density 2.75 gives 27.5 + 0.5 = 28.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * @Description sp 转 px（四舍五入）
	 */
	public static int sp2px(Context context, float spValue) {
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}

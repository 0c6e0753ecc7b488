package com.solmeren.base.utils;

public class Util {
	/**
	 * @Description 判断字符串是否为带小数部分的数字，如 "2.5"、"-3.14"；"3" 和 "3." 不是
	 * @return true:小数 false:非小数
	 */
	public static boolean isDecimal(String str) {
		return str != null && str.matches("[-+]?\\d+\\.\\d+");
	}
}

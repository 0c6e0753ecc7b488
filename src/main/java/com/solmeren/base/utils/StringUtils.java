package com.solmeren.base.utils;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	/**
	 * @Description 判断字符串是否为空字符串
	 * @return true:空字符串 false:非空字符串
	 */
	public static boolean isEmpty(CharSequence text) {
		return TextUtils.isEmpty(text);
	}
	
	/**
	 * @Description 判断字符串是否为空字符串或空格
	 * @return true:空字符串或空格 false:非空字符串或空格
	 */
	public static boolean isEmptyOrSpace(CharSequence text) {
		// True for null, for empty text, or for text made only of characters up to a space in code
		// value, such as tabs and newlines.
		return !TextUtils.isEmpty(text) && TextUtils.getTrimmedLength(text) != 0 ? false : true;
	}
	
	/**
	 * @Description 根据资源获取字符串
	 */
	public static String getString(Context context, int resId, Object... objects) {
		return context.getString(resId, objects);
	}
	
	/**
	 * @Description 根据资源获取字符串数组
	 */
	public static String[] getStringArray(Context context, int resId) {
		return context.getResources().getStringArray(resId);
	}
	
	/**
	 * @Description 过滤特殊字符
	 */
	public static String StringFilter(String str) {
		// Keeps ASCII letters, digits, '_' and U+4E00..U+9FA5 and removes everything else, so "a-b
		// c!" becomes "abc".
		String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5_]";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(str);
		return matcher.replaceAll("");
	}
	
	/**
	 * @Description 字符串是否是数字
	 * @return true:数字 false:非数字
	 */
	public static boolean isDigit(String str) {
		// The star admits zero digits, so "" is true, while "-1" and "1.5" are false.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher matcher = pattern.matcher(str);
		if (!matcher.matches()) {
			return false;
		}
		return true;
	}
	
	/**
	 * @Description double保留两位小数
	 */
	public static String keepTwo(double d) {
		String result = "0.00";
		try {
			// This pass rounds to at most two places and drops trailing zeros. Only if a point
			// remains is "0.00" used to pad, so 3.1 gives "3.10" but 3.0 gives "3".
			DecimalFormat df = new DecimalFormat("##########################.##");
			String sd = df.format(d);
			if (sd.contains(".")) {
				String[] parts = sd.split("\\.");
				if (parts != null && parts.length == 2) {
					df = new DecimalFormat("0.00");
					result = df.format(Double.parseDouble(sd));
				} else {						
					result = sd;
				}
			} else {
				result = sd;
			}
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * @Description double保留两位小数，比较大小
	 */
	public static int compareTwoDouble(double d1, double d2) {
		BigDecimal bd1 = new BigDecimal(d1);
		BigDecimal bd2 = new BigDecimal(d2);
		// Rounds half-up at two places first, so 1.234 and 1.231 both become 1.23 and compare as
		// 0.
		double t1 = bd1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		double t2 = bd2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		int result = -1;
		try {
			result = Double.compare(t1, t2);
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * @Description 全是空格或者回车键
	 */
	public static boolean isEnter(String str) {
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Only ' ' and '\n' count as blank: a tab fails and an empty string passes.
			if (c != ' ' && c != '\n') {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * @Description 根据规格格式获取规格字符串
	 */
	public static String getSpecificationString(String spec) {
		if(TextUtils.isEmpty(spec)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		try {			
			// Each '_' segment with at least four '-' fields adds "field1:field3 ", so
			// "1-Color-2-Red_3-Size-4-XL" gives "Color:Red Size:XL". Shorter segments are skipped.
			String[] segments = spec.split("_");
			for (String segment : segments) {
				String[] fields = segment.split("-");
				if(fields.length >= 4) {					
					sb.append(fields[1]);
					sb.append(":");
					sb.append(fields[3]);
					sb.append(" ");
				}
			}
			if(sb.length() > 0){
				// Drops the trailing space after the last pair.
				sb.deleteCharAt(sb.length() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * @Description 去空格
	 */
	public static String trimSpace(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		return str.replace(" ", "");
	}
	
	/**
	 * @Description Object转String,不为空时
	 */
	public static String toString(Object obj) {
		StringBuffer res = new StringBuffer();
		if (obj != null) {
			res.append(obj);
		}
		return res.toString();
	}
	
	public static int toInt(Object obj) {
		if (obj != null) {
			try {
				// Going through double accepts decimals and truncates toward zero, so "3.9" gives
				// 3 and "-3.9" gives -3. Failures give 0.
				return Double.valueOf(Double.parseDouble(toString(obj))).intValue();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return 0;
	}
	
	public static Float toFloat(Object obj) {
		if (obj != null) {
			try {
				// Null or unparsable input gives null, so callers check before unboxing.
				return Float.parseFloat(toString(obj));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	
	public static Double toDouble(Object obj) {
		if (obj != null) {
			try {
				return Double.parseDouble(toString(obj));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	
	public static boolean toBoolean(Object obj) {
		if (obj != null) {
			try {
				if (obj instanceof Boolean) {
					return (Boolean)obj;
				} else {
					// A value that is not a Boolean is true only when its string is "true",
					// ignoring case.
					return Boolean.parseBoolean(toString(obj));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	public static String checkNull(String str) {
		if (str == null) {
			return "";
		}
		return str;
	}
}

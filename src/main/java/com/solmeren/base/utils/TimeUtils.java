/*
 * Converts second-based timestamps, given as strings or ints, and Date values into formatted
 * strings, most of them in the fixed GMT+8 zone. It also builds relative labels such as 今天 and 昨天
 * for a time measured against a reference time. converToDateStr, getMonthBySeconds, getYMD and
 * getDay share the static mCalendar, and each sets its zone and time before reading. The instance
 * part keeps a reusable builder and Formatter for stringForTime, and timeStamp is a static value
 * that is only read and written through its getter and setter.
 */
package com.solmeren.base.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

	private static Calendar mCalendar;
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private static long timeStamp = 0;
	
	static {
		 mCalendar = Calendar.getInstance();
	}
	
	/**
	 * 获取当前的时间，并返回给定格式字符串
	 */
	public static String getNowString(String format){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return simpleDateFormat.format(new Date());
	}
	
	/**
	 * 将时间戳转为给定格式时间字符串
	 * @param time 时间戳
	 * @param format 给定的时间格式
	 * @return 转换失败时返回原字符串
	 */
	public static String formatTime(String time, String format){
	    try {
		// Seconds become milliseconds by appending "000" to the text, so "90" becomes 90000. Any
		// failure, including null input or a bad pattern, returns the input unchanged.
		long times = Long.valueOf(new StringBuffer().append(time).append("000").toString());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return simpleDateFormat.format(new Date(times));//转化
	    }catch (Exception e){}
		return time;
	}

	/**
	 * 时间格式转换 formatSr->formatDes
	 * 例：yyyy-MM-dd -> MM-dd
	 */
	public static String formatTime(String timeStr, String formatSr,String formatDes){
		// Both formats use the device's default zone, so no zone shift is applied. On a parse
		// failure timeStr is returned unchanged.
		DateFormat srcDf = new SimpleDateFormat(formatSr);
		DateFormat desDf = new SimpleDateFormat(formatDes);
		try {
			Date dat = srcDf.parse(timeStr);
			timeStr = desDf.format(dat);
		} catch (ParseException e) {
			// SUPPRESS CHECKSTYLE
			e.printStackTrace();
			// END SUPPRESS CHECKSTYLE
		}
		return timeStr;
	}
	
	/**
	 * 格式化日期转为字符串
	 * @return 按给定格式的字符串
	 */
	public static String formatDate(Date date, String format){
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return dateFormat.format(date);
	}
	
	/**
	 * 将时间戳(秒)转为给定格式的字符串
	 */
	public static String converToDateStr(int dateSeconds,String format) {
        mCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// The cast to long comes before the multiply. In int arithmetic, any value above 2147483
		// seconds would overflow.
		mCalendar.setTimeInMillis((long)dateSeconds * 1000);
        return formatDate(mCalendar.getTime(), format);
    }
	
	/**
	 * 获取整型时间戳对应的月份，1-12月
	 */
	public static int getMonthBySeconds(int dateSeconds){
		mCalendar.setTimeInMillis((long)dateSeconds * 1000);
		mCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// Calendar.MONTH is zero-based, hence the +1 to give 1-12.
		return mCalendar.get(Calendar.MONTH) + 1;
	}
	
	/**
	 * 获取长整型时间戳对应的日期
	 * @return int[] {year,month,day}
	 */
	public static int[] getYMD(long timeInMills){
		mCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		mCalendar.setTimeInMillis(timeInMills);
		// Unlike getMonthBySeconds, the month here stays zero-based, 0-11.
		return new int[]{mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.DATE)};
	}
	
	/**
	 * 根据时间戳获取该天是是当月的一号，2号~31号
	 */
	public static int getDay(int dateSeconds){
		mCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		mCalendar.setTimeInMillis((long)dateSeconds * 1000);
		return mCalendar.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * 计算新闻发布时间描述，param=0
	 */
	public static String formatNewsTime(String time,String createTime){
		// Delegates with param 0.
		return formatNewsTime("" + time, "" + createTime, 0);
	}
	
	/**
	 * 计算新闻发布时间描述
	 * @param param 扩展参数, [param=0 今天、昨天、MM-dd],[param=1 今天 时间、 昨天 时间、 yyyy-MM-dd HH:mm],[param=2 今天 时间、昨天 时间、yyyy-MM-dd],[param=3 时间、 昨天、 yyyy-MM-dd]
	 */
	public static String formatNewsTime(String timeS,String createTimeS,int param){
		if(TextUtils.isEmpty(timeS) || TextUtils.isEmpty(createTimeS) || "0".equals(timeS) || "0".equals(createTimeS)){
			return "";
		}
		// Throws NumberFormatException if either string is not numeric.
		long mmTime = Long.valueOf(timeS+"000").longValue();
		long mmCreateTime = Long.valueOf(createTimeS+"000").longValue();
		Date time = new Date(mmTime);
		Date createTime = new Date(mmCreateTime);
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		Calendar createCalendar = Calendar.getInstance();
		createCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		createCalendar.setTime(createTime);
		// 参照时间当天零点
		Calendar nowToday = Calendar.getInstance();
		nowToday.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// This is midnight of createTime's own day in GMT+8, so the reference day comes from
		// createTime and not from the current date.
		nowToday.set(Calendar.YEAR, createCalendar.get(Calendar.YEAR));
		nowToday.set(Calendar.MONTH, createCalendar.get(Calendar.MONTH));
		nowToday.set(Calendar.DAY_OF_MONTH, createCalendar.get(Calendar.DAY_OF_MONTH));
		nowToday.set(Calendar.HOUR_OF_DAY, 0);
		nowToday.set(Calendar.MINUTE, 0);
		nowToday.set(Calendar.SECOND, 0);
		// 参照时间前一天零点
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		yesterday.set(Calendar.YEAR, createCalendar.get(Calendar.YEAR));
		yesterday.set(Calendar.MONTH, createCalendar.get(Calendar.MONTH));
		// On the 1st of a month this sets day 0, which the lenient Calendar rolls back to the last
		// day of the previous month.
		yesterday.set(Calendar.DAY_OF_MONTH, createCalendar.get(Calendar.DAY_OF_MONTH)-1);
		yesterday.set(Calendar.HOUR_OF_DAY, 0);
		yesterday.set(Calendar.MINUTE, 0);
		yesterday.set(Calendar.SECOND, 0);
		
		c.setTime(time);
		String timeOfDay = formatTime(timeS, "HH:mm");
		// Any time after the reference midnight, including times on later days, counts as today.
		// Times strictly between the two midnights count as yesterday. Everything else, including
		// the exact midnights, falls to the date branches. Param values not listed act as 0.
		if(c.after(nowToday)){
			switch (param) {
			case 1:
			case 2:
				if(!TextUtils.isEmpty(timeOfDay)){
					return "今天"+timeOfDay;
				}
				return "今天";
			case 3:
				return timeOfDay;
			default:
				return "今天";
			}
		}else if(c.before(nowToday) && c.after(yesterday)){
			// Param 3 has no case here, so it shows just 昨天.
			switch (param) {
			case 1:
			case 2:
				if(!TextUtils.isEmpty(timeOfDay)){
					return "昨天"+timeOfDay;
				}
				return "昨天";
			default:
				return "昨天";
			}
		}else{
			switch (param) {
			case 1:
				return formatTime(timeS,"yyyy-MM-dd HH:mm");
			case 2:
			case 3:
				return formatTime(timeS,"yyyy-MM-dd");
			default:
				return formatTime(timeS,"MM-dd");
			}
		}
	}

	public TimeUtils() {
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	}
	public String stringForTime(int timeMs) {
		// For 3725000 ms: 3725 s, so 1 h, 2 min and 5 s, giving "01:02:05". Under one hour only
		// minutes and seconds appear, so 65000 gives "01:05".
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// The Formatter appends to mFormatBuilder, so the builder is cleared first; otherwise
		// earlier results would prefix this one.
		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

    public static String getCurrentTime(String ss){
        String time = ss + "000";
        long lTime = Long.parseLong(time);
        // Uses the default zone, not GMT+8 like the other formatters.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(lTime));
    }

    public static String formatSecondTime(int time){
        if(time==0) return "00:00";
        int allSecond = time / 1000;
        // Hours do not wrap: 90000000 ms is 25 hours and gives "25:00:00". Anything under 1000 ms
        // gives "00:00".
        int hour = allSecond/3600;
        int min = (allSecond/60)%60;
        int second = allSecond%60;
        if(hour>0){
            // Each field under 10 gets one leading "0".
            return (hour>9 ? hour : "0"+hour)+":"+(min>9 ? min : "0"+min)+":"+(second>9 ? second : "0"+second);
        }else{
            return (min>9 ? min : "0"+min)+":"+(second>9 ? second : "0"+second);
        }
    }


	/**
	 * @return the timeStamp
	 */
	public static long getTimeStamp() {
		return timeStamp;
	}
	/**
	 * @param timeStamp the timeStamp to set
	 */
	public static void setTimeStamp(long timeStamp) {
		TimeUtils.timeStamp = timeStamp;
	}
	/**
	 * 秒数转时间格式
	 */
	public static String secondToTime(long second) {
		// For 90061: 1 day leaves 3661 s, then 1 h, 1 min and 1 s, giving 1天1小时1分1秒. Lower units
		// print even when they are zero.
		long days = second / 86400;            //转换天数
		second = second % 86400;            //剩余秒数
		long hours = second / 3600;            //转换小时
		second = second % 3600;                //剩余秒数
		long minutes = second / 60;            //转换分钟
		second = second % 60;                //剩余秒数
		if (days > 0) {
			return days + "天" + hours + "小时" + minutes + "分" + second + "秒";
		} else if (hours > 0) {
			return hours + "小时" + minutes + "分" + second + "秒";
		} else {
			return minutes + "分" + second + "秒";
		}
	}
}

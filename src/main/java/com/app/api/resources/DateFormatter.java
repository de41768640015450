/*
 * Turns server timestamps in seconds into display strings. Each call multiplies the timestamp by
 * 1000 for Date and formats it with a fresh SimpleDateFormat, so no formatter is shared between
 * threads.
 */
package com.app.api.resources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 服务器时间格式化，参数为服务器返回的时间戳(秒)
 */
public class DateFormatter {

	/**
	 * 月-日 时:分，如 03-08 14:05
	 */
	public static String formatShortDateTime(long time) {
		return format("MM-dd HH:mm", time);
	}

	/**
	 * 年-月-日，如 2017-03-08
	 */
	public static String formatDate(long time) {
		return format("yyyy-MM-dd", time);
	}

	/**
	 * 距今一天内显示刚刚/几分钟前/几小时前，一个月内显示几天前，更早显示日期
	 */
	public static String formatSmart(long time) {
		// Each step uses integer division: 119 s gives 1分钟前, 7200 s gives 2小时前, and 40 days falls
		// through to the full date. A timestamp in the future gives a negative count and shows 刚刚.
		long seconds = System.currentTimeMillis() / 1000 - time;
		if (seconds < 60) {
			return "刚刚";
		} else if (seconds < 3600) {
			return seconds / 60 + "分钟前";
		} else if (seconds < 24 * 3600) {
			return seconds / 3600 + "小时前";
		} else if (seconds < 30 * 24 * 3600) {
			return seconds / (24 * 3600) + "天前";
		}
		return formatDate(time);
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time * 1000));
	}
}

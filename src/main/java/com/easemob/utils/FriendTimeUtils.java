/*
 * Turns a past moment into Chinese relative text by comparing it with the clock. Each branch
 * divides the elapsed milliseconds down and truncates, e.g. 150 minutes ago gives 2小时前.
 */
package com.easemob.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Relative time text: under a minute 刚刚, then minutes, hours, days up to 30 days, then the date.
 */
public class FriendTimeUtils {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	public static String getTimeFormatText(Date date) {
		if (date == null) {
			return null;
		}
		// A date in the future makes diff negative, so it lands in 刚刚.
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		if (diff < DAY) {
			return diff / HOUR + "小时前";
		}
		if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}

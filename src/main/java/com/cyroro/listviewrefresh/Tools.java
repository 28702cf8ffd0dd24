package com.cyroro.listviewrefresh;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Tools {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Turns epoch milliseconds, as a string, into "刚刚", "N分钟前", "N小时前", "N天前" (up to ten
	 * days) or a yyyy-MM-dd date. An empty or unreadable value gives "".
	 */
	public static String friendly_time(String time) {
		if (time == null || time.length() == 0) {
			return "";
		}
		long millis;
		try {
			millis = Long.parseLong(time);
		} catch (NumberFormatException e) {
			return "";
		}
		long diff = System.currentTimeMillis() - millis;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff <= 10 * DAY) {
			return diff / DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
	}
}

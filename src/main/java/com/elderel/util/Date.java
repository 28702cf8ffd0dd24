/*
 * Turns a date string held in shared static state into month-day text. Call get first, because
 * geter reads whatever value get stored last.
 */
package com.elderel.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Date {

	static String SOURCE;

	/**
	 * Each loop pass overwrites SOURCE, so only the list's last element is kept. An empty list
	 * leaves the earlier value in place.
	 */
	public static void get(List<String> lis) {
		for (int i = 0; i < lis.size(); i++) {
			SOURCE = lis.get(i);
		}
	}

	public static String geter() {
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		String dateString = null;
		try {
			java.util.Date myDate = sdf.parse(SOURCE);
			SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd", Locale.CHINA);
			// The output always uses UTC+8, whatever the device zone or the offset in the source
			// string.
			sdf1.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			dateString = sdf1.format(myDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Log.e rejects a null message, so a failed parse is logged as "null"
		Log.e("-------------------", String.valueOf(dateString));
		return dateString;
	}
}

/*
 * Reads and writes string and boolean values in one private preferences file named by PREF_NAME.
 */
package com.elderel.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {
	private static final String PREF_NAME = "elderel";

	public static String getStringPref(Context context, String key) {
		// A missing key reads as an empty string, never null.
		return getPrefs(context).getString(key, "");
	}

	public static void savePref(Context context, String key, String value) {
		// commit writes synchronously and blocks until the value is stored.
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void savePref(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}

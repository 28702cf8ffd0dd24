// Stand-in for Umeng analytics' MobclickAgent: no data may be sent to Umeng's servers, so page reports do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

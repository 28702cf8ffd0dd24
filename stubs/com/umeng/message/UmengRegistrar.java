// Stand-in for Umeng push's UmengRegistrar: no device is ever registered with Umeng here, so the registration id is "".
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return "";
	}
}

// Stand-in for the old WeChat SDK's WXAPIFactory: gives an IWXAPI whose registration is a local no-op (WeChat isn't installed here).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}
		};
	}
}

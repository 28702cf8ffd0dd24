// Stand-in for Umeng social's WXCallbackActivity: the Activity WeChat would call back into; nothing calls back here.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}

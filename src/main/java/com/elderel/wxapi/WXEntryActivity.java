/*
 * Takes all its WeChat callback handling from the Umeng social library and adds nothing.
 */
package com.elderel.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

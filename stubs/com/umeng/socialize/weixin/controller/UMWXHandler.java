// Stand-in for Umeng social's UMWXHandler: the WeChat (or, with setToCircle(true), WeChat Moments) share target.
// addToSocialSDK registers it; openShare reads its title and target URL at share time.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	private static UMWXHandler wxHandler;
	private static UMWXHandler circleHandler;

	private boolean toCircle;
	private String title;
	private String targetUrl;

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void addToSocialSDK() {
		if (toCircle) {
			circleHandler = this;
		} else {
			wxHandler = this;
		}
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public boolean isToCircle() {
		return toCircle;
	}

	public String getTitle() {
		return title;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public static UMWXHandler getRegistered(boolean circle) {
		return circle ? circleHandler : wxHandler;
	}
}

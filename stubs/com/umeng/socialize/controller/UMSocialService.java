// Stand-in for Umeng social's UMSocialService. Umeng's and WeChat's servers can't be reached here, so:
// - sign-in (doOauthVerify, getPlatformInfo) authorises the WeChat user named by the system properties
//   wechat.user.nickname, .unionid, .openid, .headimgurl, .access_token, .refresh_token; with none of them set
//   the user cancels. Callbacks are posted to the main looper.
// - openShare shows no panel: it records what would be shared in the static field lastShare.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

	public static class ShareRecord {
		public final String descriptor;
		public final Activity activity;
		public final boolean forceLogin;
		public final String content;
		public final UMImage media;
		public final String imageUrl;
		public final String wxTitle;
		public final String wxTargetUrl;
		public final String circleTitle;
		public final String circleTargetUrl;
		public final List<SHARE_MEDIA> removedPlatforms;

		ShareRecord(UMSocialService service, Activity activity, boolean forceLogin) {
			UMWXHandler wx = UMWXHandler.getRegistered(false);
			UMWXHandler circle = UMWXHandler.getRegistered(true);
			this.descriptor = service.descriptor;
			this.activity = activity;
			this.forceLogin = forceLogin;
			this.content = service.shareContent;
			this.media = service.shareMedia;
			this.imageUrl = media == null ? null : media.getUrl();
			this.wxTitle = wx == null ? null : wx.getTitle();
			this.wxTargetUrl = wx == null ? null : wx.getTargetUrl();
			this.circleTitle = circle == null ? null : circle.getTitle();
			this.circleTargetUrl = circle == null ? null : circle.getTargetUrl();
			this.removedPlatforms = Collections.unmodifiableList(
					new ArrayList<SHARE_MEDIA>(service.config.getRemovedPlatforms()));
		}
	}

	public static volatile ShareRecord lastShare;

	private static final String[] USER_KEYS = { "nickname", "unionid", "openid", "headimgurl",
			"access_token", "refresh_token" };

	private final String descriptor;
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMImage shareMedia;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	public void setShareMedia(UMImage media) {
		this.shareMedia = media;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		lastShare = new ShareRecord(this, activity, forceLogin);
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		Handler handler = new Handler(Looper.getMainLooper());
		final Map<String, String> user = wechatUser(platform);
		if (user == null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onCancel(platform);
				}
			});
			return;
		}
		final Bundle value = new Bundle();
		value.putString("access_token", user.get("access_token"));
		value.putString("refresh_token", user.get("refresh_token"));
		value.putString("openid", user.get("openid"));
		value.putString("unionid", user.get("unionid"));
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		Handler handler = new Handler(Looper.getMainLooper());
		final Map<String, String> user = wechatUser(platform);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (user == null) {
					listener.onComplete(401, null);
					return;
				}
				Map<String, Object> info = new LinkedHashMap<String, Object>();
				info.put("nickname", user.get("nickname"));
				info.put("unionid", user.get("unionid"));
				info.put("openid", user.get("openid"));
				info.put("headimgurl", user.get("headimgurl"));
				listener.onComplete(200, info);
			}
		});
	}

	private static Map<String, String> wechatUser(SHARE_MEDIA platform) {
		if (platform != SHARE_MEDIA.WEIXIN) {
			return null;
		}
		Map<String, String> user = new LinkedHashMap<String, String>();
		boolean named = false;
		for (String key : USER_KEYS) {
			String v = System.getProperty("wechat.user." + key, "");
			named |= v.length() > 0;
			user.put(key, v);
		}
		return named ? user : null;
	}
}

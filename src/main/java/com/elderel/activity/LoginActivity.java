/*
 * Login screen with two ways to sign in: a name and password posted to a login endpoint, or a
 * WeChat authorization through the social SDK whose profile is then posted to a separate endpoint.
 * Both ways send the device "token" from PrefUtil and store the returned code, id, name, avatar
 * and role in preferences. The password way sends handler message 1, which runs test(); test()
 * reads the stored code and a boolean from another endpoint to choose between an error toast, the
 * personal-info screen and the main screen. The WeChat way copies its results into shared fields
 * and sends message 5, which runs wechatlogin(); that method checks the response code itself.
 */
package com.elderel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.elderel.R;
import com.elderel.data.BabyData;
import com.elderel.data.LogEntity;
import com.elderel.http.Const;
import com.elderel.util.PrefUtil;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *	登陆界面
 */
public class LoginActivity extends Activity {
	/**
	 * Prefilled in onCreate from the saved "loginName" and "password" preferences.
	 */
	private EditText edt_name, edt_pwd;

	boolean isLogin = false;

	public Button wechat;
	UMSocialService mController;

	/**
	 * Written by the authorization callbacks and read by handler case 5, so they must be set
	 * before message 5 is sent, as onComplete does.
	 */
	String unionid, access_token, openid, refresh_token, nickname, headimgurl;

	static String code;

	private IWXAPI wxApi;
	/**
	 * The same id is passed to createWXAPI, registerApp and UMWXHandler at the end of onCreate.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		/**
		 * 友盟消息推送端服务开启
		 */
		PushAgent mPushAgent = PushAgent.getInstance(this);
		// Starts the push agent each time this screen is created.
		mPushAgent.onAppStart();
		wechat = (Button) findViewById(R.id.btn_wechat);
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");

		edt_name = (EditText) findViewById(R.id.edt_user_name);
		edt_pwd = (EditText) findViewById(R.id.edt_user_password);
		// Each field is filled only when its preference is non-null and non-empty. Because login()
		// always stores an empty password, the password field stays blank after a password
		// sign-in.
		if (PrefUtil.getStringPref(getApplicationContext(), "loginName") != null
				&& !PrefUtil.getStringPref(getApplicationContext(), "loginName")
						.equals("")) {
			edt_name.setText(PrefUtil.getStringPref(getApplicationContext(),
					"loginName"));
		}
		if (PrefUtil.getStringPref(getApplicationContext(), "password") != null
				&& !PrefUtil.getStringPref(getApplicationContext(), "password")
						.equals("")) {
			edt_pwd.setText(PrefUtil.getStringPref(getApplicationContext(),
					"password"));
		}

		/*
		 * 微信登录
		 * 第三方SDK集成
		 */
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");

		// Sign-in is two-step: doOauthVerify delivers the tokens, and only its onComplete asks
		// getPlatformInfo for the profile that the server needs.
		wechat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mController.doOauthVerify(LoginActivity.this,
						SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {

							@Override
							public void onStart(SHARE_MEDIA platform) {
								// 授权开始的回调
								Toast.makeText(LoginActivity.this, "授权开始", Toast.LENGTH_SHORT)
										.show();

							}

							@Override
							public void onError(SocializeException e,
									SHARE_MEDIA platform) {

								Toast.makeText(LoginActivity.this, "授权错误", Toast.LENGTH_SHORT)
										.show();

							}

							@Override
							public void onComplete(Bundle value,
									SHARE_MEDIA platform) {
								Toast.makeText(LoginActivity.this, "授权完成", Toast.LENGTH_SHORT)
										.show();
								// Tokens are kept in fields for handler case 5 and also in
								// preferences.
								access_token = value.getString("access_token");
								refresh_token = value
										.getString("refresh_token");
								PrefUtil.savePref(getApplicationContext(),
										"access_token",
										value.getString("access_token"));
								PrefUtil.savePref(getApplicationContext(),
										"refresh_token",
										value.getString("refresh_token"));
								// 获取相关授权信息

								mController.getPlatformInfo(LoginActivity.this,
										SHARE_MEDIA.WEIXIN,
										new SocializeListeners.UMDataListener() {
											@Override
											public void onStart() {
												Toast.makeText(
														LoginActivity.this,
														"获取平台数据开始...",
														Toast.LENGTH_SHORT)
														.show();
											}

											@Override
											public void onComplete(int status,
													Map<String, Object> info) {
												// Only status 200 with a non-null map continues; any
												// other status is only logged, and no sign-in
												// request is made.
												if (status == 200 && info != null) {
													StringBuilder sb = new StringBuilder();
													Set<String> keys = info
															.keySet();
													// Builds "key=value" lines that are used only for
													// the log below.
													for (String key : keys) {
														sb.append(key
																+ "="
																+ info.get(key)
																		.toString()
																+ "\r\n");
													}
													nickname = info
															.get("nickname")
															.toString();
													unionid = info
															.get("unionid")
															.toString();
													openid = info.get("openid")
															.toString();
													headimgurl = info
															.get("headimgurl")
															.toString();
													PrefUtil.savePref(
															getApplicationContext(),
															"nickname", info
																	.get("nickname")
																	.toString());
													PrefUtil.savePref(
															getApplicationContext(),
															"unionid", info
																	.get("unionid")
																	.toString());
													PrefUtil.savePref(
															getApplicationContext(),
															"openid", info
																	.get("openid")
																	.toString());
													PrefUtil.savePref(
															getApplicationContext(),
															"headimgurl", info
																	.get("headimgurl")
																	.toString());
													Log.e("TestData",
															sb.toString());
													// Sent after all fields are set, so handler case 5
													// passes the current nickname, unionid, tokens,
													// openid and avatar to wechatlogin.
													handler.sendEmptyMessage(5);
												} else {
													Log.d("TestData", "发生错误："
															+ status);
												}

											}
										});

							}

							@Override
							public void onCancel(SHARE_MEDIA platform) {

								Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT)
										.show();

							}

						});

			}
		});
		// Registers the app id and adds the WeChat handler to the social SDK. These steps run in
		// onCreate, before the button can be clicked.
		wxApi = WXAPIFactory.createWXAPI(this, APP_ID);
		wxApi.registerApp(APP_ID);

		UMWXHandler wxHandler = new UMWXHandler(LoginActivity.this, APP_ID,
				APP_SECRET);
		wxHandler.addToSocialSDK();
	}

	/**
	 * Posts the WeChat profile with type "weixin". The access token is sent as "accessToken" and
	 * the avatar URL as "avatar".
	 */
	public void wechatlogin(String nickname, String unionid, String token,
			String refresh_token, String openid, String faceurl) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		Log.e("nickname-------------",
				String.valueOf(nickname) + "---------");
		params.addBodyParameter("token", PrefUtil.getStringPref(
				getApplicationContext(), "token"));
		params.addBodyParameter("nickname", nickname);
		params.addBodyParameter("type", "weixin");
		params.addBodyParameter("unionId", unionid);
		params.addBodyParameter("accessToken", token);
		params.addBodyParameter("refreshToken", refresh_token);
		params.addBodyParameter("openId", openid);
		params.addBodyParameter("avatar", faceurl);
		// Stored before the response arrives, so the name is kept for prefill even when sign-in
		// fails.
		PrefUtil.savePref(getApplicationContext(), "loginName", nickname);
		http.send(HttpRequest.HttpMethod.POST, Const.web_wechatlog, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String s = responseInfo.result;
						Gson gson = new Gson();
						LogEntity logentity = gson.fromJson(s, LogEntity.class);
						// A refused sign-in comes without data: stay here
						if (!"10200".equals(logentity.getCode())) {
							Toast.makeText(getApplicationContext(), "登录失败",
									Toast.LENGTH_SHORT).show();
							return;
						}
						/*
						 * 个人信息
						 */

						PrefUtil.savePref(getApplicationContext(), "code",
								logentity.getCode());
						PrefUtil.savePref(getApplicationContext(), "id",
								logentity.getData().getID());
						PrefUtil.savePref(getApplicationContext(), "name",
								logentity.getData().getName());
						PrefUtil.savePref(getApplicationContext(), "avatar",
								logentity.getData().getAvatar());
						Log.e("json信息",
								String.valueOf(PrefUtil.getStringPref(
										getApplicationContext(), "code"))
										+ PrefUtil.getStringPref(
												getApplicationContext(), "name")
										+ PrefUtil.getStringPref(
												getApplicationContext(),
												"avatar"));

						// The role is stored under both "role" and "logrole".
						PrefUtil.savePref(getApplicationContext(), "role",
								logentity.getData().getRole());
						PrefUtil.savePref(getApplicationContext(), "logrole",
								logentity.getData().getRole());
						// On success this way opens the main screen directly and skips the test()
						// check used by the password way.
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(intent);
						LoginActivity.this.finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "登录失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Back opens GameActivity and closes this screen, instead of returning to whatever was below
	 * it.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, GameActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * login的方法
	 * 
	 * @param v
	 */
	public void login(View v) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String name = edt_name.getText().toString();
		String pwd = edt_pwd.getText().toString();
		params.addBodyParameter("token", PrefUtil.getStringPref(
				getApplicationContext(), "token"));
		params.addBodyParameter("loginName", name);
		params.addBodyParameter("password", pwd);
		// Remembers the typed name for the next visit, whatever the server answers.
		PrefUtil.savePref(getApplicationContext(), "loginName", name);
		PrefUtil.savePref(getApplicationContext(), "password", "");// the password is not kept on the device
		http.send(HttpRequest.HttpMethod.POST, Const.web_log, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String s = responseInfo.result;
						Gson gson = new Gson();
						// No code check here. The code is saved to preferences and judged later in
						// test(), which reads it back from there.
						LogEntity logentity = gson.fromJson(s, LogEntity.class);
						/*
						 * 个人信息
						 */

						PrefUtil.savePref(getApplicationContext(), "code",
								logentity.getCode());
						PrefUtil.savePref(getApplicationContext(), "id",
								logentity.getData().getID());
						PrefUtil.savePref(getApplicationContext(), "name",
								logentity.getData().getName());
						PrefUtil.savePref(getApplicationContext(), "avatar",
								logentity.getData().getAvatar());
						Log.e("json信息",
								String.valueOf(PrefUtil.getStringPref(
										getApplicationContext(), "code"))
										+ PrefUtil.getStringPref(
												getApplicationContext(), "name")
										+ PrefUtil.getStringPref(
												getApplicationContext(),
												"avatar"));

						PrefUtil.savePref(getApplicationContext(), "role",
								logentity.getData().getRole());
						PrefUtil.savePref(getApplicationContext(), "logrole",
								logentity.getData().getRole());
						// Sent only after every save above, so test() reads the code from this
						// response and not an older one.
						handler.sendEmptyMessage(1);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "登录失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 发送登录判断信息
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what values 1 (password sign-in) and 5 (WeChat sign-in) do anything; other
			// messages are ignored.
			switch (msg.what) {
			case 1:
				test();
				break;
			case 5:
				wechatlogin(nickname, unionid, access_token, refresh_token,
						openid, headimgurl);
				break;
			}
		};
	};

	/**
	 * 登录信息判断
	 */
	public void test() {
		HttpUtils http = new HttpUtils();
		// The device token travels as a query parameter on this GET.
		http.send(HttpRequest.HttpMethod.GET, Const.web_baby + "?token="
				+ PrefUtil.getStringPref(getApplicationContext(), "token"),
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String s = responseInfo.result;
						BabyData babydata = new BabyData();
						try {
							JSONObject jb = new JSONObject(s);
							// optBoolean gives false when "data" is missing or not a boolean, so
							// such a reply leads to the personal-info screen unless the stored
							// code is "10404".
							babydata.setData(jb.optBoolean("data"));
							boolean data = babydata.getData();
							// Checks run in order. A stored code "10404" only shows a toast and
							// stays here. Otherwise data false opens PersonalActivity, and data
							// true opens MainActivity; for example, code "10200" with data true
							// goes to the main screen.
							if ("10404".equals(PrefUtil.getStringPref(
									getApplicationContext(), "code"))) {
								Toast.makeText(getApplicationContext(),
										"请检查用户名和密码是否正确", Toast.LENGTH_SHORT)
										.show();
							} else if (data == false) {
								information();
							} else {
								Intent intent = new Intent(LoginActivity.this,
										MainActivity.class);
								LoginActivity.this.startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							// A reply that is not valid JSON is only printed, and the user stays
							// here with no message.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failure of the check leaves the stored sign-in fields in place,
						// but the user stays on this screen.
						Toast.makeText(getApplicationContext(), "请查看网络 ",
								Toast.LENGTH_SHORT).show();

					}
				});
	}

	public void tourist(View v) {
		// Guest entry: opens the main screen with no request and no stored account fields.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();

	}

	/**
	 * 弹出个人信息设置框
	 */
	private void information() {
		// Finishing here means Back from the personal-info screen does not return to login.
		Intent intent = new Intent(LoginActivity.this, PersonalActivity.class);
		LoginActivity.this.startActivity(intent);
		this.finish();

	}

	public void reg(View v) {
		// 注册界面
		Intent intent = new Intent(LoginActivity.this, RegActivity.class);
		LoginActivity.this.startActivity(intent);
		this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session calls; onResume and onPause must stay paired so that time on this
		// screen is counted.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

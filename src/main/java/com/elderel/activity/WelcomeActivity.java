/*
 * Acts as the launch screen: it sets up the image loader and push service, then reports the device
 * to the server through rouse. The reply is parsed into a Customer, and its code, token and role
 * are saved to preferences before testcode reads the code back. A code of "10200" leads to
 * GameActivity with the connected flag, and this screen is closed. autologin separately posts the
 * stored credentials and saves the returned user fields. Two delayed handler messages run
 * afterwards.
 */
package com.elderel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.elderel.R;
import com.elderel.data.Customer;
import com.elderel.data.LogEntity;
import com.elderel.http.Const;
import com.elderel.util.PrefUtil;
import com.elderel.util.Tools;

public class WelcomeActivity extends Activity {
	View view;
	private AlphaAnimation start_anima;
	/**
	 * Becomes true in rouse's success callback before testcode runs, so the value redirectTo
	 * passes on shows that the server answered.
	 */
	boolean connected = false;//网络连接标示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialises the shared ImageLoader singleton with default settings so later screens can
		// display images through it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		view = View.inflate(this, R.layout.activity_welcome, null);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		PushAgent.getInstance(this).onAppStart();
		setContentView(view);

		rouse();
		// Message 1 runs initData after 500 ms and message 2 asks for the push registration id
		// after 5 s; both are dispatched by handler below.
		handler.sendEmptyMessageDelayed(1, 500);
		handler.sendEmptyMessageDelayed(2, 5000);

	}


	/**
	 * Sends the saved login name, password and token as POST body fields; on success the role is
	 * stored under both "role" and "logrole", the key redirectTo reads.
	 */
	public void autologin() {
		HttpUtils http = new HttpUtils();

		RequestParams params = new RequestParams();
		String name = PrefUtil.getStringPref(this.getApplicationContext(), "loginName");
		String pwd = PrefUtil.getStringPref(this.getApplicationContext(), "password");
		params.addBodyParameter("token", PrefUtil.getStringPref(this.getApplicationContext(), "token"));

		params.addBodyParameter("loginName", name);
		params.addBodyParameter("password", pwd);
		http.send(HttpRequest.HttpMethod.POST, Const.web_log, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String s = responseInfo.result;
						Gson gson = new Gson();
						Log.e("自动登录", "成功执行了");
						// The parsed reply's code and user fields overwrite the saved ones; rouse
						// and autologin both read "token" back from preferences.
						LogEntity logentity = gson.fromJson(s, LogEntity.class);
						PrefUtil.savePref(WelcomeActivity.this.getApplicationContext(), "code",logentity.getCode());
						PrefUtil.savePref(WelcomeActivity.this.getApplicationContext(), "id",logentity.getData().getID());
						PrefUtil.savePref(WelcomeActivity.this.getApplicationContext(), "role",logentity.getData().getRole());
						PrefUtil.savePref(WelcomeActivity.this.getApplicationContext(), "token",logentity.getData().getToken());
						PrefUtil.savePref(WelcomeActivity.this.getApplicationContext(), "name",logentity.getData().getName());
						PrefUtil.savePref(WelcomeActivity.this.getApplicationContext(), "avatar",logentity.getData().getAvatar());
						PrefUtil.savePref(WelcomeActivity.this.getApplicationContext(), "logrole",logentity.getData().getRole());

					}

					@Override
					public void onFailure(HttpException error, String msg) {

						Toast.makeText(WelcomeActivity.this.getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 当返回这个页面时的处理方式
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the analytics library can time how long
		// this screen is shown.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 用handler处理
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					initData();
					break;
				case 2:
					UmengRegistrar.getRegistrationId(WelcomeActivity.this);
					break;
			}
		}
	};
	private void initData() {

	}

	/**
	 * Posts the stored token, app version, device id, OS name and push registration id to
	 * Const.web_user; the device id and OS name come from Tools.
	 */
	public void rouse() {

		Tools.checkIMEI(this);
		RequestParams params = new RequestParams();
		/*获取token键值*/
		String key = "token";
		String token = PrefUtil.getStringPref(this,key);

		params.addBodyParameter("token", token);
		params.addBodyParameter("appVersion", "1.0");//应用程序版本号
		params.addBodyParameter("deviceId",Tools.checkIMEI(this));
		params.addBodyParameter("osName", Tools.checkVersion(this));
		params.addBodyParameter("umengPushToken", UmengRegistrar.getRegistrationId(this));

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Const.web_user,
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}
					@Override
					public void onLoading(long total, long current,boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String s = responseInfo.result;
						// Set before parsing, so the flag is true once any reply arrives, even one
						// with an error code.
						connected = true;
						Gson gson = new Gson();
						Customer customer = gson.fromJson(s, Customer.class);
						// Must be saved before testcode runs, because testcode reads the code back
						// from preferences rather than from this object.
						PrefUtil.savePref(getApplicationContext(),"code",customer.getCode());
						// An error reply may come without data; testcode then shows its toast
						if (customer.getData() != null) {
							PrefUtil.savePref(getApplicationContext(),"token",customer.getData().getToken());
							PrefUtil.savePref(getApplicationContext(),"role",customer.getData().getRole());
						}
						testcode();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(WelcomeActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();

					}
				});
	}
	/**
	 * Works from the preference value, so it judges whichever code was saved last, whether by
	 * rouse or by autologin.
	 */
	public void testcode() {
		if(PrefUtil.getStringPref(this.getApplicationContext(),"code").equals("10200")){
			redirectTo();
		}else{
			Toast.makeText(this.getApplicationContext(), "服务异常,请稍后重试！", Toast.LENGTH_SHORT).show();
		}
	}

	private void redirectTo() {
		if(!PrefUtil.getStringPref(this.getApplicationContext(), "logrole").equals("1") && !PrefUtil.getStringPref(this.getApplicationContext(), "logrole").equals("2")){
			PrefUtil.getStringPref(this.getApplicationContext(), "logrole").equals("3");
		}
		Intent intent = new Intent(this.getApplicationContext(), GameActivity.class);
		intent.putExtra("connected",connected);
		startActivity(intent);
		// Finishing after startActivity removes the launch screen, so Back from GameActivity does
		// not return here.
		finish();
	};
}

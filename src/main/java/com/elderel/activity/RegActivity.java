/*
 * Registers a new account in two network steps: reg rejects an empty login name or password and
 * asks the server whether the name is taken, and only a false answer leads to register posting the
 * account. On success the returned user fields go into shared preferences and the user moves on to
 * PersonalActivity. Both requests carry the stored token. The back button and the back key both
 * open LoginActivity instead of returning to the previous screen.
 */
package com.elderel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.message.PushAgent;
import com.elderel.R;
import com.elderel.http.Const;
import com.elderel.util.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *	注册界面
 */
public class RegActivity extends Activity {
	/**
	 * Bound in onCreate and read again on every tap of the register button.
	 */
	private EditText edt_name, edt_pwd, edt_nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		PushAgent.getInstance(this).onAppStart();

		edt_name = (EditText) findViewById(R.id.edt_reg_name);
		edt_pwd = (EditText) findViewById(R.id.edt_reg_password);
		edt_nickname = (EditText) findViewById(R.id.edt_reg_nickname);
	}

	/**
	 * 先查询用户名是否已被注册
	 */
	public void reg(View v) {
		final String name = edt_name.getText().toString();
		final String pwd = edt_pwd.getText().toString();
		final String nickname = edt_nickname.getText().toString();
		// Only exactly empty strings are rejected, so a name made of spaces passes, and the
		// nickname may be left empty.
		if (name.equals("") || pwd.equals("")) {
			Toast.makeText(getApplicationContext(), "用户名和密码不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		}
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The token is read from preferences under key "token"; register repeats the same lookup.
		params.addBodyParameter("token", PrefUtil.getStringPref(
				getApplicationContext(), "token"));
		params.addBodyParameter("loginName", name);
		// The request is asynchronous, so reg returns at once; name, password and nickname are
		// captured as finals for the callback to hand to register.
		http.send(HttpRequest.HttpMethod.POST, Const.web_search, params,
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
						try {
							JSONObject json = new JSONObject(s);
							// A true "data" means the name is already taken. getBoolean throws
							// JSONException when "data" is missing or not a boolean, which ends in
							// the catch below with no toast.
							boolean data = json.getBoolean("data");
							if (data) {
								Toast.makeText(getApplicationContext(), "用户名已存在",
										Toast.LENGTH_SHORT).show();
							} else {
								register(name, pwd, nickname);
							}
						} catch (JSONException e) {
							// A reply that isn't valid JSON is only logged; the user sees nothing
							// and can tap again.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Every transport failure, not only lost connectivity, shows this
						// check-network toast.
						Toast.makeText(getApplicationContext(), "请查看网络 ",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 注册新用户
	 */
	public void register(final String name, final String pwd, String nickname) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", PrefUtil.getStringPref(
				getApplicationContext(), "token"));
		params.addBodyParameter("loginName", name);
		params.addBodyParameter("password", pwd);
		params.addBodyParameter("name", nickname);
		http.send(HttpRequest.HttpMethod.POST, Const.web_reg, params,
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
						try {
							JSONObject json = new JSONObject(s);
							// optString gives an empty string when "code" is missing, which falls
							// through to the generic failure toast.
							String code = json.optString("code");
							// Only 10200 counts as success. "data" must then be an object, or
							// getJSONObject throws before any preference is written.
							if ("10200".equals(code)) {
								JSONObject jb = json.getJSONObject("data");
								PrefUtil.savePref(getApplicationContext(), "code", code);
								PrefUtil.savePref(getApplicationContext(), "id",
										jb.optString("id"));
								PrefUtil.savePref(getApplicationContext(), "name",
										jb.optString("name"));
								PrefUtil.savePref(getApplicationContext(), "avatar",
										jb.optString("avatar"));
								PrefUtil.savePref(getApplicationContext(), "role",
										jb.optString("role"));
								PrefUtil.savePref(getApplicationContext(), "logrole",
										jb.optString("role"));
								PrefUtil.savePref(getApplicationContext(), "loginName", name);
								PrefUtil.savePref(getApplicationContext(), "password", "");// the password is not kept on the device
								// 新用户还没有登记宝宝信息
								Intent intent = new Intent(RegActivity.this,
										PersonalActivity.class);
								startActivity(intent);
								// Finishing removes the registration screen, so going back from
								// PersonalActivity does not land here.
								finish();
							} else if ("10409".equals(code)) {
								Toast.makeText(getApplicationContext(), "用户名已存在",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "注册失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failure and an unrecognised code show the same toast, and the
						// typed values stay in the fields for a retry.
						Toast.makeText(getApplicationContext(), "注册失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Opens a fresh LoginActivity and finishes this one, the same as the back key below.
	 */
	public void back(View v) {
		Intent intent = new Intent(RegActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(RegActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
}

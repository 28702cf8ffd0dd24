/*
 * Birthday screen at the end of an entry flow: it receives sex, state and parent as intent extras,
 * adds the picked date as "data", and posts all four with the token to Const.web_information. A
 * "10200" code opens MainActivity and closes this screen; other codes show "保存失败", and network
 * errors show "请查看网络".
 */
package com.elderel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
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

//选择宝宝生日
public class FourActivity extends Activity {

	public DatePicker birthday;
	/**
	 * Filled only in onCreate from the launching intent's extras.
	 */
	String sex, state, parent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_four);
		PushAgent.getInstance(this).onAppStart();

		birthday = (DatePicker) findViewById(R.id.birthday);

		// The launching intent must carry extras; getExtras returns null otherwise and the next
		// line throws.
		Bundle bundle = this.getIntent().getExtras();
		sex = bundle.getString("sex");
		state = bundle.getString("state");
		parent = bundle.getString("parent");
	}

	/**
	 * 完善宝宝信息
	 */
	public void complete(View v) {
		// DatePicker months run from 0, so the + 1 is needed. For example, month index 0 and day 5
		// become "-01-05", with the year padded to four digits.
		String data = String.format("%04d-%02d-%02d", birthday.getYear(),
				birthday.getMonth() + 1, birthday.getDayOfMonth());
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", PrefUtil.getStringPref(this, "token"));
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("state", state);
		params.addBodyParameter("parent", parent);
		params.addBodyParameter("data", data);
		http.send(HttpRequest.HttpMethod.POST, Const.web_information, params,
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
							// Only this code moves on to MainActivity; finish removes this screen
							// from the back stack.
							if ("10200".equals(json.optString("code"))) {
								Intent intent = new Intent(FourActivity.this,
										MainActivity.class);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(getApplicationContext(), "保存失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A parse error only logs; no toast is shown.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "请查看网络 ",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}

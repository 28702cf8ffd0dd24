/*
 * Screen that collects a name, a phone number and free text, and posts them with the stored token
 * to Const.web_apply. submit checks that name and phone are not blank before sending. A response
 * whose code is "10200" opens ExpertActivity and closes this screen; any other outcome leaves the
 * user on the form with a toast or nothing. The back button and system back both return to
 * ExpertActivity.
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
 * 申请成为专家
 */
public class BExpertActivity extends Activity {

	/**
	 * Bound in onCreate; submit reads all three fields.
	 */
	public EditText edt_name, edt_phone, edt_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b_expert);
		PushAgent.getInstance(this).onAppStart();

		edt_name = (EditText) findViewById(R.id.edt_bexpert_name);
		edt_phone = (EditText) findViewById(R.id.edt_bexpert_phone);
		edt_content = (EditText) findViewById(R.id.edt_bexpert_content);
	}

	/**
	 * Takes a View so it can serve as a click handler.
	 */
	public void submit(View v) {
		String name = edt_name.getText().toString();
		String phone = edt_phone.getText().toString();
		// Trimming is used only for this check; the untrimmed values are sent. The content field
		// may be empty.
		if (name.trim().equals("") || phone.trim().equals("")) {
			Toast.makeText(getApplicationContext(), "姓名和电话不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		}
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The token is read from preferences under the key "token" on every submit.
		params.addBodyParameter("token", PrefUtil.getStringPref(this, "token"));
		params.addBodyParameter("name", name);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("content", edt_content.getText().toString());
		http.send(HttpRequest.HttpMethod.POST, Const.web_apply, params,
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
							// optString returns a string for a numeric 10200 as well. A missing
							// code gives a non-matching value and the failure toast.
							if ("10200".equals(json.optString("code"))) {
								Toast.makeText(getApplicationContext(), "提交成功",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(BExpertActivity.this,
										ExpertActivity.class);
								startActivity(intent);
								// Finishing after startActivity removes the form from the back
								// stack.
								finish();
							} else {
								Toast.makeText(getApplicationContext(), "提交失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// An unparseable body only logs the exception; no toast is shown and
							// the form stays open.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure the form keeps its input, so the user can retry.
						Toast.makeText(getApplicationContext(), "提交失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	public void back(View v) {
		Intent intent = new Intent(BExpertActivity.this, ExpertActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// System back behaves like the back button and returns to ExpertActivity.
		Intent intent = new Intent(BExpertActivity.this, ExpertActivity.class);
		startActivity(intent);
		finish();
	}
}

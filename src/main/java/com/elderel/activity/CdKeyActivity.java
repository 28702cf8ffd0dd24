/*
 * Lets the user enter a code and submits it to the server together with the stored token. submit
 * reads the EditText at the moment of the call and sends a GET with both values as query
 * parameters. The callback reports either success or an invalid code with a toast.
 */
package com.elderel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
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
 * Sends a code typed by the user. Both the back button and the system Back return to ToBeVipActivity.
 */
public class CdKeyActivity extends Activity {
	
	public EditText edt_code;
	/**
	 * Holds the text of the last submit and is overwritten on every press.
	 */
	String code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cd_key);
		PushAgent.getInstance(this).onAppStart();
		
		edt_code = (EditText)findViewById(R.id.edt_code);
	}
	
	public void submit(View v){
		

		HttpUtils http = new HttpUtils();
		// Limits how long xUtils may answer this GET from its response cache.
		http.configCurrentHttpCacheExpiry(10);
		code = edt_code.getText().toString();
		// The token and the code are appended to the URL as typed, so an empty field sends an
		// empty code parameter.
		http.send(HttpRequest.HttpMethod.GET, Const.web_code+"?token="+ PrefUtil.getStringPref(this, "token")+"&code="+code,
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
						Log.e("加载方法", "执行");

						String result = responseInfo.result;
						try {
							// Only a JSON body whose code field is the string "10200" counts as
							// success, and any other code shows the invalid-code toast. A body
							// that is not JSON throws, is logged and shows no toast.
							if ("10200".equals(new JSONObject(result).optString("code"))) {
								Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "兑换码无效", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network or HTTP errors show a generic failure toast, and the typed code
						// stays in the field.
						Toast.makeText(CdKeyActivity.this, "失败 ", Toast.LENGTH_SHORT).show();
					}
				});

		
	}
	public void back(View v){
		Intent intent = new Intent(CdKeyActivity.this,ToBeVipActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public void onBackPressed() {
		
		// super is not called; starting ToBeVipActivity and finishing replaces the default Back
		// behaviour.
		Intent intent = new Intent(CdKeyActivity.this,ToBeVipActivity.class);
		startActivity(intent);
		finish();
		
	}
	
}

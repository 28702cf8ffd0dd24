/*
 * Fetches a page's title and content from address() with the token as a query parameter and shows
 * them in two text views. PrivacyActivity reuses all of this and changes only address(). Both back
 * paths return to AboutUsActivity, for the subclass too.
 */
package com.elderel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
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
 * 功能介绍
 */
public class IntroduceActivity extends Activity {

	/**
	 * Bound in onCreate before load() runs, since the callback writes to them.
	 */
	public TextView tv_title, tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce);
		PushAgent.getInstance(this).onAppStart();

		tv_title = (TextView) findViewById(R.id.intro_title);
		tv_content = (TextView) findViewById(R.id.intro_content);
		// Called on every onCreate, so the text is fetched again each time the screen opens.
		load();
	}

	public void load() {
		HttpUtils http = new HttpUtils();
		// The URL comes from the overridable address(), and the token is appended unencoded.
		http.send(HttpRequest.HttpMethod.GET, address() + "?token="
				+ PrefUtil.getStringPref(this, "token"),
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
							// getJSONObject throws if "data" is absent; the catch leaves the text
							// views with whatever the layout set.
							JSONObject data = json.getJSONObject("data");
							tv_title.setText(data.optString("title"));
							tv_content.setText(data.optString("content"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure shows only a toast; nothing retries.
						Toast.makeText(getApplicationContext(), "请查看网络 ",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/** The page to show: the function introduction here, the privacy policy in PrivacyActivity. */
	protected String address() {
		return Const.web_about;
	}

	public void back(View v) {
		Intent intent = new Intent(IntroduceActivity.this, AboutUsActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Same as the back button, so system back also returns to AboutUsActivity.
		Intent intent = new Intent(IntroduceActivity.this, AboutUsActivity.class);
		startActivity(intent);
		finish();
	}
}

/*
 * Sends a report on one comment. onCreate takes the comment id from the launching intent's
 * "commentId" extra, and submit posts it with the stored token and the typed text to the report
 * endpoint. A 10200 reply shows a success toast and closes the screen. Any other reply or a
 * network failure shows the failure toast and leaves the screen open, so the text can be sent
 * again.
 */
package com.elderel.activity;

import android.app.Activity;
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
 * 举报评论
 */
public class ReportActivity extends Activity {

	public EditText edt_report;
	String commentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		PushAgent.getInstance(this).onAppStart();

		edt_report = (EditText) findViewById(R.id.edt_report);
		// Read once here and reused by every submit.
		commentId = getIntent().getStringExtra("commentId");
	}

	public void submit(View v) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", PrefUtil.getStringPref(this, "token"));
		params.addBodyParameter("commentId", commentId);
		// The text is sent exactly as typed, with no length or emptiness check before the request.
		params.addBodyParameter("content", edt_report.getText().toString());
		http.send(HttpRequest.HttpMethod.POST, Const.web_tipoff, params,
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
							if ("10200".equals(json.optString("code"))) {
								Toast.makeText(getApplicationContext(), "举报成功",
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(getApplicationContext(), "举报失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A reply that isn't JSON is only logged, with no toast.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "举报失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Unlike RegActivity, back only finishes, returning to whichever screen started this one.
	 */
	public void back(View v) {
		finish();
	}
}

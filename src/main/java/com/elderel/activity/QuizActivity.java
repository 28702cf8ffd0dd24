/*
 * Question form: non-blank text is posted with the stored token as "postContent" to
 * Const.web_quiz. A "10200" code shows "发布成功", opens QuestionsActivity and closes this screen.
 * Other codes and network failures show "发布失败", while an unparseable body only logs. Both back
 * paths return to QuestionsActivity.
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
 * 我要提问
 */
public class QuizActivity extends Activity {

	public EditText edt_quiz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz);
		PushAgent.getInstance(this).onAppStart();

		edt_quiz = (EditText) findViewById(R.id.edt_quiz);
	}

	/**
	 * Takes a View so it can serve as a click handler.
	 */
	public void submit(View v) {
		String content = edt_quiz.getText().toString();
		// Whitespace-only text is rejected; accepted text is sent untrimmed.
		if (content.trim().equals("")) {
			Toast.makeText(getApplicationContext(), "内容不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		}
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", PrefUtil.getStringPref(this, "token"));
		// The key here is "postContent", not "content".
		params.addBodyParameter("postContent", content);
		http.send(HttpRequest.HttpMethod.POST, Const.web_quiz, params,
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
							// Only the string "10200" in "code" counts as success.
							if ("10200".equals(json.optString("code"))) {
								Toast.makeText(getApplicationContext(), "发布成功",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(QuizActivity.this,
										QuestionsActivity.class);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(getApplicationContext(), "发布失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// No toast is shown on a parse error, and the text stays in the field.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The question stays in the field for another try.
						Toast.makeText(getApplicationContext(), "发布失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	public void back(View v) {
		Intent intent = new Intent(QuizActivity.this, QuestionsActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Same route as the back button.
		Intent intent = new Intent(QuizActivity.this, QuestionsActivity.class);
		startActivity(intent);
		finish();
	}
}

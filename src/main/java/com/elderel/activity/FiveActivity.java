/*
 * Profile screen showing name, avatar and the four values sex, state, parent and data. Extras
 * carrying a "sex" value are shown at once and posted to Const.web_update, after which getInfo
 * reloads from the server. Without such extras, getInfo fetches Const.web_per with the token and
 * fills the views. The sex and state buttons pass the current four values on through baby() and
 * close this screen. The four string fields are the state shared by show, update and baby.
 */
package com.elderel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;
import com.elderel.R;
import com.elderel.http.Const;
import com.elderel.util.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料
 */
public class FiveActivity extends Activity {

	public ImageView img_head;
	public TextView tv_name, tv_sex, tv_state, tv_parent, tv_data;

	/**
	 * Start empty until the extras or the server response fill them.
	 */
	String sex = "", state = "", parent = "", data = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_five);
		PushAgent.getInstance(this).onAppStart();
		// displayImage in getInfo needs an initialised ImageLoader; the check initialises the
		// shared instance only once.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(FiveActivity.this));
		}

		img_head = (ImageView) findViewById(R.id.five_head);
		tv_name = (TextView) findViewById(R.id.five_name);
		tv_sex = (TextView) findViewById(R.id.five_sex);
		tv_state = (TextView) findViewById(R.id.five_state);
		tv_parent = (TextView) findViewById(R.id.five_parent);
		tv_data = (TextView) findViewById(R.id.five_data);

		Bundle bundle = getIntent().getExtras();
		// Only "sex" is tested; the other three values are read under the same keys that baby()
		// writes.
		if (bundle != null && bundle.getString("sex") != null) {
			sex = bundle.getString("sex");
			state = bundle.getString("state");
			parent = bundle.getString("parent");
			data = bundle.getString("data");
			show();
			// update ends by calling getInfo from its success callback, so the screen then shows
			// what the server holds.
			update();
		} else {
			getInfo();
		}
	}

	private void show() {
		tv_sex.setText(sex);
		tv_state.setText(state);
		tv_parent.setText(parent);
		tv_data.setText(data);
	}

	/**
	 * 获取个人信息
	 */
	public void getInfo() {
		HttpUtils http = new HttpUtils();
		// The token is appended to the query string as is.
		http.send(HttpRequest.HttpMethod.GET, Const.web_per + "?token="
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
							// getJSONObject throws when "data" is missing, and the catch leaves
							// the screen unchanged. The optString calls give empty strings for
							// missing fields.
							JSONObject jb = json.getJSONObject("data");
							tv_name.setText(jb.optString("name"));
							// The avatar URL is loaded asynchronously into img_head.
							ImageLoader.getInstance().displayImage(
									jb.optString("avatar"), img_head);
							sex = jb.optString("sex");
							state = jb.optString("state");
							parent = jb.optString("parent");
							data = jb.optString("data");
							// Runs after all four fields are set from the response.
							show();
						} catch (JSONException e) {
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

	/**
	 * 保存修改的宝宝信息
	 */
	public void update() {
		// Sends whatever the four fields hold at call time.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", PrefUtil.getStringPref(this, "token"));
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("state", state);
		params.addBodyParameter("parent", parent);
		params.addBodyParameter("data", data);
		http.send(HttpRequest.HttpMethod.POST, Const.web_update, params,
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
								Toast.makeText(getApplicationContext(), "修改成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "修改失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after any response that reaches onSuccess, including a failure code
						// or a parse error; onFailure does not reload.
						getInfo();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "修改失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Uses the same keys onCreate reads, so the values survive a round trip through another
	 * screen's intent extras.
	 */
	private Bundle baby() {
		Bundle bundle = new Bundle();
		bundle.putString("sex", sex);
		bundle.putString("state", state);
		bundle.putString("parent", parent);
		bundle.putString("data", data);
		return bundle;
	}

	public void resetname(View v) {
		// Opens the name screen without extras.
		Intent intent = new Intent(FiveActivity.this, ResetNameActivity.class);
		startActivity(intent);
		finish();
	}

	public void sex(View v) {
		Intent intent = new Intent(FiveActivity.this, SexActivity.class);
		// Passes the current values along, so the next screen receives all four.
		intent.putExtras(baby());
		startActivity(intent);
		finish();
	}

	public void state(View v) {
		Intent intent = new Intent(FiveActivity.this, StateActivity.class);
		intent.putExtras(baby());
		startActivity(intent);
		finish();
	}

	public void back(View v) {
		// Both back paths go to GameActivity.
		Intent intent = new Intent(FiveActivity.this, GameActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(FiveActivity.this, GameActivity.class);
		startActivity(intent);
		finish();
	}
}

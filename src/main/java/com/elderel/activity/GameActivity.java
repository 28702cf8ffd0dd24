/*
 * Runs a screen with a slide-out menu drawer and a pull-to-refresh list of assessments loaded over
 * HTTP. On creation it requests the user's personal info, including radar entries, and shows it in
 * the drawer list through handler1 a second later. The toggle button slides and swaps its icon as
 * the drawer moves. The main list loads a first page of 10 in onRefresh and pages of 4 after the
 * last row in onLoadMore, and both post their results to handler on the UI thread. Back only exits
 * if pressed twice within three seconds.
 */
package com.elderel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.message.PushAgent;
import com.cyroro.listviewrefresh.FreshTimeDBUtil;
import com.cyroro.listviewrefresh.Tools;
import com.cyroro.listviewrefresh.XListView;
import com.elderel.R;
import com.elderel.adapter.ContentAdapter;
import com.elderel.adapter.TestAdapter;
import com.elderel.data.GListData;
import com.elderel.data.PersonRaderData;
import com.elderel.data.PersonalInfoData;
import com.elderel.dialog.MyCustomDialog;
import com.elderel.http.Const;
import com.elderel.util.CircularProgress;
import com.elderel.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends Activity implements XListView.IXListViewListener {
	
	private RelativeLayout leftLayout;
	private DrawerLayout drawerLayout;
	/**
	 * Written by anim and read when its animation ends, so the icon shown is the one chosen by the
	 * most recent anim call.
	 */
	int menuIndex;
	private ContentAdapter adapter;
	ListView listView1;
	Button move;
	public static MainActivity mainActivity;
	private TestAdapter testadapter;// 适配器
	FreshTimeDBUtil dbUtil = null;
	private String activityname = "MainActivity";
	private XListView listView;
	private int page = 1;
	CircularProgress progress;
	/**
	 * Starts at 0, so the first back press is always more than 3000 ms after it and only shows the
	 * toast.
	 */
	private long lastBackPressTime;
	/**
	 * Rows of the main list: replaced by onRefresh, appended to by onLoadMore, and sent to handler
	 * as the message object.
	 */
	List<GListData> entities = new ArrayList<GListData>();
	boolean finish = false;
	List<PersonalInfoData> plist = new ArrayList<PersonalInfoData>();
	/**
	 * One shared list: every radar entry parsed is added here, and the same list is passed both to
	 * the PersonalInfoData and to ContentAdapter.
	 */
	List<PersonRaderData> prlist = new ArrayList<PersonRaderData>();
	/**
	 * Previous slide target in button widths, so each drawer slide animates from where the last
	 * one stopped.
	 */
	float slideFrom = 0;
	float slideTo;
	/**
	 * True while the drawer is fully open, set only by the drawer callbacks; the toggle button
	 * uses it to choose between closing and opening.
	 */
	boolean clicked = false;
	float animPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game);
		PushAgent.getInstance(this).onAppStart();

		// The request is asynchronous and its result reaches listView1 through a delayed handler1
		// message, after listView1 is assigned further down.
		personalinfo();

		move = (Button) findViewById(R.id.gmove);
		drawerLayout = (DrawerLayout) findViewById(R.id.gdrawerlayout);
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int arg0) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// The offset runs from 0 (closed) to 1 (open), so the button moves up to four of
				// its own widths; for example, an offset of 0.5 targets 2.0 widths.
				slideTo = slideOffset * 4;
				anim(slideFrom, slideTo, slideOffset);
				slideFrom = slideTo;
			}

			@Override
			public void onDrawerOpened(View arg0) {
				clicked = true;
			}

			@Override
			public void onDrawerClosed(View arg0) {
				clicked = false;
			}
		});

		move.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (clicked) {
					// Animates back from 4 widths to 0 with index 0, restoring the start icon.
					anim(4, 0, 0);
					drawerLayout.closeDrawers();
					Log.e("false", "false");
				} else {
					drawerLayout.openDrawer(Gravity.LEFT);
					anim(0, 4, 1);
					Log.e("true", "true");
				}
			}
		});

		leftLayout = (RelativeLayout) findViewById(R.id.gleft);
		listView1 = (ListView) leftLayout.findViewById(R.id.gleft_listview);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				drawerLayout.closeDrawers();
				Intent intent = new Intent();
				// Each case except 1 opens another screen and finishes this one; positions follow
				// the order of the drawer list rows.
				switch (position) {
				case 0:
					intent.setClass(GameActivity.this, FiveActivity.class);
					GameActivity.this.startActivity(intent);
					GameActivity.this.finish();
					break;
				case 1:
					// Only a role of "0" leads to the login screen; for any other role the drawer
					// just closes.
					if (PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {
						intent.setClass(GameActivity.this, LoginActivity.class);
						GameActivity.this.startActivity(intent);
						GameActivity.this.finish();

					} 
					break;
				case 2:
					intent.setClass(GameActivity.this, GameActivity.class);
					GameActivity.this.startActivity(intent);
					GameActivity.this.finish();
					break;
				case 3:
					intent.setClass(GameActivity.this, MainActivity.class);
					GameActivity.this.startActivity(intent);
					GameActivity.this.finish();
					break;
				case 4:
					intent.setClass(GameActivity.this, QuestionsActivity.class);
					GameActivity.this.startActivity(intent);
					GameActivity.this.finish();

					break;
				case 5:
					intent.setClass(GameActivity.this, ExpertActivity.class);
					GameActivity.this.startActivity(intent);
					GameActivity.this.finish();
					break;
				case 6:
					intent.setClass(GameActivity.this, SearchActivity.class);
					GameActivity.this.startActivity(intent);
					GameActivity.this.finish();
					break;
				case 7:
					// For role "0" an empty-callback dialog is shown instead of the screen; other
					// roles open it. Cases 8 and 9 follow the same rule.
					if (PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {
						MyCustomDialog dialog = new MyCustomDialog(GameActivity.this,
								new MyCustomDialog.OnCustomDialogListener() {

									@Override
									public void back(String name) {
									}
								});

						dialog.show();
					} else {
						intent.setClass(GameActivity.this, CollectionActivity.class);
						GameActivity.this.startActivity(intent);
						GameActivity.this.finish();
					}
					break;
				case 8:
					if (PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {
						MyCustomDialog dialog = new MyCustomDialog(GameActivity.this,
								new MyCustomDialog.OnCustomDialogListener() {

									@Override
									public void back(String name) {
									}
								});

						dialog.show();
					} else {
						intent.setClass(GameActivity.this, MessageActivity.class);
						GameActivity.this.startActivity(intent);
						GameActivity.this.finish();
					}
					break;
				case 9:

					if (PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {
						MyCustomDialog dialog = new MyCustomDialog(GameActivity.this,
								new MyCustomDialog.OnCustomDialogListener() {

									@Override
									public void back(String name) {
									}
								});

						dialog.show();
					} else {
						intent.setClass(GameActivity.this, MyQuestionActivity.class);
						GameActivity.this.startActivity(intent);
						GameActivity.this.finish();
					}

					break;
				case 10:
					intent.setClass(GameActivity.this, SettingActivity.class);
					GameActivity.this.startActivity(intent);
					GameActivity.this.finish();

					break;
				case 11:
					intent.setClass(GameActivity.this, AboutUsActivity.class);
					GameActivity.this.startActivity(intent);
					GameActivity.this.finish();
					break;

				default:
					break;
				}

			}
		});

		// onLoad reads and writes refresh times through dbUtil, and onResume calls it, so dbUtil
		// must exist before onCreate returns.
		dbUtil = new FreshTimeDBUtil(this);
		intiView();
	}

	/**
	 * Slides the button horizontally from formCoordinate to toCoordinate, both in multiples of the
	 * button's width. arg is truncated to an int that indexes the two icons when the animation
	 * ends, so it must lie in [0, 2): drawer offsets below 1 pick menu_start, and exactly 1 picks
	 * menu_back.
	 */
	public void anim(float formCoordinate, float toCoordinate, float arg) {

		animPosition = arg;
		menuIndex = (int) (animPosition);
		TranslateAnimation anim = new TranslateAnimation(move.getWidth() * formCoordinate, move.getWidth()
				* toCoordinate, 0, 0);
		anim.setDuration(200);
		// Keeps the button at its end position after the 200 ms run instead of snapping back.
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				int[] images = { R.drawable.menu_start, R.drawable.menu_back };
				move.setBackgroundResource(images[menuIndex]);
			}
		});
		move.startAnimation(anim);

	}

	@Override
	public void onBackPressed() {
		// Example: a press at 10000 ms records the time and toasts; a press at 11500 ms is 1500 ms
		// later and exits; a press at 13500 ms or later toasts again.
		if (System.currentTimeMillis() - lastBackPressTime > 3000) {

			lastBackPressTime = System.currentTimeMillis();
			Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show();

		} else {
			super.onBackPressed();

		}
	}

	/*
	 * 个人信息接口
	 */
	public void personalinfo() {
		// Fetches the user's profile with the stored token; a reply without a "data" object or
		// "radar" array throws JSONException, which is printed, and nothing is added to plist.
		HttpUtils http = new HttpUtils();

		// Limits how long xUtils may serve this GET from its cache.
		http.configCurrentHttpCacheExpiry(10);
		http.send(HttpRequest.HttpMethod.GET, (Const.web_perinfo + "?token=" + PrefUtil.getStringPref(this, "token")),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("加载方法", "执行");
						String response = responseInfo.result;

						try {
							JSONObject s = new JSONObject(response);
							JSONObject data = s.getJSONObject("data");
							PersonalInfoData pdata = new PersonalInfoData();
							pdata.setId(data.optString("id"));
							pdata.setRole(data.optString("role"));
							pdata.setName(data.optString("name"));
							pdata.setAvatar(data.optString("avatar"));
							JSONArray radar = data.getJSONArray("radar");
							// Entries use optString and optInt, so a missing field becomes an
							// empty string or 0 rather than an error.
							for (int i = 0; i < radar.length(); i++) {
								JSONObject p = radar.optJSONObject(i);
								PersonRaderData prdata = new PersonRaderData();
								prdata.setId(p.optString("id"));
								prdata.setTitle(p.optString("title"));
								prdata.setValue(p.optInt("value"));
								prlist.add(prdata);
							}
							pdata.setRader(prlist);
							plist.add(pdata);
							// The drawer adapter is built a second later on the UI thread by
							// handler1.
							handler1.sendEmptyMessageDelayed(1, 1000);
							Log.e("plist", plist.get(0).getAvatar());

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(GameActivity.this, "失败 ", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, not only the first.
		setFirstData();
	}

	private void intiView() {
		listView = (XListView) findViewById(R.id.xListview);
		progress = (CircularProgress) findViewById(R.id.gprogress);
		listView.setXListViewListener(GameActivity.this);
		// Load-more stays off until the first page arrives, which keeps onLoadMore from running
		// before testadapter exists.
		listView.setPullLoadEnable(false);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
	};

	/**
	 * Message 1 binds the drawer list to plist and prlist; other codes are ignored.
	 */
	public Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				adapter = new ContentAdapter(GameActivity.this, plist, prlist);
				listView1.setAdapter(adapter);
				break;
			}
		}
	};

	/*
	 * 线上量表列表
	 */
	public void onRefresh() {

		HttpUtils http = new HttpUtils();
		// An empty fromId with pageSize 10 requests the first page.
		http.send(HttpRequest.HttpMethod.GET, (Const.web_list + "?token=" + PrefUtil.getStringPref(
				getApplicationContext(), "token") + "&fromId=" + "" + "&pageSize=" + "10"), new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("加载方法", "执行");
				String response = responseInfo.result;

				try {
					JSONObject s = new JSONObject(response);
					JSONArray data = s.getJSONArray("data");
					// Cleared once the reply has its rows, so a refresh replaces the list rather than
					// adding to it, and a reply without them leaves the list and its adapter as they were.
					entities.clear();
					for (int i = 0; i < data.length(); i++) {
						JSONObject p = data.optJSONObject(i);
						GListData entity = new GListData();
						entity.setAssessId(p.optString("assessId"));
						entity.setAssessTitle(p.optString("assessTitle"));
						entity.setAssessContent(p.optString("assessContent"));
						entity.setAssessImageUrl(p.optString("assessImageUrl"));
						entity.setAssessPersonNumber(p.optInt("assessPersonNumber"));
						entity.setAssessType(p.optString("assessType"));
						entity.setAssessUrl(p.optString("assessUrl"));
						entities.add(entity);

					}

					// The spinner gives way to the list on every outcome: success, bad JSON or
					// failure.
					progress.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);

					Message msg = new Message();
					msg.what = 0;
					msg.obj = entities;
					// The message carries the entities list itself rather than a snapshot.
					handler.sendMessage(msg);

					// A second delayed stop clears any refresh header still showing.
					handler.sendEmptyMessageDelayed(2, 1000);

				} catch (JSONException e) {
					e.printStackTrace();
					progress.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(2);
				}

				Log.e("aa", "bb");

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "失败 ", Toast.LENGTH_SHORT).show();
				progress.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(2);
			}
		});

	}

	/**
	 * Runs on the main thread. Codes: 0 binds a fresh first page, 1 adds a loaded page, 2 only
	 * stops the indicators. onLoad runs before the switch, so every message also records a refresh
	 * time.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			onLoad();
			switch (msg.what) {
			case 0:

				testadapter = new TestAdapter(GameActivity.this, (List<GListData>) msg.obj);
				listView.setAdapter(testadapter);
				testadapter.notifyDataSetChanged();
				// Load-more is disabled only when the adapter reports more rows than entities
				// holds.
				if (entities.size() < testadapter.getCount()) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				break;
			case 1:

				// Receives all of entities, not just the new rows; finish(true) is called when the
				// adapter count matches entities, otherwise load-more is turned off.
				testadapter.addList((List<GListData>) msg.obj);
				testadapter.notifyDataSetChanged();
				if (entities.size() == testadapter.getCount()) {
					listView.finish(true);
				} else {
					listView.setPullLoadEnable(false);
				}
				break;
			case 2:
				listView.stopRefresh();
				break;
			}
			// Both indicators are stopped after every message, whatever its code.
			listView.stopRefresh();
			listView.stopLoadMore();

		}
	};

	/*
	 * 
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {

		HttpUtils http = new HttpUtils();
		Log.e("size大小", "" + entities.size());
		// Uses the id of the last displayed row as the cursor; with 10 rows shown it reads
		// entities index 9. This depends on testadapter having been set by message 0 and on
		// entities holding at least that many rows.
		String fromId = entities.get(testadapter.getCount() - 1).getAssessId();

		http.send(HttpRequest.HttpMethod.GET, (Const.web_list + "?token=" + PrefUtil.getStringPref(
				getApplicationContext(), "token") + "&fromId=" + fromId + "&pageSize=" + "4"), new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String response = responseInfo.result;
				try {
					JSONObject s = new JSONObject(response);
					JSONArray data = s.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						Log.e("aa", "cc");
						JSONObject p = data.optJSONObject(i);
						GListData entity = new GListData();
						entity.setAssessId(p.optString("assessId"));
						entity.setAssessTitle(p.optString("assessTitle"));
						entity.setAssessContent(p.optString("assessContent"));
						entity.setAssessImageUrl(p.optString("assessImageUrl"));
						entity.setAssessPersonNumber(p.optInt("assessPersonNumber"));
						entity.setAssessType(p.optString("assessType"));
						entity.setAssessUrl(p.optString("assessUrl"));
						// Appended without clearing, unlike onRefresh, so entities grows by each
						// page.
						entities.add(entity);

					}

					Message msg = new Message();
					msg.what = 1;
					msg.obj = entities;
					handler.sendMessage(msg);

				} catch (JSONException e) {
					e.printStackTrace();
					// A bad reply only stops the indicators, leaving the list as it was.
					handler.sendEmptyMessage(2);
				}

				Log.e("上拉之后size", entities.size() + "");

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "失败 ", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(2);
			}
		});
	}

	// 松开后重置listview数据
	private void onLoad() {
		// Stops both indicators and shows the time recorded by the previous call before recording
		// now, so the header shows when the list was last refreshed.
		listView.stopRefresh();
		listView.stopLoadMore();// 更多
		listView.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(activityname, activityname)));
		dbUtil.addRecord(activityname, activityname, String.valueOf(System.currentTimeMillis()));
	}

	// 自动加载
	public void setFirstData() {
		// onLoad also records a refresh time here, and the delayed message 2 stops any header left
		// running.
		onLoad();
		handler.sendEmptyMessageDelayed(2, 1000);
		// The automatic pull is skipped once personal info has been parsed or while the list is
		// already refreshing.
		if (plist.size() > 0 || listView.mPullRefreshing) {
		} else {
			listView.startHeaderRefresh();
		}
	}
}

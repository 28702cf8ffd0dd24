/*
 * Shows the user's message list in a pull-to-refresh XListView beside a left drawer menu that
 * opens other screens. onCreate wires the drawer and its toggle button, fetches the account
 * profile for the drawer list, and posts message 2 to handler1. handler1 then runs intiView, which
 * posts 3 so that setFirstData can begin a header refresh. onRefresh and onLoadMore post paged
 * message requests and parse the replies into the shared mlist. They then post to handler, which
 * builds or extends madapter and stops the list's refresh states. The fields mlist, mulist, plist
 * and prlist are shared by these callbacks and handlers.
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
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.message.PushAgent;
import com.cyroro.listviewrefresh.FreshTimeDBUtil;
import com.cyroro.listviewrefresh.Tools;
import com.cyroro.listviewrefresh.XListView;
import com.elderel.R;
import com.elderel.adapter.ContentAdapter;
import com.elderel.adapter.MessageAdapter;
import com.elderel.data.MessageData;
import com.elderel.data.MessageDataUser;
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

public class MessageActivity extends Activity implements XListView.IXListViewListener {
	public static MainActivity mainActivity;
	ListView listView1;
	private DrawerLayout drawerLayout;
	private RelativeLayout leftLayout;
	RelativeLayout contain;
	FreshTimeDBUtil dbUtil = null;
	private List<String> list = new ArrayList<String>();
	private ContentAdapter adapter;
	private String activityname = "MainActivity";
	private int page = 1;
	MessageAdapter madapter;
	List<MessageData> mlist = new ArrayList<MessageData>();
	List<MessageDataUser> mulist = new ArrayList<MessageDataUser>();
	List<PersonalInfoData> plist = new ArrayList<PersonalInfoData>();
	List<PersonRaderData> prlist = new ArrayList<PersonRaderData>();
	Button move;
	/**
	 * Button offset, in multiples of its width, reached by the previous slide step; each
	 * onDrawerSlide animates from here to the new value.
	 */
	float slideFrom = 0;
	float slideTo;
	/**
	 * Tracks whether the drawer is open; it is set by the drawer callbacks and read by the toggle
	 * button.
	 */
	boolean clicked = false;
	float slideOffset = 0;

	/**
	 * Truncated slide position that onAnimationEnd uses to pick the button icon; as a field, the
	 * listener reads the value from the latest anim call.
	 */
	int drawerIndex;

	// 菊花圈
	CircularProgress progress;
	private XListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		drawerLayout = (DrawerLayout) findViewById(R.id.mdrawerlayout);
		move = (Button) findViewById(R.id.mmove);
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			public void onDrawerStateChanged(int arg0) {
			}

			public void onDrawerSlide(View arg0, float v) {
				// The slide offset v runs from 0 when closed to 1 when open, so the button travels
				// up to four widths; at v = 0.5 it moves to 2 widths from wherever the last step
				// left it.
				slideTo = 4 * v;
				// v stays below 1 until the drawer is fully open, so the icon switches to
				// menu_back only at v = 1.
				anim(slideFrom, slideTo, v);
				slideFrom = slideTo;
			}

			public void onDrawerOpened(View arg0) {
				clicked = true;
			}

			public void onDrawerClosed(View arg0) {
				clicked = false;
			}
		});
		move.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// clicked comes from the open and close callbacks, so the button closes an open
				// drawer and opens a closed one, animating between 4 and 0 widths.
				if (clicked) {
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

		leftLayout = (RelativeLayout) findViewById(R.id.mleft);
		listView1 = (ListView) leftLayout.findViewById(R.id.mleft_listview);
		personalinfo();
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				drawerLayout.closeDrawers();
				Intent intent = new Intent();
				// Positions follow the drawer list order; each branch that navigates also finishes
				// this activity, so the menu replaces the screen instead of stacking it.
				switch (position) {
				case 0:
					intent.setClass(MessageActivity.this, FiveActivity.class);
					startActivity(intent);
					MessageActivity.this.finish();
					break;
				case 1:
					// Only role "0" is sent to the login screen; for any other role the tap does
					// nothing beyond closing the drawer.
					if (PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {
						intent.setClass(MessageActivity.this, LoginActivity.class);
						startActivity(intent);
						MessageActivity.this.finish();
					}
					break;
				case 2:
					intent.setClass(MessageActivity.this, GameActivity.class);
					startActivity(intent);
					MessageActivity.this.finish();
					break;
				case 3:
					intent.setClass(MessageActivity.this, MainActivity.class);
					startActivity(intent);
					MessageActivity.this.finish();
					break;
				case 4:
					intent.setClass(MessageActivity.this, QuestionsActivity.class);
					startActivity(intent);
					MessageActivity.this.finish();
					break;
				case 5:
					intent.setClass(MessageActivity.this, ExpertActivity.class);
					startActivity(intent);
					MessageActivity.this.finish();
					break;
				case 6:
					intent.setClass(MessageActivity.this, SearchActivity.class);
					startActivity(intent);
					MessageActivity.this.finish();
					break;
				case 7:
					// For role "0", entries 7 to 9 show MyCustomDialog instead of opening their
					// screen, and the dialog's callback does nothing.
					if (PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {
						MyCustomDialog dialog = new MyCustomDialog(MessageActivity.this,
								new MyCustomDialog.OnCustomDialogListener() {

									@Override
									public void back(String name) {
									}
								});
						dialog.show();
					} else {
						intent.setClass(MessageActivity.this, CollectionActivity.class);
						startActivity(intent);
						MessageActivity.this.finish();
					}
					break;
				case 8:
					if (PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {
						MyCustomDialog dialog = new MyCustomDialog(MessageActivity.this,
								new MyCustomDialog.OnCustomDialogListener() {

									@Override
									public void back(String name) {
									}
								});
						dialog.show();
					} else {
						// Item 8 opens this same activity anew, which runs every request from
						// onCreate again.
						intent.setClass(MessageActivity.this, MessageActivity.class);
						startActivity(intent);
						MessageActivity.this.finish();
					}
					break;
				case 9:
					if (PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {
						MyCustomDialog dialog = new MyCustomDialog(MessageActivity.this,
								new MyCustomDialog.OnCustomDialogListener() {

									@Override
									public void back(String name) {
									}
								});
						dialog.show();
					} else {
						intent.setClass(MessageActivity.this, MyQuestionActivity.class);
						startActivity(intent);
						MessageActivity.this.finish();
					}
					break;
				case 10:
					intent.setClass(MessageActivity.this, SettingActivity.class);
					startActivity(intent);
					MessageActivity.this.finish();
					break;
				case 11:
					intent.setClass(MessageActivity.this, AboutUsActivity.class);
					startActivity(intent);
					MessageActivity.this.finish();
					break;
				}
			}
		});

		dbUtil = new FreshTimeDBUtil(this);// 数据库操作
		// Starts the message list setup after 200 ms; onStart posts the same message, so on first
		// launch intiView runs twice.
		handler1.sendEmptyMessageDelayed(2, 200);
	}

	/**
	 * Moves the button from from×width to to×width over 200 ms, and setFillAfter keeps it at the
	 * end point. position is truncated to pick the icon: 0 gives menu_start and 1 gives menu_back.
	 * Any slide below 1 still shows menu_start. The index must stay 0 or 1, or the array lookup
	 * throws.
	 */
	public void anim(float from, float to, float position) {
		slideOffset = position;
		drawerIndex = (int) slideOffset;
		// Offsets scale with the button's current width, so before layout (width 0) the button
		// does not move, but the icon still changes at the end.
		TranslateAnimation animation = new TranslateAnimation(move.getWidth() * from, move.getWidth() * to, 0, 0);
		animation.setDuration(200);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				move.setBackgroundResource(new int[] { R.drawable.menu_start, R.drawable.menu_back }[drawerIndex]);
			}
		});
		move.startAnimation(animation);
	}

	public void onBackPressed() {
		// Back always leads to GameActivity and ends this screen rather than returning to the
		// previous one.
		Intent intent = new Intent(MessageActivity.this, GameActivity.class);
		startActivity(intent);
		MessageActivity.this.finish();

	}

	// 请求账户数据
	public void personalinfo() {
		HttpUtils http = new HttpUtils();// 请求数据工具类
		http.configCurrentHttpCacheExpiry(10);// 设置缓存时间
		// The token from preferences goes in the query string; the reply fills the drawer's
		// profile list.
		http.send(HttpRequest.HttpMethod.GET, Const.web_perinfo + "?token=" + PrefUtil.getStringPref(MessageActivity.this, "token"),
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
						String s = responseInfo.result;
						try {
							JSONObject j = new JSONObject(s);
							JSONObject jj = j.getJSONObject("data");
							PersonalInfoData pdata = new PersonalInfoData();
							pdata.setId(jj.optString("id"));
							pdata.setRole(jj.optString("role"));
							pdata.setName(jj.optString("name"));
							pdata.setAvatar(jj.optString("avatar"));
							// Radar entries are appended to the field prlist and never cleared, so
							// each call adds to the entries already there. If "data" or "radar" is
							// absent, the get call throws JSONException.
							JSONArray ja = jj.getJSONArray("radar");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jr = ja.optJSONObject(i);
								PersonRaderData prdata = new PersonRaderData();
								prdata.setId(jr.optString("id"));
								prdata.setTitle(jr.optString("title"));
								prdata.setValue(jr.optInt("value"));
								prlist.add(prdata);
							}
							pdata.setRader(prlist);
							// plist is also appended on every call, and the drawer adapter reads
							// both plist and prlist.
							plist.add(pdata);
							// The drawer adapter is built one second later through handler1
							// message 1, not here.
							handler1.sendEmptyMessageDelayed(1, 1000);

							// Logs only the first profile, which stays the first one fetched even
							// after later calls append more.
							Log.e("plist", plist.get(0).getAvatar());

						} catch (JSONException e) {

							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MessageActivity.this, "失败 ", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Dispatches the setup steps by what: 1 sets the drawer adapter from plist and prlist, 2 binds
	 * the message list views, and 3 loads the first page if needed; other values are ignored.
	 */
	public Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter = new ContentAdapter(MessageActivity.this, plist, prlist);
				listView1.setAdapter(adapter);
				break;
			case 2:
				intiView();
				break;
			case 3:
				setFirstData();
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		// The message runs after onStart returns; each time the screen starts again, intiView
		// reruns after 600 ms.
		handler1.sendEmptyMessageDelayed(2, 600);
		super.onStart();
	}

	/**
	 * Looks up the list views and installs this activity as the refresh listener; load-more stays
	 * off until a first page arrives.
	 */
	private void intiView() {
		listView = (XListView) findViewById(R.id.messagelist);
		progress = (CircularProgress) findViewById(R.id.mprogress);
		contain = (RelativeLayout) findViewById(R.id.contain);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		// 去掉分割线
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		// setFirstData runs 100 ms later, after these views are bound.
		handler1.sendEmptyMessageDelayed(3, 100);
	};

	@Override
	public void onRefresh() {
		HttpUtils http = new HttpUtils();// 请求数据工具类
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", "50");
		params.addBodyParameter("fromId", "");
		params.addBodyParameter("token", PrefUtil.getStringPref(MessageActivity.this.getApplicationContext(), "token"));
		http.send(HttpRequest.HttpMethod.POST, Const.web_message, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String s = responseInfo.result;
				// Clearing before parsing makes a refresh replace the list rather than add to it;
				// the clear happens even if parsing then fails.
				mlist.clear();
				try {
					JSONObject j = new JSONObject(s);
					JSONArray ja = j.optJSONArray("data");
					// optJSONArray gives null when "data" is missing or not an array; the null
					// check then skips the loop, leaving mlist empty.
					for (int i = 0; ja != null && i < ja.length(); i++) {
						JSONObject jo = ja.optJSONObject(i);
						MessageData mdata = new MessageData();
						mdata.setId(jo.optString("id"));
						mdata.setContent(jo.optString("content"));
						mdata.setHasRead(jo.optString("hasRead"));
						mdata.setType(jo.optString("type"));
						mdata.setTo(jo.optString("to"));
						mdata.setCreated(jo.optString("created"));
						JSONObject jj = jo.optJSONObject("user");
						MessageDataUser mduser = new MessageDataUser();
						mduser.setRole(jj.optString("role"));
						mduser.setId(jj.optString("id"));
						mduser.setName(jj.optString("name"));
						mduser.setAvatar(jj.optString("avatar"));
						mulist.add(mduser);
						mdata.setMulist(mulist);
						mlist.add(mdata);
						Log.e("-------------------mlist", mlist + "");
					}
					// The spinner hides and the list shows once the reply is handled, on this
					// success path and also in onFailure.
					progress.setVisibility(View.GONE);
					contain.setVisibility(View.VISIBLE);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = mlist;
					// what 0 makes handler build a new adapter; message 2, sent 100 ms later, then
					// stops the header refresh.
					handler.sendMessage(msg);
					handler.sendEmptyMessageDelayed(2, 100);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
				progress.setVisibility(View.GONE);
				contain.setVisibility(View.VISIBLE);
				// Sending 2 still stops the header refresh, so the list is not left refreshing
				// after a failed request.
				handler.sendEmptyMessage(2);
			}
		});
	}

	@Override
	public void onLoadMore() {
		HttpUtils http = new HttpUtils();// 请求数据工具类
		// The id of the item at the adapter's last position is sent as fromId, the cursor for the
		// next page; this needs madapter to have been set by a first refresh.
		String fromId = mlist.get(madapter.getCount() - 1).getId();
		RequestParams params = new RequestParams();
		// Pages after the first ask for 20 items, against 50 for a refresh.
		params.addBodyParameter("pageSize", "20");
		params.addBodyParameter("fromId", fromId);
		params.addBodyParameter("token", PrefUtil.getStringPref(MessageActivity.this.getApplicationContext(), "token"));
		http.send(HttpRequest.HttpMethod.POST, Const.web_message, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String s = responseInfo.result;
				try {
					JSONObject j = new JSONObject(s);
					JSONArray ja = j.optJSONArray("data");
					// Unlike onRefresh, mlist is not cleared here, so parsed items are appended to
					// those already loaded.
					for (int i = 0; ja != null && i < ja.length(); i++) {
						JSONObject jo = ja.optJSONObject(i);
						MessageData mdata = new MessageData();
						mdata.setId(jo.optString("id"));
						mdata.setContent(jo.optString("content"));
						mdata.setHasRead(jo.optString("hasRead"));
						mdata.setType(jo.optString("type"));
						mdata.setTo(jo.optString("to"));
						mdata.setCreated(jo.optString("created"));
						JSONObject jj = jo.optJSONObject("user");
						MessageDataUser mduser = new MessageDataUser();
						mduser.setRole(jj.optString("role"));
						mduser.setId(jj.optString("id"));
						mduser.setName(jj.optString("name"));
						mduser.setAvatar(jj.optString("avatar"));
						mulist.add(mduser);
						mdata.setMulist(mulist);
						mlist.add(mdata);
					}
					Message msg = new Message();
					// what 1 tells handler to extend the existing adapter instead of replacing it.
					msg.what = 1;
					msg.obj = mlist;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(2);
			}
		});

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onLoad();
			switch (msg.what) {
			case 0:
				madapter = new MessageAdapter(MessageActivity.this, mlist);
				madapter.notifyDataSetChanged();
				listView.setAdapter(madapter);
				Log.e("mlist.size()", mlist.size() + "");
				// Load-more is enabled when the adapter holds no more rows than mlist.
				if (mlist.size() >= madapter.getCount()) {
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}
				break;
			case 1:
				madapter.addList(mlist);
				madapter.notifyDataSetChanged();
				// If the counts differ, load-more is turned off; if they match, for example 70 and
				// 70, listView.finish(true) is called instead.
				if (mlist.size() != madapter.getCount()) {
					listView.setPullLoadEnable(false);
				} else {
					listView.finish(true);
				}
				break;
			case 2:
				listView.stopHeaderRefresh();
				break;

			}
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};

	int index = 1;

	/**
	 * Shows the time of the previous load and then stores the current time under the activityname
	 * key, so the next call shows this one.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// 设置更新时间
		listView.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(activityname, activityname)));
		// 保存更新时间到数据库
		dbUtil.addRecord(activityname, activityname, String.valueOf(System.currentTimeMillis()));
	}

	public void setFirstData() {
		onLoad();
		// Only an empty list triggers the first refresh, and the mPullRefreshing check keeps the
		// second intiView pass from starting another refresh while one is running.
		if (mlist.size() <= 0) {
			if (!listView.mPullRefreshing) {
				listView.startHeaderRefresh();
			}
		}
	}

}

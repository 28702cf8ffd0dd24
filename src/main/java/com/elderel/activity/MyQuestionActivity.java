/*
 * Shows the signed-in user's own questions in a pull-to-refresh list, with a slide-out menu whose
 * header is filled from a profile request. Startup is chained through handler1 messages: code 2
 * runs intiView, which queues code 3, and setFirstData then starts a header refresh when no
 * questions are loaded. onRefresh and onLoadMore post to the same question endpoint, parse each
 * reply into mqlist, and pass the result to handler by message code. The drawer listener and the
 * menu button both call anim, which slides the button and swaps its icon, while clicked tracks
 * whether the drawer is open.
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
import com.elderel.adapter.MyQuesstionAdapter;
import com.elderel.data.MyQuestionUser;
import com.elderel.data.MyQusetionData;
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

/**
 * XListView calls onRefresh and onLoadMore on this activity because intiView registers it as the
 * list's listener.
 */
public class MyQuestionActivity extends Activity implements XListView.IXListViewListener {
	private ContentAdapter adapter;
	private DrawerLayout drawerLayout;
	private RelativeLayout leftLayout;
	/**
	 * Menu toggle button. anim moves it sideways by multiples of its own width, so it travels with
	 * the drawer.
	 */
	Button move;
	public static MainActivity mainActivity;
	FreshTimeDBUtil dbUtil = null;
	private List<String> list = new ArrayList<String>();
	/**
	 * Used as both the first and second key when onLoad reads and writes the last refresh time.
	 */
	private String activityname = "MainActivity";
	private int page = 1;
	private XListView listView;
	ListView listView1;
	MyQuesstionAdapter madapter;
	/**
	 * Questions shown in the list. onRefresh clears and refills it, onLoadMore appends to it, and
	 * handler's code 0 builds the adapter from it.
	 */
	List<MyQusetionData> mqlist = new ArrayList<MyQusetionData>();
	List<MyQuestionUser> mulist = new ArrayList<MyQuestionUser>();
	/**
	 * Profile parsed by personalinfo, holding at most one entry per request; handler1's code 1
	 * gives it and prlist to the menu adapter.
	 */
	List<PersonalInfoData> plist = new ArrayList<PersonalInfoData>();
	List<PersonRaderData> prlist = new ArrayList<PersonRaderData>();
	RelativeLayout layout;
	CircularProgress progress;
	/**
	 * Index into the icons array in anim: 0 for the start icon and 1 for the back icon.
	 */
	int bgIndex;
	/**
	 * to is the button's target offset in button widths for the latest drawer slide. from is the
	 * offset the next slide animation starts from.
	 */
	float to;
	float from = 0.0f;
	/**
	 * Set only by the drawer's opened and closed callbacks. The button reads it to decide whether
	 * to open or close the drawer.
	 */
	boolean clicked = false;
	/**
	 * Last position passed to anim; bgIndex is its integer part and picks the icon shown once the
	 * animation ends.
	 */
	float slide = 0.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_question);
		// Like most screens here, this reports app start to the push service once its layout is set.
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		move = (Button) findViewById(R.id.mymove);
		drawerLayout = (DrawerLayout) findViewById(R.id.mydrawerlayout);
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Maps a slide offset of 0 to 1 onto 0 to 4 button widths; for example an offset
				// of 0.5 gives to = 2. The offset is passed as the position, so bgIndex stays 0
				// until the drawer is fully open at 1.0.
				to = slideOffset * 4;
				anim(from, to, slideOffset);
				// Each slide animates on from where the previous one ended, so the button moves
				// smoothly instead of jumping back to 0.
				from = to;
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				clicked = true;
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				clicked = false;
			}
		});
		move.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing animates the button from 4 widths back to 0 with icon 0. Opening
				// animates it from 0 to 4 widths with icon 1.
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
		leftLayout = (RelativeLayout) findViewById(R.id.myleft);
		listView1 = (ListView) leftLayout.findViewById(R.id.myleft_listview);
		personalinfo();
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				drawerLayout.closeDrawers();
				Intent intent = new Intent();
				// Menu positions 0 to 11 each open one screen and finish this one. Positions 1, 7,
				// 8 and 9 first check the stored role.
				switch (position) {
				case 0:
					intent.setClass(MyQuestionActivity.this,
							FiveActivity.class);
					startActivity(intent);
					finish();
					break;
				case 1:
					// When the role is "0", position 1 opens the login screen; for any other role
					// it does nothing.
					if (PrefUtil.getStringPref(getApplicationContext(), "role")
							.equals("0")) {
						intent.setClass(MyQuestionActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				case 2:
					intent.setClass(MyQuestionActivity.this, GameActivity.class);
					startActivity(intent);
					finish();
					break;
				case 3:
					intent.setClass(MyQuestionActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
					break;
				case 4:
					intent.setClass(MyQuestionActivity.this,
							QuestionsActivity.class);
					startActivity(intent);
					finish();
					break;
				case 5:
					intent.setClass(MyQuestionActivity.this,
							ExpertActivity.class);
					startActivity(intent);
					finish();
					break;
				case 6:
					intent.setClass(MyQuestionActivity.this,
							SearchActivity.class);
					startActivity(intent);
					finish();
					break;
				case 7:
					if (PrefUtil.getStringPref(getApplicationContext(), "role")
							.equals("0")) {
						// For role "0", positions 7, 8 and 9 show a dialog whose callback does
						// nothing, and this screen stays open.
						MyCustomDialog mDialog = new MyCustomDialog(
								MyQuestionActivity.this,
								new MyCustomDialog.OnCustomDialogListener() {
									@Override
									public void back(String name) {
									}
								});
						mDialog.show();
					} else {
						intent.setClass(MyQuestionActivity.this,
								CollectionActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				case 8:
					if (PrefUtil.getStringPref(getApplicationContext(), "role")
							.equals("0")) {
						MyCustomDialog mDialog = new MyCustomDialog(
								MyQuestionActivity.this,
								new MyCustomDialog.OnCustomDialogListener() {
									@Override
									public void back(String name) {
									}
								});
						mDialog.show();
					} else {
						intent.setClass(MyQuestionActivity.this,
								MessageActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				case 9:
					if (PrefUtil.getStringPref(getApplicationContext(), "role")
							.equals("0")) {
						MyCustomDialog mDialog = new MyCustomDialog(
								MyQuestionActivity.this,
								new MyCustomDialog.OnCustomDialogListener() {
									@Override
									public void back(String name) {
									}
								});
						mDialog.show();
					} else {
						// Position 9 starts a new instance of this same activity and finishes the
						// current one, which reloads the list.
						intent.setClass(MyQuestionActivity.this,
								MyQuestionActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				case 10:
					intent.setClass(MyQuestionActivity.this,
							SettingActivity.class);
					startActivity(intent);
					finish();
					break;
				case 11:
					intent.setClass(MyQuestionActivity.this,
							AboutUsActivity.class);
					startActivity(intent);
					finish();
					break;
				}
			}
		});
		dbUtil = new FreshTimeDBUtil(this);
		// Views are looked up 200 ms later in intiView through handler1's code 2, not right here.
		handler1.sendEmptyMessageDelayed(2, 200);
	}

	/**
	 * from and end are offsets in multiples of the button's width. position is stored in slide,
	 * and its integer part picks the icon set when the animation ends.
	 */
	public void anim(float from, float end, float position) {
		slide = position;
		bgIndex = (int) slide;
		final int icons[] = { R.drawable.menu_start, R.drawable.menu_back };
		// The translation is horizontal only, since both y values are 0. move.getWidth() is 0
		// until layout, so an early call does not move the button.
		TranslateAnimation trans = new TranslateAnimation(
				move.getWidth() * from, move.getWidth() * end, 0, 0);
		trans.setDuration(200);
		// The button stays at the end offset after the 200 ms animation instead of snapping back.
		trans.setFillAfter(true);
		trans.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Reads the bgIndex field when the animation ends, not when it starts. If anim is
				// called again first, the icon comes from that later call.
				move.setBackgroundResource(icons[bgIndex]);
			}
		});
		move.startAnimation(trans);
	}

	@Override
	public void onBackPressed() {
		// Back always goes to GameActivity and closes this screen, rather than returning to the
		// previous one.
		Intent intent = new Intent(MyQuestionActivity.this, GameActivity.class);
		startActivity(intent);
		finish();
	}

	public void personalinfo() {
		HttpUtils http = new HttpUtils();
		// A short cache expiry, so a repeat request for the profile is fetched again instead of
		// being served from the xUtils cache.
		http.configCurrentHttpCacheExpiry(10);
		http.send(
				HttpRequest.HttpMethod.GET,
				Const.web_perinfo + "?token="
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
						Log.e("加载方法", "执行");
						String s = responseInfo.result;
						try {
							JSONObject jo = new JSONObject(s);
							// getJSONObject and getJSONArray throw if "data" or "radar" is
							// missing. The exception is caught below, so no profile is added and
							// the menu adapter is never set.
							JSONObject j = jo.getJSONObject("data");
							PersonalInfoData pdata = new PersonalInfoData();
							pdata.setId(j.optString("id"));
							pdata.setRole(j.optString("role"));
							pdata.setName(j.optString("name"));
							pdata.setAvatar(j.optString("avatar"));
							JSONArray ja = j.getJSONArray("radar");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jr = ja.optJSONObject(i);
								PersonRaderData prdata = new PersonRaderData();
								prdata.setId(jr.optString("id"));
								prdata.setTitle(jr.optString("title"));
								prdata.setValue(jr.optInt("value"));
								// Radar entries are appended to prlist, which is also the list
								// passed to ContentAdapter, so the adapter sees every entry parsed
								// here.
								prlist.add(prdata);
							}
							pdata.setRader(prlist);
							plist.add(pdata);
							// The menu adapter is set 1000 ms later, on the main thread, through
							// handler1's code 1.
							handler1.sendEmptyMessageDelayed(1, 1000);
							Log.e("plist", plist.get(0).getAvatar());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyQuestionActivity.this, "失败 ",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onStart() {
		// The list views are set up 800 ms after every start. On first launch this runs after the
		// 200 ms setup already queued by onCreate, so intiView runs twice.
		handler1.sendEmptyMessageDelayed(2, 800);
		super.onStart();
	}

	/**
	 * Binds the question list and the views that show progress and content, then queues
	 * setFirstData through handler1's code 3.
	 */
	private void intiView() {
		listView = (XListView) findViewById(R.id.myquestionlist);
		progress = (CircularProgress) findViewById(R.id.myprogress);
		layout = (RelativeLayout) findViewById(R.id.mlayout);
		listView.setXListViewListener(this);
		// Loading more stays off until the first page arrives and handler's code 0 enables it.
		listView.setPullLoadEnable(false);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		handler1.sendEmptyMessageDelayed(3, 100);
	}

	@Override
	public void onRefresh() {
		// Requests the first 50 questions with an empty fromId; onLoadMore sends the last shown
		// item's id instead.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", "50");
		params.addBodyParameter("fromId", "");
		params.addBodyParameter("token",
				PrefUtil.getStringPref(getApplicationContext(), "token"));
		http.send(HttpRequest.HttpMethod.POST, Const.web_myquestion, params,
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
						// The list is cleared before parsing, so a refresh replaces the old
						// questions instead of adding to them.
						mqlist.clear();
						try {
							JSONObject jo = new JSONObject(s);
							JSONArray ja = jo.optJSONArray("data");
							if (ja != null) {
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jdata = ja.optJSONObject(i);
									MyQusetionData mqdata = new MyQusetionData();
									mqdata.setId(jdata.optString("id"));
									mqdata.setPostContent(jdata
											.optString("postContent"));
									mqdata.setIsLiked(jdata
											.optString("isLiked"));
									mqdata.setShareCount(jdata
											.optInt("shareCount"));
									mqdata.setCommentCount(jdata
											.optInt("commentCount"));
									mqdata.setLikedCount(jdata
											.getInt("likedCount"));
									mqdata.setCreatedDate(jdata
											.optString("createdDate"));
									JSONObject juser = jdata
											.optJSONObject("user");
									MyQuestionUser muser = new MyQuestionUser();
									muser.setRole(juser.optString("role"));
									muser.setId(juser.optString("id"));
									muser.setName(juser.optString("name"));
									muser.setDisplayId(juser
											.optString("displayId"));
									muser.setAvatar(juser.optString("avatar"));
									muser.setGender(juser.optString("gender"));
									muser.setLocation(juser
											.optString("location"));
									muser.setFavoriteCount(juser
											.optInt("favoriteCount"));
									muser.setTitle(juser.optString("title"));
									muser.setPostNumber(juser
											.optInt("postNumber"));
									muser.setAcceptCommentNumber(juser
											.optInt("acceptCommentNumber"));
									muser.setSendCommentNumber(juser
											.optInt("sendCommentNumber"));
									// A new one-element list is made for each question, so
									// questions never share the same user list.
									mulist = new ArrayList<MyQuestionUser>();
									mulist.add(muser);
									mqdata.setMulist(mulist);
									mqlist.add(mqdata);
								}
							}
							Message msg = new Message();
							msg.what = 0;
							msg.obj = mqlist;
							// Code 0 makes handler build a new adapter over mqlist.
							handler.sendMessage(msg);
							// Progress is hidden and content shown once the reply parses; onFailure
							// does the same for a failed request. A reply that does not parse
							// leaves the spinner.
							progress.setVisibility(View.GONE);
							layout.setVisibility(View.VISIBLE);
							// Code 2, sent 100 ms later, stops the header refresh after the list
							// has been rebuilt.
							handler.sendEmptyMessageDelayed(2, 100);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "登录失败",
								Toast.LENGTH_SHORT).show();
						progress.setVisibility(View.GONE);
						layout.setVisibility(View.VISIBLE);
						handler.sendEmptyMessage(2);
					}
				});
	}

	@Override
	public void onLoadMore() {
		HttpUtils http = new HttpUtils();
		// The id of the last item the adapter shows becomes the paging cursor. This needs madapter
		// to exist and hold at least one item, which holds once code 0 has run, because that is
		// what enables pull-to-load.
		String fromId = mqlist.get(madapter.getCount() - 1).getId();
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", "50");
		params.addBodyParameter("fromId", fromId);
		params.addBodyParameter("token",
				PrefUtil.getStringPref(getApplicationContext(), "token"));
		http.send(HttpRequest.HttpMethod.POST, Const.web_myquestion, params,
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
							JSONObject jo = new JSONObject(s);
							JSONArray ja = jo.optJSONArray("data");
							if (ja != null) {
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jdata = ja.optJSONObject(i);
									MyQusetionData mqdata = new MyQusetionData();
									mqdata.setId(jdata.optString("id"));
									mqdata.setPostContent(jdata
											.optString("postContent"));
									mqdata.setIsLiked(jdata.optString("isLiked"));
									mqdata.setShareCount(jdata.optInt("shareCount"));
									mqdata.setCommentCount(jdata
											.optInt("commentCount"));
									mqdata.setLikedCount(jdata.getInt("likedCount"));
									mqdata.setCreatedDate(jdata
											.optString("createdDate"));
									JSONObject juser = jdata.optJSONObject("user");
									MyQuestionUser muser = new MyQuestionUser();
									muser.setRole(juser.optString("role"));
									muser.setId(juser.optString("id"));
									muser.setName(juser.optString("name"));
									muser.setDisplayId(juser.optString("displayId"));
									muser.setAvatar(juser.optString("avatar"));
									muser.setGender(juser.optString("gender"));
									muser.setLocation(juser.optString("location"));
									muser.setFavoriteCount(juser
											.optInt("favoriteCount"));
									muser.setTitle(juser.optString("title"));
									muser.setPostNumber(juser.optInt("postNumber"));
									muser.setAcceptCommentNumber(juser
											.optInt("acceptCommentNumber"));
									muser.setSendCommentNumber(juser
											.optInt("sendCommentNumber"));
									mulist = new ArrayList<MyQuestionUser>();
									mulist.add(muser);
									mqdata.setMulist(mulist);
									// New items are appended to mqlist itself, so it keeps every
									// page loaded so far.
									mqlist.add(mqdata);
								}
							}
							Message msg = new Message();
							msg.what = 1;
							// Code 1 passes the whole mqlist, all pages so far, to the adapter's
							// addList, not only the page just parsed.
							msg.obj = mqlist;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "登录失败",
								Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(2);
					}
				});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message first records the refresh time through onLoad, then runs its case, and
			// always stops both refresh and load-more at the end.
			onLoad();
			switch (msg.what) {
			case 0:
				madapter = new MyQuesstionAdapter(MyQuestionActivity.this,
						mqlist);
				madapter.notifyDataSetChanged();
				listView.setAdapter(madapter);
				// The adapter was just built from mqlist, and loading more is enabled when the
				// list is at least as long as the adapter's count.
				if (mqlist.size() >= madapter.getCount()) {
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}
				break;
			case 1:
				madapter.addList((List<MyQusetionData>) msg.obj);
				madapter.notifyDataSetChanged();
				// If the adapter's count no longer matches mqlist after adding, loading more is
				// turned off; otherwise the list's finish(true) is called.
				if (mqlist.size() != madapter.getCount()) {
					listView.setPullLoadEnable(false);
				} else {
					listView.finish(true);
				}
				break;
			case 2:
				// Code 2 is sent after a first-page reply or after any failed request, so the
				// header spinner stops.
				listView.stopHeaderRefresh();
				break;
			}
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};

	@SuppressLint("HandlerLeak")
	public Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter = new ContentAdapter(MyQuestionActivity.this, plist,
						prlist);
				listView1.setAdapter(adapter);
				break;
			case 2:
				intiView();
				break;
			case 3:
				setFirstData();
				break;
			}
		}
	};

	int i = 1;

	private void onLoad() {
		// Shows how long ago the last recorded refresh was, then records the current time. The
		// label therefore shows the previous refresh, not this one.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(
				activityname, activityname)));
		dbUtil.addRecord(activityname, activityname,
				String.valueOf(System.currentTimeMillis()));
	}

	public void setFirstData() {
		onLoad();
		// A refresh starts only when no questions are loaded and none is already running, so setup
		// run again by onStart does not reload an existing list.
		if (mqlist.size() <= 0 && !listView.mPullRefreshing) {
			listView.startHeaderRefresh();
		}
	}
}

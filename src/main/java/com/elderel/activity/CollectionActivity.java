/*
 * Shows the user's favorites in a pull-to-refresh XListView, with a left drawer menu that opens
 * other screens. onCreate wires the drawer and its menu button, starts personalinfo (whose result
 * reaches the drawer list through handler1), and sets up the list. onStart posts a message to
 * handler, and onResume calls setFirstData, which starts a header refresh while no items are
 * loaded. onRefresh and onLoadMore POST to the favorites endpoint, parse each item into the shared
 * lists, and post what=0 or what=1 to handler, which builds or extends the CollectionAdapter. Each
 * fully parsed item adds one CollectionData to entities1 and one entry to each of the seven other
 * lists, so one index addresses an item across all of them.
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
import com.cyroro.listviewrefresh.StoreAdapter;
import com.cyroro.listviewrefresh.Tools;
import com.cyroro.listviewrefresh.XListView;
import com.elderel.R;
import com.elderel.adapter.CollectionAdapter;
import com.elderel.adapter.ContentAdapter;
import com.elderel.data.CollectionComment;
import com.elderel.data.CollectionContentData;
import com.elderel.data.CollectionData;
import com.elderel.data.CollectionExpertData;
import com.elderel.data.DataBean;
import com.elderel.data.DataUser;
import com.elderel.data.HotCommentsBean;
import com.elderel.data.HotCommentsUser;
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

public class CollectionActivity extends Activity implements XListView.IXListViewListener {
	private DrawerLayout drawerLayout;
	private RelativeLayout leftLayout;
	/**
	 * Adapter for the drawer list, rebuilt by handler1 each time profile data arrives.
	 */
	private ContentAdapter adapter;
	/**
	 * Drawer menu list; the click listener maps its positions 0 to 11 to screens.
	 */
	ListView listView1;
	Button move;
	/**
	 * Created in onCreate before any handler message can reach onLoad, which reads and writes the
	 * last refresh time through it.
	 */
	FreshTimeDBUtil dbUtil = null;
	/**
	 * Passed as both arguments to dbUtil's findLastTime and addRecord.
	 */
	private String activityname = "MainActivity";
	private int page = 1;
	/**
	 * One CollectionData per favorite, in display order. onRefresh clears it and refills it;
	 * onLoadMore appends to it.
	 */
	List<CollectionData> entities1 = new ArrayList<CollectionData>();
	/**
	 * entities2 through clist are parallel to entities1: index i in each holds item i's part, or
	 * an empty bean when that part does not apply to the item's type.
	 */
	List<CollectionContentData> entities2 = new ArrayList<CollectionContentData>();
	List<CollectionExpertData> entities3 = new ArrayList<CollectionExpertData>();
	List<DataBean> datalist = new ArrayList<DataBean>();
	List<DataUser> duserlist = new ArrayList<DataUser>();
	List<HotCommentsBean> hotlist = new ArrayList<HotCommentsBean>();
	List<HotCommentsUser> huserlist = new ArrayList<HotCommentsUser>();
	List<CollectionComment> clist = new ArrayList<CollectionComment>();

	/**
	 * Created by handler case 0 after the first successful refresh. onLoadMore reads its count to
	 * find the last item, so a refresh must have completed first.
	 */
	CollectionAdapter collectionAdapter;
	private StoreAdapter listadapter;

	private XListView listView;
	RelativeLayout layout;
	/**
	 * Spinner that stays visible until the first refresh response arrives or the request fails.
	 */
	CircularProgress progress;
	public static MainActivity mainActivity;
	/**
	 * Profile data. Each successful personalinfo call appends one entry.
	 */
	List<PersonalInfoData> plist = new ArrayList<PersonalInfoData>();
	/**
	 * Radar entries from the profile. They are appended to and never cleared, and the same list
	 * goes into both PersonalInfoData and ContentAdapter.
	 */
	List<PersonRaderData> prlist = new ArrayList<PersonRaderData>();
	/**
	 * to is the drawer offset in button widths (0 to 4); from keeps the previous value so each
	 * slide step animates on from where the last one ended.
	 */
	float from = 0, to;
	/**
	 * True while the drawer is open. The menu button uses it to decide between closing and
	 * opening.
	 */
	boolean clicked = false;
	/**
	 * Index 0 or 1 into the two-entry background array in anim, taken from slide by truncation.
	 */
	int bgIndex;
	float slide = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		// Reports the app start to the Umeng push agent for this context.
		PushAgent.getInstance(this).onAppStart();
		move = (Button) findViewById(R.id.cmove);
		dbUtil = new FreshTimeDBUtil(CollectionActivity.this);
		drawerLayout = (DrawerLayout) findViewById(R.id.cdrawerlayout);
		// The drawer reports slide offsets from 0 to 1. Each one is turned into a button
		// translation of up to 4 button widths.
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int arg0) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Example: slideOffset 0.5 gives to = 2, so the button moves from the previous
				// position to 2 widths. bgIndex = (int) 0.5 = 0 keeps menu_start; only a fully
				// open drawer (offset 1) selects menu_back.
				to = 4 * slideOffset;
				anim(from, to, slideOffset);
				from = to;

			}

			@Override
			public void onDrawerOpened(View arg0) {
				// Open and closed callbacks keep clicked in step with the drawer, including when
				// it is dragged by hand.
				clicked = true;

			}

			@Override
			public void onDrawerClosed(View arg0) {
				clicked = false;
			

			}
		});
		//为移动按钮设置监听器
		move.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When open, the button animates back from 4 widths to 0 with position 0
				// (menu_start) and closes the drawer. Otherwise it opens the drawer and animates
				// from 0 to 4 widths with position 1 (menu_back). The slide callbacks also call
				// anim while the drawer moves.
				if (clicked) {
					anim(0 + 4, 0, 0);
					drawerLayout.closeDrawers();
					Log.e("false", "false");
				} else {
					drawerLayout.openDrawer(Gravity.LEFT);
					anim(0, 0 + 4, 1);
					Log.e("true", "true");

				}
			}
		});
		leftLayout = (RelativeLayout) findViewById(R.id.cleft);
		listView1 = (ListView) leftLayout.findViewById(R.id.cleft_listview);
		// Asynchronous; the drawer list stays without an adapter until the response is parsed and
		// handler1 runs.
		personalinfo();// 获取登录头像
		
		// Every tap first closes the drawer. Most entries then start the chosen screen and finish
		// this one, so this activity is not left underneath it.
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				drawerLayout.closeDrawers();
				Intent intent = new Intent();
				switch (position) {
				case 0:
					// 我的宝宝
					intent.setClass(CollectionActivity.this,
							FiveActivity.class);
					startActivity(intent);
					CollectionActivity.this.finish();
					break;
				case 1:
					// 切换角色
					if (PrefUtil.getStringPref(getApplicationContext(), "role")
							.equals("0")) {

						intent.setClass(CollectionActivity.this,
								LoginActivity.class);
						startActivity(intent);
						CollectionActivity.this.finish();

					}
					break;
				case 2:
					// 测试
					intent.setClass(CollectionActivity.this, GameActivity.class);
					startActivity(intent);
					CollectionActivity.this.finish();
					break;
				case 3:
					// 首页
					intent.setClass(CollectionActivity.this, MainActivity.class);
					startActivity(intent);
					CollectionActivity.this.finish();
					break;
				case 4:
					// 问题
					intent.setClass(CollectionActivity.this,
							QuestionsActivity.class);
					startActivity(intent);
					CollectionActivity.this.finish();
					break;
				case 5:
					// 家庭教育服务团
					intent.setClass(CollectionActivity.this,
							ExpertActivity.class);
					startActivity(intent);
					CollectionActivity.this.finish();
					break;
				case 6:
					// 搜索
					intent.setClass(CollectionActivity.this,
							SearchActivity.class);
					startActivity(intent);
					CollectionActivity.this.finish();
					break;
				case 7:
					// 收藏
					if (PrefUtil.getStringPref(getApplicationContext(), "role")
							.equals("0")) {
						MyCustomDialog dialog = new MyCustomDialog(
								CollectionActivity.this,
								new MyCustomDialog.OnCustomDialogListener() {

									@Override
									public void back(String name) {

									}
								});
						dialog.show();

					} else {

						intent.setClass(CollectionActivity.this,
								CollectionActivity.class);
						startActivity(intent);
						CollectionActivity.this.finish();
					}
					break;
				case 8:
					// 消息
					if (PrefUtil.getStringPref(getApplicationContext(), "role")
							.equals("0")) {
						MyCustomDialog dialog = new MyCustomDialog(
								CollectionActivity.this,
								new MyCustomDialog.OnCustomDialogListener() {

									@Override
									public void back(String name) {

									}
								});
						dialog.show();

					} else {

						intent.setClass(CollectionActivity.this,
								MessageActivity.class);
						startActivity(intent);
						CollectionActivity.this.finish();
					}

					break;
				case 9:
					// 我的留言
					if (PrefUtil.getStringPref(getApplicationContext(), "role")
							.equals("0")) {
						MyCustomDialog dialog = new MyCustomDialog(
								CollectionActivity.this,
								new MyCustomDialog.OnCustomDialogListener() {

									@Override
									public void back(String name) {

									}
								});
						dialog.show();

					} else {

						intent.setClass(CollectionActivity.this,
								MyQuestionActivity.class);
						startActivity(intent);
						CollectionActivity.this.finish();
					}
					break;
				case 10:
					// 设置
					intent.setClass(CollectionActivity.this,
							SettingActivity.class);
					startActivity(intent);
					CollectionActivity.this.finish();
					break;
				case 11:
					// 关于我们
					intent.setClass(CollectionActivity.this,
							AboutUsActivity.class);
					startActivity(intent);
					CollectionActivity.this.finish();
					break;

				}
			}

		});

		// Must run in onCreate: the handler message posted from onStart and setFirstData in
		// onResume both use listView.
		intiView();
	}

	/**
	 * 显示点击move按钮点击事件的动画
	 */
	public void anim(float from, float to, float position) {
		slide = position;
		// DrawerLayout slide offsets lie from 0 to 1, so truncation gives 0 for every offset below
		// 1 and 1 only for a fully open drawer.
		bgIndex = (int) slide;
		TranslateAnimation animation = new TranslateAnimation(
				move.getWidth() * from, move.getWidth() * to, 0, 0);
		animation.setDuration(200);
		// A TranslateAnimation moves only the drawing, not the view. Without fillAfter the button
		// would jump back to its layout position when the animation ends.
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
				//为move按钮设置背景
				move.setBackgroundResource(new int[] { R.drawable.menu_start,
						R.drawable.menu_back }[bgIndex]);

			}
		});

		move.startAnimation(animation);
	}

	@Override
	public void onBackPressed() {
		// Back opens GameActivity and finishes this screen instead of returning to the previous
		// activity.
		Intent intent = new Intent(CollectionActivity.this, GameActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 获取登陆头像
	 */
	public void personalinfo() {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10);
		http.send(HttpRequest.HttpMethod.GET,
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
							// Expects a top-level "data" object holding a "radar" array. Missing
							// fields inside them fall back to the optString/optInt defaults; a
							// missing data or radar throws JSONException, caught below.
							JSONObject p_object = new JSONObject(s);
							JSONObject j = p_object.getJSONObject("data");
							PersonalInfoData pdata = new PersonalInfoData();

							pdata.setId(j.optString("id"));
							pdata.setRole(j.optString("role"));
							pdata.setName(j.optString("name"));
							pdata.setAvatar(j.optString("avatar"));

							JSONArray jsonArray2 = j.getJSONArray("radar");
							for (int i = 0; i < jsonArray2.length(); i++) {

								JSONObject jr = jsonArray2.optJSONObject(i);
								PersonRaderData prdata = new PersonRaderData();
								prdata.setId(jr.optString("id"));
								prdata.setTitle(jr.optString("title"));
								prdata.setValue(jr.optInt("value"));
								// Added to the shared prlist, so repeated calls keep adding radar
								// rows to the same list.
								prlist.add(prdata);
							}
							pdata.setRader(prlist);
							plist.add(pdata);
							// The drawer adapter is set through handler1 one second later rather
							// than inside this callback.
							handler1.sendEmptyMessageDelayed(1, 1000);// 发送消息调用adapter来适配数据

							// Logs the avatar of the first profile entry, which is this response's
							// entry only on the first call.
							Log.e("plist", plist.get(0).getAvatar());

							Log.e("PrefUtil.getStringPref(MainActivity.this)",
									PrefUtil.getStringPref(
											CollectionActivity.this, "token"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure only a toast appears; the drawer list keeps whatever adapter
						// it had, or none.
						Toast.makeText(CollectionActivity.this, "失败 ",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 接收消息后为侧边栏列表设置个人信息的adapter
	 */
	public Handler handler1 = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:

				// Each message builds a new ContentAdapter over the current plist and prlist and
				// replaces the previous one.
				adapter = new ContentAdapter(CollectionActivity.this, plist,
						prlist);

				listView1.setAdapter(adapter);

				break;

			default:
				break;
			}

		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but setFirstData starts a refresh only while no favorites are
		// loaded.
		setFirstData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		// what=4 matches no case, so its only effect is the onLoad call at the top of
		// handleMessage: indicators stopped and the refresh-time label and record updated.
		handler.sendEmptyMessageDelayed(4, 600);
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Runs for every message before the switch. A refresh that posts what=0 and then
			// what=2 therefore updates the stored refresh time twice.
			onLoad();
			switch (msg.what) {
			case 0:

				// Builds a fresh adapter over all shared lists, replacing any earlier one, so a
				// refresh always redraws from index 0.
				collectionAdapter = new CollectionAdapter(
						CollectionActivity.this, entities1, entities2,
						entities3, datalist, duserlist, hotlist, huserlist,
						clist);
				listView.setAdapter(collectionAdapter);
				collectionAdapter.notifyDataSetChanged();

				// Load-more is turned on only when entities1 holds at least as many entries as the
				// adapter reports.
				if (entities1.size() >= collectionAdapter.getCount()) {
					listView.setPullLoadEnable(true);
				}

				break;

			case 2:
				// Posted 100 ms after a successful parse, or at once on failure, to close the
				// pull-down header.
				listView.stopHeaderRefresh();
				break;
			case -1:
				page--;
				Toast.makeText(CollectionActivity.this, "数据加载失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// msg.obj is entities1, which already holds the newly appended items. It goes to
				// addList together with the shared lists.
				collectionAdapter.addList((List<CollectionData>) msg.obj,
						entities2, entities3, datalist, duserlist, hotlist,
						huserlist, clist);
				collectionAdapter.notifyDataSetChanged();
				// If the adapter count no longer equals the size of entities1, load-more is
				// switched off; when they match, the list's finish(true) is called instead.
				if (entities1.size() != collectionAdapter.getCount()) {
					listView.setPullLoadEnable(false);
				} else {
					listView.finish(true);
				}
				break;

			default:
				break;
			}
			// The indicators are stopped again after the switch, so every message path ends with
			// both stopped.
			listView.stopRefresh();
			listView.stopLoadMore();
		};
	};

	private void intiView() {
		listView = (XListView) findViewById(R.id.clistview);
		progress = (CircularProgress) findViewById(R.id.cprogress);
		layout = (RelativeLayout) findViewById(R.id.rlayout);
		listView.setXListViewListener(this);
		// Pull-up loading starts off. Handler case 0 turns it on once a first page exists, which
		// is what gives onLoadMore an item to take its cursor from.
		listView.setPullLoadEnable(false);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
	}

	@Override
	public void onRefresh() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token",
				PrefUtil.getStringPref(getApplicationContext(), "token"));
		// An empty fromId asks for the first page; pageSize caps each page at 30 items.
		params.addBodyParameter("fromId", "");
		params.addBodyParameter("pageSize", "30");
		http.send(HttpRequest.HttpMethod.POST, Const.web_favorite, params,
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
						// All lists are cleared before parsing so a refresh replaces content
						// rather than appending. On a parse error they stay empty or partly
						// filled.
						entities1.clear();
						entities2.clear();
						entities3.clear();
						datalist.clear();
						duserlist.clear();
						hotlist.clear();
						huserlist.clear();
						clist.clear();
						try {
							JSONObject o = new JSONObject(s);
							// The response is expected to carry a "data" array of items, each with
							// a type, a fromId and a nested "data" object.
							JSONArray a = o.optJSONArray("data");
							for (int i = 0; i < a.length(); i++) {
								JSONObject jo = a.optJSONObject(i);
								CollectionData collectionData = new CollectionData();
								collectionData.setType(jo.optString("type"));
								collectionData.setFromId(jo.optString("fromId"));
								CollectionContentData collectionContentData = new CollectionContentData();
								CollectionExpertData collectionExpertData = new CollectionExpertData();
								DataBean data = new DataBean();
								DataUser user = new DataUser();
								HotCommentsBean hbean = new HotCommentsBean();
								CollectionComment cdata = new CollectionComment();
								HotCommentsUser huser = new HotCommentsUser();
								// Type "3" items fill entities2 and entities3 from the push fields
								// and "pushExpert". The other five lists get empty placeholders.
								// Example: a type-3 item followed by an item of any other type
								// gives entities2 = [filled, empty] and datalist = [empty,
								// filled], keeping all indexes aligned.
								if (collectionData.getType().equals("3")) {
									datalist.add(data);
									duserlist.add(user);
									hotlist.add(hbean);
									huserlist.add(huser);
									clist.add(cdata);
									JSONObject json = jo.optJSONObject("data");
									collectionContentData
											.setPushMessageTag(json
													.optString("pushMessageTag"));
									collectionContentData
											.setPushMessageType(json
													.optInt("pushMessageType"));
									collectionContentData.setPushId(json
											.optString("pushId"));
									collectionContentData.setPushContent(json
											.optString("pushContent"));
									collectionContentData.setPushTitle(json
											.optString("pushTitle"));
									collectionContentData.setPushURL(json
											.optString("pushURL"));
									collectionContentData
											.setPushCreateDate(json
													.optString("pushCreateDate"));
									collectionContentData
											.setPushReadingCount(json
													.optString("pushReadingCount"));
									collectionContentData
											.setPushImageUrl(json
													.optString("pushImageUrl"));
									collectionContentData
											.setPushSmallImageUrl(json
													.optString("pushSmallImageUrl"));
									collectionContentData.setIsLiked(json
											.optString("isLiked"));
									collectionContentData.setIsFavorite(json
											.optString("isFavorite"));
									entities2.add(collectionContentData);
									// The expert who published the pushed content, nested inside
									// the item's data object.
									JSONObject je = json
											.optJSONObject("pushExpert");
									collectionExpertData.setRole(je
											.optString("role"));
									collectionExpertData.setId(je
											.optString("id"));
									collectionExpertData.setName(je
											.optString("name"));
									collectionExpertData.setAvatar(je
											.optString("avatar"));
									collectionExpertData.setGender(je
											.optString("gender"));
									collectionExpertData.setLocation(je
											.optString("location"));
									collectionExpertData.setTitle(je
											.optString("title"));
									collectionExpertData
											.setProfessional(je
													.optString("professional"));
									collectionExpertData
											.setFollowedNumber(je
													.optInt("followedNumber"));
									collectionExpertData.setPostNumber(je
											.optInt("postNumber"));
									collectionExpertData
											.setAcceptCommentNumber(je
													.optInt("acceptCommentNumber"));
									collectionExpertData
											.setSendCommentNumber(je
													.optInt("sendCommentNumber"));
									collectionExpertData
											.setContributionNumber(je
													.optInt("contributionNumber"));
									collectionExpertData
											.setPopularityNumber(je
													.optInt("popularityNumber"));
									collectionExpertData
											.setUnreadMessageCount(je
													.optInt("unreadMessageCount"));
									collectionExpertData
											.setUnreadMessageCount(je
													.optInt("unreadMessageCount"));
									collectionExpertData.setFavoriteCount(je
											.optInt("favoriteCount"));
									entities3.add(collectionExpertData);
								} else {
									entities2.add(collectionContentData);
									entities3.add(collectionExpertData);
									JSONObject json = jo.optJSONObject("data");
									data.setId(json.optString("id"));
									data.setPostContent(json
											.optString("postContent"));
									data.setIsLiked(json.optString("isLiked"));
									data.setShareCount(json
											.optInt("shareCount"));
									data.setCommentCount(json
											.optInt("commentCount"));
									data.setLikedCount(json
											.optInt("likedCount"));
									data.setCreated(json.optString("created"));
									data.setCreatedDate(json
											.optString("createdDate"));
									datalist.add(data);
									JSONObject juser = json.optJSONObject("user");
									user.setRole(juser.optString("role"));
									user.setId(juser.optString("id"));
									user.setName(juser.optString("name"));
									user.setDisplayId(juser.optString("displayId"));
									user.setAvatar(juser.optString("avatar"));
									user.setGender(juser.optString("gender"));
									user.setLocation(juser.optString("location"));
									user.setTitle(juser.optString("title"));
									user.setProfessional(juser.optString("professional"));
									user.setFollowedNumber(juser
											.optInt("followedNumber"));
									user.setPostNumber(juser
											.optInt("postNumber"));
									user.setAcceptCommentNumber(juser
											.optInt("acceptCommentNumber"));
									user.setSendCommentNumber(juser
											.optInt("sendCommentNumber"));
									user.setContributionNumber(juser
											.optInt("contributionNumber"));
									user.setPopularityNumber(juser
											.optInt("popularityNumber"));
									user.setUnreadMessageCount(juser
											.optInt("unreadMessageCount"));
									user.setFavoriteCount(juser
											.optInt("favoriteCount"));
									duserlist.add(user);
									JSONArray ja = json.optJSONArray("comments");
									// hotlist, huserlist and clist receive one entry per item,
									// as in the type "3" branch: its first comment, or the empty
									// beans when it has none.
									hotlist.add(hbean);
									clist.add(cdata);
									huserlist.add(huser);
									// Only the first comment is read. With none, the placeholders
									// added above stay empty, so the index still lines up.
									if (ja.length() != 0) {
										JSONObject jh = ja.optJSONObject(0);
										hbean.setId(jh.optString("id"));
										hbean.setCommentContent(jh
												.optString("commentContent"));
										hbean.setIsLike(jh.optString("isLike"));
										hbean.setIsDisLike(jh
												.optString("isDisLike"));
										hbean.setLikedCount(jh
												.optInt("likedCount"));
										hbean.setFavoriteCount(jh
												.optInt("favoriteCount"));
										hbean.setIsFavorite(jh
												.optString("isFavorite"));
										hbean.setCreated(jh
												.optString("created"));
										hbean.setCreatedDate(jh
												.optString("createdDate"));
										JSONObject jcomment = jh
												.optJSONObject("comment");
										cdata.setId(jcomment.optString("id"));
										cdata.setCommentContent(jcomment
												.optString("commentContent"));
										JSONObject ju = jh.optJSONObject("user");
										huser.setRole(ju.optString("role"));
										huser.setId(ju.optString("id"));
										huser.setName(ju.optString("name"));
										huser.setDisplayId(ju.optString("displayId"));
										huser.setAvatar(ju.optString("avatar"));
										huser.setGender(ju.optString("gender"));
										huser.setLocation(ju.optString("location"));
										huser.setTitle(ju.optString("title"));
										huser.setProfessional(ju.optString("professional"));
										huser.setFollowedNumber(ju
												.optInt("followedNumber"));
										huser
												.setPostNumber(ju
														.optInt("postNumber"));
										huser
												.setAcceptCommentNumber(ju
														.optInt("acceptCommentNumber"));
										huser
												.setSendCommentNumber(ju
														.optInt("sendCommentNumber"));
										huser
												.setContributionNumber(ju
														.optInt("contributionNumber"));
										huser
												.setPopularityNumber(ju
														.optInt("popularityNumber"));
										huser
												.setUnreadMessageCount(ju
														.optInt("unreadMessageCount"));
										huser
												.setFavoriteCount(ju
														.optInt("favoriteCount"));
									}
								}
								// Each CollectionData is given the whole shared lists; its
								// position in entities1 is the index of its parts in them.
								collectionData.setClist(clist);
								collectionData.setEntities2(entities2);
								collectionData.setEntities3(entities3);
								collectionData.setDatalist(datalist);
								collectionData.setHotlist(hotlist);
								collectionData.setHuserlist(huserlist);
								entities1.add(collectionData);
							}
							Message msg = new Message();
							msg.what = 0;
							msg.obj = entities1;
							// what=0 makes the handler build a new adapter over the refreshed
							// lists.
							handler.sendMessage(msg);
							// The spinner is swapped for the content after a successful parse,
							// and by onFailure. On a parse error the spinner stays up.
							progress.setVisibility(View.GONE);
							layout.setVisibility(View.VISIBLE);
							// The header is closed 100 ms after the adapter message through
							// handler case 2.
							handler.sendEmptyMessageDelayed(2, 100);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "失败 ",
								Toast.LENGTH_SHORT).show();
						progress.setVisibility(View.GONE);
						layout.setVisibility(View.VISIBLE);
						// On failure the spinner is also replaced by the list, and the header
						// closes at once. The lists cleared by an earlier refresh are not touched
						// here.
						handler.sendEmptyMessage(2);
					}
				});
	}

	@Override
	public void onLoadMore() {
		// The fromId of the last item shown is the paging cursor. Example: with 30 items shown,
		// entities1.get(29) supplies it. This needs collectionAdapter and at least one loaded
		// item, which only a completed refresh provides.
		String fromId = entities1.get(collectionAdapter.getCount() - 1).getFromId();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token",
				PrefUtil.getStringPref(getApplicationContext(), "token"));
		params.addBodyParameter("fromId", fromId);
		params.addBodyParameter("pageSize", "30");
		http.send(HttpRequest.HttpMethod.POST, Const.web_favorite, params,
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
						// Nothing is cleared: new items are appended after the existing ones, so a
						// second page of 30 fills indexes 30 to 59 in every shared list.
						try {
							JSONObject o = new JSONObject(s);
							JSONArray a = o.optJSONArray("data");
							for (int i = 0; i < a.length(); i++) {
								JSONObject jo = a.optJSONObject(i);
								CollectionData collectionData = new CollectionData();
								collectionData.setType(jo.optString("type"));
								collectionData.setFromId(jo.optString("fromId"));
								CollectionContentData collectionContentData = new CollectionContentData();
								CollectionExpertData collectionExpertData = new CollectionExpertData();
								DataBean data = new DataBean();
								DataUser user = new DataUser();
								HotCommentsBean hbean = new HotCommentsBean();
								CollectionComment cdata = new CollectionComment();
								HotCommentsUser huser = new HotCommentsUser();
								// Parses exactly as onRefresh does, including the placeholders
								// that keep the shared lists aligned.
								if (collectionData.getType().equals("3")) {
									datalist.add(data);
									duserlist.add(user);
									hotlist.add(hbean);
									huserlist.add(huser);
									clist.add(cdata);
									JSONObject json = jo.optJSONObject("data");
									collectionContentData
											.setPushMessageTag(json
													.optString("pushMessageTag"));
									collectionContentData
											.setPushMessageType(json
													.optInt("pushMessageType"));
									collectionContentData.setPushId(json
											.optString("pushId"));
									collectionContentData.setPushContent(json
											.optString("pushContent"));
									collectionContentData.setPushTitle(json
											.optString("pushTitle"));
									collectionContentData.setPushURL(json
											.optString("pushURL"));
									collectionContentData
											.setPushCreateDate(json
													.optString("pushCreateDate"));
									collectionContentData
											.setPushReadingCount(json
													.optString("pushReadingCount"));
									collectionContentData
											.setPushImageUrl(json
													.optString("pushImageUrl"));
									collectionContentData
											.setPushSmallImageUrl(json
													.optString("pushSmallImageUrl"));
									collectionContentData.setIsLiked(json
											.optString("isLiked"));
									collectionContentData.setIsFavorite(json
											.optString("isFavorite"));
									entities2.add(collectionContentData);
									JSONObject je = json
											.optJSONObject("pushExpert");
									collectionExpertData.setRole(je
											.optString("role"));
									collectionExpertData.setId(je
											.optString("id"));
									collectionExpertData.setName(je
											.optString("name"));
									collectionExpertData.setAvatar(je
											.optString("avatar"));
									collectionExpertData.setGender(je
											.optString("gender"));
									collectionExpertData.setLocation(je
											.optString("location"));
									collectionExpertData.setTitle(je
											.optString("title"));
									collectionExpertData
											.setProfessional(je
													.optString("professional"));
									collectionExpertData
											.setFollowedNumber(je
													.optInt("followedNumber"));
									collectionExpertData.setPostNumber(je
											.optInt("postNumber"));
									collectionExpertData
											.setAcceptCommentNumber(je
													.optInt("acceptCommentNumber"));
									collectionExpertData
											.setSendCommentNumber(je
													.optInt("sendCommentNumber"));
									collectionExpertData
											.setContributionNumber(je
													.optInt("contributionNumber"));
									collectionExpertData
											.setPopularityNumber(je
													.optInt("popularityNumber"));
									collectionExpertData
											.setUnreadMessageCount(je
													.optInt("unreadMessageCount"));
									collectionExpertData
											.setUnreadMessageCount(je
													.optInt("unreadMessageCount"));
									collectionExpertData.setFavoriteCount(je
											.optInt("favoriteCount"));
									entities3.add(collectionExpertData);
								} else {
									entities2.add(collectionContentData);
									entities3.add(collectionExpertData);
									JSONObject json = jo.optJSONObject("data");
									data.setId(json.optString("id"));
									data.setPostContent(json
											.optString("postContent"));
									data.setIsLiked(json.optString("isLiked"));
									data.setShareCount(json
											.optInt("shareCount"));
									data.setCommentCount(json
											.optInt("commentCount"));
									data.setLikedCount(json
											.optInt("likedCount"));
									data.setCreated(json.optString("created"));
									data.setCreatedDate(json
											.optString("createdDate"));
									datalist.add(data);
									JSONObject juser = json.optJSONObject("user");
									user.setRole(juser.optString("role"));
									user.setId(juser.optString("id"));
									user.setName(juser.optString("name"));
									user.setDisplayId(juser.optString("displayId"));
									user.setAvatar(juser.optString("avatar"));
									user.setGender(juser.optString("gender"));
									user.setLocation(juser.optString("location"));
									user.setTitle(juser.optString("title"));
									user.setProfessional(juser.optString("professional"));
									user.setFollowedNumber(juser
											.optInt("followedNumber"));
									user.setPostNumber(juser
											.optInt("postNumber"));
									user.setAcceptCommentNumber(juser
											.optInt("acceptCommentNumber"));
									user.setSendCommentNumber(juser
											.optInt("sendCommentNumber"));
									user.setContributionNumber(juser
											.optInt("contributionNumber"));
									user.setPopularityNumber(juser
											.optInt("popularityNumber"));
									user.setUnreadMessageCount(juser
											.optInt("unreadMessageCount"));
									user.setFavoriteCount(juser
											.optInt("favoriteCount"));
									duserlist.add(user);
									JSONArray ja = json.optJSONArray("comments");
									hotlist.add(hbean);
									clist.add(cdata);
									huserlist.add(huser);
									if (ja.length() != 0) {
										JSONObject jh = ja.optJSONObject(0);
										hbean.setId(jh.optString("id"));
										hbean.setCommentContent(jh
												.optString("commentContent"));
										hbean.setIsLike(jh.optString("isLike"));
										hbean.setIsDisLike(jh
												.optString("isDisLike"));
										hbean.setLikedCount(jh
												.optInt("likedCount"));
										hbean.setFavoriteCount(jh
												.optInt("favoriteCount"));
										hbean.setIsFavorite(jh
												.optString("isFavorite"));
										hbean.setCreated(jh
												.optString("created"));
										hbean.setCreatedDate(jh
												.optString("createdDate"));
										JSONObject jcomment = jh
												.optJSONObject("comment");
										cdata.setId(jcomment.optString("id"));
										cdata.setCommentContent(jcomment
												.optString("commentContent"));
										JSONObject ju = jh.optJSONObject("user");
										huser.setRole(ju.optString("role"));
										huser.setId(ju.optString("id"));
										huser.setName(ju.optString("name"));
										huser.setDisplayId(ju.optString("displayId"));
										huser.setAvatar(ju.optString("avatar"));
										huser.setGender(ju.optString("gender"));
										huser.setLocation(ju.optString("location"));
										huser.setTitle(ju.optString("title"));
										huser.setProfessional(ju.optString("professional"));
										huser.setFollowedNumber(ju
												.optInt("followedNumber"));
										huser
												.setPostNumber(ju
														.optInt("postNumber"));
										huser
												.setAcceptCommentNumber(ju
														.optInt("acceptCommentNumber"));
										huser
												.setSendCommentNumber(ju
														.optInt("sendCommentNumber"));
										huser
												.setContributionNumber(ju
														.optInt("contributionNumber"));
										huser
												.setPopularityNumber(ju
														.optInt("popularityNumber"));
										huser
												.setUnreadMessageCount(ju
														.optInt("unreadMessageCount"));
										huser
												.setFavoriteCount(ju
														.optInt("favoriteCount"));
									}
								}
								collectionData.setClist(clist);
								collectionData.setEntities2(entities2);
								collectionData.setEntities3(entities3);
								collectionData.setDatalist(datalist);
								collectionData.setHotlist(hotlist);
								collectionData.setHuserlist(huserlist);
								entities1.add(collectionData);
							}
							Message msg = new Message();
							msg.what = 1;
							msg.obj = entities1;
							// what=1 makes the handler extend the existing adapter rather than
							// replace it, then closes the header 100 ms later.
							handler.sendMessage(msg);
							handler.sendEmptyMessageDelayed(2, 100);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "失败 ",
								Toast.LENGTH_SHORT).show();
						// On failure, already loaded items stay, and only the header is closed.
						handler.sendEmptyMessage(2);
					}
				});
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The label shows the time stored by the previous call, and the current time is then
		// stored for the next one, so it always shows the time of the previous load.
		listView
				.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(
						activityname, activityname)));
		dbUtil.addRecord(activityname, activityname,
				String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * 列表为空且未在刷新时开始下拉刷新
	 */
	public void setFirstData() {
		// onLoad runs first so the refresh-time label is current even when no refresh starts.
		onLoad();
		if (entities1.size() <= 0 && entities1.size() <= 0
				&& !listView.mPullRefreshing) {
			// Starts the XListView header refresh, whose listener was set to this activity in
			// intiView.
			listView.startHeaderRefresh();
		}
	}
}

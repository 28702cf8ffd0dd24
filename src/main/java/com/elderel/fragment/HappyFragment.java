/*
 * Shows a pull-to-refresh list of pushed articles, fetched over HTTP with category 3 and page size
 * 10. onRefresh clears three parallel lists and rebuilds them from the JSON response, and
 * onLoadMore appends to them using the last shown item's pushId as fromId. Both network callbacks
 * post to the shared handler, which first calls onLoad to stop the list indicators and store a
 * refresh time. The handler then builds a new HappyAdapter (what 0), appends to it (what 1) or
 * only stops the header (what 2). onResume calls setFirstData, which starts a header refresh only
 * while pushlist is empty.
 */
package com.elderel.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyroro.listviewrefresh.FreshTimeDBUtil;
import com.cyroro.listviewrefresh.Tools;
import com.cyroro.listviewrefresh.XListView;
import com.elderel.R;
import com.elderel.activity.MainActivity;
import com.elderel.adapter.HappyAdapter;
import com.elderel.data.FListData;
import com.elderel.data.FPushExpert;
import com.elderel.data.FPushList;
import com.elderel.http.Const;
import com.elderel.util.CircularProgress;
import com.elderel.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快乐育儿
 */
public class HappyFragment extends Fragment implements XListView.IXListViewListener {

	public static MainActivity mainActivity;
	private HappyAdapter happyadapter;
	private XListView listView;
	CircularProgress progress;

	/**
	 * Created in onActivityCreated; onLoad reads and writes refresh times through it, so no
	 * handler message may run before then.
	 */
	FreshTimeDBUtil dbUtil = null;
	private List<String> list = new ArrayList<String>();
	/**
	 * pushlist and pushexpert are index-aligned, one entry per article, while entities gets one
	 * entry per date group in the response, so its size differs from the other two.
	 */
	List<FPushList> pushlist = new ArrayList<FPushList>();
	List<FListData> entities = new ArrayList<FListData>();
	List<FPushExpert> pushexpert = new ArrayList<FPushExpert>();

	/**
	 * Static, and set only by getview; a successful refresh dereferences both, so getview must
	 * have been called before then.
	 */
	static Button moved, viped;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Emptying pushlist whenever the view is rebuilt makes the next onResume, through
		// setFirstData, ask for a fresh header refresh.
		pushlist.clear();
		return inflater.inflate(R.layout.happy_fragment, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dbUtil = new FreshTimeDBUtil(getActivity());
		intiView();
	}

	@Override
	public void onResume() {
		super.onResume();
		setFirstData();
	}

	/**
	 * Both buttons stay hidden until a refresh succeeds, when onSuccess makes them visible again.
	 */
	public static void getview(Button move, Button vip) {
		moved = move;
		viped = vip;
		moved.setVisibility(View.GONE);
		viped.setVisibility(View.GONE);
	}

	// 初始化页面
	private void intiView() {
		// getView is only non-null after onCreateView has returned, which is why this runs from
		// onActivityCreated.
		listView = (XListView) getView().findViewById(R.id.hListview);
		progress = (CircularProgress) getView().findViewById(R.id.hprogress);

		listView.setXListViewListener(this);
		// Load-more stays off until the first page arrives; handler case 0 is where it is turned
		// on.
		listView.setPullLoadEnable(false);
		listView.setFooterDividersEnabled(false); // # 去掉分割线
		listView.setHeaderDividersEnabled(false);// # 去掉分割线

	}

	@Override
	public void onRefresh() {

		HttpUtils http = new HttpUtils();

		// An empty fromId asks for the first page, unlike onLoadMore which passes the last shown
		// pushId.
		http.send(HttpRequest.HttpMethod.GET, Const.web_art + "?token="
				+ PrefUtil.getStringPref(getActivity(), "token") + "&category="
				+ 3 + "&fromId=" + "" + "&pageSize=" + 10,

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
				String body = responseInfo.result;
				// Clearing before parsing makes a refresh replace the data instead of adding to
				// it.
				pushexpert.clear();
				entities.clear();
				pushlist.clear();
				try {
					JSONObject root = new JSONObject(body);
					// getJSONArray throws JSONException when "data" is missing, so such a response
					// goes to the catch branch with all lists empty.
					JSONArray dataArray = root.getJSONArray("data");
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject jo = dataArray.optJSONObject(i);
						FListData entity = new FListData();
						entity.setPushdata(jo.optString("pushDate"));
						entities.add(entity);
						// A group without "pushList" throws here; items parsed before it remain in
						// the lists and later groups are skipped.
						JSONArray pushlistjo = jo.getJSONArray("pushList");
						for (int j = 0; j < pushlistjo.length(); j++) {
							JSONObject listjson = pushlistjo.optJSONObject(j);
							FPushList flist = new FPushList();
							flist.setPushMessageTag(listjson
									.optString("pushMessageTag"));
							flist.setPushMessageType(listjson
									.optInt("pushMessageType"));
							flist.setPushId(listjson.optString("pushId"));
							flist.setPushContent(listjson
									.optString("pushContent"));
							flist.setPushTitle(listjson.optString("pushTitle"));
							flist.setPushURL(listjson.optString("pushURL"));
							flist.setPushCreateDate(listjson
									.optString("pushCreateDate"));
							flist.setPushReadingCount(listjson
									.optInt("pushReadingCount"));
							flist.setPushImageUrl(listjson
									.optString("pushImageUrl"));
						
							flist.setPushSmallImageUrl(listjson
									.optString("pushSmallImageUrl"));
							flist.setIsLiked(listjson.optString("isLiked"));
							flist.setIsFavorite(listjson
									.optString("isFavorite"));
							pushlist.add(flist);
							// optJSONObject returns null when the key is missing or is not an
							// object, which selects the placeholder branch below.
							JSONObject expertjo = listjson
									.optJSONObject("pushExpert");
							if (expertjo != null) {
								FPushExpert expert = new FPushExpert();
								expert.setRole(expertjo.optString("role"));
								expert.setId(expertjo.optString("id"));
								expert.setName(expertjo.optString("name"));
								expert.setAvatar(expertjo.optString("avatar"));
								expert.setGender(expertjo.optString("gender"));
								expert.setLocation(expertjo
										.optString("location"));
								expert.setBabies(expertjo.optString("babies"));
								expert.setTitle(expertjo.optString("title"));
								expert.setProfessional(expertjo
										.optString("professional"));

								expert.setFollowedNumber(expertjo
										.optInt("followedNumber"));
								expert.setPostNumber(expertjo
										.optInt("postNumber"));

								expert.setAcceptCommentNumber(expertjo
										.optInt("acceptCommentNumber"));
								expert.setSendCommentNumber(expertjo
										.optInt("sendCommentNumber"));
								expert.setContributionNumber(expertjo
										.optInt("contributionNumber"));
								expert.setPopularityNumber(expertjo
										.optInt("popularityNumber"));
								expert.setUnreadMessageCount(expertjo
										.optInt("unreadMessageCount"));
								expert.setFavoriteCount(expertjo
										.optInt("favoriteCount"));
								// An item without a pushExpert object gets a blank one, so pushexpert
								// keeps one entry per pushlist item, at the same index.
								pushexpert.add(expert);
							} else {
								pushexpert.add(new FPushExpert());
							}

						}
					}
					listView.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					moved.setVisibility(View.VISIBLE);
					viped.setVisibility(View.VISIBLE);
					// Message 0 creates the adapter; message 2, posted 100 ms later, then stops
					// the header animation once the list is in place.
					Message msg = new Message();
					msg.what = 0;
					msg.obj = pushlist;
					handler.sendMessage(msg);

					handler.sendEmptyMessageDelayed(2, 100);
				} catch (JSONException e1) {
					e1.printStackTrace();
					// The lists are already cleared: message 0 shows them and stops the header.
					listView.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					handler.sendMessage(handler.obtainMessage(0, pushlist));
				}
				Log.e("pushexpert", pushexpert.size() + "");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// getActivity returns null once the fragment is detached, so the toast is skipped
				// then.
				if (getActivity() != null)
					Toast.makeText(getActivity(), "请检查网络 ", Toast.LENGTH_SHORT).show();
				listView.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				// Message 2 runs onLoad and stopHeaderRefresh without touching the adapter, so the
				// previous content stays shown.
				handler.sendEmptyMessage(2);

			}
		});

	}

	@Override
	public void onLoadMore() {

		// The pushId of the item at position getCount() - 1 becomes fromId so the server returns
		// items after it; happyadapter is set in handler case 0, which is also the only place
		// load-more is enabled.
		String fromId = pushlist.get(happyadapter.getCount() - 1).getPushId();
		Log.e("fromid", fromId);
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.GET, Const.web_art + "?token="
				+ PrefUtil.getStringPref(getActivity(), "token") + "&category="
				+ 3 + "&fromId=" + fromId + "&pageSize=" + 10,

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
				String body = responseInfo.result;
				try {
					JSONObject root = new JSONObject(body);
					// Unlike onRefresh, a missing "data" is not an error here: optJSONArray
					// returns null and the else branch below handles it.
					JSONArray dataArray = root.optJSONArray("data");
					// Created outside the loop so that, when "data" is absent, this empty
					// FListData is still appended to entities.
					FListData entity = new FListData();
					if (dataArray != null) {
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject jo = dataArray.optJSONObject(i);
							entity = new FListData();
							entity.setPushdata(jo.optString("pushDate"));
							entities.add(entity);
							JSONArray pushlistjo = jo.getJSONArray("pushList");
							for (int j = 0; j < pushlistjo.length(); j++) {
								JSONObject listjson = pushlistjo
										.optJSONObject(j);
								FPushList flist = new FPushList();
								flist.setPushMessageTag(listjson
										.optString("pushMessageTag"));
								flist.setPushMessageType(listjson
										.optInt("pushMessageType"));
								flist.setPushId(listjson.optString("pushId"));
								flist.setPushContent(listjson
										.optString("pushContent"));
								flist.setPushTitle(listjson
										.optString("pushTitle"));
								flist.setPushURL(listjson.optString("pushURL"));
								flist.setPushCreateDate(listjson
										.optString("pushCreateDate"));
								flist.setPushReadingCount(listjson
										.optInt("pushReadingCount"));
								flist.setPushImageUrl(listjson
										.optString("pushImageUrl"));
							
								flist.setPushSmallImageUrl(listjson
										.optString("pushSmallImageUrl"));
								flist.setIsLiked(listjson.optString("isLiked"));
								flist.setIsFavorite(listjson
										.optString("isFavorite"));
								pushlist.add(flist);
								JSONObject expertjo = listjson
										.optJSONObject("pushExpert");
								if (expertjo != null) {
									FPushExpert expert = new FPushExpert();
									expert.setRole(expertjo.optString("role"));
									expert.setId(expertjo.optString("id"));
									expert.setName(expertjo.optString("name"));
									expert.setAvatar(expertjo
											.optString("avatar"));
									expert.setGender(expertjo
											.optString("gender"));
									expert.setLocation(expertjo
											.optString("location"));
									expert.setBabies(expertjo
											.optString("babies"));
									expert.setTitle(expertjo
											.optString("title"));
									expert.setProfessional(expertjo
											.optString("professional"));
									expert.setFollowedNumber(expertjo
											.optInt("followedNumber"));
									expert.setPostNumber(expertjo
											.optInt("postNumber"));
									expert.setAcceptCommentNumber(expertjo
											.optInt("acceptCommentNumber"));
									expert.setSendCommentNumber(expertjo
											.optInt("sendCommentNumber"));
									expert.setContributionNumber(expertjo
											.optInt("contributionNumber"));
									expert.setPopularityNumber(expertjo
											.optInt("popularityNumber"));
									expert.setUnreadMessageCount(expertjo
											.optInt("unreadMessageCount"));
									expert.setFavoriteCount(expertjo
											.optInt("favoriteCount"));
									// Appending to the same lists used by refresh keeps pushexpert
									// aligned with pushlist across pages.
									pushexpert.add(expert);
								} else {
									pushexpert.add(new FPushExpert());
								}
							}
						}
					} else {
						entities.add(entity);
					}
					// Message 1 hands the grown pushlist to the adapter's addList.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = pushlist;
					handler.sendMessage(msg);
				} catch (JSONException e1) {
					e1.printStackTrace();
					// Message 1 shows what was added and ends the load.
					handler.sendMessage(handler.obtainMessage(1, pushlist));
				}
				Log.e("aa", "bb");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() != null)
					Toast.makeText(getActivity(), "失败 ", Toast.LENGTH_SHORT).show();
				// Message 2 only stops the header here, but onLoad, which it also triggers, stops
				// the load-more footer too.
				handler.sendEmptyMessage(2);
			}
		});

	}

	/**
	 * Stops both indicators, shows the time stored by the previous call (formatted by
	 * Tools.friendly_time), then stores the current time. Reading before writing is what makes the
	 * label show the previous refresh rather than now.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();

		listView.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(
				activityname, activityname)));

		dbUtil.addRecord(activityname, activityname,
				String.valueOf(System.currentTimeMillis()));

	}

	/**
	 * Used as both keys for FreshTimeDBUtil, so this screen has a single stored refresh time.
	 */
	private String activityname = "MainActivity";
	private int page = 1;
	/**
	 * The anonymous Handler keeps a reference to the fragment, which is what the HandlerLeak lint
	 * check reports and this annotation silences.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// onLoad runs for every message, so each message also writes a new refresh time.
			onLoad();
			switch (msg.what) {
			case 0:
				 
				happyadapter = new HappyAdapter(getActivity(),
						(List<FPushList>) msg.obj, pushexpert, entities);
				listView.setAdapter(happyadapter);
				happyadapter.notifyDataSetChanged();

				// Enables load-more when pushlist has at least as many entries as the adapter
				// reports; for example, 10 parsed items and a count of 10 turn it on.
				if (pushlist.size() >= happyadapter.getCount()) {
					listView.setPullLoadEnable(true);

				} else {
					listView.setPullLoadEnable(false);
				}
				break;
			case 1:

				happyadapter.addList((List<FPushList>) msg.obj, pushexpert,
						entities);
				happyadapter.notifyDataSetChanged();
				Log.e("size", pushlist.size() + "");
				Log.e("count", happyadapter.getCount() + "");
				// 判断数据是否有结尾
				if (pushlist.size() == happyadapter.getCount()) {
					listView.finish(true);
				} else {
					listView.setPullLoadEnable(false);
				}
				break;
			case 2:
				listView.stopHeaderRefresh();
				break;
			default:
				break;
			}
			// Repeated after the switch so both indicators are stopped whatever the case did.
			listView.stopRefresh();
			listView.stopLoadMore();
		};
	};

	/**
	 * 第一次 获取数据
	 */
	public void setFirstData() {
		// Running onLoad on every resume also stores a new refresh time even when no request is
		// made.
		onLoad();
		if (pushlist.size() <= 0) {
			if (pushlist.size() <= 0) {
				// mPullRefreshing is read directly from XListView to avoid starting the header
				// twice.
				if (!listView.mPullRefreshing) {
					listView.startHeaderRefresh();
				}
				// If the header is refreshing, message 2 after one second stops it through
				// stopHeaderRefresh, whether or not a response has arrived by then.
				if (listView.mPullRefreshing) {
					handler.sendEmptyMessageDelayed(2, 1000);
				}
			}

		}

	};

}

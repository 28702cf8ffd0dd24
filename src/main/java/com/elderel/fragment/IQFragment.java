/*
 * Shows a paged feed of push items in a pull-to-refresh list. onResume calls setFirstData, which
 * starts a header refresh when nothing is loaded yet. onRefresh fetches the first page of 10 and
 * rebuilds three shared lists; onLoadMore asks for the page after the last shown item's pushId and
 * appends to the same lists. Both network callbacks parse the response and post a message, and the
 * handler builds or updates the adapter and ends the refresh or load state. The static buttons
 * must be set through getview before a refresh succeeds, because the success path makes them
 * visible.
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
import com.elderel.adapter.IQAdapter;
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
 * Registers itself as the XListView listener, so the list view's pull gestures call onRefresh and
 * onLoadMore.
 */
public class IQFragment extends Fragment implements XListView.IXListViewListener {
	CircularProgress progress;
	private XListView listView;
	private IQAdapter iqadapter;
	FreshTimeDBUtil dbUtil = null;
	private List<String> list = new ArrayList<String>();

	/**
	 * Every item from all pages loaded since the last refresh, in server order; the same list
	 * object goes to the adapter in every message, and its last entry's pushId is the cursor for
	 * the next page.
	 */
	List<FPushList> pushlist = new ArrayList<FPushList>();
	/**
	 * One FListData per date group in the response, added before that group's items.
	 */
	List<FListData> entities = new ArrayList<FListData>();
	/**
	 * Parallel to pushlist: entry i holds the expert for item i, or a blank FPushExpert when the
	 * item had none.
	 */
	List<FPushExpert> pushexpert = new ArrayList<FPushExpert>();

	public static MainActivity mainActivity;
	/**
	 * Used as both keys when onLoad reads and stores the last refresh time.
	 */
	private String activityname = "MainActivity";
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Emptying pushlist whenever the view is rebuilt makes setFirstData in onResume start a
		// new header refresh.
		pushlist.clear();
		return inflater.inflate(R.layout.happy_fragment, null);

	}

	static Button moved, viped;

	/**
	 * Keeps the two buttons statically and hides them; onRefresh's success path shows them again
	 * once a first page has parsed.
	 */
	public static void getview(Button move, Button vip) {
		moved = move;
		viped = vip;
		moved.setVisibility(View.GONE);
		viped.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// dbUtil must exist before onResume, because setFirstData calls onLoad, which reads and
		// writes refresh times through it.
		dbUtil = new FreshTimeDBUtil(getActivity());
		intiView();

	}

	@Override
	public void onResume() {
		super.onResume();
		setFirstData();
	}

	private void intiView() {
		listView = (XListView) getView().findViewById(R.id.hListview);
		progress = (CircularProgress) getView().findViewById(R.id.hprogress);
		listView.setXListViewListener(this);
		// Pull-to-load stays off until message 0 turns it on, since onLoadMore needs iqadapter and
		// a non-empty pushlist.
		listView.setPullLoadEnable(false);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			onLoad();
			switch (msg.what) {

			// 更新数据
			case 1:
				// Passes the whole accumulated lists, not only the page just parsed.
				iqadapter.addList((List<FPushList>) msg.obj, pushexpert, entities);
				iqadapter.notifyDataSetChanged();
				Log.e("size", pushlist.size() + "");
				Log.e("count", iqadapter.getCount() + "");
				// Equal sizes call the list view's finish(true). Otherwise pull-to-load is turned
				// off.
				if (pushlist.size() == iqadapter.getCount()) {
					listView.finish(true);
				} else {
					listView.setPullLoadEnable(false);
				}
				break;

			case -1:
				page--;// 加载失败，页数减一
				if (getActivity() != null)
					Toast.makeText(getActivity(), "数据加载失败！", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// A new adapter replaces any earlier one, since onRefresh cleared and refilled the
				// shared lists.
				iqadapter = new IQAdapter(getActivity(), (List<FPushList>) msg.obj, pushexpert, entities);
				listView.setAdapter(iqadapter);
				iqadapter.notifyDataSetChanged();

				// For example, with 10 items parsed and an adapter count of 10 the test holds and
				// pull-to-load turns on; an adapter reporting more rows than pushlist turns it
				// off.
				if (pushlist.size() >= iqadapter.getCount()) {
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}
				break;

			// 停止头部刷新
			case 2:
				// Sent 100 ms after message 0, so the header stops only after the new adapter is
				// set.
				listView.stopHeaderRefresh();
				break;
			}

			// 停止刷新和加载
			listView.stopRefresh();
			listView.stopLoadMore();
		};
	};

	@Override
	public void onRefresh() {
		HttpUtils http = new HttpUtils();

		// An empty fromId asks for the first page; the token comes from stored preferences.
		http.send(
				HttpRequest.HttpMethod.GET,

				Const.web_art + "?" + "token=" + PrefUtil.getStringPref(getActivity(), "token") + "&category=" + "0" + "&fromId=" + "" + "&pageSize=" + 10,

				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.e("加载方法", "执行");

						String body = response.result;
						// All three lists are cleared before parsing, so a refresh replaces
						// earlier pages instead of appending, even if parsing then fails.
						pushexpert.clear();
						pushlist.clear();
						entities.clear();

						try {
							JSONObject root = new JSONObject(body);
							// getJSONArray throws when "data" is missing, sending control to the
							// catch block with the lists still empty.
							JSONArray dataArray = root.getJSONArray("data");

							for (int i = 0; i < dataArray.length(); i++) {

								JSONObject jo = dataArray.optJSONObject(i);
								FListData entity = new FListData();
								entity.setPushdata(jo.optString("pushDate"));
								entities.add(entity);

								JSONArray pushlistjo = jo.getJSONArray("pushList");
								for (int j = 0; j < pushlistjo.length(); j++) {

									JSONObject listjson = pushlistjo.optJSONObject(j);
									FPushList flist = new FPushList();
									flist.setPushMessageTag(listjson.optString("pushMessageTag"));
									flist.setPushMessageType(listjson.optInt("pushMessageType"));
									flist.setPushId(listjson.optString("pushId"));
									flist.setPushContent(listjson.optString("pushContent"));
									flist.setPushTitle(listjson.optString("pushTitle"));
									flist.setPushURL(listjson.optString("pushURL"));
									flist.setPushCreateDate(listjson.optString("pushCreateDate"));
									flist.setPushReadingCount(listjson.optInt("pushReadingCount"));
									flist.setPushImageUrl(listjson.optString("pushImageUrl"));
									flist.setPushSmallImageUrl(listjson.optString("pushSmallImageUrl"));
									flist.setIsLiked(listjson.optString("isLiked"));
									flist.setIsFavorite(listjson.optString("isFavorite"));

									pushlist.add(flist);
									// optJSONObject gives null when pushExpert is absent or not an
									// object, which selects the blank-expert branch.
									JSONObject expertjo = listjson.optJSONObject("pushExpert");
									if (expertjo != null) {

										FPushExpert expert = new FPushExpert();
										expert.setRole(expertjo.optString("role"));
										expert.setId(expertjo.optString("id"));
										expert.setName(expertjo.optString("name"));
										expert.setAvatar(expertjo.optString("avatar"));
										expert.setGender(expertjo.optString("gender"));
										expert.setLocation(expertjo.optString("location"));
										expert.setBabies(expertjo.optString("babies"));
										expert.setTitle(expertjo.optString("title"));
										expert.setProfessional(expertjo.optString("professional"));

										expert.setFollowedNumber(expertjo.optInt("followedNumber"));
										expert.setPostNumber(expertjo.optInt("postNumber"));
										expert.setAcceptCommentNumber(expertjo.optInt("acceptCommentNumber"));
										expert.setSendCommentNumber(expertjo.optInt("sendCommentNumber"));
										expert.setContributionNumber(expertjo.optInt("contributionNumber"));
										expert.setPopularityNumber(expertjo.optInt("popularityNumber"));
										expert.setUnreadMessageCount(expertjo.optInt("unreadMessageCount"));
										expert.setFavoriteCount(expertjo.optInt("favoriteCount"));
										// An item without a pushExpert object gets a blank
										// expert, so pushexpert keeps one entry per pushlist
										// item, at the same index.
										pushexpert.add(expert);

									} else {
										pushexpert.add(new FPushExpert());
									}

								}
							}

							listView.setVisibility(View.VISIBLE);
							progress.setVisibility(View.GONE);
							// These calls need getview to have stored both buttons, or they throw.
							moved.setVisibility(View.VISIBLE);
							viped.setVisibility(View.VISIBLE);

							Message msg = new Message();
							msg.what = 0;
							msg.obj = pushlist;
							handler.sendMessage(msg);
							// The delayed 2 is queued behind the 0 just sent, so the adapter is in
							// place before the header stops.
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
						if (getActivity() != null)
							Toast.makeText(IQFragment.this.getActivity(), "失败 ", Toast.LENGTH_SHORT).show();
						listView.setVisibility(View.VISIBLE);
						progress.setVisibility(View.GONE);
						// Message -1 lowers page, shows a toast if still attached, and stops the
						// refresh through the handler.
						handler.sendEmptyMessage(-1);

					}
				});

	}

	@Override
	public void onLoadMore() {
		// Uses the adapter count as the index of the last item: with 10 rows, pushlist.get(9)
		// supplies fromId. This relies on the count matching pushlist's size.
		String fromid = pushlist.get(iqadapter.getCount() - 1).getPushId();

		Log.e("fromid", fromid);
		HttpUtils http = new HttpUtils();

		http.send(
				HttpRequest.HttpMethod.GET,

				Const.web_art + "?" + "token=" + PrefUtil.getStringPref(getActivity(), "token") + "&category=" + "0" + "&fromId=" + fromid + "&pageSize=" + 10,

				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.e("加载方法", "执行");

						String body = response.result;

						try {
							JSONObject root = new JSONObject(body);
							// Unlike onRefresh, a missing "data" gives null here instead of
							// throwing, which leads to the else branch.
							JSONArray dataArray = root.optJSONArray("data");
							// This first instance is only kept when dataArray is null; otherwise
							// each day replaces it.
							FListData entity = new FListData();
							if (dataArray != null) {

								for (int i = 0; i < dataArray.length(); i++) {

									JSONObject jo = dataArray.optJSONObject(i);
									// 每天一个独立的日期条目
									entity = new FListData();
									entity.setPushdata(jo.optString("pushDate"));
									entities.add(entity);

									// A day without pushList throws here; items parsed before it
									// stay in the lists, and the catch still sends message 1.
									JSONArray pushlistjo = jo.getJSONArray("pushList");
									for (int j = 0; j < pushlistjo.length(); j++) {

										JSONObject listjson = pushlistjo.optJSONObject(j);
										FPushList flist = new FPushList();
										flist.setPushMessageTag(listjson.optString("pushMessageTag"));
										flist.setPushMessageType(listjson.optInt("pushMessageType"));
										flist.setPushId(listjson.optString("pushId"));
										flist.setPushContent(listjson.optString("pushContent"));
										flist.setPushTitle(listjson.optString("pushTitle"));
										flist.setPushURL(listjson.optString("pushURL"));
										flist.setPushCreateDate(listjson.optString("pushCreateDate"));
										flist.setPushReadingCount(listjson.optInt("pushReadingCount"));
										flist.setPushImageUrl(listjson.optString("pushImageUrl"));
										flist.setPushSmallImageUrl(listjson.optString("pushSmallImageUrl"));
										flist.setIsLiked(listjson.optString("isLiked"));
										flist.setIsFavorite(listjson.optString("isFavorite"));

										pushlist.add(flist);
										JSONObject expertjo = listjson.optJSONObject("pushExpert");
										if (expertjo != null) {

											FPushExpert expert = new FPushExpert();
											expert.setRole(expertjo.optString("role"));
											expert.setId(expertjo.optString("id"));
											expert.setName(expertjo.optString("name"));
											expert.setAvatar(expertjo.optString("avatar"));
											expert.setGender(expertjo.optString("gender"));
											expert.setLocation(expertjo.optString("location"));
											expert.setBabies(expertjo.optString("babies"));
											expert.setTitle(expertjo.optString("title"));
											expert.setProfessional(expertjo.optString("professional"));

											expert.setFollowedNumber(expertjo.optInt("followedNumber"));
											expert.setPostNumber(expertjo.optInt("postNumber"));
											expert.setAcceptCommentNumber(expertjo.optInt("acceptCommentNumber"));
											expert.setSendCommentNumber(expertjo.optInt("sendCommentNumber"));
											expert.setContributionNumber(expertjo.optInt("contributionNumber"));
											expert.setPopularityNumber(expertjo.optInt("popularityNumber"));
											expert.setUnreadMessageCount(expertjo.optInt("unreadMessageCount"));
											expert.setFavoriteCount(expertjo.optInt("favoriteCount"));
											pushexpert.add(expert);

										} else {
											pushexpert.add(new FPushExpert());
										}
									}
								}

							} else {
								// With no data array, one blank date entry is appended and
								// pushlist stays as it was.
								entities.add(entity);
							}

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
							Toast.makeText(IQFragment.this.getActivity(), "请检查网络 ", Toast.LENGTH_SHORT).show();
						// Message -1 also runs onLoad, which ends the footer's loading state.
						handler.sendEmptyMessage(-1);

					}
				});
	}

	/**
	 * 停止刷新，更新并记录刷新时间
	 */

	private void onLoad() {
		// Both stop calls are repeated at the end of handleMessage, so a message ends refresh and
		// load state either way.
		listView.stopRefresh();
		listView.stopLoadMore();
		// The previous time is read before the new one is stored; swapping these two lines would
		// always show the current moment.
		listView.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(activityname, activityname)));
		// Stores the current time in milliseconds as text, which the next call reads back through
		// findLastTime.
		dbUtil.addRecord(activityname, activityname, String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * Public so it can also be called from outside; with items already loaded it only updates the
	 * refresh time.
	 */
	public void setFirstData() {
		onLoad();
		if (pushlist.size() <= 0) {
			// 如果没有数据，则直接刷新
			if (pushlist.size() <= 0) {
				// Starts a header refresh only when one isn't already running, so repeated
				// onResume calls do not start it twice.
				if (listView.mPullRefreshing == false) {
					listView.startHeaderRefresh();
				}
				if (listView.mPullRefreshing == true) {
				}
			}
		}

	}

}

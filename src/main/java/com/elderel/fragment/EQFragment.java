/*
 * Shows a paged list of pushed articles in an XListView and keeps it filled from the web_art
 * endpoint. onRefresh asks for the first page with an empty fromId, clears and refills three
 * parallel lists (one FListData per date group, one FPushList and one FPushExpert per item), then
 * sends message 0 to build a new adapter. onLoadMore sends the last shown item's pushId as fromId,
 * appends to the same lists and sends message 1, which hands them to the existing adapter. Every
 * handler message first calls onLoad to stop the header and footer animations and record the
 * refresh time. onResume runs setFirstData, which starts a header refresh only while pushlist is
 * empty. getview must supply the two buttons before any refresh succeeds.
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
import com.elderel.adapter.EQAdapter;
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

public class EQFragment extends Fragment implements XListView.IXListViewListener {
	private XListView listView;
	private EQAdapter eqadapter;
	CircularProgress progress;

	public static MainActivity mainActivity;
	/**
	 * Static so that the static getview can set them. They stay null until getview runs, and the
	 * success path of onRefresh calls methods on them.
	 */
	static Button moved;
	static Button viped;

	/**
	 * Created in onActivityCreated. onLoad reads and writes through it, so no handler message may
	 * be handled before then.
	 */
	FreshTimeDBUtil dbUtil = null;//记录刷新时间的数据库

	// 集合list2
	private List<String> list = new ArrayList<String>();
	// 加载更多的集合
	List<FPushList> pushlist = new ArrayList<FPushList>();
	// 发现列表集合
	List<FListData> entities = new ArrayList<FListData>();
	// 专家list
	List<FPushExpert> pushexpert = new ArrayList<FPushExpert>();

	//记录下拉刷新时间
	private String activityname = "MainActivity";

	//分页使用
	private int page =1;


	/**
	 * Only pushlist is emptied here, so a recreated view makes setFirstData start a refresh;
	 * entities and pushexpert are left as they were until the next successful refresh clears them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {


		pushlist.clear();

		return inflater.inflate(R.layout.happy_fragment, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);




		// Must come before intiView and before any handler message, because onLoad uses dbUtil.
		dbUtil = new FreshTimeDBUtil(getActivity());
		intiView();


	}




	/**
	 * @param move 关注按钮
	 * @param vip  用户按钮
	 * */
	public static void getview(Button move, Button vip){

		// Both buttons stay hidden until onRefresh parses a reply successfully and shows them.
		moved =move;
		viped = vip;
		moved.setVisibility(View.GONE);
		viped.setVisibility(View.GONE);

	}




	@Override
	public void onResume() {
		// Runs on every resume, so setFirstData checks again each time whether any items are
		// loaded.
		super.onResume();

		//页面初始时候一次性读取网络数据
		setFirstData();
	}

	private void intiView() {

		// getView() is not null here, because onActivityCreated runs after onCreateView has
		// returned the inflated layout.
		listView = (XListView) getView().findViewById(R.id.hListview);
		progress = (CircularProgress) getView().findViewById(R.id.hprogress);

		listView.setXListViewListener(this);

		// Load-more stays off until message 0 turns it on, so onLoadMore cannot run before
		// eqadapter exists.
		listView.setPullLoadEnable(false);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);

	}

	@Override
	public void onRefresh() {
		// 重新获取最新数据
		HttpUtils http =new HttpUtils();

		// fromId is left empty to request the first page of category 1, 10 items per page. The
		// token is read from preferences on each call.
		http.send(HttpRequest.HttpMethod.GET,
				Const.web_art+"?token="+PrefUtil.getStringPref(getActivity(),"token")
						+"&category="+"1"
						+"&fromId="+""
						+"&pageSize=" + "10",
				new RequestCallBack<String>() {

					@Override
					public void onStart() {


					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						Log.e("加载方法","执行");

						String result=responseInfo.result;

						// Clearing all three lists together keeps them in step. entities gets one
						// entry per date group, while pushlist and pushexpert get one entry each
						// per item.
						pushlist.clear();
						pushexpert.clear();
						entities.clear();

						try {
							// Invalid JSON, a reply without data or an item without pushList
							// throws here, and the catch shows the emptied lists.
							JSONObject json = new JSONObject(result);
							JSONArray ja = json.getJSONArray("data");
							for (int i = 0; i < ja.length(); i++) {


								JSONObject jo = ja.optJSONObject(i);
								FListData entity = new FListData();
								// One FListData is added per group, not per item; a group of 3
								// items adds 1 entry here and 3 entries to pushlist.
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

									// An item without an expert gets a blank one, so pushexpert keeps
									// one entry per pushlist item, at the same index.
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

							listView.setVisibility(View.VISIBLE);
							progress.setVisibility(View.GONE);

							// getview must already have run, or these calls throw
							// NullPointerException, which the JSONException catch does not handle.
							moved.setVisibility(View.VISIBLE);
							viped.setVisibility(View.VISIBLE);

							// Message 0 builds a new adapter. Message 2, sent 100 ms later, stops
							// the header refresh.
							Message msg = new Message();
							msg.what = 0;
							msg.obj = pushlist;
							handler.sendMessage(msg);
							// 稍后停止头部刷新
							handler.sendEmptyMessageDelayed(2,100);
						} catch (JSONException e) {
							e.printStackTrace();
							// The lists are already cleared: message 0 shows them and stops the header.
							listView.setVisibility(View.VISIBLE);
							progress.setVisibility(View.GONE);
							handler.sendMessage(handler.obtainMessage(0, pushlist));
						}

						Log.e("pushexpert", pushexpert.size() + "");

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// getActivity() returns null once the fragment is detached, and in that
						// case the toast is skipped.
						if (getActivity() != null)
							Toast.makeText(getActivity(), "请检查网络 ", Toast.LENGTH_SHORT)
									.show();
						listView.setVisibility(View.VISIBLE);
						progress.setVisibility(View.GONE);
						// Nothing was cleared on this path, so the list keeps its earlier rows.
						// Message 2 then stops the header.
						handler.sendEmptyMessage(2);

					}
				});

	}



	/**
	 * Sends as fromId the pushId of pushlist's item at index eqadapter.getCount() - 1, so
	 * eqadapter must exist and pushlist must hold at least that many items. For example, with 10
	 * rows shown, the pushId of pushlist.get(9) is sent.
	 */
	@Override
	public void onLoadMore() {

		// 获取更多数据主方法
		String fromid=pushlist.get(eqadapter.getCount() - 1).getPushId();
		Log.e("fromid",fromid);

		HttpUtils http = new HttpUtils();

		// This request differs from the one in onRefresh only in its fromId value.
		http.send(HttpRequest.HttpMethod.GET,
				Const.web_art+"?token="+PrefUtil.getStringPref(getActivity(),"token")
						+"&category="+"1"
						+"&fromId="+fromid
						+"&pageSize="+"10",
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						Log.e("加载方法","执行");
						String result=responseInfo.result;

						try {
							JSONObject json = new JSONObject(result);
							// optJSONArray returns null instead of throwing when data is missing
							// or is not an array, and that case takes the else branch.
							JSONArray ja = json.optJSONArray("data");
							// This first entity is used only when data is absent; inside the loop
							// each group replaces it with a new one.
							FListData entity = new FListData();
							if (ja != null) {
								for (int i = 0; i < ja.length(); i++) {


									JSONObject jo = ja.optJSONObject(i);
									entity = new FListData();
									entity.setPushdata(jo.optString("pushDate"));
									entities.add(entity);

									// getJSONArray still throws when a group has no pushList.
									// Groups parsed before it stay in the lists, and the catch
									// sends message 1 for them.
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
											// As in onRefresh, an item without an expert gets a
											// blank one, so pushexpert stays aligned with
											// pushlist.
											pushexpert.add(new FPushExpert());
										}

									}
								}

							}else{
								// With no data array, one FListData with a null pushdata is
								// appended, so entities grows while pushlist does not.
								entities.add(entity);
							}

							Message msg = new Message();
							// The whole pushlist is sent, not just the items added by this page,
							// and message 1 passes it to the existing adapter's addList.
							msg.what = 1;
							msg.obj = pushlist;
							handler.sendMessage(msg);

						} catch (JSONException e) {
							e.printStackTrace();
							// Message 1 shows what was added and ends the load.
							handler.sendMessage(handler.obtainMessage(1, pushlist));
						}
						Log.e("aa","bb");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() != null)
							Toast.makeText(getActivity(), "失败 ", Toast.LENGTH_SHORT)
									.show();
						// On failure only message 2 is sent. onLoad in the handler still stops the
						// footer animation.
						handler.sendEmptyMessage(2);

					}
				});

	}



	// 停止刷新，显示上次刷新时间并记录本次刷新时间
	private void onLoad() {
		// Stops both animations and shows the time that the previous call stored, then stores the
		// current time under activityname as both keys. Calls at times t1 and then t2 therefore
		// show t1's friendly time on the second call and leave t2 stored.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(activityname, activityname)));
		dbUtil.addRecord(activityname, activityname, String.valueOf(System.currentTimeMillis()));
	}



	/**
	 * 没有数据时启动下拉刷新，刷新中则一秒后收起头部
	 */
	public void setFirstData() {

		// Runs on every resume, so the refresh timestamp is rewritten each time.
		onLoad();

		// Both halves test pushlist, so the branch runs only while pushlist is empty. With items
		// loaded, a resume changes only the stored refresh time.
		if (pushlist.size() <= 0  && pushlist.size() <= 0 ) {
			// 没有数据时候的逻辑控制在下拉刷新内进行重新请求
			if (listView.mPullRefreshing == false) {
				// The header refresh is started only when no pull refresh is already marked as
				// running.
				listView.startHeaderRefresh();
			}

			// The flag is read again after the start call. While it is true, message 2 stops
			// the header after 1000 ms.
			if (listView.mPullRefreshing == true) {
				handler.sendEmptyMessageDelayed(2,1000);
			}
			return;

		}

	}






	/**
	 * Created by a field initializer, so it binds to the Looper of the thread that constructs the
	 * fragment. The annotation only silences the lint warning about an inner Handler class.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {

			// Every message, including message 2, records a new refresh time before it is
			// handled.
			onLoad();

			switch (msg.what) {
				case 0:

					// Replaces any previous adapter with a new one over msg.obj (pushlist),
					// pushexpert and entities.
					eqadapter = new EQAdapter(getActivity(), (List<FPushList>) msg.obj, pushexpert,entities);
					listView.setAdapter(eqadapter);
					eqadapter.notifyDataSetChanged();

					// Turns load-more on when pushlist holds at least as many items as the adapter
					// reports rows. For example, 10 items and 10 rows turns it on.
					if (pushlist.size() >= eqadapter.getCount()) {
						listView.setPullLoadEnable(true);
					}

					break;
				case 1:

					// The adapter receives the same lists it already holds, now with the newly
					// added entries.
					eqadapter.addList((List<FPushList>) msg.obj, pushexpert,entities);
					eqadapter.notifyDataSetChanged();


					Log.e("size",pushlist.size()+"");
					Log.e("count",eqadapter.getCount()+"");

					// 加载更多数据完成设置
					if(pushlist.size()==eqadapter.getCount()){
						// The footer is told the load finished once the adapter row count equals
						// pushlist's size; otherwise it is turned off.
						listView.finish(true);
					}else{
						listView.setPullLoadEnable(false);
					}

					break;
				case 2:
					// Stops the header animation, either 100 ms after a successful refresh, after
					// a failed request, or from setFirstData's delayed send.
					listView.stopHeaderRefresh();
					break;
			}

			// Both stops run again after every case, including after case 1's finish call, even
			// though onLoad already called them.
			listView.stopRefresh();
			listView.stopLoadMore();

		};

	};



}

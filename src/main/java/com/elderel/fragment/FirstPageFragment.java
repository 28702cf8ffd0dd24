/*
 * Shows a pull-to-refresh feed of pushed articles grouped by date, fetched from Const.web_art ten
 * items at a time. onRefresh and onLoadMore send GET requests and parse each response into three
 * parallel lists: date groups (entities), push items (pushlist) and one expert per push item
 * (pushexpert). Neither callback touches the adapter; each posts a message to the handler. There,
 * message 0 builds a new FirstAdapter, message 1 appends to it, and message 2 stops the header
 * animation. onLoad runs on every message, stops the spinners and stores the refresh time in
 * FreshTimeDBUtil.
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
import com.elderel.adapter.FirstAdapter;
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

public class FirstPageFragment extends Fragment implements XListView.IXListViewListener  {
	
	public static MainActivity mainActivity;
	/**
	 * Set only through getview; onRefresh's success path calls setVisibility on both, so getview
	 * must run before the first refresh response arrives.
	 */
	static Button moved,viped;
	private XListView listView;
	CircularProgress progress;
	FreshTimeDBUtil dbUtil = null;
	/**
	 * pushexpert is kept index-aligned with pushlist: every parsed push item adds exactly one
	 * expert, an empty FPushExpert when the JSON has none.
	 */
	List<FPushList> pushlist = new ArrayList<>();
	List<FListData> entities = new ArrayList<FListData>();
	List<FPushExpert> pushexpert = new ArrayList<FPushExpert>();
	boolean exit;
	private FirstAdapter listadapter;
	/**
	 * Used as both keys of the refresh-time record in dbUtil.
	 */
	private String activityname = "MainActivity";
	private int page = 1;
	@Override	
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Emptying the list lets setFirstData see a fresh view as having no data and start the
		// header refresh again.
		pushlist.clear();
		return inflater.inflate(R.layout.firstpage_fragment, null);
	}
	
	public static void getview(Button move,Button vip){
		moved = move;
		viped = vip;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created before setFirstData because setFirstData calls onLoad, which reads and writes
		// this store.
		dbUtil = new FreshTimeDBUtil(getActivity());
		intiView();
		setFirstData();
		}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void intiView() {
		listView=(XListView) getView().findViewById(R.id.FListview);
		progress = (CircularProgress) getView().findViewById(R.id.progress);
		listView.setXListViewListener(this);
		// Loading more stays off until the first page arrives; message 0 in the handler turns it
		// on.
		listView.setPullLoadEnable(false);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
	}

	
	@Override
	public void onRefresh() {
		// A first-page request: fromId is empty, so the server is asked for the newest ten items.
		HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, Const.web_art + "?token="
                + PrefUtil.getStringPref(getActivity(), "token")
                + "&fromId=" + "" + "&pageSize=" + "10",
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
                        String json = responseInfo.result;
                        // All three lists are cleared before parsing, so a refresh replaces the
                        // previous content rather than adding to it.
                        pushlist.clear();
                        pushexpert.clear();
                        entities.clear();
                        //解析
                        try {
							JSONObject jo = new JSONObject(json);
							// getJSONArray throws JSONException when "data" is missing, which
							// sends control to the catch block.
							JSONArray ja = jo.getJSONArray("data");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject listjson = ja.optJSONObject(i);
								// One FListData per date group, while the inner loop adds one
								// entry per push item; a response with two dates of three items
								// each gives entities size 2 and pushlist size 6.
								FListData entity = new FListData();
								entity.setPushdata(listjson.optString("pushDate"));
								entities.add(entity);
								JSONArray pushlistjo = listjson.getJSONArray("pushList");
								for (int j = 0; j < pushlistjo.length(); j++) {
									JSONObject listjson1 = pushlistjo.optJSONObject(j);
									FPushList flist = new FPushList();
									flist.setPushMessageTag(listjson1.optString("pushMessageTag"));
									flist.setPushMessageType(listjson1.optInt("pushMessageType"));
									flist.setPushId(listjson1.optString("pushId"));
									flist.setPushContent(listjson1.optString("pushContent"));
									flist.setPushTitle(listjson1.optString("pushTitle"));
									flist.setPushURL(listjson1.optString("pushURL"));
									flist.setPushCreateDate(listjson1.optString("pushCreateDate"));
									flist.setPushReadingCount(listjson1.optInt("pushReadingCount"));								
									flist.setPushImageUrl(listjson1.optString("pushImageUrl"));
									flist.setPushSmallImageUrl(listjson1.optString("pushSmallImageUrl"));
									flist.setIsLiked(listjson1.optString("isLiked"));
									flist.setIsFavorite(listjson1.optString("isFavorite"));
									pushlist.add(flist);
									JSONObject pushexperjo = listjson1.optJSONObject("pushExpert");
									FPushExpert expert = new FPushExpert();
									if (pushexperjo == null) {
										pushexpert.add(expert);
									}
									if(pushexperjo!=null){
										// The flag is set just before setExit, so every expert
										// filled from JSON is marked true; nothing shown here sets
										// it back to false.
										exit=true;
										expert.setRole(pushexperjo.optString("role"));
										expert.setId(pushexperjo.optString("id"));
										expert.setName(pushexperjo.optString("name"));
										expert.setAvatar(pushexperjo.optString("avatar"));
										expert.setGender(pushexperjo.optString("gender"));
										expert.setLocation(pushexperjo.optString("location"));	
										expert.setBabies(pushexperjo.optString("babies"));
										expert.setTitle(pushexperjo.optString("title"));
										expert.setProfessional(pushexperjo.optString("professional"));
										expert.setFollowedNumber(pushexperjo.optInt("followedNumber"));
										expert.setPostNumber(pushexperjo.optInt("postNumber"));
										expert.setAcceptCommentNumber(pushexperjo.optInt("acceptCommentNumber"));
										expert.setSendCommentNumber(pushexperjo.optInt("sendCommentNumber"));
										expert.setContributionNumber(pushexperjo.optInt("contributionNumber"));	
										expert.setPopularityNumber(pushexperjo.optInt("popularityNumber"));
										expert.setUnreadMessageCount(pushexperjo.optInt("unreadMessageCount"));
										expert.setFavoriteCount(pushexperjo.optInt("favoriteCount"));
										expert.setExit(exit);
										pushexpert.add(expert);
									}
								}
								
							}
							// The list and buttons are revealed only after parsing succeeds. After a
							// JSONException the catch reveals the emptied list, not the buttons.
							progress.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							moved.setVisibility(View.VISIBLE);
							viped.setVisibility(View.VISIBLE);

							// Message 0 rebuilds the adapter; the delayed message 2 then stops the
							// header animation 100 ms later.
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
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The toast is skipped when the fragment is detached, since getActivity
                        // then returns null.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "失败 ", Toast.LENGTH_SHORT)
                                    .show();
                        listView.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        // Only message 2 is sent, so the current adapter and its data stay as they
                        // were.
                        handler.sendEmptyMessage(2);

                    }
                }    
     );		
	}

	@Override
	public void onLoadMore() {
		// The adapter's count is used as an index into pushlist; the pushId of that last item
		// becomes fromId, the point the server continues the feed from.
		int count = listadapter.getCount();
		String fromId = pushlist.get(count-1).getPushId();
		Log.e("fromid", fromId);
		HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, Const.web_art + "?token="
                + PrefUtil.getStringPref(getActivity(), "token")
                + "&fromId=" + fromId + "&pageSize=" + "10",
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
                        String json = responseInfo.result;
                        try {
							JSONObject jo = new JSONObject(json);
							// optJSONArray returns null instead of throwing, so a response with no
							// "data" still reaches the handler.
							JSONArray ja = jo.optJSONArray("data");
							FListData entity = new FListData();
							if(ja!=null){
								for (int i = 0; i < ja.length(); i++) {
									JSONObject listjson = ja.optJSONObject(i);
									// Unlike onRefresh, nothing is cleared: new groups, items and
									// experts are appended to the lists the adapter already holds.
									entity = new FListData();
									entity.setPushdata(listjson.optString("pushDate"));
									entities.add(entity);
									JSONArray pushlistjo = listjson.getJSONArray("pushList");
									for (int j = 0; j < pushlistjo.length(); j++) {
										JSONObject listjson1 = pushlistjo.optJSONObject(j);
										FPushList flist = new FPushList();
										flist.setPushMessageTag(listjson1.optString("pushMessageTag"));
										flist.setPushMessageType(listjson1.optInt("pushMessageType"));
										flist.setPushId(listjson1.optString("pushId"));
										flist.setPushContent(listjson1.optString("pushContent"));
										flist.setPushTitle(listjson1.optString("pushTitle"));
										flist.setPushURL(listjson1.optString("pushURL"));
										flist.setPushCreateDate(listjson1.optString("pushCreateDate"));
										flist.setPushReadingCount(listjson1.optInt("pushReadingCount"));								
										flist.setPushImageUrl(listjson1.optString("pushImageUrl"));
										flist.setPushSmallImageUrl(listjson1.optString("pushSmallImageUrl"));
										flist.setIsLiked(listjson1.optString("isLiked"));
										flist.setIsFavorite(listjson1.optString("isFavorite"));
										pushlist.add(flist);
										JSONObject pushexperjo = listjson1.optJSONObject("pushExpert");
										if(pushexperjo!=null){
											FPushExpert expert = new FPushExpert();
											expert.setRole(pushexperjo.optString("role"));
											expert.setId(pushexperjo.optString("id"));
											expert.setName(pushexperjo.optString("name"));
											expert.setAvatar(pushexperjo.optString("avatar"));
											expert.setGender(pushexperjo.optString("gender"));
											expert.setLocation(pushexperjo.optString("location"));	
											expert.setBabies(pushexperjo.optString("babies"));
											expert.setTitle(pushexperjo.optString("title"));
											expert.setProfessional(pushexperjo.optString("professional"));
											expert.setFollowedNumber(pushexperjo.optInt("followedNumber"));
											expert.setPostNumber(pushexperjo.optInt("postNumber"));
											expert.setAcceptCommentNumber(pushexperjo.optInt("acceptCommentNumber"));
											expert.setSendCommentNumber(pushexperjo.optInt("sendCommentNumber"));
											expert.setContributionNumber(pushexperjo.optInt("contributionNumber"));	
											expert.setPopularityNumber(pushexperjo.optInt("popularityNumber"));
											expert.setUnreadMessageCount(pushexperjo.optInt("unreadMessageCount"));
											expert.setFavoriteCount(pushexperjo.optInt("favoriteCount"));
											pushexpert.add(expert);
										} else {
											pushexpert.add(new FPushExpert());
										}									
									}
								}
							}else{
								// When "data" is absent, the blank FListData created above is
								// still added to entities.
								entities.add(entity);
							}							
							
							// Message 1 appends to the existing adapter, and the delayed message 2
							// stops any header animation.
							Message msg = new Message();
							msg.what = 1;
							msg.obj = pushlist;
							handler.sendMessage(msg);
							handler.sendEmptyMessageDelayed(2, 100);	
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
                            Toast.makeText(getActivity(), "请检查网络 ", Toast.LENGTH_SHORT)
                                    .show();
                        // Message 2 runs onLoad, which stops the load-more footer, and leaves the
                        // list unchanged.
                        handler.sendEmptyMessage(2);

                    }
                }    
     );
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler  = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch, so each message, including 2, stops both spinners and
			// records a refresh time.
			onLoad();
			switch (msg.what) {
			case 0:
				// Each message 0 builds a new adapter over the shared lists, replacing any earlier
				// one.
				listadapter = new FirstAdapter(getActivity(), (List<FPushList>) msg.obj, pushexpert, entities);
				listView.setAdapter(listadapter);
				listadapter.notifyDataSetChanged();
				// Loading more is enabled when pushlist holds at least as many items as the
				// adapter reports, otherwise disabled.
				if (pushlist.size() >= listadapter.getCount()) {
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}
				break;

			case 1:
				// The lists passed in are the same ones the adapter already holds, with the new
				// page appended.
				listadapter.addList((List<FPushList>) msg.obj, pushexpert, entities);
				
				listadapter.notifyDataSetChanged();
				// When pushlist and the adapter have the same count, listView.finish(true) is
				// called; otherwise loading more is turned off.
				if (pushlist.size() == listadapter.getCount()) {
					listView.finish(true);
				} else {
					listView.setPullLoadEnable(false);
				}
				break;
			case 2:
				listView.stopHeaderRefresh();
				break;
			}
			// Repeats the stop calls from onLoad, so both spinners stop even after a case above
			// changed the list.
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};
	 /***********
	 * 停止刷新的操作
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The last saved time is read before the current time is written, so the label shows when
		// the previous refresh happened, not this one.
		listView.setRefreshTime2(Tools.friendly_time(dbUtil
				.findLastTime(activityname, activityname)));
		dbUtil.addRecord(activityname, activityname,
				String.valueOf(System.currentTimeMillis()));
	}
	
	 /**
	  * Called once the views exist; it only acts while pushlist is empty.
	  */
	 public void setFirstData() {
			onLoad();
			if (pushlist.size() <= 0) {
				// 第一次刚进去是程序提示正在加载，需要判断，因为第一次进入ListView是IDEL状态。
				if (pushlist.size() <= 0 && !listView.mPullRefreshing) {
					listView.startHeaderRefresh();
					if (listView.mPullRefreshing) {
						// When the header did start refreshing, message 2 stops it after one
						// second, so the animation does not keep running even if no response ever
						// arrives.
						handler.sendEmptyMessageDelayed(2, 1000);
					}
				}
			}
		}

}

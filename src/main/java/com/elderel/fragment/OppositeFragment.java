/*
 * Shows a pull-to-refresh list of pushed articles, grouped by date, fetched by HTTP GET with the
 * stored token, category 2 and page size 10. onResume calls setFirstData, which starts a header
 * refresh when nothing is loaded; the fragment is registered as the XListView's listener for
 * onRefresh and onLoadMore. Each response is parsed into three shared lists: day entries, push
 * items, and an expert list kept index-aligned with the items. The network callback then posts a
 * message to handler, which builds or extends the OppositeAdapter and settles the list's refresh
 * and pull-load state. getview must run before a refresh succeeds, because the success path makes
 * the two buttons it stores visible.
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
import com.elderel.adapter.OppositeAdapter;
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

public class OppositeFragment extends Fragment implements XListView.IXListViewListener {
	private XListView listView;
	CircularProgress progress;// 圆形加载
	FreshTimeDBUtil dbUtil=null;//刷新时间
	
	/**
	 * One entry per article across all loaded days, in response order; onRefresh replaces it and
	 * onLoadMore appends to it.
	 */
	List<FPushList> pushlist=new ArrayList<FPushList>();
	/**
	 * One entry per day object in the response, plus a blank entry whenever a load-more response
	 * has no data array.
	 */
	List<FListData> entities=new ArrayList<FListData>();
	List<FPushExpert> pushexpert=new ArrayList<FPushExpert>();
	private OppositeAdapter oppadapter;
	
	private int page = 1; // 页码
	/**
	 * Used as both key arguments when reading and writing the last refresh time in dbUtil.
	 */
	private String activityname="MainActivity";
	public static MainActivity mainActivity;
	
	/**
	 * Static, so every instance shares the buttons last passed to getview.
	 */
	static Button moved,viped;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Emptying the items here means the setFirstData call in onResume sees no data after the
		// view is recreated, and so starts a header refresh.
		pushlist.clear();
		return inflater.inflate(R.layout.happy_fragment, null);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Must exist before onResume, because setFirstData calls onLoad, which reads and writes
		// through dbUtil.
		dbUtil=new FreshTimeDBUtil(this.getActivity());
		intiView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setFirstData();
	}
	
	/**
	 * Hides both buttons; onRefresh's success path shows them again once data has been parsed.
	 */
	public static void getview(Button move,Button vip){
		moved=move;
		viped=vip;
		move.setVisibility(Button.GONE);
		vip.setVisibility(Button.GONE);
	}
	
	
	private void intiView() {
		listView = (XListView) getView().findViewById(R.id.hListview);

		progress = (CircularProgress) getView().findViewById(R.id.hprogress);
		listView.setXListViewListener(this); // 设置监听事件
		// Load-more stays off until handler case 0 enables it after the first result.
		listView.setPullLoadEnable(false); // 设置不允许拉动
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
	}

	
	//刷新
	@Override
	public void onRefresh() {
		HttpUtils http=new HttpUtils();
		// An empty fromId requests the first page; onLoadMore sends the last shown pushId instead.
		http.send(HttpRequest.HttpMethod.GET, Const.web_art+"?token="+PrefUtil.getStringPref(
				OppositeFragment.this.getActivity(), "token")+"&category="+2+"&fromId="+""+"&pageSize="+10, new RequestCallBack<String>() {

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
				String body=responseInfo.result;
				
				// All three lists are cleared before parsing, so a refresh replaces the data
				// instead of appending to it.
				pushexpert.clear();
				pushlist.clear();
				entities.clear();
				try {
					JSONObject object=new JSONObject(body);
					JSONArray array=object.optJSONArray("data");
					// A response without a data array leaves all lists empty, and that empty
					// result is still shown through message 0.
					for(int i=0;array!=null&&i<array.length();i++){
						JSONObject json=array.optJSONObject(i);
						FListData entity=new FListData();
						entity.setPushdata(json.optString("pushDate"));
						entities.add(entity);
						// getJSONArray throws when a day has no pushList, so items parsed before
						// it are kept and the catch path shows them.
						JSONArray pushlistjo=json.getJSONArray("pushList");
						for(int j=0;j<pushlistjo.length();j++){
							JSONObject listjson=pushlistjo.optJSONObject(j);
							FPushList flist=new FPushList();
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
							
							
							// An item without a pushExpert object gets a blank one, so pushexpert
							// keeps one entry per pushlist item, at the same index.
							JSONObject expertjo=listjson.optJSONObject("pushExpert");
							if(expertjo!=null){
								FPushExpert expert=new FPushExpert();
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
							}else{
								pushexpert.add(new FPushExpert());
							}
						}
					
					}
					progress.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					moved.setVisibility(View.VISIBLE);
					viped.setVisibility(View.VISIBLE);
					Message msg = new Message();// 使用Message 来进行传递
					msg.what = 0;
					msg.obj = pushlist;
					// Message 0 builds a new adapter from the parsed lists; message 2, sent 100 ms
					// later, stops the header refresh animation.
					handler.sendMessage(msg);
					handler.sendEmptyMessageDelayed(2, 100);
				} catch (JSONException e) {
					e.printStackTrace();
					// The lists are already cleared: message 0 shows them and stops the header.
					listView.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					handler.sendMessage(handler.obtainMessage(0, pushlist));
				} 
				Log.e("pushexpert", ""+pushexpert.size());
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The callback can arrive after the fragment has left its activity, so the toast
				// is skipped when there is none.
				if (getActivity() != null)
					Toast.makeText(OppositeFragment.this.getActivity(), "失败 ", Toast.LENGTH_SHORT).show();
				listView.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				// Message -1 shows a failure toast, and handleMessage then stops the refresh and
				// load indicators.
				handler.sendEmptyMessage(-1);
			}
		});
	}

	//加载
	@Override
	public void onLoadMore() {
		// Takes the pushId of the item at the adapter's last position as the paging cursor. With
		// 10 items shown, fromId is pushlist.get(9).getPushId(). This needs an adapter already
		// built by handler case 0.
		String fromId=pushlist.get(oppadapter.getCount()-1).getPushId();
		Log.e("fromid",fromId);
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, Const.web_art+"?token="+PrefUtil.getStringPref(
				OppositeFragment.this.getActivity(), "token")+"&category="+2+"&fromId="+fromId+"&pageSize="+10, new RequestCallBack<String>() {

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
				String body=responseInfo.result;
				try {
					JSONObject object=new JSONObject(body);
					JSONArray array=object.optJSONArray("data");
					// This blank entry is added only in the else branch, when the response has no
					// data array.
					FListData entity=new FListData();
					if(array!=null){
					for(int i=0;i<array.length();i++){
						JSONObject json=array.optJSONObject(i);
						FListData dayEntity=new FListData();
						dayEntity.setPushdata(json.optString("pushDate"));
						// Load-more never clears the lists, so new days and items are appended
						// after the existing ones.
						entities.add(dayEntity);
						JSONArray pushlistjo=json.getJSONArray("pushList");
						for(int j=0;j<pushlistjo.length();j++){
							JSONObject listjson=pushlistjo.optJSONObject(j);
							FPushList flist=new FPushList();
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
							
							JSONObject expertjo=listjson.optJSONObject("pushExpert");
							if(expertjo!=null){
								FPushExpert expert=new FPushExpert();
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
							}else{
								pushexpert.add(new FPushExpert());
							}
						}
					}
					}
					else{
						entities.add(entity);
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				
				// Message 1 asks the handler to add the grown lists to the existing adapter.
				Message msg = new Message();// 使用Message 来进行传递
				msg.what = 1;
				msg.obj = pushlist;
				handler.sendMessage(msg);
				Log.e("aa","bb");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() != null)
					Toast.makeText(OppositeFragment.this.getActivity(), "请检查网络 ", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(-1);
			}
		});
	}

	/**
	 * UI Handler来处理刷新
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Every message first calls onLoad, so each result, including a failure, records the
		// current time as the last refresh.
		public void handleMessage(Message msg) {
			// 刷新停止
			onLoad();
			switch (msg.what) {
			// 刷新
			case 0:
				// A fresh adapter is built on each refresh from the item list in msg.obj, the
				// expert list and the day list.
				oppadapter = new OppositeAdapter(OppositeFragment.this.getActivity(), (List<FPushList>) msg.obj,pushexpert,entities);
				listView.setAdapter(oppadapter);
				oppadapter.notifyDataSetChanged();
				// Pull-load is enabled when the item count is at least the adapter's count. For
				// example, 10 parsed items against an adapter count of 10 enables it.
				if (pushlist.size() >= oppadapter.getCount()) {
					listView.setPullLoadEnable(true); // 设置可以拉动
				} else {
					listView.setPullLoadEnable(false); // 设置不可以拉动
				}
				break;
			case 1:
				// The full lists are passed again here, not only the page that was just loaded.
				oppadapter.addList((List<FPushList>) msg.obj,pushexpert,entities);
				oppadapter.notifyDataSetChanged();
				Log.e("size", ""+pushlist.size());
				Log.e("count", ""+oppadapter.getCount());
				// If the adapter count equals pushlist's size, finish(true) is called on the list.
				// Otherwise pull-load is switched off.
				if (pushlist.size() == oppadapter.getCount()) {
					listView.finish(true);
				} else {
					listView.setPullLoadEnable(false); // 设置不可以拉动
				}
				break;

			case 2:
				listView.stopHeaderRefresh();
				break;

			case -1:
				// page is decremented on every failure message.
				page--; // 页码递减
				if (getActivity() != null)
					Toast.makeText(OppositeFragment.this.getActivity(), "数据加载失败！",
							Toast.LENGTH_SHORT).show();
				break;
			}
			// Indicators are stopped again after the switch, so any case leaves the list out of
			// its loading state.
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};

	/**
	 * 停止刷新并记录刷新时间
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The previously stored time is displayed before it is overwritten with now; swapping
		// these two lines would always show the current time.
		listView.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(activityname, activityname)));
		dbUtil.addRecord(activityname, activityname, String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * 首次加载，或者为空时，调用此方法
	 */
	public void setFirstData() {
		// Even when data is already loaded, resuming records the current time as a refresh time.
		onLoad();
		if ( pushlist.size() <= 0
				&& pushlist.size() <= 0) { // 判断内存 的数据是否存在
			// Starts the header refresh only if the list is not already refreshing.
			if (listView.mPullRefreshing != true) { // 判断是否正在刷新
				listView.startHeaderRefresh();
			}
			if (listView.mPullRefreshing == true) { // 延时停止头部刷新
				
				// A header refresh that is still running is stopped by message 2 after 1000 ms,
				// whether or not the request has finished.
				handler.sendEmptyMessageDelayed(2, 1000);
			}
		}
	}

	

}

/*
 * Shows a pull-to-refresh list of pushed articles for category 4, fetched from Const.web_art ten
 * at a time with the saved token. onRefresh replaces three parallel lists and onLoadMore appends
 * to them, using the last item's pushId as fromId; both parse the JSON in their callbacks and then
 * post a message code to handler. The handler builds or extends the SocialAdapter, turns pull-up
 * loading on or off, stops the header and records a refresh time through onLoad. onResume calls
 * setFirstData, which starts a header refresh only while pushlist is empty. getview must supply
 * the two buttons before a refresh succeeds, because the success path shows them.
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
import com.elderel.adapter.SocialAdapter;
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

public class SocialFragment extends Fragment implements XListView.IXListViewListener{
	
	private XListView listView;
	/**
	 * Created in onActivityCreated; onLoad reads and writes the last refresh time through it under
	 * the key activityname.
	 */
	FreshTimeDBUtil dbUtil=null;
	private List<String> list=new ArrayList<String>();
	/**
	 * One entry per push item across all date groups; pushexpert holds the matching expert at the
	 * same index, and entities holds one FListData per date group.
	 */
	List<FPushList> pushlist=new ArrayList<>();
	List<FListData> entities=new ArrayList<>();
	List<FPushExpert> pushexpert=new ArrayList<>();
	private SocialAdapter socialadapter;
	public static MainActivity mainActivity;
	/**
	 * Set by getview; hidden there and made visible after a refresh response parses.
	 */
	static Button moved,viped;
	CircularProgress progress;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Clearing here means a recreated view starts with an empty pushlist, so setFirstData in
		// onResume starts a fresh header refresh.
		pushlist.clear();
		
		
		return inflater.inflate(R.layout.happy_fragment, null);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// dbUtil must exist before onResume, because setFirstData calls onLoad, which reads it;
		// onActivityCreated runs before onResume.
		dbUtil=new FreshTimeDBUtil(getActivity());
		intiView();
	}
	
	/**
	 * Static, so every instance shares these buttons; they stay hidden until an onRefresh response
	 * parses without error.
	 */
	public static void getview(Button move,Button vip){
		moved=move;
		viped=vip;
		moved.setVisibility(View.GONE);
		viped.setVisibility(View.GONE);
	}
	
	
	/**
	 * Used as both keys of the refresh-time record in onLoad.
	 */
	private String activityname="MainActivity";
	private int page=1;
	@Override
	public void onResume() {
		super.onResume();
		setFirstData();
	}
	
	
	
	/**
	 * Pull-up loading starts off; only message 0 turns it on, after socialadapter exists, which
	 * onLoadMore reads.
	 */
	private void intiView() {
		listView=(XListView)getView().findViewById(R.id.hListview);
		progress=(CircularProgress)getView().findViewById(R.id.hprogress);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
	}

	
	@Override
	public void onRefresh() {
		HttpUtils http=new HttpUtils();
		
	
		// An empty fromId requests the first page, with pageSize 10 and category 4; the token is
		// read from preferences on each call.
		http.send(HttpRequest.HttpMethod.GET, Const.web_art+"?token="+PrefUtil.getStringPref(getActivity(), "token")+"&category="+4+"&fromId="+""+"&pageSize="+10, new RequestCallBack<String>() {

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
				// All three lists are cleared together so that their indices line up with the new
				// response only.
				pushexpert.clear();
				pushlist.clear();
				entities.clear();
				
				try {
				
				JSONObject root=new JSONObject(body);
					
					JSONArray dataArray=root.getJSONArray("data");
					
					// Example: two date groups with 3 and 2 items give entities size 2, and
					// pushlist and pushexpert size 5 each.
					for(int i=0;i<dataArray.length();i++){
						JSONObject jo=dataArray.optJSONObject(i);
						FListData entity=new FListData();
						entity.setPushdata(jo.optString("pushDate"));
						entities.add(entity);
						
						JSONArray pushlistjo=jo.getJSONArray("pushList");
						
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
								// An item without pushExpert gets a blank one, so pushexpert keeps
								// one entry per pushlist item, at the same index.
								pushexpert.add(expert);
							}else{
								pushexpert.add(new FPushExpert());
							}
						
						}
					}
			
					// Note that moved and viped must already be set by getview before this line
					// runs.
					listView.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					moved.setVisibility(View.VISIBLE);
					viped.setVisibility(View.VISIBLE);
				    // 传回新的json数据集
				    Message msg = new Message();
				    msg.what = 0;
				    msg.obj = pushlist;
				    handler.sendMessage(msg);
					
					// Message 2 follows 100 ms later, after message 0 has set the adapter, and
					// stops the header animation.
					handler.sendEmptyMessageDelayed(2, 100);
					
					
				} catch (JSONException e1) {
					e1.printStackTrace();
					// The lists are already cleared: message 0 shows them and stops the header.
					listView.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					handler.sendMessage(handler.obtainMessage(0, pushlist));
				}
				
				Log.e("pushexpert", pushexpert.size()+"");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() != null)
					Toast.makeText(getActivity(), "失败 ", Toast.LENGTH_SHORT).show();
				listView.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				// Message -1 runs onLoad, decrements page and shows a toast.
				handler.sendEmptyMessage(-1);
			}
			
		});
	}
	
	@Override
	public void onLoadMore() {
		
		// The adapter count is used as an index into pushlist, so the request continues from item
		// count-1; the count must be between 1 and pushlist size. Example: a count of 10 gives
		// fromId = pushlist.get(9).getPushId().
		int i=socialadapter.getCount();
		String fromId=pushlist.get(i-1).getPushId();
		
		Log.e("fromid", fromId);
		HttpUtils http=new HttpUtils();
		
		
		http.send(HttpRequest.HttpMethod.GET, Const.web_art+"?token="+PrefUtil.getStringPref(getActivity(), "token")+"&category="+4+"&fromId="+fromId+"&pageSize="+10, new RequestCallBack<String>() {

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
				
				// Nothing is cleared here: new items are appended to the same three lists, keeping
				// pushlist and pushexpert aligned.
				try {
					
					JSONObject root=new JSONObject(body);
						
						// optJSONArray gives null when data is missing or not an array; then only
						// a blank FListData is appended and pushlist is unchanged.
						JSONArray dataArray=root.optJSONArray("data");
						
						if(dataArray!=null){
							
						
						for(int i=0;i<dataArray.length();i++){
							JSONObject jo=dataArray.optJSONObject(i);
							FListData entity=new FListData();
							entity.setPushdata(jo.optString("pushDate"));
							entities.add(entity);
							
							JSONArray pushlistjo=jo.getJSONArray("pushList");
							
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
						}else{
							entities.add(new FListData());
						}
						
					} catch (JSONException e1) {
						// A parse error is only logged; items appended before it stay in the lists
						// and message 1 is still sent.
						e1.printStackTrace();
					}

					// Sent after both a clean parse and a parse error, so the footer is always
					// released.
					Message msg = new Message();
				    msg.what = 1;
				    msg.obj = pushlist;
				    handler.sendMessage(msg);
					Log.e("aa", "bb");
				    
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() != null)
					Toast.makeText(getActivity(), "请检查网络 ", Toast.LENGTH_SHORT).show();
				// Unlike onRefresh, this path leaves the list and progress visibility as they are.
				handler.sendEmptyMessage(-1);
			}
		});
	
		
		
	}
	
	
	/**
	 * Built with no Looper argument, so it delivers on the looper of the thread that constructs
	 * the fragment. Every message first runs onLoad, and stopRefresh and stopLoadMore run again
	 * after the switch.
	 */
	@SuppressLint("HandlerLeak") Handler handler=new Handler(){

		public void handleMessage(android.os.Message msg) {
		
			onLoad();
			
			switch(msg.what){
			case 0:
				// The adapter receives the fragment's own lists; msg.obj is pushlist itself.
				socialadapter=new SocialAdapter(getActivity(),(List)msg.obj,pushexpert,entities);
				listView.setAdapter(socialadapter);
				
				socialadapter.notifyDataSetChanged();
				// Compares pushlist size with the adapter count to decide whether pull-up loading
				// is enabled.
				if(pushlist.size()>=socialadapter.getCount()){
					listView.setPullLoadEnable(true);
				}else{
					listView.setPullLoadEnable(false);
				}
				break;
			case 1:
				
				// Passes the same lists that already hold the appended items; how addList merges
				// them is up to SocialAdapter.
				socialadapter.addList((List)msg.obj,pushexpert,entities);
				socialadapter.notifyDataSetChanged();
			//判断是否还有数据可以加载
			Log.e("size", pushlist.size()+"");
			Log.e("count", socialadapter.getCount()+"");
			// Equal sizes call finish(true) on the list; any other result turns pull-up loading
			// off instead.
			if(pushlist.size()==socialadapter.getCount()){
				listView.finish(true);
			}else{
				listView.setPullLoadEnable(false);
			}
			break;
			case -1:
				// The only place page changes.
				page=page-1;
				if (getActivity() != null)
					Toast.makeText(getActivity(), "数据加载失败！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				
				// Ends the header refresh begun in setFirstData or paired with message 0.
				listView.stopHeaderRefresh();
				break;
			}
			
			
			listView.stopRefresh();
			listView.stopLoadMore();
		};
	};
	
	
	
	/**
	 * Runs at the start of every handler message and of setFirstData. The label shows the time
	 * stored by the previous call, then now is stored: calls at t1 and t2 show t0 and then t1.
	 */
	private void onLoad() {
		listView.stopRefresh();
	    listView.stopLoadMore();
	    listView.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(activityname, activityname)));
	    dbUtil.addRecord(activityname, activityname, String.valueOf(System.currentTimeMillis()));
	}


	public void setFirstData() {
	    onLoad();
	    // Only an empty list triggers the automatic header refresh; returning to the fragment with
	    // items keeps them as they are.
	    if(pushlist.size()<=0){
	      if(listView.mPullRefreshing==false){
	        // Skipped while a pull refresh is already running, so no second header refresh starts.
	        listView.startHeaderRefresh();
	      }
	      if (listView.mPullRefreshing) {
	        // Message 2 stops the header after one second whether or not a response has arrived.
	        handler.sendEmptyMessageDelayed(2, 1000);
	      }
	    }
	  }

}

/*
 * Shows a feed of posts with their authors and comments in a pull-to-refresh list, loaded in pages
 * of 12 by POST requests to Const.web_lastlist. A refresh, started from onResume through
 * setFirstData, clears the shared lists and refills them from the newest page. A load-more appends
 * the page that follows the last loaded post. Both parse the JSON into the same index-aligned
 * lists and post a message to the handler, which builds or extends the NewAdapter and switches
 * pull-to-load on or off. The handler and onLoad also stop the list's spinners and store the
 * refresh time through FreshTimeDBUtil.
 */
package com.elderel.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyroro.listviewrefresh.FreshTimeDBUtil;
import com.cyroro.listviewrefresh.Tools;
import com.cyroro.listviewrefresh.XListView;
import com.elderel.R;
import com.elderel.activity.MainActivity;
import com.elderel.adapter.NewAdapter;
import com.elderel.data.NewCommentUser;
import com.elderel.data.NewComments;
import com.elderel.data.NewData;
import com.elderel.data.NewUser;
import com.elderel.http.Const;
import com.elderel.util.CircularProgress;
import com.elderel.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFragment extends Fragment implements XListView.IXListViewListener{
	private XListView listView;
    NewAdapter adapter;
    CircularProgress progress;
    FreshTimeDBUtil dbUtil = null;
    
    /**
     * clist, cuserlist and isnull stay aligned by index: each comment adds one entry to each, and
     * a post with no comments adds one empty placeholder pair plus "no". A post with two comments
     * and one with none give three entries in each list.
     */
    public List<NewData> dlist = new ArrayList<NewData>();
    public List<NewUser> nuserlist = new ArrayList<NewUser>();
    public List<NewComments> clist = new ArrayList<NewComments>();
    public List<NewCommentUser> cuserlist = new ArrayList<NewCommentUser>();
    List<String> exit = new ArrayList<String>();
    List<JSONArray> jlist = new ArrayList<JSONArray>();
    List<String> isnull = new ArrayList<String>();
    
    private int page = 1;
    /**
     * Passed twice as the key to FreshTimeDBUtil, so every refresh of this fragment reads and
     * writes one shared last-refresh record.
     */
    private String activityname = "MainActivity";
    public static MainActivity mainActivity;

	@Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // With a null root the layout's own root layout parameters are not applied against the
        // container, and the view is not attached here.
        return inflater.inflate(R.layout.new_fragment, null);
    }
	
	
	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Has to exist before onResume, because setFirstData calls onLoad, which reads and writes
        // through dbUtil.
        dbUtil = new FreshTimeDBUtil(getActivity());
        intiView();
    }
	
	@Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but setFirstData only starts a header refresh while no posts have
        // been loaded yet.
        setFirstData();
    }
	
	private void intiView() {
        listView = (XListView) getView().findViewById(R.id.newListview);
        progress = (CircularProgress)getView().findViewById(R.id.nprogress);
        listView.setXListViewListener(this);
        // Load-more stays off until the handler's message 0 turns it on, because onLoadMore needs
        // the adapter that message creates.
        listView.setPullLoadEnable(false);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
    }
	
	@Override  
    public void onRefresh() {  
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", "12");
		// An empty fromId asks for the first page. onLoadMore sends the id of the last loaded post
		// instead.
		params.addBodyParameter("fromId", "");
		params.addBodyParameter("token",PrefUtil.getStringPref(getActivity(), "token"));
		http.send(HttpRequest.HttpMethod.POST, Const.web_lastlist, params, 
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
						// Every list is cleared first, so a refresh replaces the feed instead of
						// adding to it.
						dlist.clear();
						nuserlist.clear();
						clist.clear();
						cuserlist.clear();
						jlist.clear();
						isnull.clear();
						try {
							JSONObject json = new JSONObject(s);
							JSONArray ja = json.getJSONArray("data");
							for(int i = 0; i < ja.length(); i++){
								JSONObject jdata = ja.optJSONObject(i);
								NewData data = new NewData();
								data.setId(jdata.optString("id"));
								data.setPostContent(jdata.optString("postContent"));
								data.setIsLiked(jdata.optString("isLiked"));
								data.setUpdateDate(jdata.optString("updateDate"));
								
								JSONObject juser = jdata.optJSONObject("user");
								NewUser user = new NewUser();
								user.setRole(juser.optString("role"));
								user.setId(juser.optString("id"));
								user.setName(juser.optString("name"));
								user.setAvatar(juser.optString("avatar"));
								nuserlist.add(user);
								
								JSONArray jc = jdata.optJSONArray("comments");
								NewComments nc = new NewComments();
								NewCommentUser ncu = new NewCommentUser();
								jlist.add(jc);
								
								// The placeholder entries keep the comment lists aligned with
								// isnull for posts that have no comments.
								if (jc.length() == 0) {
									isnull.add("no");
									clist.add(nc);
									cuserlist.add(ncu);
								}
								
								for(int j = 0; j < jc.length(); j++){
									// each comment gets its own objects
									nc = new NewComments();
									ncu = new NewCommentUser();
									JSONObject jco = jc.optJSONObject(j);
									nc.setId(jco.optString("id"));
									nc.setCommentId(jco.optString("commentId"));
									nc.setCommentContent(jco.optString("commentContent"));
									clist.add(nc);
									
									
									JSONObject jcuser = jco.optJSONObject("user");
									ncu.setRole(jcuser.optString("role"));
									ncu.setName(jcuser.optString("name"));
									ncu.setAcceptCommentNumber(jcuser.optInt("acceptCommentNumber"));
									ncu.setAvatar(jcuser.optString("avatar"));
									cuserlist.add(ncu);
									
									isnull.add("yes");
									
								}
								// Each post gets the fragment-wide lists, which hold the entries
								// of every post parsed so far, not only its own.
								data.setClist(clist);
								data.setCuserlist(cuserlist);
								data.setNuserlist(nuserlist);
								data.setJlist(jlist);
								data.setIsnull(isnull);
								dlist.add(data);
							}
							
							// The list is shown only after the whole response parsed; a
							// JSONException shows it in the catch below, with message 0.
							listView.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
							Message msg = new Message();
							msg.what = 0;
							msg.obj = dlist;
							handler.sendMessage(msg);
							// The header is closed a second later through message 2, after message
							// 0 has rebuilt the adapter.
							handler.sendEmptyMessageDelayed(2, 1000);
						} catch (JSONException e) {
							e.printStackTrace();
							listView.setVisibility(View.VISIBLE);
							progress.setVisibility(View.GONE);
							// This message carries no obj, and case 0 builds the adapter from the
							// fields anyway. It may show the posts that parsed before the error.
							handler.sendEmptyMessage(0);
						}
						
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// The toast needs a Context, so it is skipped if the fragment is already
						// detached when the request fails.
						if (getActivity() != null) Toast.makeText(getActivity(), "失败", Toast.LENGTH_SHORT).show();
						listView.setVisibility(View.VISIBLE);
						progress.setVisibility(View.GONE);
						listView.stopRefresh();
					}
						
		});
	}


	@Override
	public void onLoadMore() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The adapter count is used as the index just past the last post in dlist. A count of 12
		// takes dlist.get(11). The adapter must exist, so this works only after a refresh has
		// finished.
		final String fromId = dlist.get(adapter.getCount() - 1).getId();
		params.addBodyParameter("pageSize", "12");
		params.addBodyParameter("fromId", fromId);
		params.addBodyParameter("token",PrefUtil.getStringPref(getActivity(), "token"));
		http.send(HttpRequest.HttpMethod.POST, Const.web_lastlist, params, 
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
						// Nothing is cleared here, so the new page's posts, users and comments are
						// added after the ones already loaded.
						try {
							JSONObject json = new JSONObject(s);
							JSONArray ja = json.getJSONArray("data");
							
							for(int i = 0; i < ja.length(); i++){
								JSONObject jdata = ja.optJSONObject(i);
								NewData data = new NewData();
								data.setId(jdata.optString("id"));
								data.setPostContent(jdata.optString("postContent"));
								data.setIsLiked(jdata.optString("isLiked"));
								data.setUpdateDate(jdata.optString("updateDate"));
								
								JSONObject juser = jdata.optJSONObject("user");
								NewUser user = new NewUser();
								user.setRole(juser.optString("role"));
								user.setId(juser.optString("id"));
								user.setName(juser.optString("name"));
								user.setAvatar(juser.optString("avatar"));
								nuserlist.add(user);
								
								JSONArray jc = jdata.optJSONArray("comments");
								NewComments nc = new NewComments();
								NewCommentUser ncu = new NewCommentUser();
								jlist.add(jc);
								
								if (jc.length() == 0) {
									isnull.add("no");
									clist.add(nc);
									cuserlist.add(ncu);
								}
								
								for(int j = 0; j < jc.length(); j++){
									// each comment gets its own objects
									nc = new NewComments();
									ncu = new NewCommentUser();
									JSONObject jco = jc.optJSONObject(j);
									nc.setId(jco.optString("id"));
									nc.setCommentId(jco.optString("commentId"));
									nc.setCommentContent(jco.optString("commentContent"));
									clist.add(nc);
									
									JSONObject jcuser = jco.optJSONObject("user");
									ncu.setRole(jcuser.optString("role"));
									ncu.setName(jcuser.optString("name"));
									ncu.setAcceptCommentNumber(jcuser.optInt("acceptCommentNumber"));
									ncu.setAvatar(jcuser.optString("avatar"));
									cuserlist.add(ncu);
									
									isnull.add("yes");
								}
								data.setClist(clist);
								data.setCuserlist(cuserlist);
								data.setNuserlist(nuserlist);
								data.setJlist(jlist);
								data.setIsnull(isnull);
								dlist.add(data);
							}
							
							Message msg = new Message();
							// Case 1 hands the adapter the full, grown lists instead of building a
							// new adapter, which keeps the scroll position.
							msg.what = 1;
							msg.obj = dlist;
							handler.sendMessage(msg);						
							handler.sendEmptyMessageDelayed(2, 1000);
						} catch (JSONException e) {
							e.printStackTrace();
							listView.stopLoadMore();
						}
						
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() != null) Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
						listView.stopLoadMore();
					}
						
		});
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			onLoad();
			switch (msg.what) {
			case 0:
				adapter = new NewAdapter(getActivity(),dlist,nuserlist,
						clist,cuserlist);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// Pull-to-load is turned on only when dlist has at least as many entries as the
				// adapter reports.
				if (dlist.size() >= adapter.getCount()) {
					listView.setPullLoadEnable(true);
				}else {
					listView.setPullLoadEnable(false);
				}
				break;
			case 1:
				// 每次到底部加载更多，都是要上拉刷新的数据；
                adapter.addList(dlist, nuserlist, clist, cuserlist);
				adapter.notifyDataSetChanged();
				// If the counts differ after an append, pull-to-load is turned off. Otherwise the
				// list is told to finish its load-more state.
				if(dlist.size() != adapter.getCount()){
					listView.setPullLoadEnable(false);
				}else {
					listView.finish(true);
				}
				break;
			case 2:
				// Sent with a one-second delay by both success paths, so the header stays visible
				// briefly after new data appears.
				listView.stopHeaderRefresh();
				break;
			case -1:
				// Steps page back by one and shows a load-failed toast.
				page -= 1;
				Toast.makeText(getActivity(), "数据加载失败！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			listView.stopRefresh();
			listView.stopLoadMore();
		};
	};
	
	private void onLoad() {
        // The label shows the time stored by the previous call, and only then is the current time
        // saved. So each refresh shows when the one before it happened.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(activityname, activityname)));
        dbUtil.addRecord(activityname, activityname, String.valueOf(System.currentTimeMillis()));
    }
	/**
     * 第一种自动刷新
     */
    public void setFirstData() {
        onLoad();
        // On first show the list is empty, so a header refresh is started. Later resumes keep the
        // loaded posts.
        if (dlist.size() <= 0) {
            // 第一次加载的默认数据
            if (dlist.size() <= 0) {
                // Skipped while a pull-refresh is already running, so a second header refresh is
                // not started on top of it.
                if(!listView.mPullRefreshing){
                    listView.startHeaderRefresh();
                }
            }
        }

    }
}

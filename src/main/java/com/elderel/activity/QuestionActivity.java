/*
 * Searches posts by the keywords passed in the launching Intent and lists the results. onCreate
 * keeps the Intent and calls searh, which POSTs the query. On success the callback parses each
 * post and its author into listpb and listpu, then signals handelr. The Handler builds a
 * QuestionAdapter over both lists and attaches it to the ListView.
 */
package com.elderel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.message.PushAgent;
import com.elderel.R;
import com.elderel.adapter.QuestionAdapter;
import com.elderel.data.PostsBean;
import com.elderel.data.PostsUser;
import com.elderel.http.Const;
import com.elderel.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends Activity {
	ListView qlistview;
	Intent intent;
	/**
	 * One PostsBean per post in the response, in response order; the adapter receives this list
	 * and listpu.
	 */
	public List<PostsBean>listpb=new ArrayList<PostsBean>();
	/**
	 * Authors parsed from the response, one per post and in the same order as listpb; every
	 * PostsBean is handed this same list object.
	 */
	public List<PostsUser>listpu=new ArrayList<PostsUser>();
	QuestionAdapter questionAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		PushAgent.getInstance(this).onAppStart();
		qlistview=(ListView) findViewById(R.id.qlistview);
		intent=getIntent();
		// searh reads the keywords from the intent field, so that field must be assigned before
		// this call.
		searh();
	}
	public void back(View v){
		finish();
	}
	/**
	 * Sends one search request per call; results are appended to listpb and listpu, which never
	 * shrink, so a second call would add to the earlier results.
	 */
	public void searh(){
		HttpUtils http=new HttpUtils();
		RequestParams params=new RequestParams();
		String keywords=intent.getStringExtra("keywords");
		params.addBodyParameter("keywords", keywords);
		params.addBodyParameter("type", "posts");
		// The page size is sent as a string of 50.
		params.addBodyParameter("pageSize", "50");
		params.addBodyParameter("fromId", "");
		params.addBodyParameter("token",
				PrefUtil.getStringPref(getApplicationContext(), "token"));
		// Results arrive asynchronously through the callback below; the list stays empty until
		// handelr receives its message.
		http.send(HttpRequest.HttpMethod.POST, Const.web_keymore, params, new RequestCallBack<String>() {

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
					// The response must contain data.content.posts; if any level is missing, a
					// JSONException skips to the catch, no message is sent and the list is never
					// given an adapter.
					JSONObject j = new JSONObject(s).getJSONObject("data").getJSONObject("content");
					JSONArray jp=j.getJSONArray("posts");
						// An empty posts array skips the loop but still signals the handler below,
						// which then attaches an adapter over empty lists.
						if (jp.length()!=0) {
							for (int m = 0; m < jp.length(); m++) {
								JSONObject jop = jp.optJSONObject(m);
								PostsBean pb=new PostsBean();
									pb.setId(jop.optString("id"));
									pb.setPostContent(jop.optString("postContent"));
									pb.setIsLiked(jop.optString("isLiked"));
									pb.setShareCount(jop.optInt("shareCount"));
									pb.setCommentCount(jop.optInt("commentCount"));
									pb.setLikedCount(jop.optInt("likedCount"));
									pb.setUpdateDate(jop.optString("updateDate"));
									pb.setCreatedDate(jop.optString("createdDate"));
								// The author object comes from the "user" key of the post; missing
								// numeric fields read as 0 through optInt.
								JSONObject ju=jop.optJSONObject("user");
									PostsUser puser=new PostsUser();
									puser.setRole(ju.optString("role"));
									puser.setId(ju.optString("id"));
									puser.setName(ju.optString("name"));
									puser.setAvatar(ju.optString("avatar"));
									puser.setGender(ju.optString("gender"));
									puser.setLocation(ju.optString("location"));
									puser.setTitle(ju.optString("title"));
									puser.setProfessional(ju.optString("professional"));
									puser.setFollowedNumber(ju.optInt("followedNumber"));
									puser.setPostNumber(ju.optInt("postNumber"));
									puser.setAcceptCommentNumber(ju.optInt("acceptCommentNumber"));
									puser.setSendCommentNumber(ju.optInt("sendCommentNumber"));
									puser.setContributionNumber(ju.optInt("contributionNumber"));
									puser.setPopularityNumber(ju.optInt("popularityNumber"));
									puser.setUnreadMessageCount(ju.optInt("unreadMessageCount"));
									puser.setFavoriteCount(ju.optInt("favoriteCount"));
								listpu.add(puser);
								// pb receives the whole shared listpu, not only its own author, so
								// it sees every author added so far.
								pb.setListpu(listpu);
								listpb.add(pb);
								// listpu starts empty and gains one entry per post, so index m is
								// the author that was just added.
								Log.e("listpu", listpu.get(m).getAvatar());
							}
						}
						// The message number is not checked by the handler; any message rebuilds
						// the adapter.
						handelr.sendEmptyMessage(1);
					} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failures only show a short toast; the list is left without an adapter.
				Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * A Handler built without a Looper uses the thread that creates the activity, so the adapter
	 * is set on that thread.
	 */
	public Handler handelr=new Handler(){
		public void handleMessage(android.os.Message msg) {
			questionAdapter=new QuestionAdapter(QuestionActivity.this,listpb,listpu);
			qlistview.setAdapter(questionAdapter);
		};
	};
}

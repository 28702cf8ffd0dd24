/*
 * Shows the comments that match a keyword passed in by the launching intent. onCreate looks up the
 * list view and calls load, which POSTs a request to Const.web_showlist with the keyword, the
 * stored token and a page size of 50. The success callback turns each returned comment into four
 * beans appended to four parallel lists held in fields. It then messages the handler, which wraps
 * those same lists in a MoreReviewAdapter and attaches it to the list view.
 */
package com.elderel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.elderel.R;
import com.elderel.adapter.MoreReviewAdapter;
import com.elderel.data.ReViewComment;
import com.elderel.data.ReViewCommentUser;
import com.elderel.data.ReviewUserBean;
import com.elderel.data.ReviwBean;
import com.elderel.http.Const;
import com.elderel.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreReviewActivity extends Activity{
	String keywords;
	public ListView listview;
	MoreReviewAdapter adapter;
	/**
	 * These four lists are parallel: index i in each one describes the same returned comment, so
	 * they must always grow together.
	 */
	List<ReviwBean> review = new ArrayList<ReviwBean>();
	List<ReviewUserBean> reviewuser = new ArrayList<ReviewUserBean>();
	List<ReViewComment> reviewcomment = new ArrayList<ReViewComment>();
	List<ReViewCommentUser> reviewcommentuser = new ArrayList<ReViewCommentUser>();
	/**
	 * The message's what value is ignored. Each message builds a fresh adapter over the current
	 * lists, so a rebuild shows everything parsed so far.
	 */
	public Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			
			adapter = new MoreReviewAdapter(MoreReviewActivity.this, review, reviewuser, reviewcomment, reviewcommentuser);
			listview.setAdapter(adapter);
		};
	};
	/**
	 * listview must be assigned before load runs, because the handler dereferences it once a
	 * response arrives.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_review);
		listview = (ListView) findViewById(R.id.listView1);
		Intent intent = getIntent();
		keywords = intent.getStringExtra("keywords");
		load();
	};
	/**
	 * Only one page is requested: fromId is empty and pageSize is fixed at 50. The lists are
	 * appended to and never cleared here.
	 */
	public void load(){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("keywords", keywords);
		params.addBodyParameter("type", "comments");
		params.addBodyParameter("fromId", "");
		params.addBodyParameter("pageSize", "50");
		params.addBodyParameter("token", PrefUtil.getStringPref(getApplicationContext(), "token"));

		http.send(HttpRequest.HttpMethod.POST, Const.web_showlist, params,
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
								JSONObject json = new JSONObject(s);
								// getJSONObject throws JSONException when data or content is
								// absent, which sends control to the catch below.
								JSONObject j = json.getJSONObject("data");
								JSONObject jcontent = j.getJSONObject("content");
									JSONArray jc = jcontent.optJSONArray("comments");
									for (int i = 0; i < jc.length(); i++) {
										JSONObject co = jc.optJSONObject(i);
										ReviwBean bean = new ReviwBean();
										bean.setId(co.optString("id"));
										bean.setPostContent(co.optString("postContent"));
										bean.setCreatedDate(co.optString("createdDate"));
										bean.setIsLiked(co.optString("isLiked"));
										review.add(bean);
										JSONObject user = co.optJSONObject("user");
										ReviewUserBean ruser = new ReviewUserBean();
										// Each outer comment's user fills one ReviewUserBean,
										// keeping reviewuser the same length as review.
										ruser.setRole(user.optString("role"));
										ruser.setAvatar(user.optString("avatar"));
										ruser.setName(user.optString("user"));
										reviewuser.add(ruser);
										JSONArray jcomments = co.optJSONArray("comments");
										// One nested entry per outer entry, its first comment or
										// empty beans when it has none, keeps reviewcomment and
										// reviewcommentuser in step with review for the adapter.
										ReViewComment rcomment = new ReViewComment();
										ReViewCommentUser rcuser = new ReViewCommentUser();
										reviewcomment.add(rcomment);
										reviewcommentuser.add(rcuser);
										if (jcomments.length() != 0) {
											// Only index 0 of the nested comments is read. An
											// entry with three replies still contributes one
											// ReViewComment.
											JSONObject jco = jcomments.optJSONObject(0);
											JSONObject jcomment = jco.optJSONObject("comment");
											rcomment.setCommentContent(jcomment.optString("commentContent"));
											rcomment.setFavoriteCount(jcomment.optInt("favoriteCount"));
											rcomment.setLikeCount(jcomment.optInt("likeCount"));
											JSONObject juser = jco.optJSONObject("user");
											rcuser.setAvatar(juser.optString("avatar"));
											rcuser.setName(juser.optString("name"));
											rcuser.setProfessional(juser.optString("professional"));
										}
									}
									// build the adapter once the lists are filled
									handler.sendEmptyMessage(1);
									
							} catch (JSONException e) {
								// On a parse error the handler is never messaged, so no adapter is
								// set. Entries parsed before the error stay in the lists.
								e.printStackTrace();
							}
						}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request only shows a short toast. Nothing is retried, and the
						// list stays without an adapter.
						Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}
}

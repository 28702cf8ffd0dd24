/*
 * Shows a list of articles that match a keyword passed in the launching intent's "keywords" extra.
 * onCreate stores the intent, finds the list view and calls search, which posts the query. The
 * callback fills the parallel lists lista and listau and sends message 1, and the handler then
 * builds the ArticleAdapter on the main thread. back only finishes the activity.
 */
package com.elderel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.elderel.adapter.ArticleAdapter;
import com.elderel.data.ArticlesBean;
import com.elderel.data.ArticlesUser;
import com.elderel.http.Const;
import com.elderel.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleActivity extends Activity {
	
	/**
	 * These are parallel lists: index k of lista and of listau belong to the same article, because
	 * both are appended together at the end of each loop pass.
	 */
	public List<ArticlesBean> lista = new ArrayList<>();
    public List<ArticlesUser> listau = new ArrayList<>();

	ArticleAdapter articleAdapter;
	public ListView alistview;
	Intent intent;
	
	/**
	 * Created on the main thread. Message 1 sets a new adapter over the current contents of lista
	 * and listau.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				articleAdapter = new ArticleAdapter(ArticleActivity.this, lista, listau);
				alistview.setAdapter(articleAdapter);
			break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		PushAgent.getInstance(this).onAppStart();
		
		// Kept in a field because search reads the keywords extra from it, so it must be set
		// before search runs.
		intent = getIntent();
		alistview = (ListView) findViewById(R.id.alistview);
		
		search();
	}

	public void back(View v) {
		finish();
	}
	public void search() {
		HttpUtils http = new HttpUtils();
		// The body carries the keyword, a fixed type of articles, a page size of 50, an empty
		// fromId and the stored token.
		RequestParams params = new RequestParams();
		String keywords = intent.getStringExtra("keywords");
		params.addBodyParameter("keywords", keywords);
		params.addBodyParameter("type","articles");
		params.addBodyParameter("pageSize","50");
		params.addBodyParameter("fromId","");
		params.addBodyParameter("token", PrefUtil.getStringPref( getApplicationContext(), "token"));
		http.send(HttpRequest.HttpMethod.POST, Const.web_keymore,
				params, new RequestCallBack<String>() {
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
						ArticlesBean ab = null;
	        			try {
							JSONObject json = new JSONObject(s);
							JSONObject data = json.getJSONObject("data");
							JSONObject content = data.getJSONObject("content");
							JSONArray jar = content.optJSONArray("articles");
							// An articles array that is present but empty skips the loop, so the
							// adapter is built over empty lists.
							if(jar.length() != 0){
								for(int k = 0; k < jar.length(); k++){
									JSONObject jac = jar.optJSONObject(k);
									ab = new ArticlesBean();
									ab.setId(jac.optString("id"));
									// articleTitle and the user object are the required fields
									// here. If one is missing, its getter throws and stops the
									// loop, keeping earlier articles. Other fields default to ""
									// or 0.
									ab.setArticleTitle(jac.getString("articleTitle"));
									ab.setArticleURL(jac.optString("articleURL"));
									ab.setArticleAbstract(jac.optString("articleAbstract"));
									ab.setCreatedDate(jac.optString("createdDate"));
									ab.setReadingCount(jac.optInt("readingCount"));
									ab.setArticleImageUrl(jac.optString("articleImageUrl"));
									ab.setArticleSmallImageUrl(jac.optString("articleSmallImageUrl"));
									ab.setPushMessageType(jac.optInt("pushMessageType"));
									ab.setIsLiked(jac.optString("isLiked"));
									ab.setIsFavorite(jac.optString("isFavorite"));
									
									JSONObject jauser = jac.getJSONObject("user");
									ArticlesUser au = new ArticlesUser();
									au.setRole(jauser.optString("role"));
									au.setId(jauser.optString("id"));
									au.setName(jauser.optString("name"));
									au.setAvatar(jauser.optString("avatar"));
									au.setGender(jauser.optString("gender"));
									au.setLocation(jauser.optString("location"));
									au.setTitle(jauser.optString("title"));
									au.setProfessional(jauser.optString("professional"));
									au.setFollowedNumber(jauser.optInt("followedNumber"));
									au.setPostNumber(jauser.optInt("postNumber"));
									au.setAcceptCommentNumber(jauser.optInt("acceptCommentNumber"));
									au.setSendCommentNumber(jauser.optInt("sendCommentNumber"));
									au.setContributionNumber(jauser.optInt("contributionNumber"));
									au.setPopularityNumber(jauser.optInt("popularityNumber"));
									au.setUnreadMessageCount(jauser.optInt("unreadMessageCount"));
									au.setFavoriteCount(jauser.optInt("favoriteCount"));
									
									listau.add(au);
									// Passes the shared listau, which at this point holds the
									// users of this article and all earlier ones, not only this
									// article's user.
									ab.setListau(listau);
									lista.add(ab);
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
	        			// Sent outside the try, so the adapter is built even after a
	        			// JSONException, with the articles parsed up to that point.
	        			handler.sendEmptyMessage(1);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network or HTTP failure only shows a toast. No message is sent, so the
						// list gets no adapter.
						Toast.makeText(getApplicationContext(), "登录失败",
								Toast.LENGTH_SHORT).show();

					}
				});
	}
	
}

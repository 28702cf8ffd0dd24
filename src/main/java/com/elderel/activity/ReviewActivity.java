/*
 * Shows the comment posts found by a keyword search. onCreate reads the keywords extra from the
 * launching intent and calls searh(). searh() posts the search request and parses the reply into
 * five parallel lists. When parsing finishes, a message to handler builds a ReviewAdapter over all
 * five lists and attaches it to the list view. Each result post adds one entry to every list, so
 * one index picks a post, its author, its first inner comment, that comment's nested body and that
 * comment's author.
 */
package com.elderel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.elderel.adapter.ReviewAdapter;
import com.elderel.data.CommentBeans;
import com.elderel.data.CommentsBean;
import com.elderel.data.CommentsBeans;
import com.elderel.data.UserBean;
import com.elderel.data.UserBeans;
import com.elderel.http.Const;
import com.elderel.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewActivity extends Activity {

    /**
     * The launching intent. searh() reads the keywords extra from it, so it must be assigned
     * before searh() runs.
     */
    Intent intent;
    ListView rlistview;
    ReviewAdapter reviewAdapter;
    /**
     * One entry per result post, in reply order. Index i here matches index i in listuser.
     */
    public List<CommentsBean> listcsb=new ArrayList<>();
    /**
     * Author of each post, built from the post's user object and added right after the post
     * itself.
     */
    public List<UserBean> listuser=new ArrayList<>();
    /**
     * These three lists also hold one entry per result post, in step with listcsb: the post's
     * first inner comment, or empty beans when it has none.
     */
    public List<CommentsBeans> listcsbs=new ArrayList<>();
    public List<CommentBeans> listcbs=new ArrayList<>();
    public List<UserBeans> listusers=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        PushAgent.getInstance(this).onAppStart();
        intent=getIntent();
        rlistview=(ListView)findViewById(R.id.rlistview);
        // Called last because the request reads intent and the handler later needs rlistview. The
        // lists are only ever appended to, so a second call would add onto the earlier results.
        searh();
    }
    public void back(View v){
        this.finish();
    }
    /**
     * Sends one POST with the keywords, type comments, a page size of 50, an empty fromId and the
     * stored token.
     */
    public void searh(){
        HttpUtils http=new HttpUtils();
        RequestParams params=new RequestParams();
        String keywords=intent.getStringExtra("keywords");
        params.addBodyParameter("keywords", keywords);
        params.addBodyParameter("type", "comments");
        params.addBodyParameter("pageSize", "50");
        params.addBodyParameter("fromId", "");
        params.addBodyParameter("token", PrefUtil.getStringPref(getApplicationContext(),"token"));
        http.send(HttpRequest.HttpMethod.POST, Const.web_keymore, params,
                new RequestCallBack<String>() {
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
                            JSONObject json = new JSONObject(s);
                            // Assumes data.content.comments is present. A reply without data or
                            // content throws JSONException here, before any list is filled.
                            JSONObject jo=json.getJSONObject("data");
                            JSONObject j=jo.getJSONObject("content");
                            // An empty comments array skips the loop but still reaches the handler
                            // message, so the list view gets an adapter over empty lists.
                            JSONArray ja=j.optJSONArray("comments");
                            Log.e("ja-------",ja+"");
                            if (ja.length()!=0){
                                for (int i=0;i<ja.length();i++){
                                    // Missing post fields fall back to optString's empty string
                                    // and optInt's 0, so a partial post still yields a bean.
                                    JSONObject j1=ja.optJSONObject(i);
                                    CommentsBean csbean=new CommentsBean();
                                    csbean.setId(j1.optString("id"));
                                    csbean.setPostContent(j1.optString("postContent"));
                                    csbean.setIsLiked(j1.optString("isLiked"));
                                    csbean.setShareCount(j1.optInt("shareCount"));
                                    csbean.setCommentCount(j1.optInt("commentCount"));
                                    csbean.setLikedCount(j1.optInt("likedCount"));
                                    csbean.setUpdateDate(j1.optString("updateDate"));
                                    csbean.setCreatedDate(j1.optString("createdDate"));
                                    listcsb.add(csbean);
                                    Log.e("listcsb",""+listcsb);

                                    // The post's own user object supplies its author. Counts that
                                    // are absent default to 0.
                                    JSONObject jc=j1.optJSONObject("user");
                                    UserBean user=new UserBean();
                                    user.setRole(jc.optString("role"));
                                    user.setId(jc.optString("id"));
                                    user.setName(jc.optString("name"));
                                    user.setAvatar(jc.optString("avatar"));
                                    user.setGender(jc.optString("gender"));
                                    user.setLocation(jc.optString("location"));
                                    user.setTitle(jc.optString("title"));
                                    user.setProfessional(jc.optString("professional"));
                                    user.setFollowedNumber(jc.optInt("followedNumber"));
                                    user.setPostNumber(jc.optInt("postNumber"));
                                    user.setAcceptCommentNumber(jc.optInt("acceptCommentNumber"));
                                    user.setSendCommentNumber(jc.optInt("sendCommentNumber"));
                                    user.setContributionNumber(jc.optInt("contributionNumber"));
                                    user.setPopularityNumber(jc.optInt("popularityNumber"));
                                    user.setUnreadMessageCount(jc.optInt("unreadMessageCount"));
                                    user.setFavoriteCount(jc.optInt("favoriteCount"));
                                    listuser.add(user);
                                    // get(i) is the user just added only because the lists start
                                    // empty and grow by one per post. With two posts, i = 1 reads
                                    // the second user.
                                    Log.e("listuser",listuser.get(i).getAvatar());


                                    // Only the first inner comment of each post is used. The three
                                    // beans are added before the length check, so every list gains
                                    // one entry per post even when the post has no inner comments.
                                    JSONArray ja1=j1.optJSONArray("comments");
                                    UserBeans users=new UserBeans();
                                    CommentsBeans csbeans=new CommentsBeans();
                                    CommentBeans cbeans=new CommentBeans();
                                    listcsbs.add(csbeans);
                                    listcbs.add(cbeans);
                                    listusers.add(users);
                                    // Example: two posts, the first with three inner comments and
                                    // the second with none. listcsbs ends with two entries, one
                                    // filled from inner comment 0 and one left empty.
                                    if (ja1.length()!=0) {
                                        JSONObject jcomment = ja1.optJSONObject(0);
                                        csbeans.setId(jcomment.optString("id"));
                                        csbeans.setCommentContent(jcomment.optString("commentContent"));
                                        csbeans.setIsLike(jcomment.optString("isLike"));
                                        csbeans.setIsDisLike(jcomment.optString("isDisLike"));
                                        csbeans.setLikedCount(jcomment.optInt("likedCount"));
                                        csbeans.setIsFavorite(jcomment.optString("isFavorite"));
                                        csbeans.setFavoriteCount(jcomment.optInt("favoriteCount"));
                                        csbeans.setCreated(jcomment.optString("created"));
                                        csbeans.setCreatedDate(jcomment.optString("createdDate"));
                                        csbeans.setWindate(jcomment.optString("windate"));
                                        // Hands the post the whole shared listcsbs, not only its
                                        // own entry. This happens only when the post has an inner
                                        // comment, so other posts never get this call.
                                        csbean.setListcsbs(listcsbs);

                                        // The inner comment's nested comment object fills cbeans.
                                        // Its created and updated values are read as ints, while
                                        // the created fields above are read as strings.
                                        JSONObject jco=jcomment.optJSONObject("comment");
                                        cbeans.setId(jco.optString("id"));
                                        cbeans.setPostId(jco.optString("postId"));
                                        cbeans.setAnonymous(jco.optBoolean("anonymous"));
                                        cbeans.setAuthorId(jco.optString("authorId"));
                                        cbeans.setAuthorRole(jco.optInt("authorRole"));
                                        cbeans.setCommentContent(jco.optString("commentContent"));
                                        cbeans.setDeleted(jco.optBoolean("deleted"));
                                        cbeans.setLikeCount(jco.optInt("likeCount"));
                                        cbeans.setFavoriteCount(jco.optInt("favoriteCount"));
                                        cbeans.setCreated(jco.optInt("created"));
                                        cbeans.setUpdated(jco.optInt("updated"));

                                        // Author of the inner comment, kept apart from the post
                                        // author stored in listuser.
                                        JSONObject juser=jcomment.optJSONObject("user");
                                        users.setRole(juser.optString("role"));
                                        users.setId(juser.optString("id"));
                                        users.setName(juser.optString("name"));
                                        users.setAvatar(juser.optString("avatar"));
                                        users.setGender(juser.optString("gender"));
                                        users.setLocation(juser.optString("location"));
                                        users.setTitle(juser.optString("title"));
                                        users.setProfessional(juser.optString("professional"));
                                        users.setFollowedNumber(juser.optInt("followedNumber"));
                                        users.setPostNumber(juser.optInt("postNumber"));
                                        users.setAcceptCommentNumber(juser.optInt("acceptCommentNumber"));
                                        users.setSendCommentNumber(juser.optInt("sendCommentNumber"));
                                        users.setContributionNumber(juser.optInt("contributionNumber"));
                                        users.setPopularityNumber(juser.optInt("popularityNumber"));
                                        users.setUnreadMessageCount(juser.optInt("unreadMessageCount"));
                                        users.setFavoriteCount(juser.optInt("favoriteCount"));
                                        Log.e("name",users.getName());
                                        Log.e("listusers.id",users.getId());
                                        }
                               }
                            }
                            // Sent once after the loop, whether or not any post was found, so the
                            // adapter is built from the finished lists. A JSONException skips
                            // this, and the list view then gets no adapter.
                            handler.sendEmptyMessage(1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A transport failure shows a short toast, and no adapter is set.
                        Toast.makeText(getApplicationContext(),"登录失败", Toast.LENGTH_SHORT).show();
                    }
                });

    }
    /**
     * Ignores msg.what. Any message builds a new adapter from the current lists and replaces the
     * one on rlistview.
     */
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            reviewAdapter=new ReviewAdapter(ReviewActivity.this, listcsb,listuser,listcsbs,listcbs,listusers);
            rlistview.setAdapter(reviewAdapter);
        }
    };
}

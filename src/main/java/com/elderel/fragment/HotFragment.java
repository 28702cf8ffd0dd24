/*
 * Loads a paged feed of posts from Const.web_hotlist and shows it in an XListView with
 * pull-to-refresh and pull-to-load-more. Each response's data array is parsed into four lists the
 * fragment owns: posts with their authors, index-aligned, and every post's comments with their
 * authors, flattened and index-aligned. onRefresh clears and refills the lists, while onLoadMore
 * appends a page that starts after the last shown post. Both then message the Handler, which
 * builds or extends the HotAdapter, decides whether load-more stays enabled and records the
 * refresh time. intiView must run before setFirstData, onRefresh or onLoadMore touch listView.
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
import com.elderel.adapter.HotAdapter;
import com.elderel.data.DataBean;
import com.elderel.data.DataUser;
import com.elderel.data.HotCommentsBean;
import com.elderel.data.HotCommentsUser;
import com.elderel.http.Const;
import com.elderel.util.CircularProgress;
import com.elderel.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * intiView registers this fragment as the XListView's listener, so the list's refresh and
 * load-more callbacks arrive at onRefresh and onLoadMore.
 */
public class HotFragment extends Fragment implements XListView.IXListViewListener {
    public static MainActivity mainActivity=null;
    /**
     * Assigned in intiView and null until then, yet every network callback and handler message
     * dereferences it.
     */
    private XListView listView;
    HotAdapter hotAdapter;
    /**
     * Created in onActivityCreated, which must come before setFirstData because onLoad reads and
     * writes refresh times through it.
     */
    FreshTimeDBUtil dbUtil = null;
    /**
     * Passed as both key arguments of findLastTime and addRecord, so one refresh-time record is
     * kept under this value.
     */
    private String activityname="MainActivity";
    /**
     * Only message -1 changes it, by decrementing it; the requests page by fromId, not by this
     * number.
     */
    private int page=1;
    CircularProgress progress;
    /**
     * Index-aligned with duserlist: each element of the response's data array adds one post here
     * and one author there, so entry i of duserlist is the author of post i.
     */
    List<DataBean> datalist=new ArrayList<DataBean>();
    List<DataUser> duserlist=new ArrayList<DataUser>();
    /**
     * Holds the comments of all posts in response order, index-aligned with huserlist; the lists
     * themselves mark no boundary between posts.
     */
    List<HotCommentsBean> hotlist=new ArrayList<HotCommentsBean>();
    List<HotCommentsUser> huserlist=new ArrayList<HotCommentsUser>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root the inflated view is returned unattached, and layout params the XML
        // declares on its root are not resolved against container.
        return inflater.inflate(R.layout.hot_fragment,null);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dbUtil = new FreshTimeDBUtil(getActivity());
        // Runs before intiView assigns listView, so on a newly created fragment this logs null.
        Log.e("listView",listView+"");
        intiView();
        setFirstData();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    private void intiView(){
        // listView is looked up in the whole activity hierarchy, progress in this fragment's own
        // view; both lookups need the view from onCreateView, which exists by onActivityCreated.
        listView= (XListView) getActivity().findViewById(R.id.hotListview);
        progress= (CircularProgress) getView().findViewById(R.id.hotprogress);
        listView.setXListViewListener(this);
        // Load-more starts disabled, and only message 0, which first creates hotAdapter, turns it
        // on; onLoadMore needs that adapter to compute its fromId.
        listView.setPullLoadEnable(false);
        // 底部分割线
        listView.setFooterDividersEnabled(false);
        // 顶部分割线
        listView.setHeaderDividersEnabled(false);
    }
    @Override
    public void onRefresh() {
        HttpUtils http=new HttpUtils();
        RequestParams params=new RequestParams();
        params.addBodyParameter("pageSize","12");
        // An empty fromId sets this request apart from onLoadMore, which sends the id of the last
        // shown post; page size is 12 in both.
        params.addBodyParameter("fromId","");
        // The token is read from shared preferences under the key "token" on every request.
        params.addBodyParameter("token",PrefUtil.getStringPref(getActivity(),"token"));
        http.send(HttpRequest.HttpMethod.POST, Const.web_hotlist,params,new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String s=responseInfo.result;
                // All four lists are cleared before parsing because a refresh replaces the whole
                // feed; a JSON error after this point leaves them cleared or partly filled, and
                // message 0 then shows what they hold.
                datalist.clear();
                duserlist.clear();
                hotlist.clear();
                huserlist.clear();
                try {
                    JSONObject json=new JSONObject(s);
                    // getJSONArray throws JSONException if "data" is absent or not an array,
                    // landing in the catch with the lists already cleared; the opt getters below
                    // put "" or 0 in place of missing fields instead.
                    JSONArray jdata=json.getJSONArray("data");
                    for (int i=0;i<jdata.length();i++){
                        JSONObject js=jdata.optJSONObject(i);
                        DataBean data=new DataBean();
                        data.setId(js.optString("id"));
                        data.setPostContent(js.optString("postContent"));
                        data.setIsLiked(js.optString("isLiked"));
                        data.setShareCount(js.optInt("shareCount"));
                        data.setCommentCount(js.optInt("commentCount"));
                        data.setLikedCount(js.optInt("likedCount"));
                        data.setCreated(js.optString("created"));
                        data.setCreatedDate(js.optString("createdDate"));
                        datalist.add(data);
                        // Posts and authors are added together inside one iteration, which keeps
                        // datalist and duserlist the same length.
                        JSONObject juser=js.optJSONObject("user");
                        DataUser user=new DataUser();
                        user.setRole(juser.optString("role"));
                        user.setId(juser.optString("id"));
                        user.setName(juser.optString("name"));
                        user.setDisplayId(juser.optString("displayId"));
                        user.setAvatar(juser.optString("avatar"));
                        user.setGender(juser.optString("gender"));
                        user.setLocation(juser.optString("location"));
                        user.setTitle(juser.optString("title"));
                        user.setProfessional(juser.optString("professional"));
                        user.setFollowedNumber(juser.optInt("followedNumber"));
                        user.setPostNumber(juser.optInt("postNumber"));
                        user.setAcceptCommentNumber(juser.optInt("acceptCommentNumber"));
                        user.setSendCommentNumber(juser.optInt("sendCommentNumber"));
                        user.setContributionNumber(juser.optInt("contributionNumber"));
                        user.setPopularityNumber(juser.optInt("popularityNumber"));
                        user.setUnreadMessageCount(juser.optInt("unreadMessageCount"));
                        user.setFavoriteCount(juser.optInt("favoriteCount"));
                        duserlist.add(user);
                        // Comments are appended after those of earlier posts: posts with 2 and 3
                        // comments yield 5 entries, the second post's at indices 2 to 4.
                        JSONArray ja=js.optJSONArray("comments");
                        for (int j=0;j<ja.length();j++){
                            JSONObject jh=ja.optJSONObject(j);
                            HotCommentsBean hbean=new HotCommentsBean();
                            hbean.setId(jh.optString("id"));
                            hbean.setCommentContent(jh.optString("commentContent"));
                            hbean.setIsLike(jh.optString("isLike"));
                            hbean.setIsDisLike(jh.optString("isDisLike"));
                            hbean.setLikedCount(jh.optInt("likedCount"));
                            hbean.setFavoriteCount(jh.optInt("favoriteCount"));
                            hbean.setIsFavorite(jh.optString("isFavorite"));
                            hbean.setCreated(jh.optString("created"));
                            hbean.setCreatedDate(jh.optString("createdDate"));
                            hotlist.add(hbean);
                            JSONObject ju=jh.optJSONObject("user");
                            HotCommentsUser huser=new HotCommentsUser();
                            huser.setRole(ju.optString("role"));
                            huser.setId(ju.optString("id"));
                            huser.setName(ju.optString("name"));
                            huser.setDisplayId(ju.optString("displayId"));
                            huser.setAvatar(ju.optString("avatar"));
                            huser.setGender(ju.optString("gender"));
                            huser.setLocation(ju.optString("location"));
                            huser.setTitle(ju.optString("title"));
                            huser.setProfessional(ju.optString("professional"));
                            huser.setFollowedNumber(ju.optInt("followedNumber"));
                            huser.setPostNumber(ju.optInt("postNumber"));
                            huser.setAcceptCommentNumber(ju.optInt("acceptCommentNumber"));
                            huser.setSendCommentNumber(ju.optInt("sendCommentNumber"));
                            huser.setContributionNumber(ju.optInt("contributionNumber"));
                            huser.setPopularityNumber(ju.optInt("popularityNumber"));
                            huser.setUnreadMessageCount(ju.optInt("unreadMessageCount"));
                            huser.setFavoriteCount(ju.optInt("favoriteCount"));
                            huserlist.add(huser);
                        }
                    }
                    // Case 0 ignores obj and builds the adapter straight from the four list
                    // fields.
                    Message msg=new Message();
                    msg.what=0;
                    msg.obj=datalist;
                    handler.sendMessage(msg);
                    // Swaps the loading spinner for the list once the first response is parsed.
                    listView.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    // Message 2 calls stopHeaderRefresh one second after this success.
                    handler.sendEmptyMessageDelayed(2, 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // getActivity() is null once the fragment is detached, so the toast is shown only
                // while attached. No handler message follows, so onLoad does not run and no new
                // refresh time is stored.
                if (getActivity() != null) Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
                listView.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                listView.stopRefresh();
            }
        });

    }
    @Override
    public void onLoadMore() {
        // Needs hotAdapter set by message 0 and a count of at least 1; with 12 items shown, the id
        // of datalist.get(11) is sent. Adapter position getCount()-1 must match the same index in
        // datalist.
        String fromId=datalist.get(hotAdapter.getCount()-1).getId();
        HttpUtils http=new HttpUtils();
        RequestParams params=new RequestParams();
        params.addBodyParameter("pageSize","12");
        params.addBodyParameter("fromId",fromId);
        params.addBodyParameter("token",PrefUtil.getStringPref(getActivity(),"token"));
        http.send(HttpRequest.HttpMethod.POST, Const.web_hotlist,params,new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String s=responseInfo.result;
                // Nothing is cleared here: the new page goes after what is held, so a JSON error
                // partway leaves the lists extended but the adapter not told.
                try {
                    JSONObject json=new JSONObject(s);
                    JSONArray jdata=json.getJSONArray("data");
                    for (int i=0;i<jdata.length();i++){
                        JSONObject js=jdata.optJSONObject(i);
                        DataBean data=new DataBean();
                        data.setId(js.optString("id"));
                        data.setPostContent(js.optString("postContent"));
                        data.setIsLiked(js.optString("isLiked"));
                        data.setShareCount(js.optInt("shareCount"));
                        data.setCommentCount(js.optInt("commentCount"));
                        data.setLikedCount(js.optInt("likedCount"));
                        data.setCreated(js.optString("created"));
                        data.setCreatedDate(js.optString("createdDate"));
                        datalist.add(data);
                        JSONObject juser=js.optJSONObject("user");
                        DataUser user=new DataUser();
                        user.setRole(juser.optString("role"));
                        user.setId(juser.optString("id"));
                        user.setName(juser.optString("name"));
                        user.setDisplayId(juser.optString("displayId"));
                        user.setAvatar(juser.optString("avatar"));
                        user.setGender(juser.optString("gender"));
                        user.setLocation(juser.optString("location"));
                        user.setTitle(juser.optString("title"));
                        user.setProfessional(juser.optString("professional"));
                        user.setFollowedNumber(juser.optInt("followedNumber"));
                        user.setPostNumber(juser.optInt("postNumber"));
                        user.setAcceptCommentNumber(juser.optInt("acceptCommentNumber"));
                        user.setSendCommentNumber(juser.optInt("sendCommentNumber"));
                        user.setContributionNumber(juser.optInt("contributionNumber"));
                        user.setPopularityNumber(juser.optInt("popularityNumber"));
                        user.setUnreadMessageCount(juser.optInt("unreadMessageCount"));
                        user.setFavoriteCount(juser.optInt("favoriteCount"));
                        duserlist.add(user);
                        JSONArray ja=js.optJSONArray("comments");
                        for (int j=0;j<ja.length();j++){
                            JSONObject jh=ja.optJSONObject(j);
                            HotCommentsBean hbean=new HotCommentsBean();
                            hbean.setId(jh.optString("id"));
                            hbean.setCommentContent(jh.optString("commentContent"));
                            hbean.setIsLike(jh.optString("isLike"));
                            hbean.setIsDisLike(jh.optString("isDisLike"));
                            hbean.setLikedCount(jh.optInt("likedCount"));
                            hbean.setFavoriteCount(jh.optInt("favoriteCount"));
                            hbean.setIsFavorite(jh.optString("isFavorite"));
                            hbean.setCreated(jh.optString("created"));
                            hbean.setCreatedDate(jh.optString("createdDate"));
                            hotlist.add(hbean);
                            JSONObject ju=jh.optJSONObject("user");
                            HotCommentsUser huser=new HotCommentsUser();
                            huser.setRole(ju.optString("role"));
                            huser.setId(ju.optString("id"));
                            huser.setName(ju.optString("name"));
                            huser.setDisplayId(ju.optString("displayId"));
                            huser.setAvatar(ju.optString("avatar"));
                            huser.setGender(ju.optString("gender"));
                            huser.setLocation(ju.optString("location"));
                            huser.setTitle(ju.optString("title"));
                            huser.setProfessional(ju.optString("professional"));
                            huser.setFollowedNumber(ju.optInt("followedNumber"));
                            huser.setPostNumber(ju.optInt("postNumber"));
                            huser.setAcceptCommentNumber(ju.optInt("acceptCommentNumber"));
                            huser.setSendCommentNumber(ju.optInt("sendCommentNumber"));
                            huser.setContributionNumber(ju.optInt("contributionNumber"));
                            huser.setPopularityNumber(ju.optInt("popularityNumber"));
                            huser.setUnreadMessageCount(ju.optInt("unreadMessageCount"));
                            huser.setFavoriteCount(ju.optInt("favoriteCount"));
                            huserlist.add(huser);
                        }
                    }
                    // obj is the whole datalist, earlier pages plus this one, and the other three
                    // lists go to addList the same way.
                    Message msg=new Message();
                    msg.what=1;
                    msg.obj=datalist;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only the footer indicator is stopped; with no message sent, onLoad and the
                    // stored refresh time are skipped.
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Shown only while attached, as getActivity() is null after detach; the footer is
                // then stopped so another load-more can start.
                if (getActivity() != null) Toast.makeText(getActivity(),"请检查网络",Toast.LENGTH_SHORT).show();
                listView.stopLoadMore();
            }
        });
    }
    /**
     * Stops both indicators, then shows the stored time before storing the current one; reading
     * first means the label shows the previous refresh, not this one.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // friendly_time receives the millisecond string stored by an earlier addRecord.
        listView.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(activityname, activityname)));
        dbUtil.addRecord(activityname, activityname, String.valueOf(System.currentTimeMillis()));
    }
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message runs onLoad first, so each one writes a refresh-time record; a
            // successful refresh sends 0 and then 2, writing two.
            onLoad();
            switch (msg.what) {
                case 0:
                    // Replaces any earlier adapter with one built over the four list fields.
                    hotAdapter=new HotAdapter(getActivity(),datalist,duserlist,hotlist,huserlist);
                    listView.setAdapter(hotAdapter);
                    hotAdapter.notifyDataSetChanged();
                    // Load-more is enabled when datalist holds at least as many posts as the
                    // adapter reports, e.g. 12 posts and a count of 12.
                    if (datalist.size()>=hotAdapter.getCount()){
                        listView.setPullLoadEnable(true);
                    }else {
                        listView.setPullLoadEnable(false);
                    }
                    break;
                case 1:
                    // The cast is unchecked; the only sender shown puts datalist in obj.
                    hotAdapter.addList((List<DataBean>) msg.obj,duserlist,hotlist,huserlist);
                    hotAdapter.notifyDataSetChanged();
                    // After addList, equal sizes call finish(true), otherwise load-more is
                    // disabled; e.g. 24 posts and a count of 24 reach finish(true).
                    if (datalist.size()!=hotAdapter.getCount()){
                        listView.setPullLoadEnable(false);
                    }else {
                        listView.finish(true);
                    }
                    break;
                case 2:
                    listView.stopHeaderRefresh();
                    break;
                // Steps page back by one and shows a load-failure toast.
                case -1:
                    page--;
                    Toast.makeText(getActivity(), "数据加载失败！", Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
            // Repeats the stops made in onLoad once the case has updated the adapter.
            listView.stopRefresh();
            listView.stopLoadMore();

        }
    };
    /**
     * Called once from onActivityCreated after intiView; onLoad runs first, so the refresh-time
     * label is set even before any data arrives.
     */
    public void setFirstData(){
        onLoad();
        if (datalist.size()<=0){
            if (datalist.size()<=0){
                // Header refresh starts only when no posts are held and mPullRefreshing is false,
                // so a refresh already in progress is not started again.
                if (!listView.mPullRefreshing) {
                    listView.startHeaderRefresh();
                }
            }
        }
    }
}

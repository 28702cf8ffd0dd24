/*
 * Shows one post with its comments and lets the user comment, reply, like, favorite and report.
 * onCreate posts messageId to Const.web_read, then load() fetches the post named by searchId into
 * four parallel lists. Handler message 1 fills the header via init() and builds a QShowAdapter
 * over those lists. Messages 3, 5 and 6 store the tapped row in position for comment(), like() and
 * collection(). The popup's send button calls publish(), which posts on a worker thread and sends
 * message 7, so loadmore() refills the lists and sends message 1 again.
 */
package com.elderel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.umeng.message.PushAgent;
import com.elderel.R;
import com.elderel.adapter.QShowAdapter;
import com.elderel.data.ShowLComments;
import com.elderel.data.ShowLCommentsUser;
import com.elderel.data.ShowLData;
import com.elderel.data.ShowLDataUser;
import com.elderel.dialog.MyCustomDialog;
import com.elderel.http.Const;
import com.elderel.http.UploadUtil;
import com.elderel.util.PrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadActivity extends Activity{
	public TextView name,title,num;
	/**
	 * The four lists are parallel. load() and loadmore() add one showcomment entry and one
	 * showcuser entry per comment in the same order, so index i in both names the same comment.
	 * showldata and showdatauser hold the post and its author at index 0. publish() reads both
	 * comment lists with one position, which relies on this alignment.
	 */
	public List<ShowLData> showldata=new ArrayList<ShowLData>();
	public List<ShowLDataUser> showdatauser=new ArrayList<ShowLDataUser>();
	public List<ShowLComments> showcomment=new ArrayList<ShowLComments>();
	public List<ShowLCommentsUser> showcuser=new ArrayList<ShowLCommentsUser>();
	public Button btn,send;
	/**
	 * Stays null until the first message 1, which replaces it with a new QShowAdapter each time;
	 * message 7 skips its refresh while it is null.
	 */
	QShowAdapter adapter;
	Intent intent;
	DisplayImageOptions options;
	public ListView showlist;
	public LinearLayout mainlayout,pinglun;
	public ImageView head;//头像
	private EditText edt;//弹出框
	/**
	 * Built by initPopuptWindow() on first use and kept after a send so get() can show it again.
	 * Its touch listener sets it back to null, so the next get() builds a new one.
	 */
	private PopupWindow popupWindow;
	/**
	 * Row of the last message 3, 5 or 6. It starts at -1, so tipoff() reports nothing until a
	 * comment is chosen.
	 */
	public int position=-1;//记录点击的位置
	/**
	 * One flag for the whole screen, not per comment. After one like request, every later like()
	 * shows the notice dialog, whatever row was tapped; collection works the same way for
	 * favorites.
	 */
	public boolean click=false;//记录是否点赞
	public boolean collection=false;//记录是否你收藏
	public Button btn_like;//点赞按钮
	public Button btn_collButton;//收藏按钮
	/**
	 * id is "pinglun" when a bottom control starts the comment and the String from message 3
	 * otherwise, and publish() treats only "huifu" as a reply. searchId names the post for the
	 * list requests and the comment posts.
	 */
	String id,searchId,messageId;
	String content;//主动评论的内容
	//Handler
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			init();
			// A fresh adapter over the same list objects is built on every message 1, so it
			// reflects whatever the lists hold at that moment.
			adapter=new QShowAdapter(ReadActivity.this, showldata,showdatauser, showcomment, showcuser,handler);
			showlist.setAdapter(adapter);
			break;
		case 2:
			// obj must be an AlertDialog, or the cast throws ClassCastException.
			AlertDialog dialog=(AlertDialog) msg.obj;
			dialog.dismiss();
			break;
			
		case 3://评论
			// arg1 is later used as an index into showcomment, and into showcuser for replies, so
			// it must be a valid row of those lists.
			position=msg.arg1;
			id=(String) msg.obj;
			comment();
			break;
		case 4://切换软键盘
			// get() sends this message 500 ms after opening the popup.
			hintKb();
			break;
		case 5://点赞
			position=msg.arg1;
			// The Button is kept so like() can change its background once the request is sent.
			btn_like=(Button) msg.obj;
			like();
			break;
		case 6://收藏
			position=msg.arg1;
			btn_collButton=(Button) msg.obj;
			collection();
			break;
		case 7://评论更新
			// loadmore() returns before its response arrives, so the addList below sees the lists
			// as they are now. loadmore() refills them when the post arrives and sends message 1,
			// which also builds the adapter when the first load filled nothing.
			loadmore();
			if(adapter==null)break;
			adapter.addList(showldata,showdatauser, showcomment, showcuser,handler);
			adapter.notifyDataSetChanged();
			break;
		}
		}
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qshow);
		PushAgent.getInstance(this).onAppStart();
		if(Build.VERSION.SDK_INT>9){
		    	// permitAll lifts all thread checks on this thread, which the direct
		    	// UploadUtil.post call in pinglun() runs under.
		    	StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    	StrictMode.setThreadPolicy(policy);
		  }
		   // Used only for the second avatar load in init(). about_icon shows while loading,
		   // results are cached in memory and on disk, EXIF orientation is applied, and RGB_565
		   // decodes at 2 bytes per pixel.
		   options = new DisplayImageOptions.Builder()
  	       .showImageOnLoading(R.drawable.about_icon) //设置图片在下载期间显示的图片
  	       .cacheInMemory(true)//设置下载的图片是否缓存在内存中
  	       .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
  	       .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
  	       .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
  	       .build();//构建完成
		showlist=(ListView) findViewById(R.id.showlist);
		name=(TextView) findViewById(R.id.qname);
		title=(TextView) findViewById(R.id.qtitle);
		head=(ImageView) findViewById(R.id.qhead);
		num=(TextView) findViewById(R.id.qnum);
		mainlayout=(LinearLayout) findViewById(R.id.main);	
		btn=(Button) findViewById(R.id.btn);
		pinglun=(LinearLayout) findViewById(R.id.pinglun);
		intent=getIntent();
		// searchId selects the post for load(), loadmore() and the comment posts; messageId is
		// only sent by messageshow().
		searchId=intent.getStringExtra("searchId");
		messageId=intent.getStringExtra("messageId");
		// The button and the pinglun layout act the same way: both start a top-level comment,
		// never a reply.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				id="pinglun";
				comment();
			}
		});
		pinglun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				id="pinglun";
				comment();
			}
		});
		// Starts the read request and then the post load.
		messageshow();
	}
	public void messageshow(){
		// http.send returns before the reply arrives, so the load() call below starts at once and
		// runs whether this request succeeds or fails.
		HttpUtils http=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("messageId", messageId);
		params.addBodyParameter("token", PrefUtil.getStringPref(getApplicationContext(), "token"));
		http.send(HttpRequest.HttpMethod.POST, Const.web_read,params, 
				  new RequestCallBack<String>() {
	
				  @Override
				  public void onStart() {
					  
				  }
	
				  @Override
				  public void onLoading(long total, long current, boolean isUploading) {
					  
				  }
	
				  @Override
				  public void onSuccess(ResponseInfo<String> responseInfo) {
					  String result=responseInfo.result;
				  }
				  @Override
				  public void onFailure(HttpException error, String msg) {
					  Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
				  }
				});
		load();
	}
	/**
	 * back() and onBackPressed() both start MessageActivity and finish this screen, so leaving
	 * always goes to MessageActivity.
	 */
	public void back(View v){
		Intent intent=new Intent(this,MessageActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public void onBackPressed() {
		Intent intent=new Intent(this,MessageActivity.class);
		startActivity(intent);
		finish();
	}
	public void collection(){
		// Stored role "0" only gets MyCustomDialog, whose callback does nothing, so no request is
		// made; like(), comment() and tipoff() use the same check.
		if(PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")){
			MyCustomDialog dialog=new MyCustomDialog(ReadActivity.this, new MyCustomDialog.OnCustomDialogListener() {
				@Override
				public void back(String name) {
					
				}
			});
			dialog.show();
		}else{
			if(collection){
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setMessage("您已经点过赞！");
				builder.show();
				AlertDialog dialog=builder.create();
				dialog.getWindow().setLayout(300, 200);
			}else{
				HttpUtils http=new HttpUtils();
				// position comes from message 6. A value of -1, or one past the end, throws
				// IndexOutOfBoundsException before any request is sent.
				String toId=showcomment.get(position).getId();
				RequestParams params=new RequestParams();
				params.addBodyParameter("toId",toId);
				params.addBodyParameter("token", PrefUtil.getStringPref(getApplicationContext(), "token"));
				http.send(HttpRequest.HttpMethod.POST, Const.web_collection,params, 
						  new RequestCallBack<String>() {
	
						  @Override
						  public void onStart() {
							  
						  }
	
						  @Override
						  public void onLoading(long total, long current, boolean isUploading) {
							  
						  }
	
						  @Override
						  public void onSuccess(ResponseInfo<String> responseInfo) {
							  Toast.makeText(getApplicationContext(), "点赞成功", Toast.LENGTH_SHORT).show();
						  }
						  @Override
						  public void onFailure(HttpException error, String msg) {
							  Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
						  }
						});
				// The flag and the button image change as soon as the request is sent, not in
				// onSuccess, so a failed request still counts as done for this screen.
				collection=true;
				btn_collButton.setBackgroundResource(R.drawable.qcollection);
			}
		}
	}
	public void like(){
		if(PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")){
			MyCustomDialog dialog=new MyCustomDialog(ReadActivity.this, new MyCustomDialog.OnCustomDialogListener() {
				@Override
				public void back(String name) {
					
				}
			});
			dialog.show();
		}else{
			if(click){
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setMessage("您已经点过赞！");
				builder.show();
				AlertDialog dialog=builder.create();
				dialog.getWindow().setLayout(300, 200);
			}else{
				HttpUtils http=new HttpUtils();
				// position comes from message 5 and must index an existing comment, as in
				// collection().
				String commentId=showcomment.get(position).getId();
				RequestParams params=new RequestParams();
				params.addBodyParameter("commentId",commentId);
				params.addBodyParameter("token", PrefUtil.getStringPref(getApplicationContext(), "token"));
				http.send(HttpRequest.HttpMethod.POST, Const.web_like,params, 
						  new RequestCallBack<String>() {
	
						  @Override
						  public void onStart() {
							  
						  }
	
						  @Override
						  public void onLoading(long total, long current, boolean isUploading) {
							  
						  }
	
						  @Override
						  public void onSuccess(ResponseInfo<String> responseInfo) {
							Toast.makeText(getApplicationContext(), "点赞成功", Toast.LENGTH_SHORT).show();  
						  }
						  @Override
						  public void onFailure(HttpException error, String msg) {
							  Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
						  }
						});
				click=true;
				btn_like.setBackgroundResource(R.drawable.qlike);
			}
		}
	}
	/**
	 * Appends to the four lists without clearing them; loadmore() is the variant that clears
	 * first. Missing fields become "" or 0 through optString and optInt.
	 */
	public void load(){
		 HttpUtils http=new HttpUtils();
		 RequestParams params=new RequestParams();
		 params.addBodyParameter("searchId", searchId);
		 params.addBodyParameter("pageSize", "50");
		 params.addBodyParameter("token",PrefUtil.getStringPref(getApplicationContext(), "token") );
		 http.send(HttpRequest.HttpMethod.POST, Const.web_showlist,params, 
				  new RequestCallBack<String>() {

				  @Override
				  public void onStart() {

				  }

				  @Override
				  public void onLoading(long total, long current, boolean isUploading) {

				  }

				  @Override
				  public void onSuccess(ResponseInfo<String> responseInfo) {
					String s=responseInfo.result;
					try {
						JSONObject json=new JSONObject(s);
					    JSONObject jdata=json.optJSONObject("data");
					    // Each level is checked in turn. Without data nothing is added. Without
					    // user only the post is added. Without a comments array the post and its
					    // user are added, but message 1 is never sent, so the header and list stay
					    // empty.
					    if(jdata!=null){
					    	ShowLData data = new ShowLData();
					    	data.setId(jdata.optString("id"));
					    	data.setPostContent(jdata.optString("postContent"));
							data.setIsLiked(jdata.optString("isLiked"));
							data.setShareCount(jdata.optInt("shareCount"));
							data.setCommentCount(jdata.optInt("commentCount"));
							data.setLikedCount(jdata.optInt("likedCount"));
							data.setCreated(jdata.optString("created"));
							data.setUpdateDate(jdata.optString("updateDate"));
							data.setCreated(jdata.optString("createdDate"));
							showldata.add(data);
							JSONObject jdatauser=jdata.optJSONObject("user");
							if(jdatauser!=null){
								ShowLDataUser duser=new ShowLDataUser();
								duser.setRole(jdatauser.optString("role"));
								duser.setId(jdatauser.optString("id"));
								duser.setName(jdatauser.optString("name"));
								duser.setAvatar(jdatauser.optString("avatar"));
								duser.setFollowedNumber(jdatauser.optInt("followedNumber"));
								duser.setPostNumber(jdatauser.optInt("postNumber"));
								duser.setAcceptCommentNumber(jdatauser.optInt("acceptCommentNumber"));
								duser.setSendCommentNumber(jdatauser.optInt("sendCommentNumber"));
								duser.setContributionNumber(jdatauser.optInt("contributionNumber"));
								duser.setPopularityNumber(jdatauser.optInt("popularityNumber"));
								duser.setUnreadMessageCount(jdatauser.optInt("unreadMessageCount"));
								duser.setFavoriteCount(jdatauser.optInt("favoriteCount"));
								showdatauser.add(duser);
								JSONArray ja=jdata.optJSONArray("comments");
								if(ja!=null){
								for(int i=0;i<ja.length();i++){
								JSONObject jcomment=ja.optJSONObject(i);
								ShowLComments comment=new ShowLComments();
								comment.setId(jcomment.optString("id"));
								comment.setCommentId(jcomment.optString("commentId"));
								comment.setCommentContent(jcomment.optString("commentContent"));
								comment.setIsLike(jcomment.optString("isLike"));
								comment.setIsDisLike(jcomment.optString("isDisLike"));
								comment.setLikedCount(jcomment.optInt("likedCount"));
								comment.setIsFavorite(jcomment.optString("isFavorite"));
								comment.setFavoriteCount(jcomment.optInt("favoriteCount"));
								comment.setCreated(jcomment.optString("created"));
								comment.setWindate(jcomment.optString("windate"));
								Log.i("comment------------",comment.getId());
								showcomment.add(comment);
								JSONObject juser=jcomment.optJSONObject("user");
								// A comment without a user still gets an empty ShowLCommentsUser,
								// which keeps showcuser the same length as showcomment.
								if(juser==null)juser=new JSONObject();
									ShowLCommentsUser cuser=new ShowLCommentsUser();
									cuser.setRole(juser.optString("role"));
									cuser.setId(juser.optString("id"));
									cuser.setName(juser.optString("name"));
									cuser.setAvatar(juser.optString("avatar"));
									cuser.setLocation(juser.optString("location"));
									cuser.setFollowedNumber(juser.optInt("followedNumber"));
									cuser.setSendCommentNumber(juser.optInt("sendCommentNumber"));
									cuser.setContributionNumber(juser.optInt("contributionNumber"));
									cuser.setUnreadMessageCount(juser.optInt("unreadMessageCount"));
									showcuser.add(cuser);
								}
								// Sent once, after every comment is added, so init() and the
								// adapter see complete lists; an empty comments array still sends
								// it.
								handler.sendEmptyMessage(1);
								}
					    }
					  }
					}
					 catch (JSONException e) {
						e.printStackTrace();
					}
				 
				  
				  }

				  @Override
				  public void onFailure(HttpException error, String msg) {
					  // A transport failure only shows a toast, and the lists stay as they were.
					  Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
				  }
				});
		
	}
	//加载更多
		public void loadmore(){
			// Refetches the whole post with the same searchId and page size 50 rather than a next
			// page, then replaces the lists' contents in onSuccess.
			HttpUtils http=new HttpUtils();
			RequestParams params=new RequestParams();
			 params.addBodyParameter("searchId", searchId);
			 params.addBodyParameter("pageSize", "50");
			 params.addBodyParameter("token",PrefUtil.getStringPref(getApplicationContext(), "token") );
			 http.send(HttpRequest.HttpMethod.POST, Const.web_showlist,params, 
					  new RequestCallBack<String>() {

					  @Override
					  public void onStart() {

					  }

					  @Override
					  public void onLoading(long total, long current, boolean isUploading) {

					  }

					  @Override
					  public void onSuccess(ResponseInfo<String> responseInfo) {
						String s=responseInfo.result;
						// Because clearing comes first, a parse error leaves only what was added
						// before the throw. For example, if user is missing, only the post sits in
						// showldata.
						showldata.clear();
						showdatauser.clear();
						showcomment.clear();
						showcuser.clear();
						try {
							// Unlike load(), a reply without data, user or comments throws here, and
							// the catch rebinds the list to the cleared lists.
							JSONObject json=new JSONObject(s);
							JSONObject jdata=json.getJSONObject("data");
							ShowLData data = new ShowLData();
							data.setId(jdata.optString("id"));
							data.setPostContent(jdata.optString("postContent"));
							data.setIsLiked(jdata.optString("isLiked"));
							data.setShareCount(jdata.optInt("shareCount"));
							data.setCommentCount(jdata.optInt("commentCount"));
							data.setLikedCount(jdata.optInt("likedCount"));
							data.setCreated(jdata.optString("created"));
							data.setUpdateDate(jdata.optString("updateDate"));
							data.setCreated(jdata.optString("createdDate"));
							showldata.add(data);
							JSONObject jdatauser=jdata.getJSONObject("user");
							ShowLDataUser duser=new ShowLDataUser();
							duser.setRole(jdatauser.optString("role"));
							duser.setId(jdatauser.optString("id"));
							duser.setName(jdatauser.optString("name"));
							duser.setAvatar(jdatauser.optString("avatar"));
							duser.setFollowedNumber(jdatauser.optInt("followedNumber"));
							duser.setPostNumber(jdatauser.optInt("postNumber"));
							duser.setAcceptCommentNumber(jdatauser.optInt("acceptCommentNumber"));
							duser.setSendCommentNumber(jdatauser.optInt("sendCommentNumber"));
							duser.setContributionNumber(jdatauser.optInt("contributionNumber"));
							duser.setPopularityNumber(jdatauser.optInt("popularityNumber"));
							duser.setUnreadMessageCount(jdatauser.optInt("unreadMessageCount"));
							duser.setFavoriteCount(jdatauser.optInt("favoriteCount"));
							showdatauser.add(duser);
							JSONArray ja=jdata.getJSONArray("comments");
							for(int i=0;i<ja.length();i++){
							JSONObject jcomment=ja.optJSONObject(i);
							ShowLComments comment=new ShowLComments();
							comment.setId(jcomment.optString("id"));
							comment.setCommentId(jcomment.optString("commentId"));
							comment.setCommentContent(jcomment.optString("commentContent"));
							comment.setIsLike(jcomment.optString("isLike"));
							comment.setIsDisLike(jcomment.optString("isDisLike"));
							comment.setLikedCount(jcomment.optInt("likedCount"));
							comment.setIsFavorite(jcomment.optString("isFavorite"));
							comment.setFavoriteCount(jcomment.optInt("favoriteCount"));
							comment.setCreated(jcomment.optString("created"));
							comment.setWindate(jcomment.optString("windate"));
							Log.i("comment------------",comment.getId());
							showcomment.add(comment);
							JSONObject juser=jcomment.optJSONObject("user");
							if(juser==null)juser=new JSONObject();
				ShowLCommentsUser cuser=new ShowLCommentsUser();
				cuser.setRole(juser.optString("role"));
				cuser.setId(juser.optString("id"));
				cuser.setName(juser.optString("name"));
				cuser.setAvatar(juser.optString("avatar"));
				cuser.setLocation(juser.optString("location"));
				cuser.setFollowedNumber(juser.optInt("followedNumber"));
				cuser.setSendCommentNumber(juser.optInt("sendCommentNumber"));
				cuser.setContributionNumber(juser.optInt("contributionNumber"));
				cuser.setUnreadMessageCount(juser.optInt("unreadMessageCount"));
				showcuser.add(cuser);
		}
				// Message 1 rebuilds the header and adapter from the refilled lists.
				handler.sendEmptyMessage(1);
		}
			 catch (JSONException e) {
				e.printStackTrace();
				showlist.setAdapter(adapter);
			}
					}
					  @Override
					  public void onFailure(HttpException error, String msg) {
						  Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
					  }
					});
			
		}
	/**
	 * Builds the comment popup from content_popwindow and shows it at once at the bottom of
	 * mainlayout, then asks the input method to show the keyboard through the name view.
	 */
	protected void initPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.content_popwindow, null, false);  
		popupWindow_view.setFocusable(true);
		send=(Button) popupWindow_view.findViewById(R.id.send);
		edt=(EditText) popupWindow_view.findViewById(R.id.pedt);
		edt.setEnabled(true);
		WindowManager wm=this.getWindowManager();    
		// The popup is one twelfth of the display height minus 10 pixels; a 1920-pixel display
		// gives 1920 / 12 - 10 = 150.
		int height =wm.getDefaultDisplay().getHeight();
		popupWindow = new PopupWindow(popupWindow_view,ViewGroup.LayoutParams.MATCH_PARENT, height/12-10, true);
		popupWindow.setFocusable(true);
		// INPUT_METHOD_NEEDED lets the focusable popup's EditText take keyboard input, and
		// ADJUST_RESIZE resizes the window to make room for the keyboard.
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		popupWindow.setAnimationStyle(R.style.AnimationFade);//设置动画
		popupWindow.showAtLocation(mainlayout, Gravity.BOTTOM, 0, 0); 
		InputMethodManager inputManager = (InputMethodManager) name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		inputManager.showSoftInput(name, 0); 
		// A touch handled by the popup's root view hides the keyboard and closes the popup. It
		// also drops the reference so get() builds a new popup, and after 300 ms sends message 1
		// to rebuild the header and list.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					hintKb();
					popupWindow.dismiss();
					popupWindow = null;
					handler.sendEmptyMessageDelayed(1, 300);
				}
				return false;
			}
		});
		send.setOnClickListener(new ClickListener());
		}
	private final class ClickListener implements View.OnClickListener{
			@Override
			public void onClick(View v){
				// The text is saved before the field is cleared below, so publish() sends what was
				// typed.
				content=edt.getText().toString();
				switch (v.getId()){
				case R.id.send:
					hintKb();
					popupWindow.dismiss();
					edt.setText("");
					publish();
					break;
				}
			}
		}
	/**
	 * toggleSoftInput flips the keyboard state, so this hides a shown keyboard and shows a hidden
	 * one. isActive() only checks that some view is connected to the input method.
	 */
	private void hintKb() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()){
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * An existing popup is only dismissed, not rebuilt, so get() can show the same one again. A
	 * new one is built only when none exists, and building also shows it.
	 */
	private void getPopupWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		} else {
		initPopuptWindow();
		}
	}
	public void get(){
		getPopupWindow();
		// Message 4 runs hintKb() 500 ms later, toggling the keyboard.
		handler.sendEmptyMessageDelayed(4, 500);
		// Shows the kept popup after a send; on the first call initPopuptWindow() has already
		// shown it.
		popupWindow.showAtLocation(mainlayout, Gravity.BOTTOM, 0, 0); 
		InputMethodManager inputManager = (InputMethodManager) name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		inputManager.showSoftInput(name, 0); 
	}
	/**
	 * The two bottom controls and message 3 all reach the popup through this role check.
	 */
	public void comment(){
		if(PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")){
			MyCustomDialog dialog=new MyCustomDialog(ReadActivity.this, new MyCustomDialog.OnCustomDialogListener() {
				@Override
				public void back(String name) {
					
				}
			});
			dialog.show();
		}else{
		get();
		}
	}
	/**
	 * Reads index 0 of showdatauser and showldata, so both must hold at least one entry. load()
	 * and loadmore() send message 1 only after both were added.
	 */
	public void init(){
		name.setText(showdatauser.get(0).getName());
		title.setText(showldata.get(0).getPostContent());
		// The count comes from the server's commentCount field, not from the size of showcomment.
		num.setText(showldata.get(0).getCommentCount()+"");
		ImageLoader imageLoader = ImageLoader.getInstance();

	      // The avatar URL is displayed twice. The second call adds the options and listeners
	      // whose callbacks are empty.
	      imageLoader.displayImage(showdatauser.get(0).getAvatar(), head);

		ImageLoader.getInstance().displayImage(showdatauser.get(0).getAvatar(), head, options, new ImageLoadingListener() {
  	       
	        @Override

	        public void onLoadingStarted(String imageUri, View view) {

	        }

	        @Override

	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	        }

	        @Override

	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

	        }

	        @Override

	        public void onLoadingCancelled(String imageUri, View view) {

	        }

	    }, new ImageLoadingProgressListener() {
	        @Override
	        public void onProgressUpdate(String imageUri, View view, int current, int total) {

	        }

	    });
	}
	/**
	 * position, id and content are read here on the calling thread, and the map is built before
	 * the worker starts, so the worker only reads the finished map.
	 */
	public void publish() {
		 final Map<String,String> params=new HashMap<String,String>();
		 params.put("token", PrefUtil.getStringPref(getApplicationContext(), "token"));
		 params.put("postId", searchId);
		// Only the exact id "huifu" makes a reply; "pinglun" and any other value post a top-level
		// comment.
		if(id.equals("huifu")){
		 // only replies refer to an existing comment
		 String commentId=showcomment.get(position).getId();
		 params.put("commentId", commentId);
		 // The reply text is a fixed prefix, then the replied user's name from showcuser at the
		 // same position, a colon and the typed text.
		 params.put("commentContent", "回复了"+showcuser.get(position).getName()+":"+content);
		}else{
		 params.put("commentContent", content);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// UploadUtil.post runs on this thread, off the main thread. Message 7 after
					// 100 ms then reloads the list.
					UploadUtil.post(Const.web_commentpublish, params);
					handler.sendEmptyMessageDelayed(7, 100);
					Log.i("--------------", "方法已经执行");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Posts content as a top-level comment with no role check and no new thread, so the calling
	 * thread waits for UploadUtil.post. When the post returns without throwing, message 7 reloads
	 * the list.
	 */
	public void pinglun(){
		 Map<String,String> params=new HashMap<String,String>();
		 params.put("token", PrefUtil.getStringPref(getApplicationContext(), "token"));
		 params.put("postId", searchId);
		 params.put("commentContent", content);
		try {
			UploadUtil.post(Const.web_commentpublish, params);
			handler.sendEmptyMessageDelayed(7, 100);
			Log.i("--------------", "方法已经执行");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void tipoff(View v){
		if(PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")){
			MyCustomDialog dialog=new MyCustomDialog(ReadActivity.this, new MyCustomDialog.OnCustomDialogListener() {
				@Override
				public void back(String name) {
					
				}
			});
			dialog.show();
		}else{
		// Reports the comment at position, then closes this screen; a post without comments, or
		// before a comment is chosen, has nothing to report.
		if(showcomment.isEmpty()||position<0)return;
		// position comes from the last message 3, 5 or 6, so the comment reported is the last one
		// acted on.
		Intent intent=new Intent(getApplicationContext(),ReportActivity.class);
		intent.putExtra("commentId", showcomment.get(position).getId());
		startActivity(intent);
		finish();
		}
	}
}

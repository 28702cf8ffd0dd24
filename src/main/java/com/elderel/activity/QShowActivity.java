/*
 * Shows one post with its comments and lets the user add a comment or a reply. onCreate reads the
 * post id from the intent, and load() posts it to the list endpoint. The reply is parsed into four
 * parallel lists, and message 1 on the handler fills the header through init() and binds a new
 * QShowAdapter over those lists. A popup at the bottom of the screen with a text box collects
 * input, and its send button runs publish() or pinglun(). Their background post reports back as
 * message 7, which refetches through loadmore(), or as message 9. All list and view changes reach
 * the screen through the handler, which is also passed to the adapter.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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

public class QShowActivity extends Activity {

	public ListView showlist;
	/**
	 * showldata and showdatauser hold the single post and its author; init() reads only index 0.
	 * load() appends to them, while loadmore() clears them first.
	 */
	public List<ShowLData> showldata = new ArrayList<ShowLData>();
	public List<ShowLDataUser> showdatauser = new ArrayList<ShowLDataUser>();
	/**
	 * These two are parallel lists: entry i of showcuser is the author of entry i of showcomment,
	 * because both are added in the same loop pass. That is why one position indexes both.
	 */
	public List<ShowLComments> showcomment = new ArrayList<ShowLComments>();
	public List<ShowLCommentsUser> showcuser = new ArrayList<ShowLCommentsUser>();
	public TextView name, title, num;
	public ImageView head;
	Intent intent;
	String searchId;
	DisplayImageOptions options;
	public boolean click = false;
	public boolean collection = false;
	private PopupWindow popupWindow;
	private EditText edt;
	public Button send, btn;
	public LinearLayout mainlayout, pinglun, tipoff;
	/**
	 * id picks the kind of post. It is "pinglun" from the two comment buttons, or the String
	 * carried by message 3, and publish() treats only "huifu" as a reply. content keeps the typed
	 * text so that message 9 can restore it after the box has been cleared.
	 */
	String id, content;
	/**
	 * Index into showcomment and showcuser of the comment being answered. Only message 3 sets it,
	 * and it is 0 until then.
	 */
	public int position;
	QShowAdapter adapter;

	/**
	 * Message codes: 1 = first load parsed, 3 = reply to a comment, 2 = dismiss a dialog, 4 = hide
	 * the keyboard, 7 = reload after posting, 8 = reload finished, 9 = a comment not sent. Handler
	 * is created on the UI thread, so every case touches views safely.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// init() reads index 0 of showldata and showdatauser, so this message must arrive
				// only after they have been filled. The popup's touch listener also sends it, with
				// a 300 ms delay.
				init();
				adapter = new QShowAdapter(QShowActivity.this, showldata,
						showdatauser, showcomment, showcuser, handler);
				showlist.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;

			case 3:
				// arg1 is the position in the comment lists, and obj must be a String or the cast
				// throws ClassCastException.
				position = msg.arg1;
				id = (String) msg.obj;
				comment();
				break;

			case 2:
				// obj must be an AlertDialog here.
				AlertDialog dialog = (AlertDialog) msg.obj;
				dialog.dismiss();
				break;

			case 4:
				hintKb();
				break;
			case 7:
				// loadmore() only starts the request, so the adapter built below wraps the lists
				// as they stand now. Message 8 rebinds once the reply has refilled them.
				loadmore();
				adapter = new QShowAdapter(QShowActivity.this, showldata,
						showdatauser, showcomment, showcuser, handler);
				showlist.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			case 8:
				adapter = new QShowAdapter(QShowActivity.this, showldata,
						showdatauser, showcomment, showcuser, handler);
				showlist.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			case 9:
				// The text of a comment that could not be sent goes back into the box.
				edt.setText(content);
				Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qshow);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// Lifts every thread-policy check on this thread. publish() and pinglun() run
		// UploadUtil.post on a thread of their own.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			.permitAll().build();
			StrictMode.setThreadPolicy(policy);
			}
		// Shows the placeholder icon while loading and caches in memory and on disk. RGB_565 uses
		// two bytes per pixel, against four for ARGB_8888. Only the second display call in init()
		// uses these options.
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.about_icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		showlist = (ListView) findViewById(R.id.showlist);
		name = (TextView) findViewById(R.id.qname);
		title = (TextView) findViewById(R.id.qtitle);
		head = (ImageView) findViewById(R.id.qhead);
		num = (TextView) findViewById(R.id.qnum);
		mainlayout = (LinearLayout) findViewById(R.id.main);
		btn = (Button) findViewById(R.id.btn);
		pinglun = (LinearLayout) findViewById(R.id.pinglun);

		intent = getIntent();
		// searchId goes to the list endpoint as searchId and to the comment endpoint as postId.
		searchId = intent.getStringExtra("searchId");

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// comment() sets ClickListener on send, and the role check below then replaces it
				// with ClickListener1, so this button posts through pinglun() as a top-level
				// comment. With role "0", comment() shows the dialog instead and send may still be
				// null; the same check keeps it from being touched.
				id = "pinglun";
				comment();
				if (!PrefUtil.getStringPref(getApplicationContext(), "role")
						.equals("0")) {
					send.setOnClickListener(new ClickListener1());
				}
			}
		});

		pinglun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same path as btn: a top-level comment through pinglun().
				id = "pinglun";
				comment();
				if (!PrefUtil.getStringPref(getApplicationContext(), "role")
						.equals("0")) {
					send.setOnClickListener(new ClickListener1());
				}
			}
		});

		load();

	}

	/**
	 * Fetches the post and up to 50 comments, appends them to the lists without clearing, and then
	 * sends message 1 to bind the view. On an HTTP failure only a toast is shown and the lists
	 * stay unchanged.
	 */
	public void load() {
				HttpUtils http = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addBodyParameter("searchId", searchId);
				params.addBodyParameter("pageSize", "50");
				params.addBodyParameter("token", PrefUtil.getStringPref(
						getApplicationContext(), "token"));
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
								// Only JSONException is caught, which a reply without "data" ends
								// in. "user" and "comments" must be present, or the opt* call
								// returns null and the next dereference throws out of this callback.
								try {
									JSONObject json = new JSONObject(s);
									// getJSONObject throws when "data" is missing, so control ends
									// in the catch and no message is sent.
									JSONObject jdata = json.getJSONObject("data");

									ShowLData data = new ShowLData();

									data.setId(jdata.optString("id"));
									data.setPostContent(jdata
											.optString("postContent"));
									data.setIsLiked(jdata.optString("isLiked"));
									data.setShareCount(jdata
											.optInt("shareCount"));
									data.setCommentCount(jdata
											.optInt("commentCount"));
									data.setLikedCount(jdata
											.optInt("likedCount"));
									data.setFavoriteCount(jdata
											.optInt("favoriteCount"));
									data.setCreated(jdata.optString("created"));
									data.setUpdateDate(jdata
											.optString("updateDate"));
									// created is set twice; the value read from "createdDate" is
									// the one kept.
									data.setCreated(jdata
											.optString("createdDate"));

									showldata.add(data);

									JSONObject jdatauser = jdata
											.optJSONObject("user");

									ShowLDataUser duser = new ShowLDataUser();

									duser.setRole(jdatauser.optString("role"));
									duser.setId(jdatauser.optString("id"));
									duser.setName(jdatauser.optString("name"));
									duser.setAvatar(jdatauser
											.optString("avatar"));
									duser.setFollowedNumber(jdatauser
											.optInt("followedNumber"));
									duser.setPostNumber(jdatauser
											.optInt("postNumber"));
									duser.setAcceptCommentNumber(jdatauser
											.optInt("acceptCommentNumber"));
									duser.setSendCommentNumber(jdatauser
											.optInt("sendCommentNumber"));
									duser.setContributionNumber(jdatauser
											.optInt("contributionNumber"));
									duser.setPopularityNumber(jdatauser
											.optInt("popularityNumber"));
									duser.setUnreadMessageCount(jdatauser
											.optInt("unreadMessageCount"));
									duser.setFavoriteCount(jdatauser
											.optInt("favoriteCount"));

									showdatauser.add(duser);

									JSONArray ja = jdata
											.optJSONArray("comments");

									// An empty comments array adds nothing to the two comment
									// lists, but the header is still filled.
									for (int i = 0; i < ja.length(); i++) {
										JSONObject jcomment = ja
												.optJSONObject(i);

										ShowLComments comment = new ShowLComments();

										comment.setId(jcomment.optString("id"));
										comment.setCommentId(jcomment
												.optString("commentId"));
										comment.setCommentContent(jcomment
												.optString("commentContent"));
										comment.setIsLike(jcomment
												.optString("isLike"));
										comment.setIsDisLike(jcomment
												.optString("isDisLike"));
										comment.setLikedCount(jcomment
												.optInt("likedCount"));
										comment.setIsFavorite(jcomment
												.optString("isFavorite"));
										comment.setFavoriteCount(jcomment
												.optInt("favoriteCount"));
										comment.setCreated(jcomment
												.optString("created"));
										comment.setWindate(jcomment
												.optString("windate"));

										showcomment.add(comment);

										JSONObject juser = jcomment
												.optJSONObject("user");

										ShowLCommentsUser cuser = new ShowLCommentsUser();

										cuser.setRole(juser.optString("role"));
										cuser.setId(juser.optString("id"));
										cuser.setName(juser.optString("name"));
										cuser.setAvatar(juser
												.optString("avatar"));
										cuser.setLocation(juser
												.optString("location"));
										cuser.setFollowedNumber(juser
												.optInt("followedNumber"));
										cuser.setSendCommentNumber(juser
												.optInt("sendCommentNumber"));
										cuser.setContributionNumber(juser
												.optInt("contributionNumber"));
										cuser.setUnreadMessageCount(juser
												.optInt("unreadMessageCount"));

										showcuser.add(cuser);

									}

									// Message 1 goes out only after every list has been filled, so
									// init() finds index 0 present.
									handler.sendEmptyMessage(1);

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(getApplicationContext(), "登录失败",
										Toast.LENGTH_SHORT).show();
							}
						});
			}

	public void back(View v) {

		finish();

	}

	/**
	 * Back finishes the activity at once. While the popup is open, its own key listener handles
	 * back first.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Refresh after a post (pageSize 50, as load()). It clears all four lists before parsing, so
	 * they stay empty if parsing fails.
	 */
	public void loadmore() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("searchId", searchId);
		params.addBodyParameter("pageSize", "50");
		params.addBodyParameter("token",
				PrefUtil.getStringPref(getApplicationContext(), "token"));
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
						showldata.clear();
						showdatauser.clear();
						showcomment.clear();
						showcuser.clear();

						String s = responseInfo.result;

						try {
							JSONObject json = new JSONObject(s);
							// optJSONObject gives null when "data" is missing, so here that case
							// surfaces at the next line rather than as a JSONException.
							JSONObject jdata = json.optJSONObject("data");

							ShowLData data = new ShowLData();

							data.setId(jdata.optString("id"));
							data.setPostContent(jdata.optString("postContent"));
							data.setIsLiked(jdata.optString("isLiked"));
							data.setShareCount(jdata.optInt("shareCount"));
							data.setCommentCount(jdata.optInt("commentCount"));
							data.setLikedCount(jdata.optInt("likedCount"));
							data.setCreated(jdata.optString("created"));
							data.setUpdateDate(jdata.optString("updateDate"));
							// As in load(), the "createdDate" value overwrites the "created"
							// value.
							data.setCreated(jdata.optString("createdDate"));

							showldata.add(data);

							JSONObject jdatauser = jdata.optJSONObject("user");

							ShowLDataUser duser = new ShowLDataUser();

							duser.setRole(jdatauser.optString("role"));
							duser.setId(jdatauser.optString("id"));
							duser.setName(jdatauser.optString("name"));
							duser.setAvatar(jdatauser.optString("avatar"));
							duser.setFollowedNumber(jdatauser
									.optInt("followedNumber"));
							duser.setPostNumber(jdatauser.optInt("postNumber"));
							duser.setAcceptCommentNumber(jdatauser
									.optInt("acceptCommentNumber"));
							duser.setSendCommentNumber(jdatauser
									.optInt("sendCommentNumber"));
							duser.setContributionNumber(jdatauser
									.optInt("contributionNumber"));
							duser.setPopularityNumber(jdatauser
									.optInt("popularityNumber"));
							duser.setUnreadMessageCount(jdatauser
									.optInt("unreadMessageCount"));
							duser.setFavoriteCount(jdatauser
									.optInt("favoriteCount"));

							showdatauser.add(duser);

							JSONArray ja = jdata.optJSONArray("comments");

							for (int i = 0; i < ja.length(); i++) {
								JSONObject jcomment = ja.optJSONObject(i);

								ShowLComments comment = new ShowLComments();

								comment.setId(jcomment.optString("id"));
								comment.setCommentId(jcomment
										.optString("commentId"));
								comment.setCommentContent(jcomment
										.optString("commentContent"));
								comment.setIsLike(jcomment.optString("isLike"));
								comment.setIsDisLike(jcomment
										.optString("isDisLike"));
								comment.setLikedCount(jcomment
										.optInt("likedCount"));
								comment.setIsFavorite(jcomment
										.optString("isFavorite"));
								comment.setFavoriteCount(jcomment
										.optInt("favoriteCount"));
								comment.setCreated(jcomment
										.optString("created"));
								comment.setWindate(jcomment.optString("windate"));

								Log.i("comment------------",
										comment.getCommentContent());

								showcomment.add(comment);

								JSONObject juser = jcomment.optJSONObject("user");

								ShowLCommentsUser cuser = new ShowLCommentsUser();

								cuser.setRole(juser.optString("role"));
								cuser.setId(juser.optString("id"));
								cuser.setName(juser.optString("name"));
								cuser.setAvatar(juser.optString("avatar"));
								cuser.setLocation(juser.optString("location"));
								cuser.setFollowedNumber(juser
										.optInt("followedNumber"));
								cuser.setSendCommentNumber(juser
										.optInt("sendCommentNumber"));
								cuser.setContributionNumber(juser
										.optInt("contributionNumber"));
								cuser.setUnreadMessageCount(juser
										.optInt("unreadMessageCount"));

								showcuser.add(cuser);

							}

							// Message 8 rebuilds the adapter at once, so the list is told of the
							// refilled lists before it lays them out again.
							handler.sendEmptyMessage(8);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "登录失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Builds the input popup at full width and height / 12 - 10 pixels tall; for example, a
	 * 1920-pixel display gives 160 - 10 = 150. It is shown at the bottom of mainlayout and the
	 * keyboard is requested. send and edt are looked up here, so they stay null until the first
	 * call.
	 */
	protected void initPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.content_popwindow, null, false);
		popupWindow_view.setFocusable(true);

		send = (Button) popupWindow_view.findViewById(R.id.send);
		edt = (EditText) popupWindow_view.findViewById(R.id.pedt);
		edt.setEnabled(true);

		WindowManager wm = this.getWindowManager();
		wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		popupWindow = new PopupWindow(popupWindow_view, WindowManager.LayoutParams.MATCH_PARENT,
				height / 12 - 10, true);
		popupWindow.setFocusable(true);
		// INPUT_METHOD_NEEDED with ADJUST_RESIZE lets the keyboard open for the popup and resizes
		// the window around it.
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow.showAtLocation(mainlayout, Gravity.BOTTOM, 0, 0);

		InputMethodManager inputManager = (InputMethodManager) name
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(name, 0);


		 popupWindow_view.setOnKeyListener(new View.OnKeyListener() {
			 
		 @Override
		 public boolean onKey(View v, int keyCode, KeyEvent event) {
		 boolean result = false;
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
		 popupWindow.dismiss();
		 // Setting popupWindow to null makes the next getPopupWindow() build a new popup instead
		 // of dismissing this one.
		 popupWindow = null;
		 result = true;
		 }
		 return result;
		 }
		 });
		 

		
		 popupWindow_view.setOnTouchListener(new View.OnTouchListener() { // 点击弹出窗外部消失
		 public boolean onTouch(View v, MotionEvent event) {
		 // The null and isShowing checks mean that touches after dismissal do nothing.
		 if (popupWindow != null && popupWindow.isShowing()) {
		 hintKb();
		 popupWindow.dismiss();
		 popupWindow = null;
		 // After 300 ms, message 1 re-runs init() and rebinds the adapter.
		 handler.sendEmptyMessageDelayed(1, 300);
		 }
		 return false;
		 }
		 });
		 

	}

	/**
	 * toggleSoftInput flips the keyboard state rather than forcing it hidden. isActive only
	 * reports whether an input method is in use.
	 */
	private void hintKb() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void getPopupWindow() {

		// An existing popup is dismissed and kept, not rebuilt. initPopuptWindow() runs only when
		// popupWindow is null, so popupWindow is non-null on return either way.
		if (null != popupWindow) {
			popupWindow.dismiss();
			return;
		}
		initPopuptWindow();

	}

	public void get() {
		Log.e("1111111111111111", "get");
		getPopupWindow();
		// Message 4 calls hintKb() 500 ms later.
		handler.sendEmptyMessageDelayed(4, 500);
		// Shows the popup again, which brings back a popup that getPopupWindow() may just have
		// dismissed.
		popupWindow.showAtLocation(mainlayout, Gravity.BOTTOM, 0, 0);

		InputMethodManager inputManager = (InputMethodManager) name
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(name, 0);

	}

	/**
	 * Users whose role is "0" get MyCustomDialog, whose callback does nothing, and no popup. Any
	 * other role opens the popup and routes send to ClickListener, that is, to publish().
	 */
	public void comment() {
		Log.e("1111111111111111", "comment");
		if (PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {
			MyCustomDialog dialog = new MyCustomDialog(this,
					new MyCustomDialog.OnCustomDialogListener() {

						@Override
						public void back(String name) {

						}

					});
			dialog.show();
		} else {
			get();
			send.setOnClickListener(new ClickListener());
		}
	}

	private final class ClickListener implements View.OnClickListener { // 监听点击效果
		public void onClick(View v) {
			// content is read before the box is cleared, so message 9 can put the text back.
			content = edt.getText().toString();
			switch (v.getId()) {
			case R.id.send:
				hintKb();
				popupWindow.dismiss();
				edt.setText("");
				publish();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Same steps as ClickListener, but the post goes through pinglun().
	 */
	private final class ClickListener1 implements View.OnClickListener { // 监听点击效果

		public void onClick(View v) {
			content = edt.getText().toString();
			switch (v.getId()) {
			case R.id.send:
				hintKb();
				popupWindow.dismiss();
				edt.setText("");
				pinglun();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Fills the header from index 0 of showdatauser and showldata; with empty lists it throws
	 * IndexOutOfBoundsException. The count shown is the server's commentCount, not the size of
	 * showcomment.
	 */
	public void init() {
		name.setText(showdatauser.get(0).getName());
		title.setText(showldata.get(0).getPostContent());
		num.setText(showldata.get(0).getCommentCount() + "");
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(showdatauser.get(0).getAvatar(), head);
		// This second request uses options: the placeholder while loading, plus caching. Its
		// listeners are all empty.
		ImageLoader.getInstance().displayImage(showdatauser.get(0).getAvatar(),
				head, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				}, new ImageLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {

					}
				});
	}

	/**
	 * Sends content as a comment on post searchId. The comment-id lookup runs first whatever id
	 * holds, so position must be a valid index into showcomment even for a non-reply. With an
	 * empty list, it throws IndexOutOfBoundsException here.
	 */
	public void publish() {
		String commentId = showcomment.get(position).getId();

		Map<String, String> params = new HashMap<String, String>();
		params.put("token",
				PrefUtil.getStringPref(getApplicationContext(), "token"));
		params.put("postId", searchId);
		// Only a reply ("huifu") adds commentId and prefixes the text with the replied-to author's
		// name. For author N and content "ok", commentContent becomes "回复了N:ok".
		if ((id.equals("huifu"))) {
			params.put("commentId", commentId);
			params.put("commentContent", "回复了" + showcuser.get(position).getName()
					+ ":" + content);
		} else {
			params.put("commentContent", content);
		}
		
		// Message 7 reloads after the post; if it throws, message 9 puts the typed text back
		// into the box and tells the user.
		UploadUtil.postInBackground(Const.web_commentpublish, params, handler, 7, 9);
	}

	/**
	 * Posts content as a top-level comment on searchId without a commentId. An exception is
	 * handled as in publish().
	 */
	public void pinglun() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("token",
				PrefUtil.getStringPref(getApplicationContext(), "token"));
		params.put("postId", searchId);
		params.put("commentContent", content);

		UploadUtil.postInBackground(Const.web_commentpublish, params, handler, 7, 9);
	}
}

/*
 * Shows one post, chosen by the "searchId" extra, with its author and up to 50 comments, and lets
 * the user comment, reply, like, favorite or report. load() fetches the post once at start, and
 * loadmore() fetches it again after each change. Both fill four shared lists and send message 1 to
 * handler, which calls init() for the header and builds a new QShowAdapter over those lists. The
 * adapter talks back through handler messages, which set position and the mode string id before
 * like(), collection() or comment() runs. Comment text flows from the popup's EditText into
 * content, publish() posts it, and message 7 reloads.
 */
package com.elderel.activity;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.elderel.dialog.MyCustomDialog.OnCustomDialogListener;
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

/**
 * Holds the fetched post in four lists that the adapter is given. showldata and showdatauser each
 * gain one entry per response. showcomment and showcuser gain one entry per comment in the same
 * loop step, so index i of both lists describes the same comment and its author.
 */
@SuppressLint("NewApi")
public class MQShowActivity extends Activity {

	public List<ShowLData> showldata = new ArrayList<ShowLData>();
	public List<ShowLDataUser> showdatauser = new ArrayList<ShowLDataUser>();
	public List<ShowLComments> showcomment = new ArrayList<ShowLComments>();
	public List<ShowLCommentsUser> showcuser = new ArrayList<ShowLCommentsUser>();
	public boolean click = false;
	public boolean collection = false;
	Intent intent;
	String searchId;
	public TextView name;
	public TextView title;
	public ImageView head;
	public TextView num;
	public Button btn;
	public Button send;
	public LinearLayout mainlayout;
	public LinearLayout pinglun;
	public ListView showlist;
	QShowAdapter adapter;
	private PopupWindow popupWindow;
	private EditText edt;
	/**
	 * Mode string for the next comment. The two buttons set "pinglun" and message 3 copies obj
	 * into it; publish() treats only "huifu" as a reply to the comment at position.
	 */
	String id;
	/**
	 * Index into showcomment and showcuser of the comment being acted on. It is -1 until handler
	 * message 3, 5 or 6 sets it from arg1, and tipoff() returns early while it is negative.
	 */
	public int position = -1;
	/**
	 * Text of the comment box as last read by ClickListener. It is kept after the box is cleared
	 * so that publish() can send it and message 8 can put it back.
	 */
	String content;
	public Button btn_collButton;
	public Button btn_like;
	/**
	 * Avatar options for init(): a placeholder while loading, memory and disk caching, EXIF
	 * orientation respected, and RGB_565 bitmaps.
	 */
	DisplayImageOptions options;

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mqshow);
		// Reports this start to the push agent before any view is looked up.
		PushAgent.getInstance(this).onAppStart();
		// Permit all thread operations, including network access on the main thread
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();

			StrictMode.setThreadPolicy(policy);

		}
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.about_icon)
				.cacheInMemory(true) 
				.cacheOnDisk(true) 
				.considerExifParams(true) 
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// These views must be found before load() is called, because its response leads to init()
		// and the adapter, which use them.
		showlist = (ListView) findViewById(R.id.showlist2);
		name = (TextView) findViewById(R.id.qname2);
		title = (TextView) findViewById(R.id.qtitle2);
		head = (ImageView) findViewById(R.id.qhead2);
		num = (TextView) findViewById(R.id.qnum2);
		mainlayout = (LinearLayout) findViewById(R.id.main2);
		btn = (Button) findViewById(R.id.btn2);
		pinglun = (LinearLayout) findViewById(R.id.pinglun2);

		intent = getIntent();
		// The id of the post shown. load(), loadmore(), publish() and pinglun() all send it, so it
		// stays null for the whole screen if the extra is absent.
		searchId = intent.getStringExtra("searchId");
		// Both the button and the comment bar open the box for a plain comment on the post, not a
		// reply.
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				id = "pinglun";
				comment();
			}
		});
		pinglun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				id = "pinglun";
				comment();
			}
		});

		// Starts the first fetch; the header and list stay empty until its response sends message
		// 1.
		load();

	}

	/**
	 * Favorites the comment at position, which message 6 sets along with btn_collButton. If the
	 * stored role is "0", it only opens MyCustomDialog, whose listener does nothing. A comment
	 * whose isFavorite is "1" just gets the favorited background and a toast. Otherwise, including
	 * when the field was missing and parsed as "", its id is posted as toId with the token to
	 * Const.web_collection.
	 */
	@SuppressLint("CutPasteId")
	public void collection() {
		if (PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {
			MyCustomDialog dialog = new MyCustomDialog(MQShowActivity.this,
					new OnCustomDialogListener() {

						@Override
						public void back(String name) {
						}
					});
			dialog.show();
		} else {
			if (showcomment.get(position).getIsFavorite().equals("1")) {
				btn_collButton.setBackgroundResource(R.drawable.qcollection);
				Toast.makeText(getApplicationContext(), "已经收藏！",
						Toast.LENGTH_SHORT).show();
			} else {
				HttpUtils http = new HttpUtils();
				String toId = showcomment.get(position).getId();
				RequestParams params = new RequestParams();
				params.addBodyParameter("toId", toId);
				params.addBodyParameter("token", PrefUtil.getStringPref(
						getApplicationContext(), "token"));
				http.send(HttpRequest.HttpMethod.POST, Const.web_collection,
						params, new RequestCallBack<String>() {

							@Override
							public void onStart() {
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								// loadmore() replaces the lists with a fresh copy of the post and
								// its comments and sends message 1 when they arrive. Message 1 is
								// also sent here right away, before that request returns.
								loadmore();
								handler.sendEmptyMessage(1);
								Toast.makeText(getApplicationContext(), "收藏成功",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// On failure the lists and the button keep their current state.
								Toast.makeText(getApplicationContext(), "收藏失败",
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		}

	}

	/**
	 * Works like collection(), but for likes. position and btn_like come from message 5, and an
	 * isLike of "1" only sets the liked background. Otherwise the comment id goes to
	 * Const.web_like as commentId, and success reloads the same way collection() does.
	 */
	public void like() {
		if (PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {
			MyCustomDialog dialog = new MyCustomDialog(MQShowActivity.this,
					new OnCustomDialogListener() {

						@Override
						public void back(String name) {
						}
					});
			dialog.show();
		} else {

			if (showcomment.get(position).getIsLike().equals("1")) {
				btn_like.setBackgroundResource(R.drawable.qlike);
				Toast.makeText(getApplicationContext(), "已经点赞！",
						Toast.LENGTH_SHORT).show();
			} else {

				HttpUtils http = new HttpUtils();
				String commentId = showcomment.get(position).getId();
				RequestParams params = new RequestParams();
				params.addBodyParameter("commentId", commentId);
				params.addBodyParameter("token", PrefUtil.getStringPref(
						getApplicationContext(), "token"));
				http.send(HttpRequest.HttpMethod.POST, Const.web_like, params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {

							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								loadmore();
								handler.sendEmptyMessage(1);
								Toast.makeText(getApplicationContext(), "点赞成功",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(getApplicationContext(), "点赞失败",
										Toast.LENGTH_SHORT).show();

							}

						});

			}
		}

	}

	/**
	 * Fetches the post and up to 50 comments (pageSize "50"). It appends the parsed entries to the
	 * four lists without clearing them first, so it suits only the first fetch; loadmore()
	 * replaces the entries instead.
	 */
	public void load() {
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
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String s = responseInfo.result;
						JSONObject j;
						try {
							j = new JSONObject(s);
							// getJSONObject throws JSONException when "data" is absent. The catch
							// below only prints it, so message 1 is never sent and the header
							// stays empty.
							JSONObject jdata = j.getJSONObject("data");
							ShowLData data = new ShowLData();
							// optString and optInt give "" and 0 for missing keys, so a missing
							// flag reads as not set.
							data.setId(jdata.optString("id"));
							data.setPostContent(jdata.optString("postContent"));
							data.setIsLiked(jdata.optString("isLiked"));
							data.setShareCount(jdata.optInt("shareCount"));
							data.setCommentCount(jdata.optInt("commentCount"));
							data.setLikedCount(jdata.optInt("likedCount"));
							data.setFavoriteCount(jdata.optInt("favoriteCount"));
							data.setCreated(jdata.optString("created"));
							data.setUpdateDate(jdata.optString("updateDate"));
							data.setCreated(jdata.optString("createdDate"));
							showldata.add(data);
							JSONObject jdatauser = jdata.optJSONObject("user");
							ShowLDataUser duser = new ShowLDataUser();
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
							JSONArray ja = jdata.optJSONArray("comments");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jcomment = ja.optJSONObject(i);
								ShowLComments comment = new ShowLComments();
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
								showcomment.add(comment);
								// The author comes from the comment's own "user" object, not from
								// the post's.
								JSONObject juser = jcomment.optJSONObject("user");
								ShowLCommentsUser cuser = new ShowLCommentsUser();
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
							
							// Sent only after all four lists are filled, because init() reads
							// their first entries.
							handler.sendEmptyMessage(1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// An HTTP failure only shows a toast; the lists stay empty and init()
						// never runs.
						Toast.makeText(getApplicationContext(), "登录失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Takes the View parameter that a layout onClick handler needs. Like onBackPressed(), it opens
	 * MyQuestionActivity and finishes this screen rather than returning to the screen below.
	 */
	public void back(View v) {
		Intent intent = new Intent(MQShowActivity.this,
				MyQuestionActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Replaces the default back behaviour with the same move to MyQuestionActivity as back().
	 */
	@SuppressLint("NewApi")
	public void onBackPressed() {
		Intent intent = new Intent(MQShowActivity.this,
				MyQuestionActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * This is the same request and parsing as load(), but it skips favoriteCount on the post, logs
	 * each comment and replaces the lists instead of appending to them.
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
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String s = responseInfo.result;
						JSONObject j;
						// The lists are emptied before parsing, so entries from the last fetch
						// never mix with new ones. If parsing throws, they stay empty and no
						// message 1 is sent from here.
						showldata.clear();
						showdatauser.clear();
						showcomment.clear();
						showcuser.clear();
						try {
							j = new JSONObject(s);
							JSONObject jdata = j.optJSONObject("data");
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
							JSONObject jdatauser = jdata.optJSONObject("user");
							ShowLDataUser duser = new ShowLDataUser();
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
							JSONArray ja = jdata.optJSONArray("comments");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jcomment = ja.optJSONObject(i);
								ShowLComments comment = new ShowLComments();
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
								Log.i("comment------------",comment.getCommentContent());
								showcomment.add(comment);
								JSONObject juser = jcomment.optJSONObject("user");
								ShowLCommentsUser cuser = new ShowLCommentsUser();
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
							// Rebuilds the header and list from the replaced entries.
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

	/**
	 * Builds the comment box and shows it along the bottom of mainlayout. Its height is a twelfth
	 * of the display height less 10 px, so a 1920 px high display gives 1920 / 12 - 10 = 150 px.
	 * The box is focusable and asks for the input method with adjust-resize, and the send button's
	 * ClickListener publishes what is typed.
	 */
	protected void initPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.content_popwindow, null, false);
		popupWindow_view.setFocusable(true);
		send = (Button) popupWindow_view.findViewById(R.id.send);
		edt = (EditText) popupWindow_view.findViewById(R.id.pedt);
		edt.setEnabled(true);
		WindowManager wm = getWindowManager();
		wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		popupWindow = new PopupWindow(popupWindow_view,
				LinearLayout.LayoutParams.MATCH_PARENT, height / 12 - 10, true);
		popupWindow.setFocusable(true);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow.showAtLocation(this.mainlayout, Gravity.BOTTOM, 0, 0);
		InputMethodManager inputManager = (InputMethodManager) name
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard is requested against the header's name view, the same call get() makes
		// after showing the box.
		inputManager.showSoftInput(name, 0);
		// Touching the popup closes it and refreshes the list
		popupWindow_view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					hintKb();
					popupWindow.dismiss();
					// Clearing the field makes getPopupWindow() build a fresh box next time
					// instead of dismissing this one.
					popupWindow = null;
					handler.sendEmptyMessageDelayed(1, 300);
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
		send.setOnClickListener(new ClickListener());
	}

	/**
	 * Messages from this activity and from QShowAdapter. 1 rebuilds the header and list; 2
	 * dismisses the AlertDialog in obj; 3 opens the comment box with arg1 as the position and obj
	 * as the mode string; 4 toggles the keyboard; 5 and 6 like or collect the comment at arg1,
	 * with obj as its button; 7 fetches again and rebuilds the list; 8 tells of a comment not sent.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// init() reads element 0 of the lists. A new adapter is then built over the
				// current lists each time this message arrives.
				init();
				adapter = new QShowAdapter(MQShowActivity.this, showldata,
						showdatauser, showcomment, showcuser, handler);
				showlist.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				// obj must be an AlertDialog, or the cast throws.
				AlertDialog dialog = (AlertDialog) msg.obj;
				dialog.dismiss();
				break;
			case 3:

				// position and id are set before comment(), so that publish() later knows which
				// comment a "huifu" reply targets.
				position = msg.arg1;
				id = (String) msg.obj;
				comment();

				break;
			case 4:
				hintKb();
				break;
			case 5:
				position = msg.arg1;
				// The button comes from the adapter's row, so like() can change its background.
				btn_like = (Button) msg.obj;
				like();
				break;
			case 6:
				position = msg.arg1;
				btn_collButton = (Button) msg.obj;
				collection();
				break;
			case 8:
				// The text of a comment that could not be sent goes back into the box.
				edt.setText(content);
				Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
				break;

			// loadmore() only starts an asynchronous request. The adapter below is built from the
			// lists as they stand now; message 1 rebuilds it when the reloaded post arrives.
			case 7:
				loadmore();
				adapter = new QShowAdapter(MQShowActivity.this, showldata,
						showdatauser, showcomment, showcuser, handler);
				showlist.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			// Case 7 has no break and falls into default, which only breaks.
			default:
				break;
			}

		}
	};

	/**
	 * toggleSoftInput flips the keyboard, showing it if hidden and hiding it if shown, and only
	 * while the input method reports itself active. The result therefore depends on the current
	 * keyboard state, which the delayed message 4 in get() relies on.
	 */
	private void hintKb() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * An existing box is only dismissed, and get() shows it again right after. When none exists,
	 * initPopuptWindow() builds and shows one.
	 */
	private void getPopupWindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
		} else {
			initPopuptWindow();
		}
	}

	/**
	 * Opens the comment box and queues message 4, so the keyboard is toggled 500 ms later, once
	 * the box is on screen.
	 */
	public void get() {

		getPopupWindow();
		handler.sendEmptyMessageDelayed(4, 500);
		// This call shows the box again when getPopupWindow() only dismissed an existing one.
		popupWindow.showAtLocation(mainlayout, Gravity.BOTTOM, 0, 0);
		InputMethodManager inputManager = (InputMethodManager) name
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(name, 0);
	}

	/**
	 * Users whose stored role is "0" see MyCustomDialog instead of the box, and its listener does
	 * nothing. Every other role gets the box through get().
	 */
	public void comment() {
		if (PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {
			MyCustomDialog dialog = new MyCustomDialog(MQShowActivity.this,
					new OnCustomDialogListener() {

						@Override
						public void back(String name) {
						}
					});
			dialog.show();
		} else {
			get();
		}
	}

	/**
	 * This reads element 0 of showdatauser and showldata, so at least one load() response must
	 * already be stored. loadmore() replaces them with each later response.
	 */
	public void init() {

		name.setText(showdatauser.get(0).getName());
		title.setText(showldata.get(0).getPostContent());
		// The count is made a string by appending "", because setText with a bare int would treat
		// it as a resource id.
		num.setText(showldata.get(0).getCommentCount() + "");
		// The avatar is requested into head twice: first with the loader's default options, then
		// with options. The listeners passed to the second request do nothing.
		ImageLoader imageLoader1 = ImageLoader.getInstance();
		imageLoader1.displayImage(showdatauser.get(0).getAvatar(), head);
		ImageLoader.getInstance().displayImage(showdatauser.get(0).getAvatar(),
				head, options,

				new ImageLoadingListener() {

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
				},

				new ImageLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});

	}

	/**
	 * Sends the text in content as a comment on post searchId. With id "huifu", it is a reply to
	 * the comment at position: that comment's id goes as commentId. The text is prefixed with
	 * "回复了", then the author's name from showcuser at the same index and a colon, so a reply "ok"
	 * to user A becomes "回复了A:ok". Any other id, such as "pinglun", posts the plain text.
	 */
	@SuppressLint("NewApi")
	public	void publish() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("token",
				PrefUtil.getStringPref(getApplicationContext(), "token"));
		params.put("postId", searchId);
		if (id.equals("huifu")) {
			String commentId = showcomment.get(position).getId();
			params.put("commentId", commentId);
			params.put("commentContent", "回复了"
					+ showcuser.get(position).getName() + ":" + content);

		} else {

			params.put("commentContent", content);
		}
		
		// The post runs on a thread of its own, off the main thread. The reload is queued 100 ms
		// later; if the post throws, message 8 tells the user instead.
		UploadUtil.postInBackground(Const.web_commentpublish, params, handler, 7, 8);

	}

	/**
	 * Posts content with the token and searchId to Const.web_publish by calling UploadUtil.post
	 * directly, where publish() uses postInBackground. Message 7 is queued 100 ms later only if
	 * post returns normally. An exception is just printed, and no message 8 is sent.
	 */
	@SuppressLint("NewApi")
	public void pinglun() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token",
				PrefUtil.getStringPref(getApplicationContext(), "token"));
		params.put("postId", searchId);
		params.put("commentContent", content);
		
		try {

			UploadUtil.post(Const.web_publish, params);
			handler.sendEmptyMessageDelayed(7, 100);
			Log.i("--------------", "方法已经执行");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Takes the View parameter of a layout onClick handler. A role of "0" gets MyCustomDialog;
	 * other roles open ReportActivity with the chosen comment's id as the "commentId" extra.
	 */
	public void tipoff(View v) {
		if (PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {
			MyCustomDialog dialog = new MyCustomDialog(MQShowActivity.this,
					new OnCustomDialogListener() {

						@Override
						public void back(String name) {
						}
					});
			dialog.show();
		} else {

			Intent intent = new Intent(getApplicationContext(),
					ReportActivity.class);

			// Reports the comment at the current position and then closes this screen; a post
			// without comments, or before a comment is chosen, has nothing to report.
			if (showcomment.isEmpty() || position < 0)
				return;
			intent.putExtra("commentId", showcomment.get(position).getId());
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Handles the comment box's send button. content is read before the box is cleared, so
	 * publish() still sends the typed text. The box is dismissed, but popupWindow keeps its
	 * reference, so the next get() shows the same box again.
	 */
	private final class ClickListener implements OnClickListener {
		public void onClick(View v) {
			content = edt.getText().toString();

			switch (v.getId()) {
			case R.id.send:
				// The keyboard is toggled away before the box closes.
				hintKb();
				popupWindow.dismiss();
				edt.setText("");
				publish();
				break;
			}
		}

	}
}

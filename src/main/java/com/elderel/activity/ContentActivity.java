/*
 * Shows an article in a WebView with like, favourite, share and comment controls, and a comment
 * list beneath it. onCreate reads the article URL, token, id, title, image and like or favourite
 * state from the launching Intent, loads the page, sets up sharing, and after two seconds posts
 * message 4 so the Handler fetches comments. The Handler is the hub: delayed steps and HTTP
 * callbacks send it numbered messages to show the banner, hide the keyboard, rebuild the list,
 * like a comment or start a reply. New comments and replies share one bottom PopupWindow, whose
 * send button picks between them by the isReply flag. The list, ulist, rlist and rulist fields are
 * shared between async HTTP callbacks and CommentAdapter, with list and ulist kept index-aligned.
 */
package com.elderel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.elderel.R;
import com.elderel.adapter.CommentAdapter;
import com.elderel.data.CommentBean;
import com.elderel.data.CommentUserBean;
import com.elderel.data.ReplyBean;
import com.elderel.data.ReplyUserBean;
import com.elderel.dialog.MyCustomDialog;
import com.elderel.dialog.MyCustomDialog.OnCustomDialogListener;
import com.elderel.http.Const;
import com.elderel.util.LoadAndSaveImage;
import com.elderel.util.NoScrollListView;
import com.elderel.util.PrefUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentActivity extends Activity {
	private WebView webView;
	/**
	 * url, token, pushId, title and avater are copied from Intent extras in onCreate; url is both
	 * loaded with the token appended and used as the share target.
	 */
	String url = null;
	String token = null;
	String pushId = null;
	String title = null;
	String pushCommentId = null;
	/**
	 * isLiked and isFavorite keep the raw extras, where "1" means set; pselected and cselected
	 * hold the live toggle state after clicks.
	 */
	String isLiked = null;
	String isFavorite = null;
	String avater = null;
	public Button clike;

	Button comment;
	Button praise;
	Button collect;
	Button share;
	Button wechat;
	Button wecircle;
	private LinearLayout mainlayout;
	RelativeLayout banner_layout = null;
	Button cancel;
	String role;
	/**
	 * d and bitmap are written only by the inner download task and by drawableToBitmap.
	 */
	Drawable d;
	Bitmap bitmap;
	private PopupWindow sharepop;
	private NoScrollListView commentList;
	private CommentAdapter adapter;
	/**
	 * list and ulist are index-aligned: entry i of ulist is the author of comment i in list.
	 * getCommentData and publishComment always append to both together, and the adapter receives
	 * both.
	 */
	private List<CommentBean> list = new ArrayList<CommentBean>();
	private List<CommentUserBean> ulist = new ArrayList<CommentUserBean>();
	/**
	 * rlist and rulist collect every parsed reply and its author in arrival order, across all
	 * comments; grouping by parent comment is handed to the adapter through getReplyComment.
	 */
	private List<ReplyBean> rlist = new ArrayList<ReplyBean>();
	private List<ReplyUserBean> rulist = new ArrayList<ReplyUserBean>();
	/**
	 * Index of the comment being parsed in getCommentData; it advances once per parsed comment and
	 * is never reset.
	 */
	private int position1 = 0;
	String appID = "YOUR_WECHAT_APP_ID";
	String appSecret = "YOUR_WECHAT_APP_SECRET";
	/**
	 * Exactly "1" gives true; a null extra or any other value gives false.
	 */
	boolean pselected = false;
	boolean cselected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_PAN pans the window instead of resizing it when the keyboard opens; the popup
		// sets its own ADJUST_RESIZE mode.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_contetn);
		PushAgent.getInstance(this).onAppStart();
		banner_layout = (RelativeLayout) findViewById(R.id.banner_layout);

		comment = (Button) findViewById(R.id.comment);

		mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
		share = (Button) findViewById(R.id.share);
		commentList = (NoScrollListView) findViewById(R.id.commentList);
		Intent intent = getIntent();
		// The extras must be read before initwebview, which immediately loads url with token.
		url = intent.getStringExtra("url");
		token = intent.getStringExtra("token");
		pushId = intent.getStringExtra("pushId");
		isLiked = intent.getStringExtra("isLiked");
		isFavorite = intent.getStringExtra("isFavorite");
		pselected = "1".equals(isLiked);
		cselected = "1".equals(isFavorite);
		title = intent.getStringExtra("title");
		avater = intent.getStringExtra("avater");
		praise = (Button) findViewById(R.id.praise);
		collect = (Button) findViewById(R.id.collect);
		role = PrefUtil.getStringPref(getApplicationContext(), "role");
		// intiview has to run before initwebview because it assigns webView, which initwebview,
		// onResume and onPause all dereference.
		intiview();
		initwebview();
		// Message 4 runs init after 2000 ms, which builds the comment adapter and starts the
		// comment request.
		handler.sendEmptyMessageDelayed(4, 2000);
		new LoadAndSaveImage(getApplicationContext(), avater);
		// Two share handlers use the same app credentials; the second is flagged setToCircle(true)
		// for the circle target, and both get the title and url below so a shared entry opens the
		// article.
		UMWXHandler wxHandler = new UMWXHandler(this, appID, appSecret);
		wxHandler.addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appID, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		Log.e("------------------", title);
		mController.setShareContent(title);
		Log.e("avater--------------", avater);
		mController.setShareMedia(new UMImage(ContentActivity.this, avater));
		wxHandler.setTitle(title);
		wxCircleHandler.setTitle(title);
		wxHandler.setTargetUrl(url);
		wxCircleHandler.setTargetUrl(url);
		// Four platforms are removed from the share panel, so the openShare call in the click
		// listener shows only the remaining ones.
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN);
		mController.getConfig().removePlatform(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.openShare(ContentActivity.this, false);
			}
		});

		Log.e("role", "-------------" + role);
		Log.e("isLiked", "-------------" + isLiked);
		Log.e("isFavorite", "-------------" + isFavorite);
		// Role "0" always shows the plain like and favourite icons whatever the extras say; any
		// other role shows the filled icon when the matching extra is "1".
		if (role.equals("0")) {
			collect.setBackgroundResource(R.drawable.collection);
			praise.setBackgroundResource(R.drawable.like);
		} else {
			if (isLiked.equals("1")) {
				praise.setBackgroundResource(R.drawable.liked);
			} else {
				praise.setBackgroundResource(R.drawable.like);
			}
			if (isFavorite.equals("1")) {
				collect.setBackgroundResource(R.drawable.collectioned);
			} else {
				collect.setBackgroundResource(R.drawable.collection);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		new LoadAndSaveImage().release();
	}

	/**
	 * Renders the drawable into a new bitmap of its intrinsic size, keeping it in the bitmap field
	 * as well as returning it. The config depends on opacity: an OPAQUE drawable gets RGB_565 at 2
	 * bytes per pixel, so 100x100 takes 20,000 bytes, while anything else gets ARGB_8888 at 4
	 * bytes, 40,000 bytes.
	 */
	public Bitmap drawableToBitmap(Drawable drawable) {

		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// draw paints only inside the drawable's bounds, so without setBounds the default empty
		// rectangle would leave the bitmap blank.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;

	}

	public void initwebview() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// url must already carry a query string, because the token is joined with "&": "…/a?id=7"
		// becomes "…/a?id=7&token=T".
		webView.loadUrl(url + "&token=" + token);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		// Loading the link in the same view and returning true keeps every navigation inside this
		// WebView instead of handing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// The current time is passed as the cutoff, so every cache file last modified before this
		// moment is deleted.
		clearCacheFolder(getCacheDir(), System.currentTimeMillis());
	}

	/**
	 * Recursively deletes entries under dir whose lastModified is below numDays, which is compared
	 * as a millisecond timestamp, and returns how many files and directories were removed. A null
	 * or non-directory dir gives 0; an exception ends the walk and returns the count so far.
	 * Example: one old subdirectory holding two old files gives 2 from the recursion, then the
	 * now-empty subdirectory is deleted for 3.
	 */
	private int clearCacheFolder(File dir, long numDays) {
		int deletedFiles = 0;
		if (dir!= null && dir.isDirectory()) {
            try {
                for (File child:dir.listFiles()) {
                    //first delete subdirectories recursively
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    //then delete the files and subdirectories in this dir
                    //only empty directories can be deleted, so subdirs have been done first
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
		return deletedFiles;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pausing and resuming the WebView with the activity keeps the page's processing in step
		// with the activity lifecycle.
		webView.onResume();
	}

	private void intiview() {
		webView = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}

	/**
	 * Both back paths just finish the activity, so the WebView's own history is never walked back.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Created as a field initializer while the activity is built on the main thread, so
	 * handleMessage runs on the UI thread. Codes: 1 shows the banner, 2 hides the keyboard, 3
	 * rebuilds the adapter, 4 loads comments, 5 likes a comment, 10 starts a reply.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: {
				banner_layout.setVisibility(View.VISIBLE);
			}
				break;
			case 2: {
				hintKb();
			}
				break;
			case 3: {
				// Message 3 carries the author list in obj; the adapter is rebuilt around the
				// current list, so a comment just appended by publishComment appears.
				adapter = new CommentAdapter(ContentActivity.this, list, (List<CommentUserBean>) msg.obj, R.layout.comment_item, handler);
				commentList.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			}
				break;
			case 4: {
				init();
			}
				break;
			case 5: {
				// Message 5 expects arg1 to be a comment index into list and obj the Button;
				// praisecomment reads the index from position.
				position = msg.arg1;
				clike = (Button) msg.obj;
				praisecomment();
			}
				break;
			case 10: {
				// 回复评论
				if (PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {
					final MyCustomDialog dialog = new MyCustomDialog(ContentActivity.this, new OnCustomDialogListener() {

						@Override
						public void back(String name) {

						}
					});
					dialog.show();
				} else {
					isReply = true;
					position = (Integer) msg.obj;
					get();
				}
			}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The adapter receives the list reference from getCommentData before the request finishes;
	 * because the callback fills that same list and calls notifyDataSetChanged, rows appear when
	 * the response arrives.
	 */
	public void init() {
		Log.e("-------------", "init------------+");
		adapter = new CommentAdapter(ContentActivity.this, getCommentData(), ulist, R.layout.comment_item, handler);
		commentList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sends a GET for up to 20 comments of pushId and returns the shared list at once, before the
	 * response. In onSuccess each "data" element becomes a CommentBean appended to list with its
	 * CommentUserBean appended to ulist, and each "children" entry becomes a ReplyBean with its
	 * author attached, added to rlist and rulist and passed to the adapter with its parent index.
	 */
	public List<CommentBean> getCommentData() {
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.GET, Const.web_commlist + "?token=" + PrefUtil.getStringPref(getApplicationContext(), "token") + "&pushId=" + pushId + "&pageSize=" + "20",
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						Log.e("-------------", "getCommentData------------+");
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String s = responseInfo.result;

						try {
							JSONObject json = new JSONObject(s);
							JSONArray js = json.optJSONArray("data");
							for (int n = 0; n < js.length(); n++) {
								JSONObject j = js.optJSONObject(n);
								CommentBean bean = new CommentBean();
								bean.setId(j.optString("id"));
								bean.setContent(j.optString("content"));
								bean.setCreated(j.optString("created"));
								bean.setIsLiked(j.optString("isLiked"));
								bean.setCommentCount(j.optInt("commentCount"));
								bean.setLikeCount(j.optInt("likeCount"));
								// Each comment gets its own empty reply list; parsed replies reach
								// the adapter through getReplyComment, not through this list.
								bean.setReplyList(getReplyData());
								list.add(bean);
								CommentUserBean userbean = new CommentUserBean();
								JSONObject jo = j.optJSONObject("user");
								userbean.setRole(jo.optString("role"));
								userbean.setId(jo.optString("id"));
								userbean.setName(jo.optString("name"));
								userbean.setAvatar(jo.optString("avatar"));
								userbean.setGender(jo.optString("gender"));
								userbean.setLocation(jo.optString("location"));
								userbean.setTitle(jo.optString("title"));
								userbean.setProfessional(jo.optString("professional"));
								userbean.setFollowedNumber(jo.optInt("followedNumber"));
								userbean.setPostNumber(jo.optInt("postNumber"));
								userbean.setAcceptCommentNumber(jo.optInt("acceptCommentNumber"));
								userbean.setSendCommentNumber(jo.optInt("sendCommentNumber"));
								userbean.setContributionNumber(jo.optInt("contributionNumber"));
								userbean.setPopularityNumber(jo.optInt("popularityNumber"));
								userbean.setUnreadMessageCount(jo.optInt("unreadMessageCount"));
								userbean.setFavoriteCount(jo.optInt("favoriteCount"));
								ulist.add(userbean);
								JSONArray ja = j.optJSONArray("children");
								if (ja.length() != 0) {
									for (int i = 0; i < ja.length(); i++) {
										JSONObject jn = ja.optJSONObject(i);
										ReplyBean rbean = new ReplyBean();
										rbean.setId(jn.optString("id"));
										rbean.setContent(jn.optString("content"));
										rbean.setCreated(jn.optString("created"));
										rbean.setIsLiked(jn.optString("isLiked"));
										rlist.add(rbean);
										ReplyUserBean ruserbean = new ReplyUserBean();
										JSONObject user = jn.optJSONObject("user");
										ruserbean.setRole(user.optString("role"));
										ruserbean.setId(user.optString("id"));
										ruserbean.setName(user.optString("name"));
										ruserbean.setAvatar(user.optString("avatar"));
										ruserbean.setGender(user.optString("gender"));
										ruserbean.setLocation(user.optString("location"));
										ruserbean.setTitle(user.optString("title"));
										ruserbean.setProfessional(user.optString("professional"));
										ruserbean.setFollowedNumber(user.optInt("followedNumber"));
										ruserbean.setPostNumber(user.optInt("postNumber"));
										ruserbean.setAcceptCommentNumber(user.optInt("acceptCommentNumber"));
										ruserbean.setSendCommentNumber(user.optInt("sendCommentNumber"));
										ruserbean.setContributionNumber(user.optInt("contributionNumber"));
										ruserbean.setPopularityNumber(user.optInt("popularityNumber"));
										ruserbean.setUnreadMessageCount(user.optInt("unreadMessageCount"));
										ruserbean.setFavoriteCount(user.optInt("favoriteCount"));
										rbean.setReplyuserbean(ruserbean);
										rulist.add(ruserbean);
										// position1 is the parent index: with two comments where
										// the first has three children, getReplyComment is called
										// three times with 0, and the second comment's replies get
										// 1.
										adapter.getReplyComment(rbean, position1);
										adapter.notifyDataSetChanged();
									}
								}
								position1++;
							}
							adapter.notifyDataSetChanged();

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure only a toast is shown; list stays as it was.
						Toast.makeText(getApplicationContext(), "失败 ", Toast.LENGTH_SHORT).show();
					}
				});
		return list;
	}

	/**
	 * Favourite toggle. Role "0" shows the dialog. Otherwise the request is sent and the icon and
	 * cselected flip immediately, without waiting for the response; onSuccess and onFailure only
	 * toast. Both directions call Const.web_fa with the same parameters, and only the toast, icon
	 * and saved flag differ.
	 */
	public void collected(View v) {

		if (role.equals("0")) {
			final MyCustomDialog dialog = new MyCustomDialog(ContentActivity.this, new OnCustomDialogListener() {

				@Override
				public void back(String name) {

				}
			});
			dialog.show();
		}

		else if (!cselected) {
			HttpUtils http = new HttpUtils();
			http.send(HttpMethod.GET,
					Const.web_fa + "?token=" + PrefUtil.getStringPref(getApplicationContext(), "token") + "&pushId=" + pushId,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							Toast.makeText(getApplicationContext(), "收藏成功 ", Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "失败 ", Toast.LENGTH_SHORT).show();
						}
					});
			collect.setBackgroundResource(R.drawable.collectioned);
			cselected = true;

			// The new state is also saved under "cselected" through PrefUtil.
			PrefUtil.savePref(getApplicationContext(), "cselected", cselected);
		} else {
			HttpUtils http = new HttpUtils();
			http.send(HttpMethod.GET,
					Const.web_fa + "?token=" + PrefUtil.getStringPref(getApplicationContext(), "token") + "&pushId=" + pushId,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							Toast.makeText(getApplicationContext(), "取消收藏 ", Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "失败 ", Toast.LENGTH_SHORT).show();
						}
					});
			collect.setBackgroundResource(R.drawable.collection);
			cselected = false;
			PrefUtil.savePref(getApplicationContext(), "cselected", cselected);
		}
	}

	/**
	 * Like toggle for the article, following the same pattern as collected but with separate
	 * endpoints: web_cre to like and web_uncre to unlike. The flag is saved as "pselected".
	 */
	public void praise(View v) {
		Log.e("pushId", pushId);
		if (role.equals("0")) {
			final MyCustomDialog dialog = new MyCustomDialog(ContentActivity.this, new OnCustomDialogListener() {

				@Override
				public void back(String name) {

				}
			});
			dialog.show();
		}

		else if (!pselected) {
			HttpUtils http = new HttpUtils();
			http.send(HttpMethod.GET,
					Const.web_cre + "?token=" + PrefUtil.getStringPref(getApplicationContext(), "token") + "&pushId=" + pushId,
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
							Log.e("json", s);
							Toast.makeText(getApplicationContext(), "点赞成功 ", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "失败 ", Toast.LENGTH_SHORT).show();
						}
					});
			praise.setBackgroundResource(R.drawable.liked);
			pselected = true;
			PrefUtil.savePref(getApplicationContext(), "pselected", pselected);
		}

		else {
			HttpUtils http = new HttpUtils();
			http.send(HttpMethod.GET,
					Const.web_uncre + "?token=" + PrefUtil.getStringPref(getApplicationContext(), "token") + "&pushId=" + pushId,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							Toast.makeText(getApplicationContext(), "取消点赞", Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "失败 ", Toast.LENGTH_SHORT).show();
						}
					});
			praise.setBackgroundResource(R.drawable.like);
			pselected = false;
			PrefUtil.savePref(getApplicationContext(), "pselected", pselected);
		}
	}

	/**
	 * The banner is hidden while the popup is open; it comes back after a send or after a touch on
	 * the popup, which posts message 1.
	 */
	public void comment(View v) {
		if (role.equals("0")) {
			final MyCustomDialog dialog = new MyCustomDialog(ContentActivity.this, new OnCustomDialogListener() {

				@Override
				public void back(String name) {

				}
			});
			dialog.show();
		} else {
			banner_layout.setVisibility(View.GONE);
			get();

		}
	}

	/**
	 * Opens the comment popup. The first time, getPopupWindow builds and shows it; otherwise it
	 * dismisses the existing one, which is shown again here. location is never filled, so the
	 * offsets are x 0 and y minus the popup height, e.g. height 150 gives -150. Message 2 runs
	 * hintKb 500 ms later.
	 */
	public void get() {
		getPopupWindow();
		handler.sendEmptyMessageDelayed(2, 500);
		int[] location = new int[2];
		popupWindow.showAtLocation(mainlayout, Gravity.BOTTOM, location[0], location[1] - popupWindow.getHeight());
		InputMethodManager inputManager = (InputMethodManager) comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(comment, 10);
	}

	/**
	 * Send click: content keeps the raw text while isEditEmply checks the trimmed text. On
	 * non-empty text it sends a reply if isReply is set, else a new comment, then hides the
	 * keyboard, closes and clears the popup and shows the banner. On empty text the popup stays
	 * open and a toast is shown.
	 */
	private final class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			content = edt.getText().toString();
			switch (v.getId()) {
			case R.id.send:
				if (isEditEmply()) {
					if (isReply) {
						replyComment();
						// isReply is reset after each reply, so the next send started from the
						// comment button publishes a top-level comment.
						isReply = false;
					} else {
						publishComment();
					}
					hintKb();
					popupWindow.dismiss();
					edt.setText("");
					banner_layout.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Toggles the like on the comment at position, set by message 5. The choice uses the cached
	 * isLiked: any value other than "1" likes, "1" unlikes. The model's isLiked is updated
	 * immediately, before the response, and the adapter is not notified here.
	 */
	private void praisecomment() {
		pushCommentId = list.get(position).getId();
		if (role.equals("0")) {
			final MyCustomDialog dialog = new MyCustomDialog(ContentActivity.this, new OnCustomDialogListener() {

				@Override
				public void back(String name) {

				}
			});
			dialog.show();
		}

		else if (!"1".equals(list.get(position).getIsLiked())) {
			HttpUtils http = new HttpUtils();
			http.send(HttpMethod.GET,
					Const.web_praisecomment + "?token=" + PrefUtil.getStringPref(getApplicationContext(), "token") + "&pushCommentId="
							+ pushCommentId, new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String s = responseInfo.result;
							Log.e("json", s);
							Toast.makeText(getApplicationContext(), "点赞成功 ", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "失败 ", Toast.LENGTH_SHORT).show();
						}
					});
			list.get(position).setIsLiked("1");
		}

		else {
			HttpUtils http = new HttpUtils();
			http.send(HttpMethod.GET,
					Const.web_unpraisecomment + "?token=" + PrefUtil.getStringPref(getApplicationContext(), "token") + "&pushCommentId="
							+ pushCommentId, new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Toast.makeText(getApplicationContext(), "取消成功 ", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "失败 ", Toast.LENGTH_SHORT).show();
						}
					});
			list.get(position).setIsLiked("0");
		}
	}

	/**
	 * Index of the comment targeted by a comment like (message 5) or a reply (message 10);
	 * replyComment reads it when send is pressed, so a later message arriving before send changes
	 * the target.
	 */
	private int position;

	/**
	 * Builds the popup from content_popwindow with its send button and edt. Its height is one
	 * twelfth of the display height minus 10 px, e.g. 1920 gives 150. It is focusable with
	 * INPUT_METHOD_NEEDED so the EditText can take keyboard input, and it is shown at the bottom
	 * right away.
	 */
	protected void initPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.content_popwindow, null, false);
		popupWindow_view.setFocusable(true);
		send = (Button) popupWindow_view.findViewById(R.id.send);
		edt = (EditText) popupWindow_view.findViewById(R.id.pedt);
		edt.setEnabled(true);
		WindowManager wm = this.getWindowManager();
		wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.FILL_PARENT, height / 12 - 10, true);
		popupWindow.setFocusable(true);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow.showAtLocation(mainlayout, Gravity.BOTTOM, 0, 0);
		InputMethodManager inputManager = (InputMethodManager) comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(comment, 0);
		popupWindow_view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the popup's view closes it and sets popupWindow to null so the next
				// getPopupWindow builds a new one, then restores the banner 300 ms later through
				// message 1; returning false leaves the event unconsumed.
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

	/**
	 * toggleSoftInput flips the keyboard's current visibility instead of forcing it hidden, so the
	 * outcome depends on whether the keyboard is showing; nothing happens when imm.isActive() is
	 * false.
	 */
	private void hintKb() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * null until the first initPopuptWindow and again after a touch dismisses the popup.
	 */
	private PopupWindow popupWindow;
	Button send;
	private EditText edt;
	/**
	 * content holds the raw text read at send time; comments holds the trimmed text stored by
	 * isEditEmply.
	 */
	String content;
	String comments;

	/**
	 * An existing popup is only dismissed, and get shows it again; a null one is built and shown.
	 */
	private void getPopupWindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
		} else {
			initPopuptWindow();
		}
	}

	/**
	 * Returns true when the trimmed text is non-empty and stores that text in the comments field,
	 * which the local boolean shadows. "  hi " returns true with comments "hi"; "   " shows a
	 * toast and returns false.
	 */
	private boolean isEditEmply() {
		boolean comments = true;
		this.comments = edt.getText().toString().trim();
		if (this.comments.equals("")) {
			Toast.makeText(getApplicationContext(), "评论不能为空", Toast.LENGTH_SHORT).show();
			comments = false;
		}
		return comments;
	}

	/**
	 * true from message 10 until the next successful send.
	 */
	private boolean isReply;

	/**
	 * Posts a new comment with token, pushId and the raw content to web_publish. On success the
	 * parsed comment and its author are appended to list and ulist, then message 3 carrying ulist
	 * rebuilds the adapter; the message is sent after the try block, so it goes out even when
	 * parsing fails.
	 */
	private void publishComment() {
		if (PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {
			final MyCustomDialog dialog = new MyCustomDialog(ContentActivity.this, new OnCustomDialogListener() {

				@Override
				public void back(String name) {

				}
			});
			dialog.show();
		} else {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			String pushId = getIntent().getStringExtra("pushId");
			params.addBodyParameter("token", PrefUtil.getStringPref(getApplicationContext(), "token"));
			params.addBodyParameter("pushId", pushId);
			params.addBodyParameter("content", content);
			http.send(HttpMethod.POST, Const.web_publish, params, new RequestCallBack<String>() {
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
						JSONObject j = new JSONObject(s).optJSONObject("data");
						Log.e("j-------------", j + "");
						CommentBean bean = new CommentBean();
						bean.setId(j.optString("id"));
						bean.setContent(j.optString("content"));
						bean.setCreated(j.optString("created"));
						bean.setIsLiked(j.optString("isLiked"));
						bean.setReplyList(getReplyData());
						list.add(bean);
						CommentUserBean userbean = new CommentUserBean();
						JSONObject jo = j.optJSONObject("user");
						Log.e("jo-------------", jo + "");
						userbean.setRole(jo.optString("role"));
						userbean.setId(jo.optString("id"));
						userbean.setName(jo.optString("name"));
						userbean.setAvatar(jo.optString("avatar"));
						userbean.setGender(jo.optString("gender"));
						userbean.setLocation(jo.optString("location"));
						userbean.setTitle(jo.optString("title"));
						userbean.setProfessional(jo.optString("professional"));
						userbean.setFollowedNumber(jo.optInt("followedNumber"));
						userbean.setPostNumber(jo.optInt("postNumber"));
						userbean.setAcceptCommentNumber(jo.optInt("acceptCommentNumber"));
						userbean.setSendCommentNumber(jo.optInt("sendCommentNumber"));
						userbean.setContributionNumber(jo.optInt("contributionNumber"));
						userbean.setPopularityNumber(jo.optInt("popularityNumber"));
						userbean.setUnreadMessageCount(jo.optInt("unreadMessageCount"));
						userbean.setFavoriteCount(jo.optInt("favoriteCount"));
						ulist.add(userbean);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = 3;
					msg.obj = ulist;
					handler.sendMessage(msg);
				};

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * A fresh empty list on every call, so no two comments share one reply list.
	 */
	private List<ReplyBean> getReplyData() {
		List<ReplyBean> replyList = new ArrayList<ReplyBean>();
		return replyList;
	}

	/**
	 * Posts a reply to the same endpoint as publishComment, adding the pushCommentId of list at
	 * position. On success the ReplyBean and its author go to rlist and rulist and are passed to
	 * the adapter with position, which is then notified in the same callback.
	 */
	private void replyComment() {
		if (PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {
			final MyCustomDialog dialog = new MyCustomDialog(ContentActivity.this, new OnCustomDialogListener() {

				@Override
				public void back(String name) {

				}
			});
			dialog.show();
		} else {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			String pushId = getIntent().getStringExtra("pushId");
			params.addBodyParameter("token", PrefUtil.getStringPref(getApplicationContext(), "token"));
			params.addBodyParameter("pushId", pushId);
			String pushCommentId = list.get(position).getId();
			params.addBodyParameter("pushCommentId", pushCommentId);
			params.addBodyParameter("content", content);
			http.send(HttpMethod.POST, Const.web_publish, params, new RequestCallBack<String>() {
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
						JSONObject j = new JSONObject(s).optJSONObject("data");
						Log.e("j-------------", j + "");
						ReplyBean bean = new ReplyBean();
						bean.setId(j.optString("id"));
						bean.setContent(j.optString("content"));
						bean.setCreated(j.optString("created"));
						bean.setIsLiked(j.optString("isLiked"));
						rlist.add(bean);
						ReplyUserBean userbean = new ReplyUserBean();
						JSONObject jo = j.optJSONObject("user");
						Log.e("jo-------------", jo + "");
						userbean.setRole(jo.optString("role"));
						userbean.setId(jo.optString("id"));
						userbean.setName(jo.optString("name"));
						userbean.setAvatar(jo.optString("avatar"));
						userbean.setGender(jo.optString("gender"));
						userbean.setLocation(jo.optString("location"));
						userbean.setTitle(jo.optString("title"));
						userbean.setProfessional(jo.optString("professional"));
						userbean.setFollowedNumber(jo.optInt("followedNumber"));
						userbean.setPostNumber(jo.optInt("postNumber"));
						userbean.setAcceptCommentNumber(jo.optInt("acceptCommentNumber"));
						userbean.setSendCommentNumber(jo.optInt("sendCommentNumber"));
						userbean.setContributionNumber(jo.optInt("contributionNumber"));
						userbean.setPopularityNumber(jo.optInt("popularityNumber"));
						userbean.setUnreadMessageCount(jo.optInt("unreadMessageCount"));
						userbean.setFavoriteCount(jo.optInt("favoriteCount"));
						bean.setReplyuserbean(userbean);
						rulist.add(userbean);
						adapter.getReplyComment(bean, position);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				};

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Downloads the URL passed to execute into a fixed download_image.jpg at the external storage
	 * root, then on the UI thread decodes it into d and turns it into the bitmap field through
	 * drawableToBitmap. The constructor ignores its arguments.
	 */
	class Load_and_save_image extends AsyncTask<String, Void, Void> {

		public Load_and_save_image(Context context, String avater, ImageView imageView) {
		}

		@Override
		protected Void doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				input = connection.getInputStream();
				output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/download_image.jpg");

				// Copies at most 4096 bytes per read until read returns -1 at end of stream.
				byte data[] = new byte[4096];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}

			} catch (Exception e) {
			} finally {
				// The streams are closed and the connection disconnected in finally, on both the
				// success and the failure path.
				try {
					if (input != null)
						input.close();
					if (output != null)
						output.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Reads the same fixed path the download wrote, so this run and any earlier download
			// share one file.
			d = Drawable.createFromPath(Environment.getExternalStorageDirectory().toString() + "/download_image.jpg");
			drawableToBitmap(d);
		}
	}

}

/*
 * Shows one expert's profile screen. Name, location, profession, introduction, article and
 * contribution counts, and the header image come from the launching Intent. Two GET requests keyed
 * by the expert id fill an articles list and a contributions list: each success callback parses
 * the JSON into model lists and posts a what=0 message to its own Handler, which builds the
 * adapter and attaches it to the matching ListView. Two buttons switch which list is visible. A
 * "more" button opens a popup of service checkboxes and a text field, and submit joins the chosen
 * labels into one string that it POSTs with the stored token and the expert id.
 */
package com.example.slidemenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.cyroro.listviewrefresh.FreshTimeDBUtil;
import com.elderel.R;
import com.elderel.activity.ExpertActivity;
import com.elderel.activity.MainActivity;
import com.elderel.adapter.ContributionAdapter;
import com.elderel.adapter.ShowAdapter;
import com.elderel.data.CommentData;
import com.elderel.data.CommentsData;
import com.elderel.data.ContributionList;
import com.elderel.data.ShowData;
import com.elderel.http.Const;
import com.elderel.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields shared by onCreate, the HTTP callbacks, the two Handlers and the popup
 * listeners; the popup-related fields stay null until the popup is first built.
 */
public class ShowActivity extends Activity {
	private TextView tvname, tvlocation, tvmessage, tvintroduction, tvwenzhang,
			tvgongxian;
	private Button back, btn1, btn2, leftback, more;
	private ImageView image;
	private ListView wenzhang, gongxian;
	private ShowAdapter showadapter;
	private ContributionAdapter contributionadapter;
	/**
	 * Profile values copied from the Intent extras in onCreate. The two counts are kept as text,
	 * and id is the expert id used by both GET requests and by the submit POST.
	 */
	String name, location, message, introduction, homeIllustration, id,contributionNumber,
			aticleNumber;
	private String activityname = "MainActivity";
	private int page = 1;
	FreshTimeDBUtil dbUtil = null;
	DisplayImageOptions options;

	// 从服务器取回的数据
	private List<ShowData> entities = new ArrayList<ShowData>();
	/**
	 * Like entities, which onRefresh fills, this list is only ever appended to and is handed by
	 * reference to its adapter, so the adapter shows exactly what has been parsed so far.
	 */
	private List<ContributionList> entities1 = new ArrayList<ContributionList>();
	/**
	 * Comments flattened across all contributions: entities2 gets one entry per element of a
	 * post's comments array, and entities3 gets that element's nested comment object, in the same
	 * order; only entities3 reaches ContributionAdapter.
	 */
	private List<CommentsData> entities2 = new ArrayList<CommentsData>();
	private List<CommentData> entities3 = new ArrayList<CommentData>();
	
	/**
	 * date collects each contribution's createdDate in parse order; timer is the list that is
	 * passed to ContributionAdapter.
	 */
	private List<String> date = new ArrayList<String>();
	private List<String> timer = new ArrayList<String>();
	
	
	private ArrayList<String> gongxianlist = new ArrayList<String>();

	public static MainActivity mainActivity;
	
	
	String time = null;
	
	/**
	 * These controls live inside the popup and stay null until initPopuptWindow runs; submit reads
	 * rest and edt directly, so it relies on the popup having been built first.
	 */
	private CheckBox rest, consult, train, serve;
	private Button submit;
	private EditText edt;

	private PopupWindow popupWindow;
	/**
	 * Each of these holds its checkbox's fixed label while the box is checked and null otherwise;
	 * editText holds the free text tied to the rest box. submit combines all four.
	 */
	String consultText = null;
	String trainText = null;
	String serveText = null;
	String editText = null;

	private SlideBottomPanel sbv;

	boolean select = true;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With ADJUST_PAN the window shifts to keep the focused field visible above the keyboard
		// instead of being resized.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			setContentView(R.layout.activity_show);

		sbv = (SlideBottomPanel) findViewById(R.id.sbv);

		// 显示主内容的控件
		wenzhang = (ListView) findViewById(R.id.wenzhanglist);
		gongxian = (ListView) findViewById(R.id.gongxianlist);
		image = (ImageView) findViewById(R.id.wv_main);
		tvname = (TextView) findViewById(R.id.name);
		tvlocation = (TextView) findViewById(R.id.location);
		tvmessage = (TextView) findViewById(R.id.message);
		tvintroduction = (TextView) findViewById(R.id.introduction);
		tvwenzhang = (TextView) findViewById(R.id.wenzhang);
		tvgongxian = (TextView) findViewById(R.id.gongxian);
		back = (Button) findViewById(R.id.btnwenzhang);
		btn1 = (Button) findViewById(R.id.btnwenzhang);
		btn2 = (Button) findViewById(R.id.btngongxian);
		more = (Button) findViewById(R.id.more);

		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		location = intent.getStringExtra("location");
		message = intent.getStringExtra("professional");
		introduction = intent.getStringExtra("introduction");
		// The int counts are turned into strings because TextView.setText(int) would treat the
		// number as a resource id; a missing extra yields "0".
		aticleNumber = intent.getIntExtra("aticleNumber", 0) + "";
		contributionNumber = intent.getIntExtra("contributionNumber", 0) + "";
		homeIllustration = intent.getStringExtra("homeIllustration");
		id = intent.getStringExtra("id");
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.about_icon)
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中  
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中  
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）  
		.bitmapConfig(Bitmap.Config.RGB_565)    // 设置图片的解码类型  
		.build();

		// initData relies on the fields filled from the Intent just above, and both requests put
		// id into their URLs, so these calls must stay after the extras are read.
		initData();
		onRefresh();
		Refresh();
		// The two lists share one area; each button shows one list and removes the other from
		// layout with GONE.
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				wenzhang.setVisibility(View.VISIBLE);
				gongxian.setVisibility(View.GONE);
			}
		});
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				wenzhang.setVisibility(View.GONE);
				gongxian.setVisibility(View.VISIBLE);
			}
		});

		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A second tap on the button while the popup is open just closes it, and the
				// dismiss listener restores the button text.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					return;
				}
				more.setText("取消");
				// getPopupWindow builds the popup only when none exists; an existing but hidden
				// popup is reused with its earlier checkbox state.
				getPopupWindow();
				int[] location = new int[2];
				// 获取控件在屏幕上的位置，弹窗显示在控件上方
				v.getLocationOnScreen(location);
				// The popup is placed so that its bottom edge meets the button's top. For example,
				// on a 1920-pixel-tall display the popup is 640 high, and a button at y=1700 puts
				// the popup's top at 1060.
				popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
						location[1] - popupWindow.getHeight());
			}
		});
	}

	/**
	 * 创建PopupWindow
	 */
	protected void initPopuptWindow() {
		// Inflates the popup layout, binds its checkboxes and text field, and wires listeners that
		// keep the label fields in step with the boxes. Only the display height is used, to size
		// the popup.
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.activity_popwindow_left, null, false);

		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		popupWindow_view.setFocusable(true);
		rest = (CheckBox) popupWindow_view.findViewById(R.id.rest);
		consult = (CheckBox) popupWindow_view.findViewById(R.id.consult);
		train = (CheckBox) popupWindow_view.findViewById(R.id.train);
		serve = (CheckBox) popupWindow_view.findViewById(R.id.serve);
		edt = (EditText) popupWindow_view.findViewById(R.id.edt);
		edt.setEnabled(true);

		// The popup spans the full width and a third of the display height; passing focusable=true
		// lets the EditText inside it take keyboard input.
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT,
				height / 3, true);

		popupWindow.setFocusable(true);
		// INPUT_METHOD_NEEDED lets the soft keyboard appear while the popup is up, and
		// ADJUST_RESIZE shrinks the popup's window to make room for it.
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置动画效果
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		// Any way the popup closes, whether by the button, submit, back or this touch handler,
		// puts the button text back to its normal label.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				more.setText("更多服务");
			}
		});

		// 触摸弹窗视图时关闭弹窗
		popupWindow_view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				{
					// Setting the field to null here makes the next tap on "more" build a new
					// popup instead of reusing this one.
					if (popupWindow != null && popupWindow.isShowing()) {

						popupWindow.dismiss();
						popupWindow = null;
						more.setText("更多服务");

					}

					// Returning false leaves the touch event unconsumed.
					return false;
				}
			}
		});

		rest.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// The text is captured at the moment the box is checked, usually before anything
				// is typed, which is why submit reads edt again.
				if (isChecked) {
					InputMethodManager inputManager = (InputMethodManager) rest
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInputFromInputMethod(
							edt.getWindowToken(), 0);
					edt.requestFocus();
					edt.setInputType(InputType.TYPE_CLASS_TEXT);
					editText = edt.getText().toString();
					Log.e("----------------------", editText);

				} else {

					editText = null;
				}
			}
		});
		consult.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					consultText = "在线咨询";
				} else {
					consultText = null;
				}
			}
		});
		train.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					trainText = "培训课程";
				} else {
					trainText = null;
				}
			}
		});
		serve.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					serveText = "在线服务";
				} else {
					serveText = null;
				}
			}
		});

	}

	/**
	 * Sends the selected services for this expert. Without any selection it only shows a toast;
	 * otherwise it POSTs token, expertId and content, clears the text field and closes the popup
	 * without waiting for the reply.
	 */
	public void submit(View v) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token",
				PrefUtil.getStringPref(getApplicationContext(), "token"));
		params.addBodyParameter("expertId", id);
		// This re-reads the field at submit time so the text typed after checking rest is the text
		// sent.
		if (rest.isChecked()) {
			editText = edt.getText().toString();
		}

		// Nothing is sent when all three labels are null and the free text is null or empty; typed
		// text with rest unchecked counts as empty because editText then stays null.
		if (consultText == null && trainText == null && serveText == null
				&& (editText == null || editText.equals(""))) {
			Toast.makeText(ShowActivity.this, "没有输入相关内容", Toast.LENGTH_SHORT)
					.show();

		} else {
			// Java string concatenation writes null as the text "null". With only the consult box
			// checked, the result is the consult label followed by ",null,null,其他:null".
			content = consultText + "," + trainText + "," + serveText + ","
					+ "其他:" + editText;
			params.addBodyParameter("content", content);
			// onSuccess ignores the response; only a failure gives feedback, a toast.
			http.send(HttpRequest.HttpMethod.POST, Const.web_more, params,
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
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "失败",
									Toast.LENGTH_SHORT).show();
						}
					});
			// Clearing and dismissing happen right after the request is queued, so they run
			// whether or not the POST later succeeds.
			edt.setText("");
			if (popupWindow != null) {

				popupWindow.dismiss();

			}
		}
	}

	private void getPopupWindow() {
		// A non-null popup is dismissed and kept; only a null one causes a new popup to be built.
		if (null != popupWindow) {
			popupWindow.dismiss();
			return;
		} else {
			initPopuptWindow();
		}
	}

	String content;

	/**
	 * Opens the expert list and finishes this screen so it is removed from the back stack.
	 */
	public void back(View v) {
		Intent intent = new Intent(ShowActivity.this, ExpertActivity.class);
		startActivity(intent);
		finish();
	}

	public void onRefresh() {
		HttpUtils http = new HttpUtils();
		// The request URL is web_show?token=<stored token>&searchId=<expert
		// id>&fromId=&pageSize=50, so fromId is sent empty and at most 50 articles are requested.
		http.send(
				HttpMethod.GET,
				Const.web_show
						+ "?token="
						+ PrefUtil.getStringPref(getApplicationContext(),
								"token") + "&searchId=" + id + "&fromId="
						+ "&pageSize=" + "50",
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
						String string = responseInfo.result;
						try {
							JSONObject jsonObject_ = new JSONObject(string);
							// Expects a response shaped {"data":{"articles":[...]}}; a missing key
							// throws JSONException, and articles parsed before the throw are kept.
							JSONObject jsonObject = jsonObject_
									.getJSONObject("data");
							JSONArray jsonArray = jsonObject
									.getJSONArray("articles");

							// The opt* getters return defaults for absent keys, "" for strings and
							// 0 for ints, so a sparse article still produces a ShowData.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject_1 = jsonArray
										.optJSONObject(i);
								ShowData data = new ShowData();
								data.setId(jsonObject_1.optString("id"));
								data.setArticleTitle(jsonObject_1
										.optString("articleTitle"));
								data.setArticleURL(jsonObject_1
										.optString("articleURL"));
								data.setArticleAbstract(jsonObject_1
										.optString("articleAbstract"));
								data.setCreatedDate(jsonObject_1
										.optString("createdDate"));
								data.setReadingCount(jsonObject_1
										.optInt("readingCount"));
								data.setArticleImageUrl(jsonObject_1
										.optString("articleImageUrl"));
								data.setArticleSmallImageUrl(jsonObject_1
										.optString("articleSmallImageUrl"));
								data.setPushMessageType(jsonObject_1
										.optInt("pushMessageType"));
								data.setIsLiked(jsonObject_1
										.optString("isLiked"));
								data.setIsFavorite(jsonObject_1
										.optString("isFavorite"));

								entities.add(data);

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The message is sent even after a parse error, so the list gets whatever
						// entities holds at that point, possibly nothing.
						Message msg = new Message();
						msg.what = 0;
						msg.obj = entities;
						handler.sendMessage(msg);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(),
								"失败 " , Toast.LENGTH_SHORT)
								.show();

					}
				});

	}

	/**
	 * 更新数据
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what=0 builds a new adapter, what=1 appends to the current one, and what=-1 reports
			// a load failure.
			switch (msg.what) {
			case 0:
				/**
				 * 第一次加载数据
				 */
				List<ShowData> dates = (List<ShowData>) msg.obj;
				// The adapter receives the entities list itself, not a copy.
				showadapter = new ShowAdapter(ShowActivity.this, dates);
				wenzhang.setAdapter(showadapter);
				showadapter.notifyDataSetChanged();
				break;
			case 1:
				/**
				 * 追加数据
				 */
				showadapter.addList((List<ShowData>) msg.obj);
				showadapter.notifyDataSetChanged();
				break;

			case -1:
				/**
				 * 数据加载失败
				 */
				page--;
				Toast.makeText(ShowActivity.this, "数据加载失败！", Toast.LENGTH_SHORT)
						.show();
				break;
				
			default:
				break;
			}
		}
	};
	
	
	
	
	
	
	// 刷新公献
		
		public void Refresh() {
			Log.e("Refresh---------", "执行");
			HttpUtils http = new HttpUtils();
			// 设置当前请求缓存的过期毫秒数
			http.configCurrentHttpCacheExpiry(100);
			// Same query parameters as onRefresh, but against web_con, whose response is a
			// top-level data array of contributions.
			http.send(
					HttpMethod.GET,
					Const.web_con
							+ "?token="
							+ PrefUtil.getStringPref(getApplicationContext(),
									"token") + "&searchId=" + id + "&fromId="
							+ "&pageSize=" + "50",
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
							String string = responseInfo.result;
							try {
								JSONObject jsonObject_ = new JSONObject(string);

								JSONArray jsonArray = jsonObject_
										.getJSONArray("data");

								for (int i = 0; i < jsonArray.length(); i++) {

									JSONObject jsonObject_1 = jsonArray
											.optJSONObject(i);

									ContributionList data = new ContributionList();
									data.setId(jsonObject_1.optString("id"));
									data.setPostContent(jsonObject_1
											.optString("postContent"));
									data.setIsLiked(jsonObject_1
											.optString("isLiked"));
									data.setShareCount(jsonObject_1
											.optInt("shareCount"));
									data.setCommentCount(jsonObject_1
											.optInt("commentCount"));
									data.setLikedCount(jsonObject_1
											.optInt("likedCount"));
									data.setUpdateDate(jsonObject_1
											.optString("updateDate"));
									data.setCreatedDate(jsonObject_1
											.optString("createdDate"));
									String time = jsonObject_1
											.optString("createdDate");
									date.add(time);

									entities1.add(data);

									// Each contribution carries a comments array, and each entry
									// in it carries a nested comment object; both levels go into
									// the shared flat lists.
									JSONArray jsonArrays = jsonObject_1
											.optJSONArray("comments");
									for (int j = 0; j < jsonArrays.length(); j++) {
										JSONObject comments_ = jsonArrays
												.optJSONObject(j);
										CommentsData datas = new CommentsData();
										datas.setId(comments_.optString("id"));
										datas.setCommentId(comments_
												.optString("commentId"));
										datas.setCommentContent(comments_
												.optString("commentContent"));
										datas.setIsLike(comments_
												.optString("isLike"));
										datas.setIsDisLike(comments_
												.optString("isDisLike"));
										datas.setLikedCount(comments_
												.optInt("likedCount"));
										datas.setIsFavorite(comments_
												.optString("isFavorite"));
										datas.setFavoriteCount(comments_
												.optInt("favoriteCount"));
										datas.setCreated(comments_
												.optString("created"));
										datas.setCreatedDate(comments_
												.optString("createdDate"));
										datas.setWindate(comments_
												.optString("windate"));
										entities2.add(datas);
										
										// In the nested object, created and updated are read as
										// ints, while the outer entry's created is read as a
										// string.
										JSONObject comment = comments_.optJSONObject("comment");
										CommentData commentData = new CommentData();
										commentData.setId(comment.optString("id"));
										commentData.setPostId(comment.optString("postId"));
										commentData.setCommentId(comment.optString("commentId"));
										commentData.setAnonymous(comment.optBoolean("anonymous"));
										commentData.setAuthorId(comment.optString("authorId"));
										commentData.setAuthorRole(comment.optInt("authorRole"));
										commentData.setCommentContent(comment.optString("commentContent"));
										commentData.setDeleted(comment.optBoolean("deleted"));
										commentData.setLikeCount(comment.optInt("likeCount"));
										commentData.setFavoriteCount(comment.optInt("favoriteCount"));
										commentData.setCreated(comment.optInt("created"));
										commentData.setUpdated(comment.optInt("updated"));
										entities3.add(commentData);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// As in onRefresh, the list is posted whether or not parsing
							// completed.
							Message msg = new Message();
							msg.what = 0;
							msg.obj = entities1;
							handler1.sendMessage(msg);
							
							Log.e("aa","bb");
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(),
									"失败 " , Toast.LENGTH_SHORT)
									.show();

						}
					});

		}

		/**
		 * 更新数据
		 */
		@SuppressLint("HandlerLeak")
		Handler handler1 = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					/**
					 * 第一次加载数据
					 */
					List<ContributionList> dates = (List<ContributionList>) msg.obj;
					// The adapter is given the contributions, the flat list of nested comments
					// from every post, and timer.
					contributionadapter = new ContributionAdapter(ShowActivity.this, dates, entities3, timer);
					gongxian.setAdapter(contributionadapter);
					contributionadapter.notifyDataSetChanged();
					break;

				case -1:
					/**
					 * 数据加载失败
					 */
					page--;
					Toast.makeText(ShowActivity.this, "数据加载失败！", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		};

	/**
	 * Fills the header views from the Intent values and loads the header image from
	 * homeIllustration.
	 */
	public void initData() {
		tvname.setText(name);
		tvlocation.setText(location);
		tvmessage.setText(message);
		tvintroduction.setText(introduction);
		tvwenzhang.setText(aticleNumber);
		tvgongxian.setText(contributionNumber);
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(homeIllustration, image);
		
		// This call uses options, which shows about_icon while loading, caches in memory and on
		// disk, applies EXIF rotation and decodes as RGB_565; its listeners do nothing.
		ImageLoader.getInstance().displayImage(homeIllustration, image,
				options, new ImageLoadingListener() {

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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onBackPressed() {
		// The back key first closes the sliding bottom panel if it is open, and only leaves the
		// screen when it is already closed.
		if (sbv.isPanelShowing()) {
			sbv.hide();
		}else {
			super.onBackPressed();
		}
		
	}

}

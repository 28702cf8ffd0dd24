/*
 * Runs a keyword search screen and the side drawer around it. Typing switches the cancel, find and
 * clear buttons. find() empties the result lists, then POSTs the field's text with the stored
 * token. The response's comments, posts and articles are appended to parallel lists, one author
 * per result at the same index, and only then is handler message 1 queued. That message shows up
 * to three rows per category, or hides a category's rows when its list is empty. Row taps read the
 * entry at the row's index, and personalinfo() fetches the profile that handler1 turns into the
 * drawer menu.
 */
package com.elderel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.elderel.adapter.ContentAdapter;
import com.elderel.data.ArticlesBean;
import com.elderel.data.ArticlesUser;
import com.elderel.data.CommentBeans;
import com.elderel.data.CommentsBean;
import com.elderel.data.CommentsBeans;
import com.elderel.data.KeyWordBean;
import com.elderel.data.PersonRaderData;
import com.elderel.data.PersonalInfoData;
import com.elderel.data.PostsBean;
import com.elderel.data.PostsUser;
import com.elderel.data.UserBean;
import com.elderel.data.UserBeans;
import com.elderel.dialog.MyCustomDialog;
import com.elderel.http.Const;
import com.elderel.util.PrefUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views, result lists and intents are fields so that the network callbacks, both handlers and the
 * click listeners share them. The nine lists emptied by emptyResults() are appended to only inside
 * search()'s response callback, and are read by handler and by the row click listeners.
 */
public class SearchActivity extends Activity {
	/**
	 * EditChangedListener and clear() switch these three: cancle shows only while the field is
	 * empty, and find and clear show only while it holds text.
	 */
	public Button cancle, find, clear;
	/**
	 * Avatar slots: imageView2, imageView4 and imageView6 show the authors of review rows 1 to 3,
	 * and imageView8, imageView10 and imageView12 those of question rows 1 to 3.
	 */
	public ImageView imageView2, imageView4, imageView6, imageView8,
			imageView10, imageView12;
	/**
	 * Text slots filled by handler. textView2/5/6, 8/11/12 and 14/17/18 hold name, post and
	 * comment of review rows 1 to 3. textView21/24, 26/29 and 31/34 hold name and post of question
	 * rows 1 to 3. textView37 to 42 hold title and abstract pairs of article rows 1 to 3.
	 */
	public TextView textView2, textView5, textView6, textView8, textView11,
			textView12, textView14, textView17, textView18, textView21,
			textView24, textView26, textView29, textView31, textView34,
			textView37, textView38, textView39, textView40, textView41,
			textView42;
	/**
	 * Month-day labels: time1 to time3 belong to the review rows and time4 to time6 to the
	 * question rows; article rows have no date.
	 */
	public TextView time1, time2, time3, time4, time5, time6;
	/**
	 * "More" links under each category: more1 to more3 for reviews, more4 to more6 for questions,
	 * more7 to more9 for articles. Handler makes visible only the one matching how many rows it
	 * filled, so two questions show more5.
	 */
	public LinearLayout more1, more2, more3, more4, more5, more6, more7, more8,
			more9;
	/**
	 * Its full text is both the search request's keywords and the value EditChangedListener tests
	 * for emptiness.
	 */
	private EditText keyword;
	/**
	 * Result rows, three per category, each hidden or shown by handler; leftLayout is the drawer
	 * panel that holds the menu list.
	 */
	private RelativeLayout review1, review2, review3, question1, question2,
			question3, article1, article2, article3, leftLayout;
	/**
	 * Hidden by handler as soon as any category has at least one row to fill.
	 */
	LinearLayout jieguo;
	/**
	 * Drawer menu; its adapter is set only when handler1 receives message 1, so it is empty until
	 * the profile request succeeds.
	 */
	ListView listView1;
	private DrawerLayout drawerLayout;
	/**
	 * Rebuilt from plist and prlist on each handler1 message.
	 */
	private ContentAdapter adapter;
	/**
	 * 关键词
	 */
	String keywords = null;
	/**
	 * key
	 */
	public String key;
	/**
	 * 点评
	 */
	public List<CommentsBean> listcsb = new ArrayList<CommentsBean>();
	/**
	 * Authors of the top-level comments, one added per listcsb entry; filled during parsing but
	 * not read by handler.
	 */
	public List<UserBean> listuser = new ArrayList<UserBean>();
	/**
	 * One nested comment per result, its first (empty beans when it has none), in step with
	 * listcsb; handler reads index i as row i's comment text.
	 */
	public List<CommentsBeans> listcsbs = new ArrayList<CommentsBeans>();
	/**
	 * The inner comment object of each result's first nested comment, one per result in step with
	 * listcsbs; filled but not read for display.
	 */
	public List<CommentBeans> listcbs = new ArrayList<CommentBeans>();
	/**
	 * Authors of those nested comments, in step with listcsbs; handler takes row names and
	 * avatars from here, not from listuser.
	 */
	public List<UserBeans> listusers = new ArrayList<UserBeans>();
	/**
	 * 提问
	 */
	public List<PostsBean> listpb = new ArrayList<PostsBean>();
	/**
	 * Authors of the posts; one is added just before each listpb entry, so index i is the author
	 * of question row i.
	 */
	public List<PostsUser> listpu = new ArrayList<PostsUser>();
	/**
	 * 文章
	 */
	public List<ArticlesBean> lista = new ArrayList<ArticlesBean>();
	/**
	 * Authors of the articles, one per lista entry; each ArticlesBean also receives this whole
	 * list through setListau.
	 */
	public List<ArticlesUser> listau = new ArrayList<ArticlesUser>();
	/**
	 * 关键词
	 */
	public List<KeyWordBean> listkey = new ArrayList<KeyWordBean>();
	/**
	 * 图片缓存
	 */
	DisplayImageOptions options;

	/**
	 * Wires views and listeners, creates the three reusable result intents, starts the profile
	 * request and builds the drawer's click handling. No search runs here; search() is reached
	 * only through find().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 图片缓存
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.about_icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.activity_search);
		jieguo = (LinearLayout) findViewById(R.id.jieguo);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		keyword = (EditText) findViewById(R.id.keyword);
		find = (Button) findViewById(R.id.find);
		cancle = (Button) findViewById(R.id.cancle);
		clear = (Button) findViewById(R.id.clear);

		review1 = (RelativeLayout) findViewById(R.id.review1);
		// Every row gets its own ReviewClick, which works out the list index from the clicked
		// view's id rather than from the instance.
		review1.setOnClickListener(new ReviewClick());
		review2 = (RelativeLayout) findViewById(R.id.review2);
		review2.setOnClickListener(new ReviewClick());
		review3 = (RelativeLayout) findViewById(R.id.review3);
		review3.setOnClickListener(new ReviewClick());

		question1 = (RelativeLayout) findViewById(R.id.question1);
		// Same scheme for question rows: QuClick maps question1 to 3 onto listpb indexes 0 to 2.
		question1.setOnClickListener(new QuClick());
		question2 = (RelativeLayout) findViewById(R.id.question2);
		question2.setOnClickListener(new QuClick());
		question3 = (RelativeLayout) findViewById(R.id.question3);
		question3.setOnClickListener(new QuClick());

		// 文章
		article1 = (RelativeLayout) findViewById(R.id.article1);
		// ARClick maps article1 to 3 onto lista indexes 0 to 2.
		article1.setOnClickListener(new ARClick());
		article2 = (RelativeLayout) findViewById(R.id.article2);
		article2.setOnClickListener(new ARClick());
		article3 = (RelativeLayout) findViewById(R.id.article3);
		article3.setOnClickListener(new ARClick());

		textView2 = (TextView) findViewById(R.id.textView2);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView6 = (TextView) findViewById(R.id.textView6);
		textView8 = (TextView) findViewById(R.id.textView8);
		textView11 = (TextView) findViewById(R.id.textView11);
		textView12 = (TextView) findViewById(R.id.textView12);
		textView14 = (TextView) findViewById(R.id.textView14);
		textView17 = (TextView) findViewById(R.id.textView17);
		textView18 = (TextView) findViewById(R.id.textView18);

		textView21 = (TextView) findViewById(R.id.textView21);
		textView24 = (TextView) findViewById(R.id.textView24);
		textView26 = (TextView) findViewById(R.id.textView26);
		textView29 = (TextView) findViewById(R.id.textView29);
		textView31 = (TextView) findViewById(R.id.textView31);
		textView34 = (TextView) findViewById(R.id.textView34);

		textView37 = (TextView) findViewById(R.id.textView37);
		textView38 = (TextView) findViewById(R.id.textView38);
		textView39 = (TextView) findViewById(R.id.textView39);
		textView40 = (TextView) findViewById(R.id.textView40);
		textView41 = (TextView) findViewById(R.id.textView41);
		textView42 = (TextView) findViewById(R.id.textView42);

		imageView4 = (ImageView) findViewById(R.id.imageView4);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView6 = (ImageView) findViewById(R.id.imageView6);
		imageView8 = (ImageView) findViewById(R.id.imageView8);
		imageView10 = (ImageView) findViewById(R.id.imageView10);
		imageView12 = (ImageView) findViewById(R.id.imageView12);
		time1 = (TextView) findViewById(R.id.time1);
		time2 = (TextView) findViewById(R.id.time2);
		time3 = (TextView) findViewById(R.id.time3);
		time4 = (TextView) findViewById(R.id.time4);
		time5 = (TextView) findViewById(R.id.time5);
		time6 = (TextView) findViewById(R.id.time6);

		more1 = (LinearLayout) findViewById(R.id.more1);
		more2 = (LinearLayout) findViewById(R.id.more2);
		more3 = (LinearLayout) findViewById(R.id.more3);
		more4 = (LinearLayout) findViewById(R.id.more4);
		more5 = (LinearLayout) findViewById(R.id.more5);
		more6 = (LinearLayout) findViewById(R.id.more6);
		more7 = (LinearLayout) findViewById(R.id.more7);
		more8 = (LinearLayout) findViewById(R.id.more8);
		more9 = (LinearLayout) findViewById(R.id.more9);
		// Category header links. Unlike the more1 to more9 rows, they pass the typed text held in
		// keywords rather than key, and they finish this activity.
		findViewById(R.id.morereview).setOnClickListener(new MoreReview());
		findViewById(R.id.morequestion).setOnClickListener(new MoreQuestion());
		findViewById(R.id.morear).setOnClickListener(new MoreAr());

		// 搜索框文字变化监听
		keyword.addTextChangedListener(new EditChangedListener());
		// Created once and reused. Handler rewrites their keywords extra on each refresh, so
		// tapping a more row sends the key from the last handled message.
		intent1 = new Intent(SearchActivity.this, ReviewActivity.class);
		intent2 = new Intent(SearchActivity.this, QuestionActivity.class);
		intent3 = new Intent(SearchActivity.this, ArticleActivity.class);
		
		// 头像的解析
				personalinfo();
				/**
				 * 设置侧滑
				 */
				drawerLayout = (DrawerLayout) findViewById(R.id.sedrawerlayout);
				// The menu list is looked up inside the drawer panel rather than on the whole
				// layout.
				leftLayout = (RelativeLayout) findViewById(R.id.seleft);
				listView1 = (ListView) leftLayout.findViewById(R.id.seleft_listview);
				
				// Each tap first closes the drawer, then picks a destination by position; most
				// destinations also finish this activity so it does not stay behind the new
				// screen.
				listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						drawerLayout.closeDrawers();
						Intent intent = new Intent();
						// Positions 0 to 11 are the fixed menu slots; a position outside them does
						// nothing beyond closing the drawer.
						switch (position) {
						case 0:
							intent.setClass(SearchActivity.this,FiveActivity.class);
							startActivity(intent);
							finish();
							break;
						case 1:
							// Only a guest, stored role "0", is sent to login. For any other role
							// this item does nothing and the drawer just closes.
							if (PrefUtil.getStringPref(getApplicationContext(),"role").equals("0")) {
								intent.setClass(SearchActivity.this,LoginActivity.class);
								startActivity(intent);
								finish();
							}
							break;
						case 2:
							intent.setClass(SearchActivity.this, GameActivity.class);
							startActivity(intent);
							finish();
							break;
						case 3:
							intent.setClass(SearchActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
							break;
						case 4:
							intent.setClass(SearchActivity.this,QuestionsActivity.class);
							startActivity(intent);
							finish();
							break;
						case 5:
							intent.setClass(SearchActivity.this, ExpertActivity.class);
							startActivity(intent);
							finish();
							break;
						case 6:
							// Starts a fresh instance of this same screen and finishes the current
							// one, so the typed text and shown results are dropped.
							intent.setClass(SearchActivity.this, SearchActivity.class);
							startActivity(intent);
							finish();
							break;
						case 7:
							// Guests, role "0", get MyCustomDialog with an empty callback and stay
							// here; any other role opens the collection screen. Slots 8 and 9
							// follow the same rule for messages and own questions.
							if (PrefUtil.getStringPref(getApplicationContext(),"role").equals("0")) {
								MyCustomDialog dialog = new MyCustomDialog(SearchActivity.this,
										new MyCustomDialog.OnCustomDialogListener() {
											@Override
											public void back(String name) {
											}
										});
								dialog.show();
							} else {
								intent.setClass(SearchActivity.this, CollectionActivity.class);
								startActivity(intent);
								finish();
							}
							break;
						case 8:
							// Same guest rule as slot 7, leading to MessageActivity for signed-in
							// roles.
							if (PrefUtil.getStringPref(getApplicationContext(),"role").equals("0")) {
								MyCustomDialog dialog = new MyCustomDialog(SearchActivity.this,
										new MyCustomDialog.OnCustomDialogListener() {
											@Override
											public void back(String name) {
											}
										});
								dialog.show();
							} else {
								intent.setClass(SearchActivity.this,MessageActivity.class);
								startActivity(intent);
								finish();
							}
							break;
						case 9:
							// Same guest rule again, leading to MyQuestionActivity for signed-in
							// roles.
							if (PrefUtil.getStringPref(getApplicationContext(),"role").equals("0")) {
								MyCustomDialog dialog = new MyCustomDialog(SearchActivity.this,
										new MyCustomDialog.OnCustomDialogListener() {
											@Override
											public void back(String name) {
											}
										});
								dialog.show();
							} else {
								intent.setClass(SearchActivity.this,MyQuestionActivity.class);
								startActivity(intent);
								finish();
							}
							break;
						case 10:
							intent.setClass(SearchActivity.this,SettingActivity.class);
							startActivity(intent);
							finish();
							break;
						case 11:
							intent.setClass(SearchActivity.this,AboutUsActivity.class);
							startActivity(intent);
							finish();
							break;
						}
					}
				});

	}

	/**
	 * Message 1 builds the drawer adapter from plist and prlist; personalinfo() sends it once the
	 * profile is parsed.
	 */
	public Handler handler1 = new Handler() {
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1:
				// Uses the very plist and prlist objects that personalinfo() filled. If that
				// request failed or its parsing threw, message 1 is never sent and the drawer
				// keeps no adapter.
				adapter = new ContentAdapter(SearchActivity.this, plist, prlist);
				listView1.setAdapter(adapter);

				break;
			}
		};
	};

	/**
	 * Back goes to GameActivity instead of the previous screen, and this activity finishes so the
	 * back key does not return to it.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(SearchActivity.this, GameActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Targets for the more1 to more9 rows: intent1 opens reviews, intent2 questions and intent3
	 * articles, each carrying key as its keywords extra.
	 */
	Intent intent1, intent2, intent3;

	/**
	 * Renders the result rows from listcsb, listpb and lista. Message 1 is sent after a search
	 * parses and when the search is cleared or started. Each category shows at most three rows,
	 * the first three of a longer list.
	 */
	public Handler handler = new Handler() {
		// Handler is created in a field initializer on the main thread, so this runs on the main
		// looper; any what value other than 1 is ignored.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// key is set only when a parsed response has a keywords array, so refreshes queued
				// by emptyResults() before the first such response store a null extra.
				intent1.putExtra("keywords", key);
				intent2.putExtra("keywords", key);
				intent3.putExtra("keywords", key);

				//点评
				switch (Math.min(listcsb.size(), 3)) {
				// min(size, 3) picks the case: an empty list hides all three rows, while a list of
				// 7 takes case 3 and shows entries 0, 1 and 2, leaving the rest to the more
				// screens.
				case 0:
					review1.setVisibility(View.GONE);
					review2.setVisibility(View.GONE);
					review3.setVisibility(View.GONE);
					break;
				case 1:
					// Cases 1 to 3 touch only the rows they fill. They rely on an earlier size-0
					// message from emptyResults() to have hidden rows left over from a longer
					// previous result.
					jieguo.setVisibility(View.GONE);
					review1.setVisibility(View.VISIBLE);
					// Name and comment come from listusers and listcsbs at the same index as
					// listcsb; the search adds one entry to each per result.
					textView2.setText(listusers.get(0).getName());
					textView5.setText(listcsb.get(0).getPostContent());
					textView6.setText(listcsbs.get(0).getCommentContent());
					
					// The formatter parses with the long English pattern, then applyPattern
					// switches the same instance to MM-dd, so only month and day are shown, in the
					// device's time zone. Locale.ENGLISH lets English day and month names parse on
					// any device language. A non-matching string throws ParseException, which is
					// only printed, and time1 keeps its previous text.
					String str1 = listcsb.get(0).getCreatedDate();
					// 指定一个自定义样式用于SimpleDateFormat格式化和解析
					SimpleDateFormat sdf1 = new SimpleDateFormat(
							"EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
					
					try {
						Date d = sdf1.parse(str1);
						// 指定一个自定义样式用于SimpleDateFormat格式化和解析
						sdf1.applyPattern("MM-dd");
						time1.setText(sdf1.format(d));
						Log.e("----------", sdf1.format(d));
					} catch (ParseException e) {
						e.printStackTrace();
					}					
					
					//图片异步加载					
					ImageLoader imageLoader1 = ImageLoader.getInstance();
					// Two loads go into the same view. The first uses the loader's defaults; the
					// second uses options, with its about_icon placeholder, memory and disk
					// caching and RGB_565 bitmaps. All its listener callbacks are empty.
					imageLoader1.displayImage(listusers.get(0).getAvatar(), imageView2);
					ImageLoader.getInstance().displayImage(listusers.get(0).getAvatar(), imageView2, options, new ImageLoadingListener() {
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
					
					// With one review, more1 is the link shown; it opens ReviewActivity through
					// intent1 with the current key.
					more1.setVisibility(View.VISIBLE);
					more1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							startActivity(intent1);
						}
					});
					break;
				// Rows 0 and 1 follow the index rule of case 1, and more2 is the link shown, not
				// more1.
				case 2:
					jieguo.setVisibility(View.GONE);
					review1.setVisibility(View.VISIBLE);
					textView2.setText(listusers.get(0).getName());
					textView5.setText(listcsb.get(0).getPostContent());
					textView6.setText(listcsbs.get(0).getCommentContent());
					
					String str2 = listcsb.get(0).getCreatedDate();
					// 指定一个自定义样式用于SimpleDateFormat格式化和解析
					SimpleDateFormat sdf2 = new SimpleDateFormat(
							"EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
					
					try {
						Date d = sdf2.parse(str2);
						// 指定一个自定义样式用于SimpleDateFormat格式化和解析
						sdf2.applyPattern("MM-dd");
						time1.setText(sdf2.format(d));
						Log.e("----------", sdf2.format(d));
					} catch (ParseException e) {
						e.printStackTrace();
					}	


					// Row 1 takes its name from listusers, its post from listcsb and its comment
					// from listcsbs at index 1, the same pairing as row 0.
					review2.setVisibility(View.VISIBLE);
					textView8.setText(listusers.get(1).getName());
					textView11.setText(listcsb.get(1).getPostContent());
					textView12.setText(listcsbs.get(1).getCommentContent());
					
					
					String str3 = listcsb.get(1).getCreatedDate();
					// 指定一个自定义样式用于SimpleDateFormat格式化和解析
					SimpleDateFormat sdf3 = new SimpleDateFormat(
							"EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
					
					try {
						Date d = sdf3.parse(str3);
						// 指定一个自定义样式用于SimpleDateFormat格式化和解析
						sdf3.applyPattern("MM-dd");
						time2.setText(sdf3.format(d));
						Log.e("----------", sdf3.format(d));
					} catch (ParseException e) {
						e.printStackTrace();
					}	
					more2.setVisibility(View.VISIBLE);
					
					//图片异步加载					
					ImageLoader imageLoader2 = ImageLoader.getInstance();
					// Row 0's avatar goes into imageView2 again here and row 1's into imageView4
					// below; each view gets the same pair of loads as in case 1.
					imageLoader2.displayImage(listusers.get(0).getAvatar(), imageView2);
					ImageLoader.getInstance().displayImage(listusers.get(0).getAvatar(), imageView2, options, new ImageLoadingListener() {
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
					
					//图片异步加载					
					ImageLoader imageLoader3 = ImageLoader.getInstance();
					imageLoader3.displayImage(listusers.get(1).getAvatar(), imageView4);
					ImageLoader.getInstance().displayImage(listusers.get(1).getAvatar(), imageView4, options, new ImageLoadingListener() {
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

					more2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							startActivity(intent1);
						}
					});

					break;
				// All three review rows, dated into time1 to time3, with more3 as the link shown.
				case 3:
					jieguo.setVisibility(View.GONE);
					review1.setVisibility(View.VISIBLE);
					textView2.setText(listusers.get(0).getName());
					textView5.setText(listcsb.get(0).getPostContent());
					textView6.setText(listcsbs.get(0).getCommentContent());
					
					String str4 = listcsb.get(0).getCreatedDate();
					// 指定一个自定义样式用于SimpleDateFormat格式化和解析
					SimpleDateFormat sdf4 = new SimpleDateFormat(
							"EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
					
					try {
						Date d = sdf4.parse(str4);
						// 指定一个自定义样式用于SimpleDateFormat格式化和解析
						sdf4.applyPattern("MM-dd");
						time1.setText(sdf4.format(d));
						Log.e("----------", sdf4.format(d));
					} catch (ParseException e) {
						e.printStackTrace();
					}	
										
					
					review2.setVisibility(View.VISIBLE);
					textView8.setText(listusers.get(1).getName());
					textView11.setText(listcsb.get(1).getPostContent());
					textView12.setText(listcsbs.get(1).getCommentContent());
					
					String str5 = listcsb.get(1).getCreatedDate();
					// 指定一个自定义样式用于SimpleDateFormat格式化和解析
					SimpleDateFormat sdf5 = new SimpleDateFormat(
							"EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
					
					try {
						Date d = sdf5.parse(str5);
						// 指定一个自定义样式用于SimpleDateFormat格式化和解析
						sdf5.applyPattern("MM-dd");
						time2.setText(sdf5.format(d));
						Log.e("----------", sdf5.format(d));
					} catch (ParseException e) {
						e.printStackTrace();
					}	
					
					review3.setVisibility(View.VISIBLE);
					textView14.setText(listusers.get(2).getName());
					textView17.setText(listcsb.get(2).getPostContent());
					textView18.setText(listcsbs.get(2).getCommentContent());
					
					String str6 = listcsb.get(2).getCreatedDate();
					// 指定一个自定义样式用于SimpleDateFormat格式化和解析
					SimpleDateFormat sdf6 = new SimpleDateFormat(
							"EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
					
					try {
						Date d = sdf6.parse(str6);
						// 指定一个自定义样式用于SimpleDateFormat格式化和解析
						sdf6.applyPattern("MM-dd");
						time3.setText(sdf6.format(d));
						Log.e("----------", sdf6.format(d));
					} catch (ParseException e) {
						e.printStackTrace();
					}	
					
					
					
					// more3 is shown before the avatars load; its click listener is set after them
					// and, like more1 and more2, starts intent1.
					more3.setVisibility(View.VISIBLE);
					
					
					//图片异步加载					
					ImageLoader imageLoader4 = ImageLoader.getInstance();
					imageLoader4.displayImage(listusers.get(0).getAvatar(), imageView2);
					ImageLoader.getInstance().displayImage(listusers.get(0).getAvatar(), imageView2, options, new ImageLoadingListener() {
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
					
					//图片异步加载
					ImageLoader imageLoader5 = ImageLoader.getInstance();
					imageLoader5.displayImage(listusers.get(1).getAvatar(), imageView4);
					ImageLoader.getInstance().displayImage(listusers.get(1).getAvatar(), imageView4, options, new ImageLoadingListener() {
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
					
					//图片异步加载
					ImageLoader imageLoader6 = ImageLoader.getInstance();
					imageLoader6.displayImage(listusers.get(2).getAvatar(), imageView6);
					ImageLoader.getInstance().displayImage(listusers.get(2).getAvatar(), imageView6, options, new ImageLoadingListener() {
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
					
					

					more3.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							startActivity(intent1);
						}
					});
					break;
				}
                Log.e("----------", "____________");
				// 提问
				switch (Math.min(listpb.size(), 3)) {
				// Same min(size, 3) selection for posts: an empty listpb hides all three question
				// rows.
				case 0:
					question1.setVisibility(View.GONE);
					question2.setVisibility(View.GONE);
					question3.setVisibility(View.GONE);
					break;
				case 1:
					jieguo.setVisibility(View.GONE);
					question1.setVisibility(View.VISIBLE);
					// Question rows take names and avatars from listpu at the row's index, which
					// the parser fills one per post. They show no comment text.
					textView21.setText(listpu.get(0).getName());
					textView24.setText(listpb.get(0).getPostContent());
					
					// Same parse-then-reformat steps as the review dates, writing to time4 for
					// question row 1.
					String str7 = listpb.get(0).getCreatedDate();
					// 指定一个自定义样式用于SimpleDateFormat格式化和解析
					SimpleDateFormat sdf7 = new SimpleDateFormat(
							"EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
					
					try {
						Date d = sdf7.parse(str7);
						// 指定一个自定义样式用于SimpleDateFormat格式化和解析
						sdf7.applyPattern("MM-dd");
						time4.setText(sdf7.format(d));
						Log.e("----------", sdf7.format(d));
					} catch (ParseException e) {
						e.printStackTrace();
					}	
					
					
				
                    // With one question, more4 is the link shown; it opens QuestionActivity
                    // through intent2.
                    more4.setVisibility(View.VISIBLE);
					
					
					//图片异步加载					
					ImageLoader imageLoader7 = ImageLoader.getInstance();
					imageLoader7.displayImage(listpu.get(0).getAvatar(), imageView8);
					ImageLoader.getInstance().displayImage(listpu.get(0).getAvatar(), imageView8, options, new ImageLoadingListener() {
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


					more4.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
				
							
							startActivity(intent2);
						}
					});
					break;
				// Rows 0 and 1 of listpb and listpu, dated into time4 and time5, with more5 as the
				// link.
				case 2:
					jieguo.setVisibility(View.GONE);
					question1.setVisibility(View.VISIBLE);
					textView21.setText(listpu.get(0).getName());
					textView24.setText(listpb.get(0).getPostContent());
					
					String str8 = listpb.get(0).getCreatedDate();
					// 指定一个自定义样式用于SimpleDateFormat格式化和解析
					SimpleDateFormat sdf8 = new SimpleDateFormat(
							"EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
					
					try {
						Date d = sdf8.parse(str8);
						// 指定一个自定义样式用于SimpleDateFormat格式化和解析
						sdf8.applyPattern("MM-dd");
						time4.setText(sdf8.format(d));
						Log.e("----------", sdf8.format(d));
					} catch (ParseException e) {
						e.printStackTrace();
					}	
					
					question2.setVisibility(View.VISIBLE);
					textView26.setText(listpu.get(1).getName());
					textView29.setText(listpb.get(1).getPostContent());
					
					String str9 = listpb.get(1).getCreatedDate();
					// 指定一个自定义样式用于SimpleDateFormat格式化和解析
					SimpleDateFormat sdf9 = new SimpleDateFormat(
							"EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
					
					try {
						Date d = sdf9.parse(str9);
						// 指定一个自定义样式用于SimpleDateFormat格式化和解析
						sdf9.applyPattern("MM-dd");
						time5.setText(sdf9.format(d));
						Log.e("----------", sdf9.format(d));
					} catch (ParseException e) {
						e.printStackTrace();
					}	
					
					
                    // Avatars follow for both rows: listpu index 0 into imageView8 and index 1
                    // into imageView10.
                    more5.setVisibility(View.VISIBLE);
					
					
					//图片异步加载					
					ImageLoader imageLoader8 = ImageLoader.getInstance();
					imageLoader8.displayImage(listpu.get(0).getAvatar(), imageView8);
					ImageLoader.getInstance().displayImage(listpu.get(0).getAvatar(), imageView8, options, new ImageLoadingListener() {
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
					
                    
					//图片异步加载					
					ImageLoader imageLoader9 = ImageLoader.getInstance();
					imageLoader9.displayImage(listpu.get(1).getAvatar(), imageView10);
					ImageLoader.getInstance().displayImage(listpu.get(1).getAvatar(), imageView10, options, new ImageLoadingListener() {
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

                      

					more5.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							startActivity(intent2);
						}
					});
					break;
				// All three question rows, dated into time4 to time6, with avatars in imageView8,
				// imageView10 and imageView12 and more6 as the link.
				case 3:
					jieguo.setVisibility(View.GONE);
					question1.setVisibility(View.VISIBLE);
					textView21.setText(listpu.get(0).getName());
					textView24.setText(listpb.get(0).getPostContent());
				
					String str10 = listpb.get(0).getCreatedDate();
					// 指定一个自定义样式用于SimpleDateFormat格式化和解析
					SimpleDateFormat sdf10 = new SimpleDateFormat(
							"EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
					
					try {
						Date d = sdf10.parse(str10);
						// 指定一个自定义样式用于SimpleDateFormat格式化和解析
						sdf10.applyPattern("MM-dd");
						time4.setText(sdf10.format(d));
						Log.e("----------", sdf10.format(d));
					} catch (ParseException e) {
						e.printStackTrace();
					}	
					
					question2.setVisibility(View.VISIBLE);
					textView26.setText(listpu.get(1).getName());
					textView29.setText(listpb.get(1).getPostContent());
				
					String str11 = listpb.get(1).getCreatedDate();
					// 指定一个自定义样式用于SimpleDateFormat格式化和解析
					SimpleDateFormat sdf11 = new SimpleDateFormat(
							"EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
					
					try {
						Date d = sdf11.parse(str11);
						// 指定一个自定义样式用于SimpleDateFormat格式化和解析
						sdf11.applyPattern("MM-dd");
						time5.setText(sdf11.format(d));
						Log.e("----------", sdf11.format(d));
					} catch (ParseException e) {
						e.printStackTrace();
					}	
					
					question3.setVisibility(View.VISIBLE);
					textView31.setText(listpu.get(2).getName());
					textView34.setText(listpb.get(2).getPostContent());
				
					String str12 = listpb.get(2).getCreatedDate();
					// 指定一个自定义样式用于SimpleDateFormat格式化和解析
					SimpleDateFormat sdf12 = new SimpleDateFormat(
							"EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
					
					try {
						Date d = sdf12.parse(str12);
						// 指定一个自定义样式用于SimpleDateFormat格式化和解析
						sdf12.applyPattern("MM-dd");
						time6.setText(sdf12.format(d));
						Log.e("----------", sdf12.format(d));
					} catch (ParseException e) {
							e.printStackTrace();
						}	
					
                    more6.setVisibility(View.VISIBLE);
					
					
					//图片异步加载					
					ImageLoader imageLoader10 = ImageLoader.getInstance();
					imageLoader10.displayImage(listpu.get(0).getAvatar(), imageView8);
					ImageLoader.getInstance().displayImage(listpu.get(0).getAvatar(), imageView8, options, new ImageLoadingListener() {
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
					
                    
					//图片异步加载					
					ImageLoader imageLoader11 = ImageLoader.getInstance();
					imageLoader11.displayImage(listpu.get(1).getAvatar(), imageView10);
					ImageLoader.getInstance().displayImage(listpu.get(1).getAvatar(), imageView10, options, new ImageLoadingListener() {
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
					
					
                    
					//图片异步加载					
					ImageLoader imageLoader12 = ImageLoader.getInstance();
					imageLoader12.displayImage(listpu.get(2).getAvatar(), imageView12);
					ImageLoader.getInstance().displayImage(listpu.get(2).getAvatar(), imageView12, options, new ImageLoadingListener() {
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

					// Button.OnClickListener names the same interface as View.OnClickListener,
					// inherited through View, so this listener works like the others.
					more6.setOnClickListener(new Button.OnClickListener() {

						public void onClick(View v) {
							
							startActivity(intent2);
						}
					});
					break;
				}

				// 文章
				switch (Math.min(lista.size(), 3)) {
				// Same min(size, 3) selection for lista: an empty list hides all three article
				// rows.
				case 0:
					article1.setVisibility(View.GONE);
					article2.setVisibility(View.GONE);
					article3.setVisibility(View.GONE);
					break;
				case 1:
					// Article rows show only title and abstract; they load no avatar and show no
					// date.
					jieguo.setVisibility(View.GONE);
					article1.setVisibility(View.VISIBLE);
					textView37.setText(lista.get(0).getArticleTitle());
					textView38.setText(lista.get(0).getArticleAbstract());
					// With one article, more7 is the link shown; it opens ArticleActivity through
					// intent3.
					more7.setVisibility(View.VISIBLE);

					more7.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
						
							startActivity(intent3);
						}
					});
					break;
				// Two articles fill rows 1 and 2 and show more8; three fill all rows and show
				// more9.
				case 2:
					jieguo.setVisibility(View.GONE);
					article1.setVisibility(View.VISIBLE);
					textView37.setText(lista.get(0).getArticleTitle());
					textView38.setText(lista.get(0).getArticleAbstract());

					article2.setVisibility(View.VISIBLE);
					textView39.setText(lista.get(1).getArticleTitle());
					textView40.setText(lista.get(1).getArticleAbstract());
					more8.setVisibility(View.VISIBLE);

					more8.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
			
							
							startActivity(intent3);
						}
					});
					break;
				case 3:
					jieguo.setVisibility(View.GONE);
					article1.setVisibility(View.VISIBLE);
					textView37.setText(lista.get(0).getArticleTitle());
					textView38.setText(lista.get(0).getArticleAbstract());
					
					article2.setVisibility(View.VISIBLE);
					textView39.setText(lista.get(1).getArticleTitle());
					textView40.setText(lista.get(1).getArticleAbstract());
					
					
					article3.setVisibility(View.VISIBLE);
					textView41.setText(lista.get(2).getArticleTitle());
					textView42.setText(lista.get(2).getArticleAbstract());
					more9.setVisibility(View.VISIBLE);
					more9.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
					
							startActivity(intent3);
						}
					});
					break;
				}
			}
		};
	};

	/**
	 * Opens ContentActivity for one article row, passing the stored token and the article's URL,
	 * id, title, image URL and like and favourite flags.
	 */
	public class ARClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SearchActivity.this, ContentActivity.class);
			// 传用户token
			intent.putExtra("token", PrefUtil.getStringPref(SearchActivity.this,
					"token"));
			// The row's view id selects index 0, 1 or 2 of lista. Handler shows a row only after
			// finding at least that many entries, so the index exists for a row it made visible.
			switch (v.getId()) {
			case R.id.article1:
				intent.putExtra("url", lista.get(0).getArticleURL());
				intent.putExtra("pushId", lista.get(0).getId());// id
				intent.putExtra("title", lista.get(0).getArticleTitle());
				intent.putExtra("avater", lista.get(0).getArticleImageUrl());
				intent.putExtra("isLiked", lista.get(0).getIsLiked());
				intent.putExtra("isFavorite", lista.get(0).getIsFavorite());
				
				startActivity(intent);
				break;
			case R.id.article2:
				intent.putExtra("url", lista.get(1).getArticleURL());
				intent.putExtra("pushId", lista.get(1).getId());
				intent.putExtra("title", lista.get(1).getArticleTitle());
				intent.putExtra("avater", lista.get(1).getArticleImageUrl());
				intent.putExtra("isLiked", lista.get(1).getIsLiked());
				intent.putExtra("isFavorite", lista.get(1).getIsFavorite());
				
				startActivity(intent);
				break;
			case R.id.article3:
				intent.putExtra("url", lista.get(2).getArticleURL());
				intent.putExtra("pushId", lista.get(2).getId());
				intent.putExtra("title", lista.get(2).getArticleTitle());
				intent.putExtra("avater", lista.get(2).getArticleImageUrl());
				intent.putExtra("isLiked", lista.get(2).getIsLiked());
				intent.putExtra("isFavorite", lista.get(2).getIsFavorite());
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Review rows open QShowActivity with searchId set to the result's id from listcsb; QuClick
	 * does the same from listpb.
	 */
	public class ReviewClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SearchActivity.this, QShowActivity.class);

			// As with ARClick, the clicked row's id fixes the index, and handler showed that row
			// only when listcsb was long enough.
			switch (v.getId()) {
			case R.id.review1:
				intent.putExtra("searchId", listcsb.get(0).getId());
				startActivity(intent);
				break;
			case R.id.review2:
				intent.putExtra("searchId", listcsb.get(1).getId());
				startActivity(intent);
				break;
			case R.id.review3:
				intent.putExtra("searchId", listcsb.get(2).getId());
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Question rows use the same target screen and extra name as review rows, so QShowActivity
	 * gets only an id, with no sign of which category it came from.
	 */
	public class QuClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SearchActivity.this, QShowActivity.class);
			switch (v.getId()) {
			case R.id.question1:
				intent.putExtra("searchId", listpb.get(0).getId());
				startActivity(intent);
				break;
			case R.id.question2:
				intent.putExtra("searchId", listpb.get(1).getId());
				startActivity(intent);
				break;
			case R.id.question3:
				intent.putExtra("searchId", listpb.get(2).getId());
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * The (View) signature is what a layout android:onClick needs. Returns the screen to its empty
	 * state whether or not the field held text, so emptyResults() can run twice and queue two
	 * refreshes.
	 */
	public void clear(View v) {
		// When the field held text, emptying it also fires EditChangedListener.onTextChanged. That
		// clears the lists and queues its own refresh before the buttons below are set.
		keyword.setText("");
		cancle.setVisibility(View.VISIBLE);
		find.setVisibility(View.GONE);
		clear.setVisibility(View.INVISIBLE);
		emptyResults();
	}

	/**
	 * Only finishes; unlike the back key it does not open GameActivity first.
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * Each tap empties the lists and hides the rows of the last search, then sends a new request.
	 */
	public void find(View v) {
		// Emptying first matters because the parser only appends. Without it a second search would
		// add its results after the first's, and rows 0 to 2 would still show the old entries.
		emptyResults();
		search();
	}

	/** Empties the parsed lists and queues message 1, whose size-0 cases hide every result row. */
	void emptyResults() {
		// listkey is not among the lists emptied here, so it keeps growing across searches.
		listcsb.clear();
		listuser.clear();
		listcsbs.clear();
		listcbs.clear();
		listusers.clear();
		listpb.clear();
		listpu.clear();
		lista.clear();
		listau.clear();
		// The refresh is queued on the main looper rather than run now, so the rows hide on a
		// later pass once this call returns.
		handler.sendEmptyMessage(1);
	}

	/**
	 * Watches the search field. Each change chooses a button state from the field's full text, not
	 * from the changed span s.
	 */
	class EditChangedListener implements TextWatcher {
		private CharSequence temp;
		private int editStart;
		private int editEnd;
		private final int charMaxNum = 10;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Length 0, reached by deleting the last character or by setText(""), shows cancel
			// alone and empties the results. Any other length shows find and clear. clear is made
			// INVISIBLE rather than GONE, so it keeps its layout space.
			if (keyword.getText().toString().length() == 0) {
				cancle.setVisibility(View.VISIBLE);
				find.setVisibility(View.GONE);
				clear.setVisibility(View.INVISIBLE);
				emptyResults();
			} else {
				cancle.setVisibility(View.GONE);
				find.setVisibility(View.VISIBLE);
				clear.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * Sends the typed text and stored token as POST body fields. The callback appends parsed
	 * results to the activity's lists and queues handler message 1 only after all three arrays
	 * parse.
	 */
	public void search() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Saved in keywords so the category header links open their screens with the text of this
		// request, even if the field changes afterwards; it stays null until the first search.
		keywords = keyword.getText().toString();
		params.addBodyParameter("token", PrefUtil.getStringPref(
				getApplicationContext(), "token"));
		params.addBodyParameter("keywords", keywords);

		http.send(HttpRequest.HttpMethod.POST, Const.web_searchkeyword, params,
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
							// A body that is not a JSON object, or one without a data object,
							// throws JSONException. The catch below only prints it, so the screen
							// keeps the rows emptyResults() left.
							JSONObject json = new JSONObject(s);
							JSONObject jo = json.getJSONObject("data");
							// key
							JSONArray jk = jo.optJSONArray("keywords");

							KeyWordBean kb = new KeyWordBean();
							if (jk != null) {
								// key takes each element in turn and ends as the last: ["tea",
								// "sleep"] leaves key as "sleep". With no keywords array, key
								// keeps its earlier value.
								for (int x = 0; x < jk.length(); x++) {
									key = jk.optString(x);
								kb.setKey(jk.optString(x));
								listkey.add(kb);
								}
							}else{
								listkey.add(kb);
							}
							// getJSONObject throws JSONException when content is missing, before
							// any result is added.
							JSONObject j = jo.getJSONObject("content");
							JSONArray ja = j.optJSONArray("comments");
							// The response must carry data.content with comments, posts and
							// articles arrays. A missing data or content object throws
							// JSONException; optJSONArray returns null for a missing array, and
							// length() on null throws a NullPointerException that escapes the
							// JSONException handler.
							if (ja.length() != 0) {
								// Results are appended to the activity fields, which find(),
								// clear() and emptying the search field empty.
								for (int i = 0; i < ja.length(); i++) {
									// optJSONObject returns null for an element that is not an
									// object, and the next calls on j1 then throw
									// NullPointerException, which the JSONException handler does
									// not catch.
									JSONObject j1 = ja.optJSONObject(i);
									CommentsBean csbean = new CommentsBean();
									csbean.setId(j1.optString("id"));
									csbean.setPostContent(j1
											.optString("postContent"));
									csbean.setIsLiked(j1.optString("isLiked"));
									csbean.setShareCount(j1
											.optInt("shareCount"));
									csbean.setCommentCount(j1
											.optInt("commentCount"));
									csbean.setLikedCount(j1
											.optInt("likedCount"));
									csbean.setUpdateDate(j1
											.optString("updateDate"));
									csbean.setCreatedDate(j1
											.optString("createdDate"));

									// The result is added before its user and nested comment are
									// read. An exception later in this iteration leaves listcsb
									// one entry longer than the lists kept in step with it.
									listcsb.add(csbean);
									Log.e("listcsb", "" + listcsb);

									// Each result must carry a user object; a null jc makes the
									// next line throw NullPointerException.
									JSONObject jc = j1.optJSONObject("user");
									UserBean user = new UserBean();
									user.setRole(jc.optString("role"));
									user.setId(jc.optString("id"));
									user.setName(jc.optString("name"));
									user.setAvatar(jc.optString("avatar"));

									user.setGender(jc.optString("gender"));
									user.setLocation(jc.optString("location"));
									user.setTitle(jc.optString("title"));
									user.setProfessional(jc
											.optString("professional"));
									user.setFollowedNumber(jc
											.optInt("followedNumber"));
									user.setPostNumber(jc
											.optInt("postNumber"));
									user.setAcceptCommentNumber(jc
											.optInt("acceptCommentNumber"));
									user.setSendCommentNumber(jc
											.optInt("sendCommentNumber"));
									user.setContributionNumber(jc
											.optInt("contributionNumber"));
									user.setPopularityNumber(jc
											.optInt("popularityNumber"));
									user.setUnreadMessageCount(jc
											.optInt("unreadMessageCount"));
									user.setFavoriteCount(jc
											.optInt("favoriteCount"));

									// listuser.get(i) is this result's user only because the lists
									// start empty after emptyResults(); optString gives "" rather
									// than null for a missing avatar.
									listuser.add(user);
									Log.e("listuser", listuser.get(i)
											.getAvatar());
									// A result without its own comments array makes ja1 null, and
									// the length check then throws.
									JSONArray ja1 = j1.optJSONArray("comments");
									UserBeans users = new UserBeans();
									// One UserBeans, CommentsBeans and CommentBeans instance is
									// made and added per top-level result, keeping the lists in
									// step with listcsb, and filled from its first nested comment.
									CommentsBeans csbeans = new CommentsBeans();
									CommentBeans cbeans = new CommentBeans();
									listcsbs.add(csbeans);
									listcbs.add(cbeans);
									listusers.add(users);

									// Only element 0 of the nested array is read; later nested
									// comments of the same result are ignored.
									if (ja1.length() != 0) {
										JSONObject jcomment = ja1
												.optJSONObject(0);

										csbeans.setId(jcomment.optString("id"));
										csbeans.setCommentContent(jcomment
												.optString("commentContent"));
										csbeans.setIsLike(jcomment
												.optString("isLike"));
										csbeans.setIsDisLike(jcomment
												.optString("isDisLike"));
										csbeans.setLikedCount(jcomment
												.optInt("likedCount"));
										csbeans.setIsFavorite(jcomment
												.optString("isFavorite"));
										csbeans.setFavoriteCount(jcomment
												.optInt("favoriteCount"));
										csbeans.setCreated(jcomment
												.optString("created"));
										csbeans.setCreatedDate(jcomment
												.optString("createdDate"));
										csbeans.setWindate(jcomment
												.optString("windate"));

										// setListcsbs receives the activity-wide listcsbs, not a
										// per-result list. Every CommentsBean shares one list that
										// also holds the nested comments of the other results.
										csbean.setListcsbs(listcsbs);

										// Comment
										JSONObject jco = jcomment
												.optJSONObject("comment");

										// The nested comment must hold a comment object; a missing
										// one makes jco null and this line throw
										// NullPointerException.
										cbeans.setId(jco.optString("id"));
										cbeans.setPostId(jco
												.optString("postId"));
										cbeans.setAnonymous(jco
												.optBoolean("anonymous"));
										cbeans.setAuthorId(jco
												.optString("authorId"));
										cbeans.setAuthorRole(jco
												.optInt("authorRole"));
										cbeans.setCommentContent(jco
												.optString("commentContent"));
										cbeans.setDeleted(jco
												.optBoolean("deleted"));
										cbeans.setLikeCount(jco
												.optInt("likeCount"));
										cbeans.setFavoriteCount(jco
												.optInt("favoriteCount"));
										// created and updated are read with optInt here, while the
										// outer nested comment's created is read as a string.
										cbeans.setCreated(jco
												.optInt("created"));
										cbeans.setUpdated(jco
												.optInt("updated"));

										JSONObject juser = jcomment
												.optJSONObject("user");

										// juser must be present in the same way; a null throws
										// NullPointerException before the author fields are set.
										users.setRole(juser.optString("role"));
										users.setId(juser.optString("id"));
										users.setName(juser.optString("name"));
										users.setAvatar(juser
												.optString("avatar"));

										users.setGender(juser
												.optString("gender"));
										users.setLocation(juser
												.optString("location"));
										users.setTitle(juser
												.optString("title"));
										users.setProfessional(juser
												.optString("professional"));
										users.setFollowedNumber(juser
												.optInt("followedNumber"));
										users.setPostNumber(juser
												.optInt("postNumber"));
										users.setAcceptCommentNumber(juser
												.optInt("acceptCommentNumber"));
										users.setSendCommentNumber(juser
												.optInt("sendCommentNumber"));
										users.setContributionNumber(juser
												.optInt("contributionNumber"));
										users.setPopularityNumber(juser
												.optInt("popularityNumber"));
										users.setUnreadMessageCount(juser
												.optInt("unreadMessageCount"));
										users.setFavoriteCount(juser
												.optInt("favoriteCount"));

										Log.e("name", users.getName());
										Log.e("listusers.id", users.getId());
									}

								}
							}
							// Posts are parsed only after every comment succeeded. A missing posts
							// array makes jp null, and the length check throws as with comments.
							JSONArray jp = j.optJSONArray("posts");

							if (jp.length() != 0) {
								for (int m = 0; m < jp.length(); m++) {
									JSONObject jop = jp.optJSONObject(m);
									PostsBean pb = new PostsBean();
									pb.setId(jop.optString("id"));
									pb.setPostContent(jop
											.optString("postContent"));
									pb.setIsLiked(jop.optString("isLiked"));
									pb.setShareCount(jop.optInt("shareCount"));
									pb.setCommentCount(jop
											.optInt("commentCount"));
									pb.setLikedCount(jop.optInt("likedCount"));
									pb.setUpdateDate(jop
											.optString("updateDate"));
									pb.setCreatedDate(jop
											.optString("createdDate"));

									JSONObject ju = jop.optJSONObject("user");
									PostsUser puser = new PostsUser();
									// Each post needs a user object; a null ju throws
									// NullPointerException here.
									puser.setRole(ju.optString("role"));
									puser.setId(ju.optString("id"));
									puser.setName(ju.optString("name"));
									puser.setAvatar(ju.optString("avatar"));

									puser.setGender(ju.optString("gender"));
									puser.setLocation(ju.optString("location"));
									puser.setTitle(ju.optString("title"));
									puser.setProfessional(ju
											.optString("professional"));
									puser.setFollowedNumber(ju
											.optInt("followedNumber"));
									puser.setPostNumber(ju
											.optInt("postNumber"));
									puser.setAcceptCommentNumber(ju
											.optInt("acceptCommentNumber"));
									puser.setSendCommentNumber(ju
											.optInt("sendCommentNumber"));
									puser.setContributionNumber(ju
											.optInt("contributionNumber"));
									puser.setPopularityNumber(ju
											.optInt("popularityNumber"));
									puser.setUnreadMessageCount(ju
											.optInt("unreadMessageCount"));
									puser.setFavoriteCount(ju
											.optInt("favoriteCount"));

									// listpu gains the author just before listpb gains the post,
									// keeping index m aligned. Each PostsBean is handed the whole
									// shared listpu, not a list of its own author.
									listpu.add(puser);
									pb.setListpu(listpu);

									listpb.add(pb);
									// get(m) is this post's author only while listpu started
									// empty.
									Log.e("listpu", listpu.get(m).getAvatar());
								}
							}
							JSONArray jar = j.optJSONArray("articles");
							// A missing articles array makes jar null, and the length check throws
							// the same way as for comments and posts.
							if (jar.length() != 0) {
								for (int k = 0; k < jar.length(); k++) {
									JSONObject jac = jar.optJSONObject(k);
									ArticlesBean ab = new ArticlesBean();

									ab.setId(jac.optString("id"));
									// getString throws JSONException on a missing title, unlike
									// the opt calls around it. The catch below then ends the
									// parse, keeping entries already added and sending no handler
									// message.
									ab.setArticleTitle(jac
											.getString("articleTitle"));
									ab.setArticleURL(jac.optString("articleURL"));
									ab.setArticleAbstract(jac
											.optString("articleAbstract"));
									ab.setCreatedDate(jac
											.optString("createdDate"));
									ab.setReadingCount(jac
											.optInt("readingCount"));
									ab.setArticleImageUrl(jac
											.optString("articleImageUrl"));
									ab.setArticleSmallImageUrl(jac
											.optString("articleSmallImageUrl"));
									ab.setPushMessageType(jac
											.optInt("pushMessageType"));

									ab.setIsLiked(jac.optString("isLiked"));
									ab.setIsFavorite(jac
											.optString("isFavorite"));
									
									// getJSONObject likewise ends the whole parse through
									// JSONException when an article has no user object.
									JSONObject jauser = jac
											.getJSONObject("user");

									ArticlesUser au = new ArticlesUser();
									au.setRole(jauser.optString("role"));
									au.setId(jauser.optString("id"));
									au.setName(jauser.optString("name"));
									au.setAvatar(jauser.optString("avatar"));

									au.setGender(jauser.optString("gender"));
									au.setLocation(jauser.optString("location"));
									au.setTitle(jauser.optString("title"));
									au.setProfessional(jauser
											.optString("professional"));
									au.setFollowedNumber(jauser
											.optInt("followedNumber"));
									au.setPostNumber(jauser
											.optInt("postNumber"));
									au.setAcceptCommentNumber(jauser
											.optInt("acceptCommentNumber"));
									au.setSendCommentNumber(jauser
											.optInt("sendCommentNumber"));
									au.setContributionNumber(jauser
											.optInt("contributionNumber"));
									au.setPopularityNumber(jauser
											.optInt("popularityNumber"));
									au.setUnreadMessageCount(jauser
											.optInt("unreadMessageCount"));
									au.setFavoriteCount(jauser
											.optInt("favoriteCount"));

									listau.add(au);

									// Like posts, each ArticlesBean is handed the whole shared
									// listau rather than its own author.
									ab.setListau(listau);

									lista.add(ab);

								}
							}
							// Reached only when all three arrays parsed, so handler reads lists
							// whose paired entries line up by index.
							handler.sendEmptyMessage(1);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a request failure the lists stay as emptyResults() left them and no
						// refresh is queued; only a short toast is shown.
						Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}
	/**
	 * 加载更多文章
	 */
	public class MoreAr implements View.OnClickListener {
		/**
		 * Category header links open a screen for the whole category with keywords and finish this
		 * activity, so this instance leaves the back stack.
		 */
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SearchActivity.this,
					MoreArActivity.class);
			// keywords is null if this is tapped before any find().
			intent.putExtra("keywords", keywords);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 加载更多问题
	 */
	public class MoreQuestion implements View.OnClickListener {
		/**
		 * Same pattern for questions: passes keywords and finishes this activity.
		 */
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SearchActivity.this,
					MoreQuestionActivity.class);
			intent.putExtra("keywords", keywords);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 加载更多点评
	 */
	public class MoreReview implements View.OnClickListener {
		/**
		 * Same pattern for reviews, leading to MoreReviewActivity.
		 */
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SearchActivity.this,
					MoreReviewActivity.class);
			intent.putExtra("keywords", keywords);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 侧滑
	 */
	List<PersonalInfoData> plist = new ArrayList<PersonalInfoData>();
	/**
	 * Radar entries of the profile; the same list object goes to the PersonalInfoData and to
	 * ContentAdapter.
	 */
	List<PersonRaderData> prlist = new ArrayList<PersonRaderData>();

	/**
	 * GET with the token in the query string. On success one PersonalInfoData and its radar
	 * entries are appended, and handler1 is asked to build the drawer a second later.
	 */
	public void personalinfo() {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10);
		http.send(HttpRequest.HttpMethod.GET, Const.web_perinfo + "?token="
				+ PrefUtil.getStringPref(this, "token"),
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
						Log.e("加载方法", "执行");
						String s = responseInfo.result;
						try {
							// getJSONObject throws JSONException when data is absent, before
							// anything is added to plist.
							JSONObject j = new JSONObject(s)
									.getJSONObject("data");
							PersonalInfoData pdata = new PersonalInfoData();

							pdata.setId(j.optString("id"));
							pdata.setRole(j.optString("role"));
							pdata.setName(j.optString("name"));
							pdata.setAvatar(j.optString("avatar"));

							// data and its radar array must be present. A missing one throws
							// JSONException, caught below: the drawer stays unbuilt.
							JSONArray ja = j.getJSONArray("radar");
							// optJSONObject gives null for a non-object entry, and jr.optString
							// then throws NullPointerException, which the JSONException handler
							// does not catch.
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jr = ja.optJSONObject(i);
								PersonRaderData prdata = new PersonRaderData();
								prdata.setId(jr.optString("id"));
								prdata.setTitle(jr.optString("title"));
								prdata.setValue(jr.optInt("value"));
								prlist.add(prdata);
							}
							// setRader receives prlist itself, so the profile and the adapter
							// share one list.
							pdata.setRader(prlist);
							plist.add(pdata);
							// The 1000 ms delay runs on the main looper, which cannot handle it
							// while onCreate is still running, so listView1 is assigned by the
							// time handler1 uses it.
							handler1.sendEmptyMessageDelayed(1, 1000);
							Log.e("plist", plist.get(0).getAvatar());

						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure plist stays empty and handler1 gets no message, so the drawer
						// menu stays without an adapter.
						Toast.makeText(SearchActivity.this, "失败 ", Toast.LENGTH_SHORT).show();
					}
				});
	}
}

/*
 * MainActivity hosts a six-page fragment pager with a matching row of six tab buttons, plus a left
 * drawer whose list is filled from the user's profile. onCreate starts an asynchronous GET for
 * that profile using the stored token. On success the response is parsed into plist and prlist,
 * and a delayed handler message then builds the drawer adapter from them. Tab clicks and swipes
 * both end in change, which highlights the button for the current page. The floating move button
 * and the drawer's slide callbacks both call anim, which slides that button sideways and swaps its
 * icon.
 */
package com.elderel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.message.PushAgent;
import com.elderel.R;
import com.elderel.adapter.ContentAdapter;
import com.elderel.data.PersonRaderData;
import com.elderel.data.PersonalInfoData;
import com.elderel.dialog.MyCustomDialog;
import com.elderel.fragment.EQFragment;
import com.elderel.fragment.FirstPageFragment;
import com.elderel.fragment.HappyFragment;
import com.elderel.fragment.IQFragment;
import com.elderel.fragment.OppositeFragment;
import com.elderel.fragment.SocialFragment;
import com.elderel.http.Const;
import com.elderel.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements OnClickListener {
	private FirstPageFragment firstPageFragment;
	private IQFragment iqFragment;
	private EQFragment eqFragment;
	private HappyFragment happyFragment;
	private SocialFragment socialFragment;
	private OppositeFragment oppositeFragment;
	private ViewPager vp;
	/**
	 * Button N selects pager page N-1 in onClick, and change highlights button N for page N-1.
	 */
	private Button mBtn1, mBtn2, mBtn3, mBtn4, mBtn5, mBtn6;
	private int position = 0;
	String num = "1";
	boolean isstart = false;
	/**
	 * Offset in button widths where the next slide animation starts; onDrawerSlide sets it to the
	 * previous target so consecutive frames join up.
	 */
	float from = 0;
	float to;
	DisplayMetrics dm;
	Button move;
	private DrawerLayout drawerLayout;
	private RelativeLayout leftLayout;
	ListView listView;
	private ContentAdapter adapter;
	float offset = 0;
	/**
	 * On a successful response this gets the parsed profile and prlist gets its radar entries;
	 * ContentAdapter is built from both lists.
	 */
	List<PersonalInfoData> plist = new ArrayList<PersonalInfoData>();
	List<PersonRaderData> prlist = new ArrayList<PersonRaderData>();
	private Button vip;
	/**
	 * Index into the {menu_start, menu_back} pair that onAnimationEnd reads. Because it is read
	 * when the animation finishes, the icon reflects the latest anim call rather than the one that
	 * started that animation.
	 */
	int bgIndex;
	/**
	 * Tracks whether the drawer is open, via onDrawerOpened and onDrawerClosed; the move button
	 * uses it to decide between closing and opening.
	 */
	boolean clicked = false;
	float slide = 0;
	/**
	 * Starts from the launching intent's extra and is set true in onSuccess; the handler builds
	 * the drawer list only when it is true.
	 */
	boolean connected;
	private long timestamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		PushAgent.getInstance(this).onAppStart();
		// The request runs asynchronously; listView is looked up further down in this method, and
		// the parsed result reaches it only through the handler one second after the response.
		personalinfo();

		mBtn1 = (Button) findViewById(R.id.button1);
		mBtn2 = (Button) findViewById(R.id.button2);
		mBtn3 = (Button) findViewById(R.id.button3);
		mBtn4 = (Button) findViewById(R.id.button4);
		mBtn5 = (Button) findViewById(R.id.button5);
		mBtn6 = (Button) findViewById(R.id.button6);
		move = (Button) findViewById(R.id.alert_window_imagebtn);
		vip = (Button) findViewById(R.id.vip);
		// Hands the same move and vip buttons to each fragment class through a static call before
		// any fragment instance exists.
		FirstPageFragment.getview(move, vip);
		EQFragment.getview(move, vip);
		HappyFragment.getview(move, vip);
		IQFragment.getview(move, vip);
		OppositeFragment.getview(move, vip);
		SocialFragment.getview(move, vip);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mBtn1.setOnClickListener(this);
		mBtn2.setOnClickListener(this);
		mBtn3.setOnClickListener(this);
		mBtn4.setOnClickListener(this);
		mBtn5.setOnClickListener(this);
		mBtn6.setOnClickListener(this);
		connected = getIntent().getBooleanExtra("connected", false);

		vp = (ViewPager) findViewById(R.id.myviewpager);
		firstPageFragment = new FirstPageFragment();
		iqFragment = new IQFragment();
		eqFragment = new EQFragment();
		happyFragment = new HappyFragment();
		socialFragment = new SocialFragment();
		oppositeFragment = new OppositeFragment();

		// The adapter returns the six instances created just above rather than building fragments
		// itself.
		vp.setAdapter(new MyAdapter(getSupportFragmentManager()));
		vp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {

				change(page);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		move.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Open drawer: animate back from 4 widths to 0 with offset 0, giving the
				// menu_start icon. Closed drawer: open it and animate 0 to 4 with offset 1, giving
				// menu_back. The drawer's own slide callbacks also call anim while it moves.
				if (clicked) {
					anim(4, 0, 0);
					drawerLayout.closeDrawers();
					Log.e("false", "false");

				} else {

					drawerLayout.openDrawer(Gravity.LEFT);
					anim(0, 4, 1);
					Log.e("true", "true");
				}

			}
		});

		vip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						ToBeVipActivity.class);
				startActivity(intent);
				// Finishing here, as every navigation below does, means Back from the next screen
				// does not return to this instance.
				finish();

			}
		});
		// Assigned after the move listener is registered; that listener reads drawerLayout only at
		// click time, by which point onCreate has finished.
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		drawerLayout.setDrawerListener(new DrawerListener() {

			@Override
			public void onDrawerStateChanged(int arg0) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Maps the drawer's 0..1 slide to 0..4 button widths. For example, offset 0.5
				// gives to = 2, so the button moves from the previous from to 2 widths, and from
				// then becomes 2.
				to = 4 * slideOffset;

				anim(from, to, slideOffset);
				from = to;

			}

			@Override
			public void onDrawerOpened(View arg0) {
				clicked = true;

			}

			@Override
			public void onDrawerClosed(View arg0) {
				clicked = false;

			}
		});
		leftLayout = (RelativeLayout) findViewById(R.id.left);
		listView = (ListView) leftLayout.findViewById(R.id.left_listview);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
					long id) {
				// Each of positions 0 through 11 launches a screen, possibly depending on role;
				// any other position only closes the drawer.
				drawerLayout.closeDrawers();
				Intent intent = new Intent();

				switch (itemPosition) {
				case 0:
					intent.setClass(MainActivity.this, FiveActivity.class);
					startActivity(intent);
					finish();
					break;
				// Opens the login screen only when the stored role is "0"; with any other role the
				// click just closes the drawer.
				case 1:
					if (PrefUtil.getStringPref(getApplicationContext(), "role")
							.equals("0")) {
						intent.setClass(MainActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();

					}
					break;
				case 2:
					intent.setClass(MainActivity.this, GameActivity.class);
					startActivity(intent);
					finish();
					break;
				case 3:
					// Starts a new MainActivity and finishes this one, so the pager and the
					// profile request start over.
					intent.setClass(MainActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
					break;
				case 4:
					intent.setClass(MainActivity.this, QuestionsActivity.class);
					startActivity(intent);
					finish();
					break;
				case 5:
					intent.setClass(MainActivity.this, ExpertActivity.class);
					startActivity(intent);
					finish();
					break;
				case 6:
					intent.setClass(MainActivity.this, SearchActivity.class);
					startActivity(intent);
					finish();
					break;
				case 7:
					// With role "0" a dialog with an empty callback is shown instead of the
					// collection screen; cases 8 and 9 follow the same rule.
					if(PrefUtil.getStringPref(getApplicationContext(),"role").equals("0")){
						 MyCustomDialog dialog =new MyCustomDialog(MainActivity.this, new MyCustomDialog.OnCustomDialogListener() {
			            	 public void back(String str){}
						});
						 dialog.show();
					}else{
					intent.setClass(MainActivity.this, CollectionActivity.class);
					startActivity(intent);
					finish();
					}
					break;
				case 8:
					if(PrefUtil.getStringPref(getApplicationContext(),"role").equals("0")){
						 MyCustomDialog dialog =new MyCustomDialog(MainActivity.this, new MyCustomDialog.OnCustomDialogListener() {
			            	 public void back(String str){}
						});
						 dialog.show();
					}else{
					intent.setClass(MainActivity.this, MessageActivity.class);
					startActivity(intent);
					finish();
					}

					break;
				case 9:
					if(PrefUtil.getStringPref(getApplicationContext(),"role").equals("0")){
						 MyCustomDialog dialog =new MyCustomDialog(MainActivity.this, new MyCustomDialog.OnCustomDialogListener() {
			            	 public void back(String str){}
						});
						 dialog.show();
					}else{
					intent.setClass(MainActivity.this, MyQuestionActivity.class);
					startActivity(intent);
					finish();
					}

					break;
				case 10:
					intent.setClass(MainActivity.this, SettingActivity.class);
					startActivity(intent);
					finish();
					break;
				case 11:
					intent.setClass(MainActivity.this, AboutUsActivity.class);
					startActivity(intent);
					finish();
					break;
				}
			}
		});
	}

	/**
	 * Builds a 200 ms horizontal TranslateAnimation in absolute pixels, from*width to to*width of
	 * the move button, with no vertical motion. fillAfter keeps the button drawn at the end
	 * position. The cast of slideOffset picks the icon, so offsets in 0..1 give 1 only at exactly
	 * 1.0.
	 */
	public void anim(float from, float to, final float slideOffset) {

		slide = slideOffset;
		// 0 shows the menu icon, 1 the back icon once the drawer is fully open
		bgIndex = (int) slide;

		Animation animation = new TranslateAnimation(Animation.ABSOLUTE,
				from * move.getWidth(), Animation.ABSOLUTE, to
						* move.getWidth(), Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0);
		animation.setDuration(200);
		animation.setFillAfter(true);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// The background changes only after the slide finishes, so the icon does not swap
				// mid-motion.
				move.setBackgroundResource(new int[] { R.drawable.menu_start,
						R.drawable.menu_back }[bgIndex]);

			}
		});
		move.startAnimation(animation);

	}

	/**
	 * Opens the VIP screen and finishes this activity, the same as the vip button's listener.
	 */
	public void toBeVip() {
		Intent intent = new Intent(this, ToBeVipActivity.class);
		startActivity(intent);
		finish();

	}

	public void personalinfo() {
		HttpUtils http = new HttpUtils();
		// A one-unit cache expiry keeps the GET from being answered by a cached earlier response.
		http.configCurrentHttpCacheExpiry(1);
		// The token from preferences is appended as a query parameter to the profile endpoint in
		// Const.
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
						// Set before parsing. If parsing then throws, no handler message is sent,
						// so the drawer list still stays empty.
						connected = true;
						String body = responseInfo.result;

						try {
							// Expects a "data" object holding a "radar" array. Without either the
							// getters throw JSONException, caught below: the drawer stays unbuilt.
							JSONObject jObject = new JSONObject(body);
							JSONObject object = jObject.getJSONObject("data");
							PersonalInfoData pdata = new PersonalInfoData();
							pdata.setId(object.optString("id"));
							pdata.setRole(object.optString("role"));
							pdata.setName(object.optString("name"));
							pdata.setAvatar(object.optString("avatar"));
							JSONArray array = object.getJSONArray("radar");
							// Each radar element becomes one PersonRaderData; keys missing from an
							// element give "" or 0 through the opt getters.
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = array.optJSONObject(i);
								PersonRaderData p = new PersonRaderData();
								p.setId(o.optString("id"));
								p.setTitle(o.optString("title"));
								p.setValue(o.optInt("value"));
								prlist.add(p);

							}
							pdata.setRader(prlist);

							plist.add(pdata);

							// The adapter is not built here but by the handler, one second later,
							// under message code 1.
							handler.sendEmptyMessageDelayed(1, 1000);
							// plist.get(0) is present because the profile was added just above.
							Log.e("plist-----------------------", plist.get(0)
									.getAvatar());
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure only this toast appears; plist stays empty and the drawer
						// list gets no adapter.
						Toast.makeText(MainActivity.this, "请查看网络",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Created when the activity is constructed, so messages run on the main thread. Only code 1 is
	 * handled, and it wires the parsed lists into the drawer ListView.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (connected) {
					adapter = new ContentAdapter(MainActivity.this, plist,
							prlist);
					listView.setAdapter(adapter);
				}
				break;

			}

		};
	};

	@Override
	public void onBackPressed() {
		// Back leaves for GameActivity and finishes this screen instead of returning to whatever
		// started it.
		Intent intent = new Intent(this, GameActivity.class);
		startActivity(intent);
		finish();

	}

	@Override
	public void onClick(View v) {
		Log.e("aa", v.getId() + "");

		// Only the page is set here; the pager's onPageSelected then calls change to update the
		// tab highlight.
		switch (v.getId()) {
		case R.id.button1:
			vp.setCurrentItem(0);

			break;
		case R.id.button2:
			vp.setCurrentItem(1);

			break;
		case R.id.button4:
			vp.setCurrentItem(3);

			break;
		case R.id.button3:
			vp.setCurrentItem(2);

			break;
		case R.id.button5:
			vp.setCurrentItem(4);

			break;
		case R.id.button6:
			vp.setCurrentItem(5);

			break;
		default:
			break;
		}
	}

	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);

		}

		/**
		 * Page order is first page, happy, opposite, IQ, EQ, social; a page outside 0..5 returns
		 * null, and getCount of 6 keeps requests inside that range.
		 */
		@Override
		public Fragment getItem(int page) {
			Fragment f = null;
			switch (page) {
			case 0:
				f = firstPageFragment;
				break;
			case 2:
				f = oppositeFragment;
				break;
			case 1:
				f = happyFragment;
				break;
			case 3:
				f = iqFragment;
				break;
			case 4:
				f = eqFragment;
				break;
			case 5:
				f = socialFragment;
				break;
			}
			return f;

		}

		@Override
		public int getCount() {
			return 6;

		}

	}

	/**
	 * Clears every tab first so that only one tab is highlighted. The current one gets the
	 * selected drawable and #bad63b text; a page outside 0..5 leaves all six tabs reset.
	 */
	public void change(int page) {
		resetView();
		switch (page) {
		case 0:
			mBtn1.setBackgroundResource(R.drawable.selected);
			mBtn1.setTextColor(Color.parseColor("#bad63b"));

			break;
		case 1:
			mBtn2.setBackgroundResource(R.drawable.selected);
			mBtn2.setTextColor(Color.parseColor("#bad63b"));
			break;
		case 2:
			mBtn3.setBackgroundResource(R.drawable.selected);
			mBtn3.setTextColor(Color.parseColor("#bad63b"));
			break;
		case 3:
			mBtn4.setBackgroundResource(R.drawable.selected);
			mBtn4.setTextColor(Color.parseColor("#bad63b"));
			break;
		case 4:
			mBtn5.setBackgroundResource(R.drawable.selected);
			mBtn5.setTextColor(Color.parseColor("#bad63b"));
			break;
		case 5:
			mBtn6.setBackgroundResource(R.drawable.selected);
			mBtn6.setTextColor(Color.parseColor("#bad63b"));
			break;
		}
	}

	/**
	 * Restores all six tabs to the unselected drawable and white text.
	 */
	private void resetView() {

		mBtn1.setBackgroundResource(R.drawable.unselected);
		mBtn2.setBackgroundResource(R.drawable.unselected);
		mBtn3.setBackgroundResource(R.drawable.unselected);
		mBtn4.setBackgroundResource(R.drawable.unselected);
		mBtn5.setBackgroundResource(R.drawable.unselected);
		mBtn6.setBackgroundResource(R.drawable.unselected);

		mBtn1.setTextColor(Color.WHITE);
		mBtn2.setTextColor(Color.WHITE);
		mBtn3.setTextColor(Color.WHITE);
		mBtn4.setTextColor(Color.WHITE);
		mBtn5.setTextColor(Color.WHITE);
		mBtn6.setTextColor(Color.WHITE);
	}

}

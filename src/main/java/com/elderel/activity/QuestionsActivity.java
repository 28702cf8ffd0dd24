/*
 * Hosts two swipeable question pages, a hot page and a newest page, behind a left navigation
 * drawer. A ViewPager with MyAdapter holds the two fragments. Both tab taps and swipes reach
 * change, which recolours the tab labels. The menu button slides sideways with the drawer through
 * anim, whose ending image depends on the bgIndex field. personalinfo fetches the user profile,
 * and handler1 later fills the drawer list with it. Each drawer row starts another screen and
 * finishes this one; rows that need a login show MyCustomDialog when the stored role is "0".
 */
package com.elderel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.elderel.fragment.HotFragment;
import com.elderel.fragment.NewFragment;
import com.elderel.http.Const;
import com.elderel.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsActivity extends FragmentActivity implements
		View.OnClickListener {
	private HotFragment hotFragment;
	private NewFragment newFragment;
	private ViewPager vp;
	private DrawerLayout drawerLayout;
	private RelativeLayout leftLayout;
	private ContentAdapter adapter;
	private int position = 0;
	ListView listView1;
	Button vip;
	List<PersonalInfoData> plist = new ArrayList<PersonalInfoData>();
	List<PersonRaderData> prlist = new ArrayList<PersonRaderData>();
	/**
	 * Drawer offset in button widths reached by the last onDrawerSlide call; it ranges from 0 when
	 * closed to 4 when fully open.
	 */
	float to;
	/**
	 * Starting point of the next slide animation; it begins at 0, so the first slide starts from
	 * the button's resting place.
	 */
	float from = 0;
	Button move;
	/**
	 * True while the drawer is open. The drawer listener sets it, and the menu button reads it to
	 * decide whether to open or close.
	 */
	boolean clicked = false;
	float slide = 0;
	int bgIndex;
	DisplayMetrics dm;
	private TextView texthot, textnew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questions);
		/*
		 * 友盟的初始化操作
		 */
		PushAgent.getInstance(this).onAppStart();
		// 菜单按钮
		move = (Button) findViewById(R.id.qmove);
		// 变色热点
		texthot = (TextView) findViewById(R.id.texthot);
		// 边色最新
		textnew = (TextView) findViewById(R.id.textnew);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		texthot.setOnClickListener(this);
		textnew.setOnClickListener(this);
		// 获取组件
		vp = (ViewPager) findViewById(R.id.viewpager);
		// 组件设置
		drawerLayout = (DrawerLayout) findViewById(R.id.qdrawerlayout);
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			/**
			 * 当前状态改变时调用
			 * 
			 * @param arg0
			 */
			@Override
			public void onDrawerStateChanged(int arg0) {

			}

			/**
			 * 状态滑动时调用
			 * 
			 * @param arg0
			 *            左面布局
			 * @param arg1
			 *            从0到1
			 */
			@Override
			public void onDrawerSlide(View arg0, float arg1) {
				// Example: a slide fraction of 0.5 gives to = 2, so the button moves from the last
				// offset to 2 widths; (int) 0.5 is 0, so the image stays menu_start until the
				// fraction reaches 1.
				to = arg1 * 4;
				anim(from, to, arg1);
				// Storing the end point lets the next slide continue from where this one stopped
				// instead of jumping back.
				from = to;
			}

			/**
			 * 当前菜单打开时调用
			 * 
			 * @param arg0
			 *            左面布局
			 * 
			 */
			@Override
			public void onDrawerOpened(View arg0) {
				clicked = true;
			}

			/**
			 * 当前菜单关闭时调用
			 * 
			 * @param arg0
			 *            左面布局
			 * 
			 */
			@Override
			public void onDrawerClosed(View arg0) {
				clicked = false;
			}
		});

		move.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing animates from 4 widths back to 0 with the menu_start image, and opening
				// does the reverse with menu_back; these calls do not update from, so the next
				// drawer slide starts from the last slide offset.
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

		// 左布局
		leftLayout = (RelativeLayout) findViewById(R.id.qleft);
		// The list is looked up inside the drawer layout; personalinfo fills it later, so rows
		// cannot be tapped before the profile arrives.
		listView1 = (ListView) leftLayout.findViewById(R.id.qleft_listview);
		personalinfo();
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 向左滑动的item点击事件
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The drawer is closed before navigation so it is not left open if this activity
				// stays, as on rows that do nothing.
				drawerLayout.closeDrawers();
				Intent intent = new Intent();
				// Except where a dialog is shown, each branch finishes this activity after
				// starting the target, so it does not stay on the back stack.
				switch (position) {
				case 0:
					// 我的资料
					intent.setClass(QuestionsActivity.this, FiveActivity.class);
					startActivity(intent);
					finish();
					break;
				case 1:
					// 未登录时跳转登录
					if (PrefUtil.getStringPref(getApplicationContext(),
							"role").equals("0")) {
						Intent intent1 = new Intent(QuestionsActivity.this,
								LoginActivity.class);
						startActivity(intent1);
						finish();
					}
					break;
				case 2:
					intent.setClass(QuestionsActivity.this, GameActivity.class);
					startActivity(intent);
					finish();
					// 家长圈
					break;
				case 3:
					intent.setClass(QuestionsActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
					// 资源库
					break;
				case 4:
					// Starts a fresh instance of this activity and finishes the current one, so
					// onCreate runs again and the profile is fetched again.
					intent.setClass(QuestionsActivity.this,
							QuestionsActivity.class);
					startActivity(intent);
					finish();
					// 实时问答
					break;
				case 5:
					intent.setClass(QuestionsActivity.this,
							ExpertActivity.class);
					startActivity(intent);
					finish();
					// 我的专家
					break;
				case 6:
					intent.setClass(QuestionsActivity.this,
							SearchActivity.class);
					startActivity(intent);
					finish();
					// 搜索
					break;
				case 7:
					// 我的收藏
					if (PrefUtil.getStringPref(getApplicationContext(), "role")
							.equals("0")) {
						MyCustomDialog dialog = new MyCustomDialog(
								QuestionsActivity.this,
								new MyCustomDialog.OnCustomDialogListener() {
									@Override
									public void back(String name) {
									}
								});
						dialog.show();
					} else {
						intent.setClass(QuestionsActivity.this,
								CollectionActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				case 8:
					// 我的短信
					if (PrefUtil.getStringPref(getApplicationContext(), "role")
							.equals("0")) {
						MyCustomDialog dialog = new MyCustomDialog(
								QuestionsActivity.this,
								new MyCustomDialog.OnCustomDialogListener() {
									@Override
									public void back(String name) {
									}
								});
						dialog.show();
					} else {
						intent.setClass(QuestionsActivity.this,
								MessageActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				case 9:
					// 我向专家的提问
					if (PrefUtil.getStringPref(getApplicationContext(), "role")
							.equals("0")) {
						MyCustomDialog dialog = new MyCustomDialog(
								QuestionsActivity.this,
								new MyCustomDialog.OnCustomDialogListener() {
									@Override
									public void back(String name) {
									}
								});
						dialog.show();
					} else {
						intent.setClass(QuestionsActivity.this,
								MyQuestionActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				case 10:
					// 设置
					intent.setClass(QuestionsActivity.this,
							SettingActivity.class);
					startActivity(intent);
					finish();
					break;
				case 11:
					intent.setClass(QuestionsActivity.this,
							AboutUsActivity.class);
					startActivity(intent);
					finish();
					break;
				// Positions outside 0 to 11 only close the drawer.
				default:
					break;
				}
			}
		});
		// 将fragment 添加进vp
		hotFragment = new HotFragment();
		newFragment = new NewFragment();

		vp.setAdapter(new MyAdapter(getSupportFragmentManager()));
		// vp 的滑动监听事件
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/**
			 * 滑动的时候
			 */
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			/**
			 * 滑动到某个页面的时候
			 */
			@Override
			public void onPageSelected(int arg0) {
				// Tab taps reach here too, since onClick only calls setCurrentItem.
				change(arg0);
			}

			/**
			 * 滑动的状态发生改变的时候
			 */
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * *******************************************************************
	 * **************************移动方法******************************
	 * *******************************************************************
	 * *****************************************************************
	 */

	public void anim(float from, float to, float position) {
		// bgIndex picks the image shown once the animation ends: 0 gives menu_start, 1 gives menu_back.
		// Fractions below 1 truncate to 0, so "position" must stay within 0..1. Because bgIndex is a
		// field read in onAnimationEnd, a later call made before the end changes which image is
		// used.
		slide = position;
		bgIndex = (int) slide;
		// Offsets are in button widths. With a width of 48 px, to = 4 moves the button 192 px.
		TranslateAnimation animation = new TranslateAnimation(move.getWidth()
				* from, move.getWidth() * to, 0, 0);
		// Each move lasts 200 ms. Fill-after keeps the button drawn at the end offset, because a
		// TranslateAnimation does not change where the view is laid out.
		animation.setDuration(200);
		animation.setFillAfter(true);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				int array[] = { R.drawable.menu_start, R.drawable.menu_back };

				// The image changes only when the animation ends, using the bgIndex value current
				// at that moment.
				move.setBackgroundResource(array[bgIndex]);
			}
		});
		move.startAnimation(animation);
	}

	/**
	 * *******************************************************************
	 * **************************跳向游戏界面******************************
	 * *******************************************************************
	 * *****************************************************************
	 */
	// 跳向游戏界面
	@Override
	public void onBackPressed() {
		// Back always opens GameActivity and finishes this activity, whatever screen came before
		// it.
		Intent intent = new Intent(QuestionsActivity.this, GameActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * ******************************************************************
	 * ****************************复用ListView******************************
	 * *******************************************************************
	 * *****************************************************************
	 */
	// 个人资料复用ListView
	public void personalinfo() {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10);
		// A GET request carrying the stored token as a query parameter; the result arrives through
		// the callback.
		http.send(HttpRequest.HttpMethod.GET,
				Const.web_perinfo + "?token="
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
							// The profile must sit under "data" with a "radar" array; if either is
							// missing, a JSONException is printed and the drawer list gets no
							// adapter.
							JSONObject j = new JSONObject(s)
									.getJSONObject("data");
							PersonalInfoData pdata = new PersonalInfoData();
							pdata.setId(j.optString("id"));
							pdata.setRole(j.optString("role"));
							pdata.setName(j.optString("name"));
							pdata.setAvatar(j.optString("avatar"));
							// 数组
							JSONArray ja = j.getJSONArray("radar");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jr = ja.optJSONObject(i);
								PersonRaderData prdata = new PersonRaderData();
								prdata.setId(jr.optString("id"));
								prdata.setTitle(jr.optString("title"));
								prdata.setValue(jr.optInt("value"));
								// prlist is a field and is never cleared, so it holds only this
								// response as long as the method runs once per activity.
								prlist.add(prdata);
							}
							// The same prlist object is stored on the profile and is also passed
							// to ContentAdapter on its own.
							pdata.setRader(prlist);
							plist.add(pdata);
							// The adapter is built one second later through handler1 with message
							// 1.
							handler1.sendEmptyMessageDelayed(1, 1000);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(QuestionsActivity.this, "失败 ",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * *******************************************************************
	 * **************************生命周期*******************************
	 * *******************************************************************
	 * *****************************************************************
	 */

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	protected void onStart() {
		handler1.sendEmptyMessageDelayed(2, 600);
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * *******************************************************************
	 * **************************handler******************************
	 * *******************************************************************
	 * *****************************************************************
	 */

	public Handler handler1 = new Handler() {

		// Only message 1 builds the drawer adapter, from plist and prlist.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				adapter = new ContentAdapter(QuestionsActivity.this, plist,
						prlist);
				listView1.setAdapter(adapter);
				break;
			}
		};

	};

	/**
	 * *******************************************************************
	 * **************************切换页面******************************
	 * *******************************************************************
	 * *****************************************************************
	 */
	@Override
	public void onClick(View v) {
		Log.e("aa", v.getId() + "");
		// The hot tab maps to page 0 and the newest tab to page 1.
		switch (v.getId()) {
		case R.id.texthot:
			vp.setCurrentItem(0);
			break;
		case R.id.textnew:
			vp.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Both labels are reset to the unselected colour and then the one for page i is highlighted;
	 * until the first page change, the labels keep the colours the layout gives them.
	 */
	public void change(int i) {
		resetView();
		switch (i) {
		case 0:
			texthot.setTextColor(getResources().getColor(
					R.color.question_selected));
			break;
		case 1:
			textnew.setTextColor(getResources().getColor(
					R.color.question_selected));
			break;
		}
	}

	private void resetView() {
		texthot.setTextColor(getResources()
				.getColor(R.color.question_unselected));
		textnew.setTextColor(getResources()
				.getColor(R.color.question_unselected));
	}

	public void quiz(View v) {
		// Any role other than "0" may ask a question and goes to QuizActivity, finishing this one;
		// role "0" gets the dialog instead.
		if (!PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {
			Intent intent = new Intent(QuestionsActivity.this,
					QuizActivity.class);
			startActivity(intent);
			finish();
		} else {
			MyCustomDialog dialog = new MyCustomDialog(QuestionsActivity.this,
					new MyCustomDialog.OnCustomDialogListener() {
						@Override
						public void back(String name) {
						}
					});
			dialog.show();
		}
	}

	/**
	 * Serves the two fragments made in onCreate. FragmentPagerAdapter asks getItem only for a page
	 * it has not yet added to the FragmentManager.
	 */
	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// getCount is 2, so only pages 0 and 1 are requested, and the null case is never
			// returned.
			Fragment fragment = null;
			switch (arg0) {
			case 0:
				fragment = hotFragment;
				break;
			case 1:
				fragment = newFragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

	}
}

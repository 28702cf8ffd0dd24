/*
 * Builds a settings screen that also hosts the app's left navigation drawer. onCreate wires up the
 * drawer, a menu button whose slide animation and icon follow the drawer, and a drawer list whose
 * rows start other screens. personalinfo fetches the user's profile and radar entries, and
 * handler1 later fills that list from the shared plist and prlist. Two toggles update
 * newmessageSet and soundSet and post both values through set(). empty() clears the cache
 * directory, and handdler then refreshes the size label.
 */
package com.elderel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.message.PushAgent;
import com.elderel.R;
import com.elderel.adapter.ContentAdapter;
import com.elderel.data.PersonRaderData;
import com.elderel.data.PersonalInfoData;
import com.elderel.dialog.MyCustomDialog;
import com.elderel.http.Const;
import com.elderel.util.DataCleanManager;
import com.elderel.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {
	private DrawerLayout drawerLayout;
	private RelativeLayout leftLayout;
	private ContentAdapter adapter;
	private ToggleButton pushSwitchButton;
	private ToggleButton soundSwitchButton;
	private RelativeLayout empty_layout;
	private TextView cache;
	String cachesize;
	/**
	 * These are the setting values sent by set(): "1" when the matching toggle is on and "0" when
	 * it is off. Both start at "1".
	 */
	String newmessageSet = "1";
	String soundSet = "1";
	ListView listView1;
	/**
	 * Filled by personalinfo's success callback and handed to ContentAdapter by handler1. prlist
	 * is also stored inside the PersonalInfoData, so both lists point at the same radar entries.
	 */
	List<PersonalInfoData> plist = new ArrayList<PersonalInfoData>();
	List<PersonRaderData> prlist = new ArrayList<PersonRaderData>();
	Button move;
	/**
	 * Start offset, in button widths, of the next menu-button animation. onDrawerSlide moves it to
	 * each new end, so consecutive animations join up without a jump.
	 */
	float from = 0;
	float to;
	/**
	 * True between onDrawerOpened and onDrawerClosed. The menu button reads it to choose between
	 * closing and opening the drawer.
	 */
	boolean clicked = false;
	int bgIndex;
	float slide = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		PushAgent.getInstance(this).onAppStart();

		move = (Button) findViewById(R.id.smove);

		drawerLayout = (DrawerLayout) findViewById(R.id.sdrawerlayout);
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// slideOffset runs from 0 (closed) to 1 (open), so the button travels up to four
				// widths. For example, offset 0.5 gives to = 2 and position truncates to 0, so the
				// start icon stays until the drawer is fully open.
				to = slideOffset * 4;
				anim(from, to, slideOffset);
				from = to;
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				clicked = true;
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				clicked = false;
			}
		});
		move.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the drawer is open, the button snaps back from 4 widths to 0 with icon
				// index 0 before the drawer closes. Otherwise the drawer opens and the button
				// moves to 4 widths with icon index 1.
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

		leftLayout = (RelativeLayout) findViewById(R.id.sleft);

		// The list lives inside the drawer layout, so it is looked up from leftLayout.
		listView1 = (ListView) leftLayout.findViewById(R.id.sleft_listview);

		// The request is sent before the click listener is set. Rows appear only once handler1
		// installs the adapter.
		personalinfo();

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closing first means the drawer is dismissed even for rows that end up doing
				// nothing, such as position 1 when role is not "0".
				drawerLayout.closeDrawers();

				Intent intent = new Intent();
				// Most positions start one activity and finish this one. Positions 1 and 7 to 9
				// first check the stored role, and positions above 11 fall to default and do
				// nothing.
				switch (position) {
				case 0:
					intent.setClass(SettingActivity.this, FiveActivity.class);
					startActivity(intent);
					finish();
					break;
				case 1: {
					String role = PrefUtil.getStringPref(getApplicationContext(), "role");
					// If the stored role were null, calling equals on it would throw here.
					if (role.equals("0")) {
						intent.setClass(SettingActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}
					break;
				case 2:
					intent.setClass(SettingActivity.this, GameActivity.class);
					startActivity(intent);
					finish();
					break;
				case 3:
					intent.setClass(SettingActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
					break;
				case 4:
					intent.setClass(SettingActivity.this, QuestionsActivity.class);
					startActivity(intent);
					finish();
					break;
				case 5:
					intent.setClass(SettingActivity.this, ExpertActivity.class);
					startActivity(intent);
					finish();
					break;
				case 6:
					intent.setClass(SettingActivity.this, SearchActivity.class);
					startActivity(intent);
					finish();
					break;
				case 7:
					String role = PrefUtil.getStringPref(getApplicationContext(), "role");
					// With role "0", positions 7, 8 and 9 show MyCustomDialog with an empty
					// callback and stay on this screen instead of navigating.
					if (role.equals("0")) {
						MyCustomDialog dialog;
						dialog = new MyCustomDialog(SettingActivity.this, new MyCustomDialog.OnCustomDialogListener() {
							@Override
							public void back(String name) {
							}
						});
						dialog.show();
					} else {
						intent.setClass(SettingActivity.this, CollectionActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				case 8:
					String role1 = PrefUtil.getStringPref(getApplicationContext(), "role");
					if (role1.equals("0")) {
						MyCustomDialog dialog;
						dialog = new MyCustomDialog(SettingActivity.this, new MyCustomDialog.OnCustomDialogListener() {
							@Override
							public void back(String name) {
							}
						});
						dialog.show();
					} else {
						intent.setClass(SettingActivity.this, MessageActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				case 9:
					String role2 = PrefUtil.getStringPref(getApplicationContext(), "role");
					if (role2.equals("0")) {
						MyCustomDialog dialog;
						dialog = new MyCustomDialog(SettingActivity.this, new MyCustomDialog.OnCustomDialogListener() {
							@Override
							public void back(String name) {
							}
						});
						dialog.show();
					} else {
						intent.setClass(SettingActivity.this, MyQuestionActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				case 10:
					// Position 10 relaunches this same activity as a fresh instance and finishes
					// the current one.
					intent.setClass(SettingActivity.this, SettingActivity.class);
					startActivity(intent);
					finish();
					break;
				case 11:
					intent.setClass(SettingActivity.this, AboutUsActivity.class);
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
			}
		});

		pushSwitchButton = (ToggleButton) findViewById(R.id.pushSwitchButton);
		soundSwitchButton = (ToggleButton) findViewById(R.id.soundSwitchButton);
		cache = (TextView) findViewById(R.id.cache);
		empty_layout = (RelativeLayout) findViewById(R.id.empty_layout);
		try {
			// getCacheSize can throw. The exception is only printed, and the label keeps its
			// layout text.
			cachesize = DataCleanManager.getCacheSize(getCacheDir());
			cache.setText(cachesize);
		} catch (Exception e) {
			e.printStackTrace();
		}

		pushSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each toggle change sends both settings, so the server always receives the pair,
				// with the other toggle's value taken from its current field.
				if (isChecked) {
					newmessageSet = "1";
				} else {
					newmessageSet = "0";
				}
				set();
			}

		});
		
		soundSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					soundSet = "1";
				} else {
					soundSet = "0";
				}
				set();
			}

		});

	}

	/**
	 * from and to are multiples of the button width. position is truncated into bgIndex to index imgs,
	 * so it must stay in [0, 2). Because bgIndex is a field, a newer call made before the old animation
	 * ends decides the icon that is shown.
	 */
	public void anim(float from, float to, float position) {
		slide = position;
		bgIndex = (int) slide;
		// TranslateAnimation takes pixel offsets, so the widths are multiplied by move.getWidth().
		// For example, with a 60 px button, anim(0, 4, 1) moves it from 0 to 240 px over 200 ms.
		Animation animation = new TranslateAnimation(move.getWidth() * from, move.getWidth() * to, 0, 0);// 设置动画效果
		animation.setDuration(200);
		// Without fill-after, the button would jump back to its laid-out position when the
		// animation ends.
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
				int[] imgs = { R.drawable.menu_start, R.drawable.menu_back };
				// imgs has two entries: bgIndex 0 shows menu_start and bgIndex 1 shows menu_back.
				move.setBackgroundResource(imgs[bgIndex]);
			}
		});
		move.startAnimation(animation);
	}

	@Override
	public void onBackPressed() {
		// Back goes to GameActivity and finishes this screen, rather than returning to whatever
		// opened it.
		Intent intent = new Intent(SettingActivity.this, GameActivity.class);
		startActivity(intent);
		finish();
	}

	public void personalinfo() {
		HttpUtils http = new HttpUtils();
		// Keeps xUtils from reusing a cached copy of this GET response beyond the given expiry.
		http.configCurrentHttpCacheExpiry(10);
		// The stored token is concatenated into the query string as it is.
		http.send(HttpRequest.HttpMethod.GET, Const.web_perinfo + "?token=" + PrefUtil.getStringPref(this, "token"),
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						Log.e("加载方法", "执行");
						String s = responseInfo.result;
						JSONObject j;
						try {
							// The response is expected to be {"data": {id, role, name, avatar,
							// radar: [{id, title, value}]}}. A missing field becomes "" or 0
							// through the opt* calls; a missing data or radar throws JSONException.
							j = new JSONObject(s).getJSONObject("data");
							PersonalInfoData pdata = new PersonalInfoData();
							pdata.setId(j.optString("id"));
							pdata.setRole(j.optString("role"));
							pdata.setName(j.optString("name"));
							pdata.setAvatar(j.optString("avatar"));
							JSONArray ja = j.getJSONArray("radar");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jr = ja.optJSONObject(i);
								PersonRaderData prdata = new PersonRaderData();
								prdata.setId(jr.optString("id"));
								prdata.setTitle(jr.optString("title"));
								prdata.setValue(jr.optInt("value"));
								// Entries are appended to the field list, so another successful
								// call would add a second set of radar entries to the same list.
								prlist.add(prdata);
							}
							pdata.setRader(prlist);
							plist.add(pdata);
							// The adapter is built through handler1 one second later rather than
							// here. plist now holds the profile at index 0, which the log below
							// reads.
							handler1.sendEmptyMessageDelayed(1, 1000);
							Log.e("plist", plist.get(0).getAvatar());

						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure no adapter is set, so the drawer list stays empty.
						Toast.makeText(SettingActivity.this, "失败 ", Toast.LENGTH_SHORT).show();
					}
				});
	}

	public Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// ContentAdapter receives both field lists as they are. Message 1 is sent only
				// from personalinfo's success path.
				adapter = new ContentAdapter(SettingActivity.this, plist, prlist);
				listView1.setAdapter(adapter);

				break;

			default:
				break;
			}
		}
	};

	public void empty(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t提示" + "\n\n" + "\t\t\t\t\t\t\t\t\t\t\t\t确定删除缓存吗？");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The cache directory is cleared through its path string. The size label is
				// refreshed 100 ms later by handdler message 1, not immediately.
				DataCleanManager.deleteFolderFile("" + getCacheDir(), true);
				handdler.sendEmptyMessageDelayed(1, 100);

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog alertDialog = builder.create();
		builder.show();
		WindowManager.LayoutParams lp = alertDialog.getWindow()
				.getAttributes();
		lp.x = 180;
		lp.y = 130;
		alertDialog.getWindow().setAttributes(lp);
	}

	public Handler handdler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// Recomputes the size after a clear. If this fails, the label keeps its
					// previous text.
					cachesize = DataCleanManager.getCacheSize(getCacheDir());
					cache.setText(cachesize);
					Log.e("cachesize", cachesize);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Posts the token and both current setting values as form fields to Const.web_set. A failed
	 * request shows a toast and leaves the toggles and fields as they are.
	 */
	public void set(){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token",
				PrefUtil.getStringPref(getApplicationContext(), "token"));
		params.addBodyParameter("newmessageSet", newmessageSet);
		params.addBodyParameter("soundSet", soundSet);
		http.send(HttpRequest.HttpMethod.POST,Const.web_set,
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

						String result = responseInfo.result;

					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						Toast.makeText(getApplicationContext(), "请查看网络 ",
								Toast.LENGTH_SHORT).show();

					}
				});
	}

	@Override
	protected void onStart() {
		handdler.sendEmptyMessageDelayed(2, 1000);
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}

/*
 * Shows an about-us screen with a left navigation drawer, a menu button that slides along with the
 * drawer, and links to further pages. onCreate starts an HTTP request for the user's profile and
 * radar values. Its callback fills plist and prlist and posts message 1 to handler1, which builds
 * the ContentAdapter for the drawer's list. The drawer callbacks and the button share the clicked,
 * from and bgIndex fields to keep the button's offset and icon in step with the drawer. Every
 * navigation to another screen also finishes this activity.
 */
package com.elderel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.elderel.R;
import com.elderel.adapter.ContentAdapter;
import com.elderel.data.PersonRaderData;
import com.elderel.data.PersonalInfoData;
import com.elderel.dialog.MyCustomDialog;
import com.elderel.http.Const;
import com.elderel.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends Activity {
	
	private DrawerLayout drawerLayout;
	private RelativeLayout leftLayout;
	ListView listView1;
	Button move;
	/**
	 * True while the drawer is open. Only the drawer's opened and closed callbacks set it, and the
	 * menu button reads it to choose between opening and closing.
	 */
	boolean clicked = false;
	/**
	 * End point of the last slide step, in button widths. onDrawerSlide starts each new animation
	 * from it so that successive steps join up.
	 */
	float from = 0;
	private ContentAdapter adapter;
	List<PersonalInfoData> plist = new ArrayList<PersonalInfoData>();
	List<PersonRaderData> prlist = new ArrayList<PersonRaderData>();
	float to;
	float slide = 0;
	int bgIndex;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch the ListView.
	 */
	public Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 comes from the profile request's success path and builds the adapter from
			// the filled plist and prlist. listView1 is assigned later in onCreate; this works
			// because the message is handled only after onCreate has returned and a one-second
			// delay has passed.
			case 1:
				// 初始化数据源适配器
				adapter = new ContentAdapter(AboutUsActivity.this, plist,prlist);
				listView1.setAdapter(adapter);
				break;
				
			default:
				break;

			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		PushAgent.getInstance(this).onAppStart();
	
		//设置侧拉动画
		personalinfo();
		move = (Button)findViewById(R.id.amove);
	    drawerLayout = (DrawerLayout) findViewById(R.id.gdrawerlayout);
	    drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int arg0) {
				
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				
				// slideOffset runs from 0 (closed) to 1 (open), so to spans 0 to 4 button widths.
				// For example, an offset of 0.5 moves the button to 2 widths.
				to = 4*slideOffset;
				// The offset is also anim's position, which is truncated to an int for bgIndex.
				// Any offset below 1 picks menu_start, and only a fully open drawer (1.0) picks
				// menu_back.
				anim(from,to,slideOffset);
					
				// Storing the end point lets the next slide event animate onward from here instead
				// of from 0.
				from=to;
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
	    
	    move.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A press while the drawer is open closes it and slides the button from 4 widths
				// back to 0 with the start icon. Otherwise it opens the drawer and slides the
				// button to 4 widths with the back icon.
				if(clicked){
					anim(4,0,0);
				    drawerLayout.closeDrawers();
				    Log.e("false", "false");
				}
				else{
					drawerLayout.openDrawer(Gravity.LEFT);
					anim(0,4,1);
				    Log.e("true", "true");
				}
				
			}
		});
	    leftLayout = (RelativeLayout) findViewById(R.id.gleft);
	    listView1 = (ListView)leftLayout.findViewById(R.id.gleft_listview);
		// Each row position maps to a fixed destination, and the drawer is closed first in every
		// case.
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			//跳转
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			
				// open菜单列表被选中
				drawerLayout.closeDrawers();
				
				 Intent intent =new Intent();
				switch (position) {
				case 0:
					intent.setClass(AboutUsActivity.this, FiveActivity.class);
					startActivity(intent);
				    finish();
					break;
				case 1:
					// Position 1 acts only when the role is "0", sending the user to
					// LoginActivity. For any other role the tap only closes the drawer.
					if (PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {//––用户没有登录––

						intent.setClass(AboutUsActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				case 2:
					intent.setClass(AboutUsActivity.this, GameActivity.class);
					startActivity(intent);
					finish();
					break;
				case 3:
					intent.setClass(AboutUsActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
					break;
				case 4:
					intent.setClass(AboutUsActivity.this, QuestionsActivity.class);
					startActivity(intent);
					finish();
					break;
				case 5:
					intent.setClass(AboutUsActivity.this, ExpertActivity.class);
					startActivity(intent);
					finish();
					break;
				case 6:
					intent.setClass(AboutUsActivity.this, SearchActivity.class);
					startActivity(intent);
					finish();
					break;
				case 7:
					// Positions 7, 8 and 9 need a login. With role "0" they show MyCustomDialog,
					// whose callback does nothing, and stay on this screen; otherwise they open
					// CollectionActivity, MessageActivity or MyQuestionActivity.
					if (PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {//––用户没有登录––
						
						MyCustomDialog dialog = new MyCustomDialog(
								AboutUsActivity.this,
								new MyCustomDialog.OnCustomDialogListener() {
									@Override
									public void back(String name) {
									
									}
								});

						dialog.show();
						
					}else{
						intent.setClass(AboutUsActivity.this, CollectionActivity.class);
						startActivity(intent);
						finish();	
					}
					
					break;
				case 8:
					if (PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {//––用户没有登录––
						
						MyCustomDialog dialog = new MyCustomDialog(
								AboutUsActivity.this,
								new MyCustomDialog.OnCustomDialogListener() {
									@Override
									public void back(String name) {
									
									}
								});

						dialog.show();
						
					}else{
						intent.setClass(AboutUsActivity.this, MessageActivity.class);
						startActivity(intent);
						finish();	
					}
					break;
				case 9:
					if (PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")) {//––用户没有登录––
						
						MyCustomDialog dialog = new MyCustomDialog(
								AboutUsActivity.this,
								new MyCustomDialog.OnCustomDialogListener() {
									@Override
									public void back(String name) {
									
									}
								});

						dialog.show();
						
					}else{
						intent.setClass(AboutUsActivity.this, MyQuestionActivity.class);
						startActivity(intent);
						finish();	
					}
					break;
				case 10:
					intent.setClass(AboutUsActivity.this, SettingActivity.class);
					startActivity(intent);
					finish();
					break;
				case 11:
					// Position 11 targets this same activity: it starts a fresh AboutUsActivity
					// and finishes the current one, and the new instance sends the profile request
					// again.
					intent.setClass(AboutUsActivity.this, AboutUsActivity.class);
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
			}
		});
	}
	
	

	/**
	 * Fetches the current user's profile with a GET that carries the stored token as a query
	 * parameter. On success it parses data's id, role, name and avatar into one PersonalInfoData
	 * and each radar entry into a PersonRaderData, then schedules the adapter build. prlist is a
	 * field that is never cleared, so each call appends another set of radar entries.
	 */
	public void personalinfo() {
		HttpUtils http = new HttpUtils();
		// Limits how long xUtils may answer this GET from its response cache.
		http.configCurrentHttpCacheExpiry(10);
		http.send(HttpRequest.HttpMethod.GET, Const.web_perinfo+"?token="+ PrefUtil.getStringPref(this, "token"),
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
							// A missing data object or radar array throws a JSONException, which
							// is caught below. In that case the handler message is never sent and
							// the drawer list gets no adapter.
							JSONObject j = new JSONObject(s)
									.getJSONObject("data");
							PersonalInfoData pdata = new PersonalInfoData();
							pdata.setId(j.optString("id"));
							pdata.setRole(j.optString("role"));
							pdata.setName(j.optString("name"));
							pdata.setAvatar(j.optString("avatar"));
							JSONArray ja = j.getJSONArray("radar");
							for (int i = 0; i < ja.length(); i++) {
                                JSONObject jr =ja.optJSONObject(i);
                                PersonRaderData prdata = new PersonRaderData();
                                prdata.setId(jr.optString("id"));
                                prdata.setTitle(jr.optString("title"));
                                prdata.setValue(jr.optInt("value"));
                                prlist.add(prdata);
							}
							// pdata receives the same prlist object that handler1 later passes to
							// ContentAdapter.
							pdata.setRader(prlist);
							plist.add(pdata);
							// Waits 1000 ms before message 1 builds the adapter on the main
							// thread.
							handler1.sendEmptyMessageDelayed(1, 1000);
							Log.e("plist",plist.get(0).getAvatar());
							Log.e("PrefUtil.getStringPref(MainActivity.this)",PrefUtil.getStringPref(AboutUsActivity.this, "token"));
							

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network or HTTP failure only a toast is shown; plist stays empty
						// and no adapter is set.
						Toast.makeText(AboutUsActivity.this, "失败 ", Toast.LENGTH_SHORT).show();
					}
				});

	}

	

	/**
	 * from and to are in button widths and are converted to pixels with move.getWidth(); the
	 * translation is along x only. position feeds bgIndex, so 0 ends on menu_start and 1 ends on
	 * menu_back.
	 */
	public void anim(float from,float to,float position){
		
		slide=position;
		// bgIndex is a field read in onAnimationEnd. A new anim call before an earlier animation ends
		// changes which icon that earlier animation sets.
		bgIndex=(int)slide;
		Animation animation = new TranslateAnimation(
				
				//最初的x坐标
				move.getWidth()*from,
				//最终的x坐标
				move.getWidth()*to,
				0,
				0);
		animation.setDuration(200);
		// A 200 ms slide. Fill-after keeps the button drawn at its end offset instead of jumping
		// back to its layout position.
		animation.setFillAfter(true);
		//添加动画的监听
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			
			}
			// The icon is swapped only when the slide ends, so it changes as the button arrives.
			// bgIndex must be 0 or 1 to index the two-element array.
			@Override
			public void onAnimationEnd(Animation arg0) {
				
		
				//两张图片并创建数组
				move.setBackgroundResource(new int[]{R.drawable.menu_start,R.drawable.menu_back}[bgIndex]);
			}
		});
		//执行动画
		move.startAnimation(animation);
		
	}
	//跳转
	public void introduce(View v){
		
		// introduce, privacy and opinion each take a View so they can serve as click handlers.
		// Each opens its page and finishes this activity.
		Intent intent = new Intent(AboutUsActivity.this,IntroduceActivity.class);
		startActivity(intent);
		finish();
	}
	public void privacy(View v){
		
		Intent intent = new Intent(AboutUsActivity.this,PrivacyActivity.class);
		startActivity(intent);
		finish();
	}
	public void opinion(View v){
		
		Intent intent = new Intent(AboutUsActivity.this,OpinionActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public void onBackPressed() {
		
		// The default Back handling finishes this activity, and GameActivity is then started, so
		// Back from here always lands on GameActivity.
		super.onBackPressed();
		Intent intent = new Intent(AboutUsActivity.this,GameActivity.class);
		startActivity(intent);
		finish();
		
	}
	@Override
	protected void onResume() {
		// onResume时，调起
		
		super.onResume();
		// Reports the page's resume to Umeng analytics.
		MobclickAgent.onResume(this);
	}
	
}

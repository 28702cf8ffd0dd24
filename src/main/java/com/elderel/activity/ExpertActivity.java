/*
 * Shows a screen with a slide-out left menu and a pull-to-refresh list of experts that is fetched
 * page by page from a web service. onCreate wires the drawer, its animated toggle button and the
 * menu's navigation, and requests the user's profile and radar values for the menu adapter. It
 * then posts message 2 to handler1, which runs intiView, and intiView posts message 3, which runs
 * setFirstData to start a header refresh while no experts are loaded. The network callbacks fill
 * the shared entities list and pass it to handler, which installs or extends ExpertAdapter,
 * switches load-more on or off and stamps the refresh time. Menu rows and the two button methods
 * either open another activity and finish this one, or show MyCustomDialog when the stored role is
 * "0".
 */
package com.elderel.activity;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;
import com.cyroro.listviewrefresh.FreshTimeDBUtil;
import com.cyroro.listviewrefresh.Tools;
import com.cyroro.listviewrefresh.XListView;
import com.elderel.R;
import com.elderel.adapter.ContentAdapter;
import com.elderel.adapter.ExpertAdapter;
import com.elderel.data.ExpertList;
import com.elderel.data.PersonRaderData;
import com.elderel.data.PersonalInfoData;
import com.elderel.dialog.MyCustomDialog;
import com.elderel.http.Const;
import com.elderel.util.CircularProgress;
import com.elderel.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * XListView calls back into onRefresh and onLoadMore here, once intiView has registered this
 * activity as its listener.
 */
public class ExpertActivity extends Activity implements XListView.IXListViewListener {
	
	
	private DrawerLayout drawerLayout;
	private RelativeLayout leftLayout;
	ListView listView1;
	private ContentAdapter adapter;
	private ExpertAdapter expertadapter;
	 Button move;
	 CircularProgress progress;
	    /**
	     * Target of the latest drawer slide, in button widths; from keeps the previous target so
	     * each slide animates on from where the last one stopped.
	     */
	    float to;
	    LinearLayout layout;
	public static MainActivity mainActivity;
	private XListView listView;
	//refresh listView
		private String activityname = "MainActivity";
		FreshTimeDBUtil dbUtil = null;
		/**
		 * The one list of loaded experts: onRefresh clears and refills it, onLoadMore appends to
		 * it, and this same object is sent to handler as msg.obj.
		 */
		List<ExpertList> entities = new ArrayList<ExpertList>();
		/**
		 * Lowered by handler's failure case (-1).
		 */
		private int page = 1;
	/**
	 * Filled by personalinfo's success callback; each successful call appends another profile, and
	 * its radar entries go into prlist, which the profile and ContentAdapter share.
	 */
	List<PersonalInfoData> plist=new ArrayList<PersonalInfoData>();
	List<PersonRaderData> prlist=new ArrayList<PersonRaderData>();
	float from = 0.0f;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The image loader is initialized here, before any list adapter is created.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(ExpertActivity.this));
		this.setContentView(R.layout.activity_happiness);
		 PushAgent.getInstance(this).onAppStart();
		move=(Button)findViewById(R.id.emove);
		// The profile request starts before the drawer is set up; its result reaches the menu list
		// through handler1 one second after the response.
		personalinfo();
		drawerLayout = (DrawerLayout)findViewById(R.id.edrawerlayout);
		
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener(){

			@Override
			public void onDrawerStateChanged(int arg0) {
				
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				 // The drawer's slide offset, from 0 to 1, is scaled to 0 to 4 button widths; e.g.
				 // offset 0.5 gives to = 2, so the button moves from the previous target to 2
				 // widths and from then becomes 2.
				 to = slideOffset * 4;
				 anim(from, to, slideOffset);
		            from = to;
			}

			@Override
			public void onDrawerOpened(View arg0) {
				// clicked records whether the drawer is open, and the move button's listener reads
				// it to choose between closing and opening.
				clicked = true;
				
			}

			@Override
			public void onDrawerClosed(View arg0) {
				clicked = false;
				
			}
			
		});
		
		move.setOnClickListener(new View.OnClickListener(){

         @Override
         public void onClick(View arg0) {
             if (clicked) {
                 // Closing animates back from 4 widths to 0 with position 0, so the button ends with
                 // the menu_start icon. Opening below does the reverse and ends on menu_back.
                 anim(4f, 0f, 0f);
                 drawerLayout.closeDrawers();
                 Log.e("false", "false");
             } else {

                drawerLayout.openDrawer(Gravity.LEFT);
                 anim(0f, 4f, 1f);
                 Log.e("true", "true");
             }

         }
     });
		//******************************************************** 左部布局
		leftLayout=(RelativeLayout)findViewById(R.id.eleft);
        listView1=(ListView)leftLayout.findViewById(R.id.eleft_listview);
		// Rows map by position: 0 Five, 1 Login (only for role "0"), 2 Game, 3 Main, 4 Questions,
		// 5 a new ExpertActivity, 6 Search, 7 to 9 Collection, Message and MyQuestion (dialog for
		// role "0"), 10 Setting, 11 AboutUs; other positions do nothing.
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			     // The drawer closes on every row tap, including rows that only show a dialog or
			     // do nothing.
			     drawerLayout.closeDrawers();
				Intent intent=new Intent();
				switch (position) {
				case 0:
					intent.setClass(ExpertActivity.this, FiveActivity.class);
					startActivity(intent);
					finish();	
					break;
				case 5:
					intent.setClass(ExpertActivity.this, ExpertActivity.class);
					startActivity(intent);
					finish();	
				
					break;
				case 4:
					intent.setClass(ExpertActivity.this, QuestionsActivity.class);
					startActivity(intent);
					finish();	
					break;
				case 2:
					intent.setClass(ExpertActivity.this, GameActivity.class);
					startActivity(intent);
					finish();	
					break;
				case 6:
					intent.setClass(ExpertActivity.this, SearchActivity.class);
					startActivity(intent);
					finish();	
					break;
				
			
				case 3:
					intent.setClass(ExpertActivity.this, MainActivity.class);
					startActivity(intent);
					finish();	
					break;
				case 11:
					intent.setClass(ExpertActivity.this, AboutUsActivity.class);
					startActivity(intent);
					finish();	
					break;
				case 10:
					intent.setClass(ExpertActivity.this, SettingActivity.class);
					startActivity(intent);
					finish();	
					break;
				case 1:
					// For any role other than "0", row 1 does nothing beyond closing the drawer.
					if(PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")){
					intent.setClass(ExpertActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();	
		    		}
					break;
				case 7:
					if(PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")){
						// The dialog's callback is empty, so for role "0" the dialog replaces the
						// navigation and nothing happens after it is dismissed.
						MyCustomDialog dialog=new MyCustomDialog(ExpertActivity.this,new MyCustomDialog.OnCustomDialogListener(){
							public void back(String name) {

							}
						});
						dialog.show();
		    			
		    		} else {
		    			intent.setClass(ExpertActivity.this, CollectionActivity.class);
						startActivity(intent);
						finish();	
		    		}
					break;
				case 8:
					if(PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")){
						MyCustomDialog dialog=new MyCustomDialog(ExpertActivity.this,new MyCustomDialog.OnCustomDialogListener(){
							public void back(String name) {

							}
						});
						dialog.show();
		    			
		    		} else {
		    			intent.setClass(ExpertActivity.this, MessageActivity.class);
						startActivity(intent);
						finish();	
		    		}
					
					break;
				case 9:
					if(PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")){
						MyCustomDialog dialog=new MyCustomDialog(ExpertActivity.this,new MyCustomDialog.OnCustomDialogListener(){
							public void back(String name) {

							}
						});
						dialog.show();
		    			
		    		} else {
		    			intent.setClass(ExpertActivity.this, MyQuestionActivity.class);
						startActivity(intent);
						finish();	
		    		}
					
					break;
				default:
					break;
				}
			}
		});
		dbUtil = new FreshTimeDBUtil(this);//实例化XListVIew刷新时间的数据库工具类
		// View setup is deferred by 200 ms through handler1 message 2 instead of running inline.
		handler1.sendEmptyMessageDelayed(2, 200);//发消息去执行初始化View方法

	}
	/**
	 * Index into {menu_start, menu_back}, which onAnimationEnd uses to pick the button background.
	 */
	int bgIndex;
	float slide = 0f;
	boolean clicked = false;
	/**
	 * Slides the move button horizontally from from times its width to to times its width over 200
	 * ms; e.g. anim(0, 4, 1) on a 48 px button moves it from 0 to 192 px, and the background then
	 * becomes menu_back.
	 */
	public void anim(float from, float to,float position) {
		this.slide=position;
		// Truncation picks the icon: any position below 1 gives 0 (menu_start), and only exactly 1 gives
		// 1 (menu_back). Drawer slide offsets therefore show the back icon only when the drawer is
		// fully open.
		bgIndex=(int)this.slide;
		// getWidth is 0 before the first layout pass, so an animation started before then moves
		// the button nowhere.
		Animation anim = new TranslateAnimation(move.getWidth() * from, move.getWidth() * to, 0f, 0f);
		anim.setDuration(200);
		// fillAfter keeps the button drawn at the end position, because a TranslateAnimation does
		// not move the view itself.
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation arg0) {
				int[] ids = new int[] {R.drawable.menu_start, R.drawable.menu_back};
                // This reads the field bgIndex when the animation ends, so it uses the value from the
                // latest anim call, not necessarily the call that started this animation.
                move.setBackgroundResource(ids[bgIndex]);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationStart(Animation arg0) {

			}
			
		});
		move.startAnimation(anim);

	}
	@Override
    public void onBackPressed() {
		// Back always opens GameActivity and finishes this screen instead of doing the default
		// back navigation.
		Intent intent=new Intent(this,GameActivity.class);
		startActivity(intent);
		finish();
    }
	public void personalinfo() {
		HttpUtils http = new HttpUtils();
		// The xUtils cache expiry for this instance is 10 milliseconds.
		http.configCurrentHttpCacheExpiry(10);
		http.send(HttpRequest.HttpMethod.GET,
				Const.web_perinfo + "?token=" + PrefUtil.getStringPref(this, "token"),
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
							// Expects {"data": {..., "radar": [...]}}; a missing object or array
							// throws JSONException, which is caught below, so no menu adapter
							// message is sent, while optString gives "" for a missing field.
							JSONObject j=new JSONObject(s).getJSONObject("data");
							PersonalInfoData pdata=new PersonalInfoData();
							pdata.setId(j.optString("id"));
							pdata.setRole(j.optString("role"));
							pdata.setName(j.optString("name"));
							pdata.setAvatar(j.optString("avatar"));
							JSONArray ja=j.getJSONArray("radar");
							for(int i=0;i<ja.length();i++){
								JSONObject jr=ja.optJSONObject(i);
								PersonRaderData prdata=new PersonRaderData();
								prdata.setId(jr.optString("id"));
								prdata.setTitle(jr.optString("title"));
								// optInt gives 0 when "value" is missing or not numeric.
								prdata.setValue(jr.optInt("value"));
								prlist.add(prdata);
							}
							pdata.setRader(prlist);
							plist.add(pdata);
							
							// Case 1 of handler1 builds the menu adapter from plist and prlist one
							// second later.
							handler1.sendEmptyMessageDelayed(1, 1000);
							// Logs the first profile's avatar, which, if the request has succeeded
							// before, is the one from the earliest success.
							Log.e("plist",plist.get(0).getAvatar());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ExpertActivity.this, "失败 ", Toast.LENGTH_SHORT).show();
					}
				});
		
	}
	
	/**
	 * Messages: 1 builds the menu adapter, 2 runs intiView, 3 runs setFirstData. The handler is
	 * created with the activity, so it uses the main thread's looper.
	 */
	public Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter=new ContentAdapter(ExpertActivity.this, plist,prlist);
				listView1.setAdapter(adapter);
				break;
			case 2:
				intiView();
				break;
			case 3:
				setFirstData();
				break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void onPause() {
		
		super.onPause();
		
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * This must run before any handler message or XListView callback touches listView, progress or
	 * layout.
	 */
	private void intiView(){
		 listView = (XListView)findViewById(R.id.expertlist);
		 progress=(CircularProgress)findViewById(R.id.eprogress);
		 layout=(LinearLayout)findViewById(R.id.econtain);
		
		
			// 设置x.listview参数	
			listView.setXListViewListener(this);
			// Load-more stays off until the first page arrives; handler case 0 decides whether to
			// turn it on.
			listView.setPullLoadEnable(false);
			listView.setFooterDividersEnabled(false);
			listView.setHeaderDividersEnabled(false);
			handler1.sendEmptyMessageDelayed(3, 100);
	}
	//**********************************************		专家列表	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings({ "unchecked" })
		public void handleMessage(Message msg) {
			onLoad(); // 结束刷新方法
			switch (msg.what) {
			// 表示初始化时加载数据
			case 0:
			
				// The adapter is rebuilt from the entities list itself.
				expertadapter = new ExpertAdapter(ExpertActivity.this, (List<ExpertList>) msg.obj);
				listView.setAdapter(expertadapter);
				expertadapter.notifyDataSetChanged();
			
				if(entities.size() >= expertadapter.getCount()){
					listView.setPullLoadEnable(true);
				}else{
					listView.setPullLoadEnable(false);
				}
				break;
				// 表示加载多的数据
			case 1:
				expertadapter.addList((List<ExpertList>) msg.obj);
				expertadapter.notifyDataSetChanged();
				
				
				// When entities and the adapter report the same count, the list is told it has
				// finished; otherwise load-more is switched off.
				if(entities.size() == expertadapter.getCount()){
					
					listView.finish(true);
				 }else{
					 listView.setPullLoadEnable(false);
				 }
				break;
			// 表示上刷新
			case 2:
				listView.stopHeaderRefresh();
				break;
			// 表示请求失败 
			case -1:
				page--;
				Toast.makeText(ExpertActivity.this, "数据加载失败！", Toast.LENGTH_SHORT).show();
				break;
			}
			// Both refresh indicators are stopped after every message, whatever its code.
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};
	/**
	 * Fetches the first page: an empty fromId and pageSize 10.
	 */
	public void onRefresh() {
		HttpUtils http= new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, Const.web_exp +
				 "?token="+PrefUtil.getStringPref(getApplicationContext(), "token")+"&fromId="+""+"&pageSize="+10,
                 new RequestCallBack<String>() {
						public void onStart() {
					}
					public void onLoading(long total, long current, boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("加载方法", "执行");
						String s = responseInfo.result;
						// entities is cleared before parsing, so a malformed response leaves it
						// empty, and message 0 still installs an adapter over that empty list.
						entities.clear();
						try {
							JSONArray jsonArray = new JSONObject(s).getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jo = jsonArray.optJSONObject(i);
								Gson gson=new Gson();
								// Each element is turned back into text and parsed by Gson into an
								// ExpertList.
								ExpertList expert=gson.fromJson(jo+"", ExpertList.class);
								entities.add(expert); 
								Log.e("expert", expert.getAvatar());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message msg = new Message();
						msg.what = 0;
						msg.obj = entities;
						handler.sendMessage(msg);
						Log.e("aa", "bb");
						// The spinner is hidden and the content shown once the response arrives;
						// onFailure does the same for a failed request.
						progress.setVisibility(View.GONE);
						layout.setVisibility(View.VISIBLE);
						// Message 2 stops the header refresh 100 ms after the response is handled.
						handler.sendEmptyMessageDelayed(2, 100);
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "失败 ", Toast.LENGTH_SHORT).show();
						progress.setVisibility(View.GONE);
						layout.setVisibility(View.VISIBLE);
						// On failure the spinner is hidden and the header refresh stopped, but
						// entities and the adapter stay as they were.
						handler.sendEmptyMessage(2);
					}
				});
	}
	@Override
	public void onLoadMore() {
		// The id of the adapter's last item is the cursor for the next page; this needs
		// expertadapter to be set and to hold at least one item, because a count of 0 gives index
		// -1.
		String fromId=entities.get( expertadapter.getCount()-1).getId();
		Log.e("fromId", fromId);
		HttpUtils http =new HttpUtils();
		Log.e("size大小", entities.size()+"");
		http.send(HttpRequest.HttpMethod.GET,
			 		      Const.web_exp + "?token="+PrefUtil.getStringPref(getApplicationContext(), "token")+"&fromId="+fromId+"&pageSize="+10,
						new RequestCallBack<String>() {
							public void onStart() {
							}
							public void onLoading(long total, long current, boolean isUploading) {
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String s = responseInfo.result;
								try {
									JSONArray jsonArray = new JSONObject(s).getJSONArray("data");
									Log.e("a", jsonArray+"");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jo = jsonArray.optJSONObject(i);
										Gson gson=new Gson();
										ExpertList expert=gson.fromJson(jo+"", ExpertList.class);
										// New experts are appended, so entities grows with each
										// page.
										entities.add(expert); 
										Log.e("expert", expert.getAvatar());
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Message msg = new Message();
								msg.what = 1;
								msg.obj = entities;
								handler.sendMessage(msg);
							}
							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(getApplicationContext(), "失败 ", Toast.LENGTH_SHORT).show();
								// A failed page leaves entities unchanged and only stops the
								// header refresh.
								handler.sendEmptyMessage(2);
							}
					});
	}
	//**********************************刷新
	private void onLoad() {
		// The label shows the previously stored refresh time; the current time is stored after it,
		// so each refresh displays the time of the one before.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(activityname, activityname)));
		// 找到当前时间
		dbUtil.addRecord(activityname, activityname, String.valueOf(System.currentTimeMillis()));
	}
	public void setFirstData(){
		onLoad();//结束刷新方法

	    // With no experts loaded, a header refresh is started unless one is already running, and
	    // message 2 ends it after one second.
	    if (entities.size() <= 0) {
			//无数据时自动刷新获取数据
			if(!listView.mPullRefreshing)
				listView.startHeaderRefresh();

			if(listView.mPullRefreshing){
				// 延时一秒后取消刷新
				handler.sendEmptyMessageDelayed(2, 1000);
			}
		}
	}
	/**
	 * Role "0" gets the dialog; any other role opens ConsultActivity and finishes this screen.
	 */
	public void go(View v){
		if(PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")){
			MyCustomDialog dialog=new MyCustomDialog(ExpertActivity.this,new MyCustomDialog.OnCustomDialogListener(){

				@Override
				public void back(String name) {
					
				}

			});
			dialog.show();
			
		} else {
			Intent intent=new Intent(this,ConsultActivity.class);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * Role "0" gets the dialog; any other role opens BExpertActivity and finishes this screen.
	 */
	public void expert(View v){
		if(PrefUtil.getStringPref(getApplicationContext(), "role").equals("0")){
			MyCustomDialog dialog=new MyCustomDialog(this,new MyCustomDialog.OnCustomDialogListener(){

				@Override
				public void back(String name) {
					
				}

			});
			dialog.show();
			
		} else {
			Intent intent=new Intent(this,BExpertActivity.class);
			startActivity(intent);
			finish();
		}
	}
	



}

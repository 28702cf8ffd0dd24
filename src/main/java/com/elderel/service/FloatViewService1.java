/*
 * Adds a full-width phone-type overlay near the bottom of the screen while the service runs. The
 * overlay has two controls: a tap on its layout toggles a drawer, and a tap on its vip button asks
 * MainActivity to start becoming VIP. Both targets are static fields filled by initlayout, and the
 * open/closed state comes from initclick. The click handler reads that state and calls anim, which
 * slides the button and sets its background when the slide ends. The overlay is removed again in
 * onDestroy.
 */
package com.elderel.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.elderel.R;
import com.elderel.activity.MainActivity;

public class FloatViewService1 extends Service {

	    /**
	     * This tag is the same string FloatViewService uses, so log lines from both services
	     * appear under one tag.
	     */
	    private static final String TAG = "FloatViewService";
	 
	    private WindowManager mWindowManager;
	    private WindowManager.LayoutParams wmParams;
	    private static Button mFloatView;
	    private static Button vip;
	    private RelativeLayout mFloatLayout;
	    static boolean clicked=false;
	    private RelativeLayout flayout;
	    
	     
	    @Override
	    public void onCreate() {
	        super.onCreate();
	        Log.i(TAG, "onCreate");
	        createFloatView();
	    }
	 
	    @SuppressLint("InflateParams")
	    private void createFloatView() {
	    	
	    	Log.e("------","createFloatView");
	        wmParams = new WindowManager.LayoutParams();
	        //获取WindowManager服务
	        mWindowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
	        //设置LayoutParams(全局变量）相关参数
	        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 系统提示类型,重要
	        wmParams.format = PixelFormat.RGBA_8888;
	        /*
	         * 这里设置的是LayoutParams的flags
	         * LayoutParams.FLAG_NOT_FOCUSABLE不可聚焦
	         */
	        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	        //调整悬浮窗口至左上角
	        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
	      //以屏幕左上角为原点，设置x、y初始值
	        Display display = mWindowManager.getDefaultDisplay();
	        int height = display.getHeight();
	        wmParams.x = 0;
	        // The overlay's top edge is placed 200 pixels above the display bottom; for example, a
	        // display 1280 pixels high gives y = 1080.
	        wmParams.y = height-200;
	        //设置悬浮窗口长宽数据    
	        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
	        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	         
	        LayoutInflater inflater = LayoutInflater.from(getApplication());
	        //获取浮动窗口视图所在布局
	        mFloatLayout = (RelativeLayout) inflater.inflate(R.layout.alert_window_menu, null);
	        flayout=(RelativeLayout) mFloatLayout.findViewById(R.id.flayout);
	        //添加mFloatLayout
	        mWindowManager.addView(mFloatLayout, wmParams);
	        mFloatView = (Button) mFloatLayout.findViewById(R.id.alert_window_imagebtn);
	        vip = (Button) mFloatLayout.findViewById(R.id.vip);
	        // A tap here calls toBeVip on the activity that initlayout stored. context stays null
	        // until initlayout runs, so initlayout must be called before the vip button is used.
	        vip.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					context.toBeVip();
				}
			});
	        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
	                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
	                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	         
	        //浮动窗口按钮
	        flayout.setOnClickListener(new View.OnClickListener() {
								
				@Override
				public void onClick(View arg0) {
					// A tap when clicked is true slides the button back from 4 widths to 0 and
					// closes the drawers. Otherwise the left drawer opens and the button slides
					// out to 4 widths. clicked is left for initclick to update.
					if(clicked){
						anim(4,0,0);
						drawerLayout.closeDrawers();
						Log.e("false","false");
					}
					else{
						drawerLayout.openDrawer(Gravity.LEFT);
						anim(0,4,1);
						Log.e("true","true");
					}
					
					
				}
			});
	         
	    }
	    
	    /**
	     * Both this field and context are assigned together in initlayout. Both taps depend on
	     * them.
	     */
	    static DrawerLayout drawerLayout;
	    /**
	     * This static field keeps a reference to the activity for as long as the class is loaded,
	     * or until initlayout replaces it.
	     */
	    static MainActivity context;
	    public static void initclick(boolean c){
	    	clicked=c;
	    }
	    public static void initlayout(DrawerLayout d,MainActivity mContext){
	    	drawerLayout=d;
	    	context=mContext;
	    }

	    static float i;
	    static int j;
	    /**
	     * Offsets are in multiples of the button width: for a 120-pixel button, anim(4,0,0) moves
	     * it from 480 back to 0. x3, truncated into the static j, selects menu_start for 0 or
	     * menu_back for 1.
	     */
	    public static void anim(float x1,float x2,float x3){
	    	i=x3;
			j=(int)i;
			Animation a1 = new TranslateAnimation(mFloatView.getWidth() * x1, mFloatView.getWidth() * x2, 0, 0);  
	        a1.setDuration(200);  
	        // The button keeps its end offset after the 200 ms slide. Only its drawing moves, not
	        // its layout bounds.
	        a1.setFillAfter(true); 
	        a1.setAnimationListener(new Animation.AnimationListener() {  
		        @Override  
		        public void onAnimationStart(Animation animation) {  
		              
		        }  
		  
		        @Override  
		        public void onAnimationRepeat(Animation animation) {  
		              
		        }  
		  
		        @Override  
		        public void onAnimationEnd(Animation animation) {  
		        	// This reads the shared static j at the moment the slide ends. An anim call
		        	// that overlaps a running slide therefore decides the background for both
		        	// slides.
		        	mFloatView.setBackgroundResource((new int[]{R.drawable.menu_start, R.drawable.menu_back})[j]);


		        }  
		    });  
	        mFloatView.startAnimation(a1);
			
	    }
	    
	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // The overlay window is taken off the screen here, because otherwise it would outlive
	        // the service.
	        if(mFloatLayout != null)     
	        {   
	            //移除悬浮窗口   
	        	mWindowManager.removeView(mFloatLayout);    
	        }
	    }
	    @Override
	    public IBinder onBind(Intent intent) {
	        // Binding is not offered; the service works only when it is started.
	        return null;
	    }
}

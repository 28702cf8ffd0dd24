/*
 * Lets the user pick one of four stages, with each button writing its own state value into a
 * bundle filled in advance. The button then starts FiveActivity and finishes this screen. The
 * incoming state extra is read but not placed in the outgoing bundle; the click supplies state
 * instead.
 */
package com.elderel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.message.PushAgent;
import com.elderel.R;

/**
 * Step for choosing the child's stage. It forwards sex, parent and data unchanged to FiveActivity
 * with the chosen state.
 */
public class StateActivity extends Activity {
	
	private Button btn_back;
	private Button btn1,btn2,btn3,btn4;
	String sex,state,parent,data;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_state);
		PushAgent.getInstance(this).onAppStart();
		
		btn1=(Button)findViewById(R.id.btn_home);
		btn2=(Button)findViewById(R.id.btn_kindergarten);
		btn3=(Button)findViewById(R.id.btn_primaryschool);
		btn4=(Button)findViewById(R.id.btn_middleschool);
		btn_back=(Button)findViewById(R.id.btn_back);
		
		// The starting intent must carry extras, otherwise getString is called on null.
		Bundle bundle2 = this.getIntent().getExtras();
		sex = bundle2.getString("sex");  
		state = bundle2.getString("state"); 
		parent = bundle2.getString("parent"); 
		data = bundle2.getString("data");
		Intent intent = new Intent(StateActivity.this,
				FiveActivity.class);
	    // The bundle is filled once with the three passed-through extras. Each click only adds
	    // state, so these values are the ones from the starting intent.
	    Bundle bundle=new Bundle();
		bundle.putString("sex", sex);
		bundle.putString("parent", parent);
		bundle.putString("data", data);
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// resetView clears all four buttons before the chosen one is marked, so only one
				// shows as selected.
				resetView();
				btn1.setBackgroundResource(R.drawable.checkbox_selected);
				// The state values are Chinese labels for home, kindergarten, primary school and
				// middle school, matching the four buttons in order.
				bundle.putString("state", "家");
				// putExtras copies the bundle's current entries into the intent, so state reaches
				// FiveActivity together with sex, parent and data.
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetView();
				btn2.setBackgroundResource(R.drawable.checkbox_selected);
				bundle.putString("state", "幼儿园");
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetView();
				btn3.setBackgroundResource(R.drawable.checkbox_selected);
				bundle.putString("state", "小学");
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		btn4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetView();
				btn4.setBackgroundResource(R.drawable.checkbox_selected);
				bundle.putString("state", "中学");
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		
	
	
	}
	private void resetView(){
		btn1.setBackgroundResource(R.drawable.checkbox_unselected);
		btn2.setBackgroundResource(R.drawable.checkbox_unselected);
		btn3.setBackgroundResource(R.drawable.checkbox_unselected);
		btn4.setBackgroundResource(R.drawable.checkbox_unselected);
	}

}

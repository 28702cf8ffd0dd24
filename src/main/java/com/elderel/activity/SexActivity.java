/*
 * Records the child's sex as one step of a selection flow. It reads sex, state, parent and data
 * from the starting intent. Either choice button forwards state, parent and data unchanged with
 * the new sex to FiveActivity, then finishes this screen.
 */
package com.elderel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.message.PushAgent;
import com.elderel.R;

public class SexActivity extends Activity {
	
	public Button btn_back;
	public Button btn_boy,btn_girl,btn_affirm;
	
	String sex,state,parent,data;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sex);
		PushAgent.getInstance(this).onAppStart();
		
		btn_boy=(Button)findViewById(R.id.btn_boy);
		btn_girl=(Button)findViewById(R.id.btn_girl);
		btn_affirm=(Button)findViewById(R.id.btn_affirm);
		btn_back=(Button)findViewById(R.id.btn_back);
		
		// The starting intent must carry extras. The incoming sex value is read, but each button
		// replaces it with its own.
		Bundle bundle2 = this.getIntent().getExtras();
		sex = bundle2.getString("sex");  
		state = bundle2.getString("state"); 
		parent = bundle2.getString("parent"); 
		data = bundle2.getString("data");
		// One intent and one bundle are shared by both listeners. Each click starts FiveActivity
		// and finishes this screen, so only one choice is normally sent.
		Intent intent = new Intent(SexActivity.this,
				FiveActivity.class);
	    Bundle bundle=new Bundle();
		btn_boy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetView();
				// The selected look is set only after resetView has cleared both buttons, so just
				// the chosen one is marked.
				btn_boy.setBackgroundResource(R.drawable.checkbox_selected);
				bundle.putString("sex", "男");
				bundle.putString("state", state);
				bundle.putString("parent", parent);
				bundle.putString("data", data);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		btn_girl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetView();
				btn_girl.setBackgroundResource(R.drawable.checkbox_selected);
				bundle.putString("sex", "女");
				bundle.putString("state", state);
				bundle.putString("parent", parent);
				bundle.putString("data", data);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
	
	
	}
	private void resetView(){
		btn_boy.setBackgroundResource(R.drawable.checkbox_unselected);
		btn_girl.setBackgroundResource(R.drawable.checkbox_unselected);
	}

}

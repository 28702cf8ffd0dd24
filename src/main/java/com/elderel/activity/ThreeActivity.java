/*
 * Lets the user choose which parent is answering, storing 爸爸 or 妈妈 as the parent extra. It passes
 * the incoming sex and state along to FourActivity, then finishes this screen. The data extra is
 * neither read nor forwarded here.
 */
package com.elderel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.message.PushAgent;
import com.elderel.R;

//选择爸爸或者妈妈
public class ThreeActivity extends Activity {
	private Button btn1,btn2;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.three);
		PushAgent.getInstance(this).onAppStart();
		
		btn1=(Button)findViewById(R.id.btn_dady);
		btn2=(Button)findViewById(R.id.btn_mom);
		
		// The starting intent must carry extras. sex and state are final locals so that the click
		// listeners can capture them.
		Bundle bundle1 = this.getIntent().getExtras();
		final String sex = bundle1.getString("sex");  
		final String state = bundle1.getString("state");
		
		Intent intent = new Intent(ThreeActivity.this,
				FourActivity.class);
	    Bundle bundle=new Bundle();
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetView();
				
				btn1.setBackgroundResource(R.drawable.checkbox_selected);
				// This bundle is filled inside each click, unlike StateActivity's bundle, so it
				// holds only sex, state and parent.
				bundle.putString("sex", sex);
				bundle.putString("state", state);
				bundle.putString("parent", "爸爸");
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
				bundle.putString("sex", sex);
				bundle.putString("state", state);
				bundle.putString("parent", "妈妈");
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
	
	
	}
	
	private void resetView(){
		btn2.setBackgroundResource(R.drawable.checkbox_unselected);
		btn2.setBackgroundResource(R.drawable.checkbox_unselected);
	}
}

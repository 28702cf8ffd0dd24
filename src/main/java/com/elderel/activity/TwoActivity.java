/*
 * Shows four choice buttons and passes the picked one on to ThreeActivity. The "sex" extra from
 * the previous screen is read once in onCreate. It is put, together with a fixed "state" label for
 * the tapped button, into one bundle and one intent that all four listeners share. Each click
 * clears every highlight, marks the tapped button, starts ThreeActivity and finishes this screen,
 * so it leaves the back stack.
 */
package com.elderel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.message.PushAgent;
import com.elderel.R;

public class TwoActivity extends Activity {

	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();

		btn1 = (Button) findViewById(R.id.btn_home);
		btn2 = (Button) findViewById(R.id.btn_kindergarten);
		btn3 = (Button) findViewById(R.id.btn_primaryschool);
		btn4 = (Button) findViewById(R.id.btn_middleschool);
		// Read once here and captured by every listener; if the caller sent no "sex" extra this is
		// null, and null is forwarded as is.
		final String sex = getIntent().getStringExtra("sex");
		final Intent intent = new Intent(TwoActivity.this, ThreeActivity.class);
		// One bundle and intent serve all buttons; putString overwrites the "state" key, so the
		// extras carry only the latest choice.
		final Bundle bundle = new Bundle();

		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetView();
				btn1.setBackgroundResource(R.drawable.checkbox_selected);
				bundle.putString("sex", sex);
				bundle.putString("state", "家");
				intent.putExtras(bundle);
				startActivity(intent);
				TwoActivity.this.finish();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetView();
				btn2.setBackgroundResource(R.drawable.checkbox_selected);
				bundle.putString("sex", sex);
				bundle.putString("state", "幼儿园");
				intent.putExtras(bundle);
				startActivity(intent);
				TwoActivity.this.finish();

			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetView();
				btn3.setBackgroundResource(R.drawable.checkbox_selected);
				bundle.putString("sex", sex);
				bundle.putString("state", "小学");
				intent.putExtras(bundle);
				startActivity(intent);
				TwoActivity.this.finish();
			}
		});
		btn4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetView();
				btn4.setBackgroundResource(R.drawable.checkbox_selected);
				bundle.putString("sex", sex);
				bundle.putString("state", "中学");
				intent.putExtras(bundle);
				startActivity(intent);
				TwoActivity.this.finish();
			}
		});
	}

	/**
	 * Called before each highlight so that only the tapped button ends up showing
	 * checkbox_selected.
	 */
	private void resetView() {
		btn1.setBackgroundResource(R.drawable.checkbox_unselected);
		btn2.setBackgroundResource(R.drawable.checkbox_unselected);
		btn3.setBackgroundResource(R.drawable.checkbox_unselected);
		btn4.setBackgroundResource(R.drawable.checkbox_unselected);
	}
}

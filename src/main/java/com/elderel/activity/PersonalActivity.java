/*
 * Asks the user to pick a gender with two buttons. Either button marks itself selected, opens
 * TwoActivity with the chosen label in the "sex" extra, and closes this screen.
 */
package com.elderel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.message.PushAgent;
import com.elderel.R;

public class PersonalActivity extends Activity {
	public Button btn_boy, btn_girl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		btn_boy = (Button) findViewById(R.id.btn_boy);
		btn_girl = (Button) findViewById(R.id.btn_girl);
		btn_boy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons are unmarked first, so only the tapped one shows as selected.
				resetView();
				btn_boy.setBackgroundResource(R.drawable.checkbox_selected);
				Intent intent = new Intent(PersonalActivity.this,
						TwoActivity.class);
				// TwoActivity reads the selection from the "sex" extra; finishing afterwards keeps
				// this screen out of the back stack.
				intent.putExtra("sex", "男");
				startActivity(intent);
				finish();
			}
		});
		btn_girl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetView();
				btn_girl.setBackgroundResource(R.drawable.checkbox_selected);
				Intent intent = new Intent(PersonalActivity.this,
						TwoActivity.class);
				intent.putExtra("sex", "女");
				startActivity(intent);
				finish();
			}
		});
	}

	private void resetView() {
		btn_boy.setBackgroundResource(R.drawable.checkbox_unselected);
		btn_girl.setBackgroundResource(R.drawable.checkbox_unselected);
	}

}

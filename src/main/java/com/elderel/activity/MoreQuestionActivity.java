/*
 * Screen that only inflates the activity_more_question layout and adds no behaviour of its own.
 */
package com.elderel.activity;

import android.app.Activity;
import android.os.Bundle;

import com.elderel.R;

public class MoreQuestionActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_question);
	}
}

/*
 * A bare View with the two usual constructors; it adds no drawing or behavior of its own.
 */
package com.elderel.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

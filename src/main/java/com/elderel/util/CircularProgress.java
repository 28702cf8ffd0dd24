/*
 * Draws a 270-degree arc in one fixed color that turns once per second, and asks for a new frame
 * after each draw while the view is shown. Size defaults to 40dp each way unless the layout sets
 * it.
 */
package com.elderel.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate spinner: a turning arc, redrawn while the view is shown.
 */
public class CircularProgress extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final int defaultSize;

	public CircularProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// On a density-2 screen this is 80 pixels; resolveSize in onMeasure uses it unless the
		// parent fixes the size exactly or allows less.
		defaultSize = (int) (40 * density);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(3 * density);
		paint.setColor(Color.rgb(0x33, 0x99, 0xcc));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting by the stroke width keeps the round stroke inside the view; the square is
		// centred, so a 200x100 view draws in the 100x100 square starting at x=50.
		float inset = paint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
		// The start angle comes from the clock, so 250 ms into a second the arc starts at
		// 250*360/1000 = 90 degrees.
		float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000;
		canvas.drawArc(oval, start, 270, false, paint);
		// Frames stop once the view or an ancestor is hidden; any later draw restarts the loop.
		if (isShown()) {
			postInvalidateOnAnimation();
		}
	}
}

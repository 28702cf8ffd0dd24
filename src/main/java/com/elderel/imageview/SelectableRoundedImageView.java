/*
 * Clips the normal ImageView drawing to an oval inside the padding when oval is set, and draws as
 * a plain ImageView otherwise; setOval asks for a redraw so the change shows at once.
 */
package com.elderel.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that can draw its picture clipped to an oval.
 */
public class SelectableRoundedImageView extends ImageView {
	private boolean oval;
	/**
	 * Reused on every oval draw, so no Path is allocated per frame; it is reset first so earlier
	 * ovals do not pile up.
	 */
	private final Path clipPath = new Path();

	public SelectableRoundedImageView(Context context) {
		super(context);
	}

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOval(boolean oval) {
		this.oval = oval;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!oval) {
			super.onDraw(canvas);
			return;
		}
		clipPath.reset();
		// The oval spans the content box: a 100x100 view with 10 padding on each side clips to the
		// oval from 10,10 to 90,90.
		clipPath.addOval(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), Path.Direction.CW);
		// Restoring to this count undoes the clip, so later drawing on the same canvas is not cut
		// to the oval.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}

/*
 * Draws a five-axis radar chart inside a RelativeLayout, with an avatar ImageView placed near its
 * centre. setOptions supplies the five level values and the avatar source, and turns the values
 * into fractions of the largest. onDraw then runs initView, drawBorder and drawDataPointer in that
 * order, because each step reads geometry that the step before it stored in fields. The sizes,
 * centre, image placement and data points are set on the first draw that finds them unset and are
 * kept after that, while the radius and vertex markers are recomputed on every draw. One Paint is
 * shared and restyled by each drawing step.
 */
package com.example.myview1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.elderel.R;
import com.elderel.data.PersonRaderData;
import com.elderel.data.PersonalInfoData;
import com.elderel.util.PrefUtil;

import java.util.List;

public class MyView extends RelativeLayout {
	private Paint mPaint;
	private int mLeftDistance;// 左边到父容器的距离
	private int mRightDistance;// 右边到父容器的距离
	private int mTopDistance;// 上边到父容器的距离
	private int mLeftBottomDistance;// 左下点到父容器的距离
	private int mRightBottomDistance;// 右下点到父容器的距离
	private int mWidth;// 宽度
	private int mHeight;// 高度
	private final int totalNums = 5;// 雷达五边多边形
	private int[] mLevelNums = new int[totalNums];// 各级别数据
	/**
	 * Each level divided by the largest level, filled by setScale, so the longest axis has the
	 * value 1.
	 */
	private float[] mLevelScales = new float[totalNums];//各级别尺寸等级
	private String[] mLevelsNames = new String[totalNums];// 级别名称
	private float mScale;// 最大与最小级别之比
	private int totalLength;// 半径长度
	private final int mBorderColor = 0xffffffff;// 外边框颜色
	private final int mSolidColor = 0xff000000;// 圆中心颜色
	/**
	 * Half the side of each vertex marker box, and the distance the black pentagon's corners sit
	 * from the vertex centres.
	 */
	private final int pointer_radius = 8;
	private Bitmap mBitmap;
	private final int mInnerBorderColor = 0xffffff00;// 内边框颜色
	private final int mPointColor = 0xffffff00;// 数据点线颜色
	private final String mNormalNameSpace = "http://schemas.android.com/apk/res/android";
	private final String mDIYNameSpace = "http://myview.example";
	private int mImgRes;
	private DisplayOptions mOptions;

	/**
	 * A box given by its top-left corner (x, y) and bottom-right corner (x_1, y_1). Vertex markers
	 * use all four values and data points use only x and y. The setters return this so drawBorder
	 * can chain them.
	 */
	private class Pointer {
		public Pointer(float x, float y, float x_1, float y_1) {
			this.x = x;
			this.y = y;
			this.x_1 = x_1;
			this.y_1 = y_1;
		}

		public Pointer() {
		}

		public float x;
		public float y;
		public float x_1;
		public float y_1;

		public Pointer setY_1(float y_1) {
			this.y_1 = y_1;
			return this;
		}

		public Pointer setX(float mX) {
			this.x = mX;
			return this;
		}

		public Pointer setY(float mY) {
			this.y = mY;
			return this;
		}

		public Pointer setX_1(float x_1) {
			this.x_1 = x_1;
			return this;
		}

	}

	private Pointer mCenterPoint = new Pointer();
	private Pointer mTopPoint = new Pointer();
	private Pointer mLeftPoint = new Pointer();
	private Pointer mRightPoint = new Pointer();
	private Pointer mLeftBottomPoint = new Pointer();
	private Pointer mRightBottomPoint = new Pointer();
	private Pointer mDataTopPoint = new Pointer();
	private Pointer mDataLeftPoint = new Pointer();
	private Pointer mDataRightPoint = new Pointer();
	private Pointer mDataLeftBottomPoint = new Pointer();
	private Pointer mDataRightBottomPoint = new Pointer();
	/**
	 * Holds the data points in the same top, left, left-bottom, right-bottom, right order as
	 * mPointers, which is the order in which both polygons are traced.
	 */
	private Pointer[] mDataPointers = new Pointer[] { mDataTopPoint,
			mDataLeftPoint, mDataLeftBottomPoint, mDataRightBottomPoint,
			mDataRightPoint };
	private Pointer[] mPointers = new Pointer[] { mTopPoint, mLeftPoint,
			mLeftBottomPoint, mRightBottomPoint, mRightPoint };
	private int mBorderWidth;
	private float deviation_vertical;
	private float deviation_horizontal_left;
	private float deviation_horizontal_right;
	private RelativeLayout.LayoutParams mLayoutParams;
	/**
	 * Side of the square avatar, a quarter of the shorter view side, set together with the centre
	 * in initView.
	 */
	private int imgSize;

	public MyView(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Options for the second avatar load in setOptions: a placeholder while loading, memory
		// and disk caching, EXIF orientation, and RGB_565 bitmaps.
		option = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.about_icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mImageView = new ImageView(context);
		mImageView.setBackground(null);
		// The avatar starts with zero size, and initView sizes and places it on the first draw,
		// once getWidth and getHeight are known.
		mImageView.setLayoutParams(new LayoutParams(0, 0));
		this.addView(mImageView);
		mPaint = new Paint();
		// A ViewGroup skips onDraw by default, so this call is needed for the chart to be drawn at
		// all.
		setWillNotDraw(false);
	}

	@SuppressLint("NewApi")
	public void initView() {
		// 计算各整体显示的边框
		if (mBorderWidth == 0) {
			mBorderWidth = this.getWidth() / 7;
		}
		// The dimensions are captured only once, so later size changes do not update them.
		if (mWidth == 0 || mHeight == 0) {
			mWidth = this.getWidth();
			mHeight = this.getHeight();
		}
		// 默认中心个点(以width和height进行计算)
		if (mCenterPoint.x == 0 || mCenterPoint.y == 0) {
			mCenterPoint.x = this.getWidth() / 2;
			mCenterPoint.y = this.getHeight() / 2;
			// For a 400x300 view the centre is (200, 150) and imgSize is 75.
			if (mWidth >= mHeight) {
				imgSize = mHeight / 4;
			} else {
				imgSize = mWidth / 4;
			}
		}
		// The layout params are created only once, so the image keeps its first size and position.
		if (mLayoutParams == null) {
			mLayoutParams = new LayoutParams(imgSize,
					imgSize);
			// 头像放在中心附近
			mImageView.setLayoutParams(mLayoutParams);
			// imgSize/2 is integer division, so 75 gives 37 and x = 163 in the example above.
			mImageView.setX(mCenterPoint.x - imgSize/2);
			// Centred horizontally; vertically a third of it lies above centre and two thirds below,
			// e.g. a 75px image starts 25px above centre.
			mImageView.setY(mCenterPoint.y - imgSize/3);
		}
	}

	/**
	 * The arrays and lists are taken by reference from options. The levels array must hold at
	 * least five values, and when an image resource is set plist needs at least one entry. The
	 * data points are fixed on the first draw, so this has to run before the view is first drawn.
	 */
	public void setOptions(DisplayOptions options) {
		mOptions = options;
		mBitmap = mOptions.mBitmap;
		mLevelNums = mOptions.mLevelNums;
		mLevelsNames = mOptions.mLevelsNames;
		mImgRes = mOptions.mImgRes;
		plist=mOptions.plist;
		prlist=mOptions.prlist;
		this.setScale();
		// The bitmap-only DisplayOptions constructor leaves mImgRes at 0, so views built with it
		// skip this branch and never touch plist.
		if (mImgRes != 0) {
			Log.e("role", PrefUtil.getStringPref(getContext(), "role"));
			// 角色为"0"时显示本地图片，否则加载头像
			if (plist.get(0).getRole().equals("0")) {
				mImageView.setImageResource(mImgRes);
			} else {
				Log.e("plist.get(0).getAvatar()", plist.get(0).getAvatar());
				// The same URL is loaded twice into the view: first with the loader's default
				// options, then with option and listeners whose callbacks are empty.
				ImageLoader.getInstance().displayImage(plist.get(0).getAvatar(), mImageView);
				ImageLoader.getInstance().displayImage(plist.get(0).getAvatar(),
						mImageView, option, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
							}
						});
			}
		}
	}

	public int getMaxLevel() {
		// Seeded with the first element, so an empty array throws. getMinLevel works the same way.
		int max = mLevelNums[0];
		for (int i : mLevelNums) {
			if (i > max) {
				max = i;
			}
		}
		return max;
	}
	
	public int getMinLevel(){
		int min = mLevelNums[0];
		for (int i : mLevelNums) {
			if (i < min) {
				min = i;
			}
		}
		return min;
	}
	

	/**
	 * Levels {2, 4, 8, 6, 4} give max 8, min 2, mScale 4 and scales {0.25, 0.5, 1, 0.75, 0.5}.
	 * Float division means a zero minimum makes mScale infinite and a zero maximum makes the
	 * scales non-finite, rather than throwing.
	 */
	public void setScale() {
		int max=getMaxLevel();
		mScale = max*1f/getMinLevel();
		for (int i = 0; i < totalNums; i++) {
			mLevelScales[i] = mLevelNums[i] * 1f /max;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// initView sets the centre, drawBorder sets the radius and vertex boxes, and
		// drawDataPointer reads both.
		initView();
		drawBorder(canvas);
		drawDataPointer(canvas);
	}

	private ImageView mImageView;
	List<PersonalInfoData> plist;
	List<PersonRaderData> prlist;
	DisplayImageOptions option;

	public void drawBorder(Canvas canvas) {
		// The radius is 80% of half the shorter side, with the halving done first in integer
		// arithmetic: a 300-pixel height gives 150 * 0.8 = 120.
		if (this.getWidth() >= this.getHeight()) {
			totalLength = (int) Math.floor(this.getHeight() / 2 * 0.8);
		} else {
			totalLength = (int) Math.floor(this.getWidth() / 2 * 0.8);
		}

		// Each pass sets one marker box centred on its vertex. With centre (200, 150) and radius
		// 120 the vertices are top (200, 30), left (80, 110), right (320, 110), left-bottom (120,
		// 270) and right-bottom (280, 270). totalLength/3*2 truncates before multiplying, so 120
		// gives 80.
		for (int i = 0; i < totalNums; i++) {
			switch (i) {
			case 0:
				mTopPoint.setX(mCenterPoint.x - pointer_radius)
						.setY(mCenterPoint.y - totalLength - pointer_radius)
						.setX_1(mCenterPoint.x + pointer_radius)
						.setY_1(mCenterPoint.y - totalLength + pointer_radius);
				break;
			case 1:
				mLeftPoint.setX(mCenterPoint.x - totalLength - pointer_radius)
						.setY(mCenterPoint.y - totalLength/3
								- pointer_radius)
						.setX_1(mCenterPoint.x - totalLength + pointer_radius)
						.setY_1(mCenterPoint.y - totalLength/3
								+ pointer_radius);
				break;
			case 2:
				mRightPoint.setX(mCenterPoint.x + totalLength - pointer_radius)
						.setY(mCenterPoint.y - totalLength/3
								- pointer_radius)
						.setX_1(mCenterPoint.x + totalLength + pointer_radius)
						.setY_1(mCenterPoint.y - totalLength/3
								+ pointer_radius);
				break;
			case 3:
				mLeftBottomPoint.setX(mCenterPoint.x- totalLength/3*2 - pointer_radius)
						.setY(mCenterPoint.y + totalLength - pointer_radius)
						.setX_1(mCenterPoint.x- totalLength/3*2+ pointer_radius)
						.setY_1(mCenterPoint.y + totalLength + pointer_radius);
				break;
			case 4:
				mRightBottomPoint.setX(mCenterPoint.x + totalLength/3*2
						- pointer_radius)
						.setY(mCenterPoint.y + totalLength - pointer_radius)
						.setX_1(mCenterPoint.x + totalLength/3*2 + pointer_radius)
						.setY_1(mCenterPoint.y + totalLength + pointer_radius);
				break;
			default:
				break;
			}
		}

		mPaint.setColor(Color.parseColor("#bad63b"));
		// The style is reset to FILL here because drawDataPointer leaves the shared paint in
		// STROKE from the previous frame.
		mPaint.setStyle(Paint.Style.FILL);
		for (Pointer p : mPointers) {
			RectF rectF = new RectF(p.x, p.y, p.x_1, p.y_1);
			canvas.drawOval(rectF, mPaint);
		}
		mPaint.setColor(Color.parseColor("#000000"));
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		Path path = new Path();
		// The pentagon starts at the bottom edge of the top box. It then passes the right edges of
		// the boxes at mPointers indexes 1 and 2 (left and left-bottom) and the left edges of the
		// right-bottom and right boxes, so each corner touches its marker.
		path.moveTo(mTopPoint.x + pointer_radius, mTopPoint.y + pointer_radius
				* 2);
		for (int i = 1; i < totalNums; i++) {
			if (i <= 2) {
				path.lineTo(mPointers[i].x + pointer_radius * 2,mPointers[i].y+pointer_radius);
			}
			if (2 < i) {
				path.lineTo(mPointers[i].x,mPointers[i].y+pointer_radius);
			}
		}
		path.close();
		canvas.drawPath(path, mPaint);
	}

	public void drawDataPointer(Canvas canvas) {

		// 按各级别比例计算数据点位置
		if (mDataLeftPoint.x == 0 || mDataLeftPoint.y == 0) {
			mDataTopPoint.setX(mTopPoint.x + pointer_radius).setY(
					mCenterPoint.y
							- (mCenterPoint.y - mTopPoint.y - pointer_radius)
									* 0.9f * mLevelScales[0]);
			mDataLeftPoint.setX(
					mCenterPoint.x
							- (mCenterPoint.x - mLeftPoint.x - pointer_radius)
							* 0.9f * mLevelScales[1])
					.setY(mCenterPoint.y
							- (mCenterPoint.y - mLeftPoint.y - pointer_radius)
							* 0.9f * mLevelScales[1]);
			mDataRightPoint
					.setX(mCenterPoint.x
							+ (mRightPoint.x - mCenterPoint.x + pointer_radius)
							* 0.9f * mLevelScales[2])
					.setY(mCenterPoint.y
							- (mCenterPoint.y - mRightPoint.y - pointer_radius)
							* 0.9f * mLevelScales[2]);
			mDataLeftBottomPoint
					.setX(mCenterPoint.x
							- (mCenterPoint.x - mLeftBottomPoint.x - pointer_radius)
							* 0.9f * mLevelScales[3])
					.setY(mCenterPoint.y
							+ (mLeftBottomPoint.y - mCenterPoint.y + pointer_radius)
							* 0.9f * mLevelScales[3]);
			mDataRightBottomPoint
					.setX(mCenterPoint.x
							+ (mRightBottomPoint.x - mCenterPoint.x + pointer_radius)
							* 0.9f * mLevelScales[4])
					.setY(mCenterPoint.y
							+ (mRightBottomPoint.y - mCenterPoint.y + pointer_radius)
							* 0.9f * mLevelScales[4]);

		}
		// The labels use the FILL style left by drawBorder and sit at fixed pixel offsets from
		// each vertex. The text size stays set on the shared paint.
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(24);

		canvas.drawText(getResources().getString(R.string.str_text1),
				mCenterPoint.x - pointer_radius - 15, mCenterPoint.y - totalLength - pointer_radius-5,
				mPaint);
		canvas.drawText(getResources().getString(R.string.str_text2),
				mCenterPoint.x - totalLength - pointer_radius - 25,
				mCenterPoint.y - totalLength/3  - pointer_radius-5, mPaint);
		canvas.drawText(getResources().getString(R.string.str_text3),
				mCenterPoint.x - totalLength/3*2  - pointer_radius -40,
				mCenterPoint.y + totalLength - pointer_radius+40, mPaint);
		// The right vertex takes str_text5 and the right-bottom vertex takes str_text4.
		canvas.drawText(getResources().getString(R.string.str_text5),
				mCenterPoint.x + totalLength - pointer_radius - 15,
				mCenterPoint.y - totalLength/3  - pointer_radius-10, mPaint);
		canvas.drawText(getResources().getString(R.string.str_text4),
				mCenterPoint.x + totalLength/3*2  - pointer_radius -20,
				mCenterPoint.y + totalLength - pointer_radius+40, mPaint);

		mPaint.setColor(Color.parseColor("#bad63b"));
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		Path path = new Path();
		path.moveTo(mDataTopPoint.x, mDataTopPoint.y);
		// Traces top, left, left-bottom, right-bottom, right and back to top, with the last pass
		// returning to the first point before close().
		for (int i = 0; i < totalNums; i++) {
			if (i == totalNums - 1)
				path.lineTo(mDataPointers[0].x, mDataPointers[0].y);
			else
				path.lineTo(mDataPointers[i + 1].x, mDataPointers[i + 1].y);
		}
		path.close();
		canvas.drawPath(path, mPaint);
	}

	/**
	 * Carries the five level values, their names and the avatar source into setOptions. The first
	 * constructor supplies an image resource and the person lists. The second supplies a bitmap
	 * and leaves mImgRes at 0 and both lists null. The arrays passed in replace the default
	 * five-element arrays.
	 */
	public static class DisplayOptions {
		private int mImgRes;
		public int[] mLevelNums = new int[5];
		public String[] mLevelsNames = new String[5];
		public Bitmap mBitmap;
		List<PersonalInfoData> plist;
		List<PersonRaderData> prlist;

		public DisplayOptions(String[] levelsNames, int[] levelNums,
				int imgRes, List<PersonalInfoData> plist,List<PersonRaderData> prlist) {
			this.mLevelNums = levelNums;
			this.mLevelsNames = levelsNames;
			this.mImgRes = imgRes;
			this.plist=plist;
			this.prlist=prlist;
		}

		public DisplayOptions(String[] levelsNames, int[] levelNums,
				Bitmap bitmap) {
			this.mLevelNums = levelNums;
			this.mLevelsNames = levelsNames;
			this.mBitmap = bitmap;
		}
	}
}

/*
 * Rows are recycled through ViewHolder tags, so each bind overwrites every field, using empty text
 * where data is missing, to keep a reused row from showing the previous post. Each row shows the
 * post's short date and bold content. A tap opens QShowActivity with the post's id as "searchId".
 * The lists are held by reference, and nothing here changes them.
 */
package com.elderel.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.elderel.R;
import com.elderel.activity.MoreReviewActivity;
import com.elderel.activity.QShowActivity;
import com.elderel.data.ReViewComment;
import com.elderel.data.ReViewCommentUser;
import com.elderel.data.ReviewUserBean;
import com.elderel.data.ReviwBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One row per post in review, like ReviewAdapter: the expert comment and its author are read at
 * the same position from reviewcomment and reviewcommentuser, and left out when those lists are
 * shorter.
 */
public class MoreReviewAdapter extends BaseAdapter {
	/**
	 * Placeholder about_icon while loading, memory and disk caching, EXIF orientation and RGB_565
	 * decoding, as in the other list adapters.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.about_icon)
	.cacheInMemory(true).cacheOnDisk(true)
	.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	private MoreReviewActivity context;
	List<ReviwBean> review;
	List<ReviewUserBean> reviewuser;
	List<ReViewComment> reviewcomment;
	List<ReViewCommentUser> reviewcommentuser;

	/**
	 * The lists are kept as passed, so changes the caller makes to them show after
	 * notifyDataSetChanged.
	 */
	public MoreReviewAdapter(MoreReviewActivity context, List<ReviwBean> review, List<ReviewUserBean> reviewuser, List<ReViewComment> reviewcomment, List<ReViewCommentUser> reviewcommentuser) {
		this.context = context;
		this.review = review;
		this.reviewuser = reviewuser;
		this.reviewcomment = reviewcomment;
		this.reviewcommentuser = reviewcommentuser;
	}

	@Override
	public int getCount() {
		// Only review sets the row count; reads from the other lists are bounds-checked in
		// getView.
		return review.size();
	}

	@Override
	public Object getItem(int position) {
		return review.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.more_review_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.mrname);
			holder.time = (TextView) convertView.findViewById(R.id.mrtime);
			holder.title = (TextView) convertView.findViewById(R.id.mrtitle);
			holder.comment = (TextView) convertView.findViewById(R.id.mrcomment);
			holder.head_img = (ImageView) convertView.findViewById(R.id.mrhead_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String time = review.get(position).getCreatedDate();
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		// Cleared first, so a null or unparsable date leaves the row blank instead of keeping the
		// recycled row's date.
		holder.time.setText("");
		if (time != null) {
			try {
				// The input is English text with weekday and month names, day, time, zone offset
				// and year. The output is month-day only, in the device's time zone.
				Date d = sdf.parse(time);
				sdf.applyPattern("MM-dd");
				holder.time.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		holder.title.setText(review.get(position).getPostContent());
		holder.title.getPaint().setFakeBoldText(true);
		// Stays null when there is no comment author at this position.
		String avatar = null;
		// Author and comment are checked separately, so when the two lists differ in length a row
		// can show a comment with a blank name, or the reverse.
		if (position < reviewcommentuser.size()) {
			holder.name.setText(reviewcommentuser.get(position).getName());
			avatar = reviewcommentuser.get(position).getAvatar();
		} else {
			holder.name.setText("");
		}
		if (position < reviewcomment.size()) {
			holder.comment.setText(reviewcomment.get(position).getCommentContent());
		} else {
			holder.comment.setText("");
		}
		ImageLoader.getInstance().displayImage(avatar, holder.head_img, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		}, new ImageLoadingProgressListener() {

			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {

			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, QShowActivity.class);
				intent.putExtra("searchId", review.get(position).getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public TextView name;
		public TextView time;
		public TextView title;
		public TextView comment;
		public ImageView head_img;
	}
}

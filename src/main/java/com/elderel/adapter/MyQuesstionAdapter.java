/*
 * Shows questions in a single-layout list. The first entry of each question's user list supplies
 * the name and avatar, the post content is shown as it is, and the creation time is reformatted
 * into a short month-day-time form. A tap opens MQShowActivity for the question's id and then
 * finishes the hosting MyQuestionActivity. That is why the adapter keeps the activity type rather
 * than a plain Context.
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
import com.elderel.activity.MQShowActivity;
import com.elderel.activity.MyQuestionActivity;
import com.elderel.data.MyQusetionData;
import com.elderel.imageview.SelectableRoundedImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MyQuesstionAdapter extends BaseAdapter {
	List<MyQusetionData> mqlist;
	public MyQuestionActivity context;
	/**
	 * Shows about_icon while loading, caches in memory and on disk, follows EXIF orientation, and
	 * decodes avatars as RGB_565.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.about_icon)
																   				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
																   				.bitmapConfig(Bitmap.Config.RGB_565).build();

	public class ViewHolder {
		public TextView name;
		public TextView time;
		public TextView content;
		public SelectableRoundedImageView head;
	}

	public MyQuesstionAdapter(MyQuestionActivity context, List<MyQusetionData> mqlist) {
		this.context = context;
		this.mqlist = mqlist;
	}

	/**
	 * Replaces the adapter's list with the given list's contents, dropping duplicates by equals
	 * and hashCode and keeping first-occurrence order. The set is filled before clear, so passing
	 * the adapter's own list also works. No refresh is triggered here.
	 */
	public void addList(List<MyQusetionData> mqlist) {
		Set mqs = new LinkedHashSet<MyQusetionData>();
		mqs.addAll(mqlist);
		this.mqlist.clear();
		this.mqlist.addAll(mqs);
	}

	@Override
	public int getCount() {
		return mqlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mqlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The oval crop is set only once, when the row is inflated, and it survives reuse through
		// the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.my_question, null);
			holder.name = (TextView) convertView.findViewById(R.id.mqname);
			holder.content = (TextView) convertView.findViewById(R.id.mqcontent);
			holder.time = (TextView) convertView.findViewById(R.id.mqtime);
			holder.head = (SelectableRoundedImageView) convertView.findViewById(R.id.mqhead);
			holder.head.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.head.setOval(true);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each question's user list holds its author.
		holder.name.setText(mqlist.get(position).getMulist().get(0).getName());
		holder.content.setText(mqlist.get(position).getPostContent());

		String time = mqlist.get(position).getCreatedDate();
        // The pattern matches text in the style of Date.toString. The English locale lets month
        // and day names parse whatever the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        Date date;
		try {
			date = sdf.parse(time);
			// Reuses the same formatter for output, so the shown time uses the formatter's default
			// time zone, that of the device.
			sdf.applyPattern("MM-dd HH:mm");
			holder.time.setText(sdf.format(date));
	  } catch (ParseException e) {
			e.printStackTrace();
		}

		// The avatar comes from the same first user entry as the name, so getMulist must hold at
		// least one user.
		ImageLoader.getInstance().displayImage(mqlist.get(position).getMulist().get(0).getAvatar(), holder.head, options, new ImageLoadingListener() {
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
				Intent intent = new Intent(context, MQShowActivity.class);
				intent.putExtra("searchId", mqlist.get(position).getId());
				context.startActivity(intent);
				// finish runs right after the new screen starts, so MyQuestionActivity leaves the
				// back stack and Back from the detail screen does not return to it.
				context.finish();
			}
		});
        
		return convertView;
	}
}

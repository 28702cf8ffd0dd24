/*
 * Binds assessments to rows of bold title, description, participant count and image, recycling
 * rows through ViewHolder tags. The constructor's list is used directly, and addList replaces its
 * contents with a deduplicated copy of the list it is given. Images load through the shared
 * ImageLoader with the options field.
 */
package com.elderel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.elderel.data.GListData;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Assessment rows. A tap opens the assessment page (assessUrl) in the browser, since
 * ContentActivity only shows articles.
 */
public class TestAdapter extends BaseAdapter {
	List<GListData> entities;
	/**
	 * Typed as a plain Context, so this adapter isn't tied to one activity class.
	 */
	public Context context;
	/**
	 * Shows about_icon while loading, caches in memory and on disk, follows EXIF orientation and
	 * decodes as RGB_565.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.about_icon)
																   				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
																   				.bitmapConfig(Bitmap.Config.RGB_565).build();

	public class ViewHolder {
		public TextView title;
		public TextView content;
		public TextView number;
		public ImageView image;
	}

	public TestAdapter(Context context, List<GListData> entities) {
		this.context = context;
		this.entities = entities;
	}

	/**
	 * Drops duplicates by GListData's equals and hashCode and keeps first-seen order. The set is
	 * filled before clear, so the adapter's own list can be passed. Call notifyDataSetChanged
	 * afterwards to redraw.
	 */
	public void addList(List<GListData> entities) {
		Set set = new LinkedHashSet<GListData>();
		set.addAll(entities);
		this.entities.clear();
		this.entities.addAll(set);
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates test_item and caches its four views only when no recycled row is given.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.test_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.ttitle);
			holder.content = (TextView) convertView.findViewById(R.id.tcontent);
			holder.number = (TextView) convertView.findViewById(R.id.tnumber);
			holder.image = (ImageView) convertView.findViewById(R.id.timage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(entities.get(position).getAssessTitle());
		holder.title.getPaint().setFakeBoldText(true);
		holder.content.setText(entities.get(position).getAssessContent());
		// The count is followed by the suffix "人参与", meaning people took part, so a count of 12
		// shows as "12人参与".
		holder.number.setText(entities.get(position).getAssessPersonNumber() + "人参与");
		ImageLoader.getInstance().displayImage(entities.get(position).getAssessImageUrl(), holder.image, options, new ImageLoadingListener() {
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
		// Reattached on every bind, so a click uses the position this row now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW on the parsed URL lets the system choose the app that opens it. If
				// no installed app can handle the URL, startActivity throws
				// ActivityNotFoundException.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entities.get(position).getAssessUrl()));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}

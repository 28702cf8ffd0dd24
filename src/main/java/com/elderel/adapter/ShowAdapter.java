/*
 * Binds articles to rows of bold title, abstract and thumbnail, recycling rows through ViewHolder
 * tags and loading thumbnails with the shared ImageLoader. The list passed to the constructor is
 * used directly, and addList refills it in place. Each click builds the extras for
 * ContentActivity, reading the token from preferences at the moment of the tap.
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
import com.elderel.activity.ContentActivity;
import com.elderel.data.ShowData;
import com.elderel.util.PrefUtil;
import com.example.slidemenu.ShowActivity;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The expert's articles on ShowActivity. A tap opens the article in ContentActivity.
 */
public class ShowAdapter extends BaseAdapter {
	List<ShowData> entities;
	public ShowActivity context;
	/**
	 * Placeholder while loading, memory and disk caching, EXIF orientation and two-byte RGB_565
	 * pixels.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.about_icon)
																   				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
																   				.bitmapConfig(Bitmap.Config.RGB_565).build();

	public class ViewHolder {
		public TextView title;
		public TextView summary;
		public ImageView image;
	}

	public ShowAdapter(ShowActivity context, List<ShowData> entities) {
		this.context = context;
		this.entities = entities;
	}

	/**
	 * Refills entities in place, dropping duplicates by ShowData's equals and hashCode and keeping
	 * first-seen order. The set is built before clear, so passing entities itself works. The list
	 * view refreshes only after notifyDataSetChanged.
	 */
	public void addList(List<ShowData> entities) {
		Set set = new LinkedHashSet<ShowData>();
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
		// The position doubles as the id; the article's own id travels as the "pushId" extra
		// instead.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.show_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.stitle);
			holder.summary = (TextView) convertView.findViewById(R.id.sabstract);
			holder.image = (ImageView) convertView.findViewById(R.id.simage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(entities.get(position).getArticleTitle());
		holder.title.getPaint().setFakeBoldText(true);
		holder.summary.setText(entities.get(position).getArticleAbstract());
		ImageLoader.getInstance().displayImage(entities.get(position).getArticleSmallImageUrl(), holder.image, options, new ImageLoadingListener() {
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
		// A new listener is set on each bind, since a recycled row may now hold another article.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ContentActivity.class);
				// Read on each tap, so a token saved after the list was built is still the one
				// used.
				intent.putExtra("token", PrefUtil.getStringPref(context, "token"));
				intent.putExtra("url", entities.get(position).getArticleURL());
				intent.putExtra("pushId", entities.get(position).getId());
				intent.putExtra("title", entities.get(position).getArticleTitle());
				// The key is spelled "avater"; it carries the thumbnail URL, the same image the
				// row shows.
				intent.putExtra("avater", entities.get(position).getArticleSmallImageUrl());
				// The liked and favourite states are passed as they were loaded into the list;
				// nothing here refreshes them.
				intent.putExtra("isLiked", entities.get(position).getIsLiked());
				intent.putExtra("isFavorite", entities.get(position).getIsFavorite());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}

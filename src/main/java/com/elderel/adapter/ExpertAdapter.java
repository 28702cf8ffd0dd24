/*
 * Binds a list of experts to rows of name, location, specialty and avatar, reusing recycled rows
 * through ViewHolder tags. The list is held by reference and addList refills it in place. Avatars
 * load through the shared ImageLoader with the options field.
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
import com.elderel.activity.ExpertActivity;
import com.elderel.data.ExpertList;
import com.example.slidemenu.ShowActivity;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Expert rows. A tap opens the expert's profile, ShowActivity, with the extras it reads.
 */
public class ExpertAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied: addList mutates this same object, so any caller holding it
	 * sees the change.
	 */
	List<ExpertList> entities;
	public ExpertActivity context;
	/**
	 * Shows about_icon while loading, caches in memory and on disk, and honours EXIF orientation.
	 * Images decode as RGB_565, which uses two bytes per pixel instead of four for ARGB_8888 and
	 * has no alpha.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.about_icon)
																   				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
																   				.bitmapConfig(Bitmap.Config.RGB_565).build();

	public class ViewHolder {
		public TextView name;
		public TextView location;
		public TextView professional;
		public ImageView head;
	}

	public ExpertAdapter(ExpertActivity context, List<ExpertList> entities) {
		this.context = context;
		this.entities = entities;
	}

	/**
	 * Replaces the contents with the given list minus duplicates, as judged by ExpertList's equals
	 * and hashCode, keeping first-seen order. The set is filled before clear, so passing this
	 * adapter's own list also works. It doesn't call notifyDataSetChanged.
	 */
	public void addList(List<ExpertList> entities) {
		Set set = new LinkedHashSet<ExpertList>();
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
		// Ids are positions, so they shift whenever addList reorders or dedupes the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is offered, so one is inflated and its views
		// are cached in a tag; otherwise the cached holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.expert_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.ename);
			holder.location = (TextView) convertView.findViewById(R.id.elocation);
			holder.professional = (TextView) convertView.findViewById(R.id.eprofessional);
			holder.head = (ImageView) convertView.findViewById(R.id.ehead);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(entities.get(position).getName());
		// Fake bold is a synthetic paint effect, set again on every bind, which does no harm on a
		// reused row.
		holder.name.getPaint().setFakeBoldText(true);
		holder.location.setText(entities.get(position).getLocation());
		holder.professional.setText(entities.get(position).getProfessional());
		// Every listener callback is empty; the look while loading comes only from options.
		ImageLoader.getInstance().displayImage(entities.get(position).getAvatar(), holder.head, options, new ImageLoadingListener() {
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
		// Set on every bind because a recycled row may now stand for a different position; the
		// final position captures the current one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExpertList expert = entities.get(position);
				Intent intent = new Intent(context, ShowActivity.class);
				intent.putExtra("name", expert.getName());
				intent.putExtra("location", expert.getLocation());
				intent.putExtra("professional", expert.getProfessional());
				intent.putExtra("introduction", expert.getIntroduction());
				// The key is spelled "aticleNumber" and must match the key the receiving screen
				// reads.
				intent.putExtra("aticleNumber", expert.getArticleNumber());
				intent.putExtra("contributionNumber", expert.getContributionNumber());
				intent.putExtra("homeIllustration", expert.getHomeIllustration());
				intent.putExtra("id", expert.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}

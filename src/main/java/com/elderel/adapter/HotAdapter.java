/*
 * Feeds a list view whose rows join several lists at the same position: the post text from
 * datalist, the comment text from hotlist, and the role, name and avatar from the user entry in
 * huserlist. The role picks one of three row layouts, each with its own holder class. getView
 * inflates a row or reuses a recycled one, fills it, and loads a round avatar through the shared
 * image loader. Tapping a row opens QShowActivity for that post's id. duserlist is stored and
 * deduplicated with the others but getView does not read it.
 */
package com.elderel.adapter;

import android.content.Context;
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
import com.elderel.activity.QShowActivity;
import com.elderel.data.DataBean;
import com.elderel.data.DataUser;
import com.elderel.data.HotCommentsBean;
import com.elderel.data.HotCommentsUser;
import com.elderel.imageview.SelectableRoundedImageView;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class HotAdapter extends BaseAdapter {
	/**
	 * getCount comes from datalist alone, while hotlist and huserlist are read at the same
	 * position, so each must hold at least as many entries as datalist.
	 */
	List<DataBean> datalist;
	List<DataUser> duserlist;
	List<HotCommentsBean> hotlist;
	List<HotCommentsUser> huserlist;
	public Context context;

	/**
	 * Holder for role "2" rows using the hot_item layout; it keeps the views found at inflation so
	 * a reused row needs no findViewById.
	 */
	public class ViewHolder {
		public TextView name;
		public TextView title;
		public TextView comment;
		public SelectableRoundedImageView head_img;
	}

	/**
	 * Holder for rows whose role is neither "2" nor "3", using the hot_item1 layout and the ids
	 * ending in 1.
	 */
	public class ViewHolder1 {
		public TextView name;
		public TextView title;
		public TextView comment;
		public SelectableRoundedImageView head_img;
	}

	/**
	 * Holder for role "3" rows, using the hot_item2 layout and the ids ending in 2.
	 */
	public class ViewHolder2 {
		public TextView name;
		public TextView title;
		public TextView comment;
		public SelectableRoundedImageView head_img;
	}

	/**
	 * Shows about_icon while an avatar loads, caches it in memory and on disk, and honours EXIF
	 * orientation. RGB_565 decodes at 2 bytes per pixel with no alpha, half of ARGB_8888.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.about_icon)
																   				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
																   				.bitmapConfig(Bitmap.Config.RGB_565).build();

	public HotAdapter(Context context, List<DataBean> datalist, List<DataUser> duserlist, List<HotCommentsBean> hotlist,
			List<HotCommentsUser> huserlist) {
		this.context = context;
		this.datalist = datalist;
		this.duserlist = duserlist;
		this.hotlist = hotlist;
		this.huserlist = huserlist;
	}

	/**
	 * The parameters shadow the fields of the same name. Each passed list is deduplicated in place
	 * by its elements' equals and hashCode, keeping the first occurrence in order. The set is
	 * filled before clear so no element is lost. The adapter's lists change only if they are these
	 * same objects, and nothing calls notifyDataSetChanged here.
	 */
	public void addList(List<DataBean> datalist, List<DataUser> duserlist, List<HotCommentsBean> hotlist,
			List<HotCommentsUser> huserlist) {
		Set set = new LinkedHashSet<DataBean>();
		set.addAll(datalist);
		datalist.clear();
		datalist.addAll(set);
		Set set1 = new LinkedHashSet<DataUser>();
		set1.addAll(duserlist);
		duserlist.clear();
		duserlist.addAll(set1);
		Set set2 = new LinkedHashSet<HotCommentsBean>();
		set2.addAll(hotlist);
		hotlist.clear();
		hotlist.addAll(set2);
		Set set3 = new LinkedHashSet<HotCommentsUser>();
		set3.addAll(huserlist);
		huserlist.clear();
		huserlist.addAll(set3);
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must be larger than the highest type getItemViewType returns, which is 3. The list view
	 * keeps one recycle pool per type up to this count.
	 */
	@Override
	public int getViewTypeCount() {
		return 100;
	}

	@Override
	public int getItemViewType(int position) {
		// Role "2" gives 2 and role "3" gives 3; any other role, for example "1", gives 1. getRole
		// must not return null, because equals is called on it.
		return huserlist.get(position).getRole().equals("2") ? 2 : huserlist.get(position).getRole().equals("3") ? 3 : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		// A new row is inflated for its type, and only that type's holder is created and stored as
		// the view tag.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case 1:
				holder1 = new ViewHolder1();
				convertView = View.inflate(context, R.layout.hot_item1, null);
				holder1.name = (TextView) convertView.findViewById(R.id.name1);
				holder1.title = (TextView) convertView.findViewById(R.id.title1);
				holder1.comment = (TextView) convertView.findViewById(R.id.comment1);
				holder1.head_img = (SelectableRoundedImageView) convertView.findViewById(R.id.head_img1);
				holder1.head_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder1.head_img.setOval(true);
				convertView.setTag(holder1);
				break;
			case 2:
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.hot_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.comment = (TextView) convertView.findViewById(R.id.comment);
				holder.head_img = (SelectableRoundedImageView) convertView.findViewById(R.id.head_img);
				holder.head_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.head_img.setOval(true);
				convertView.setTag(holder);
				break;
			case 3:
				holder2 = new ViewHolder2();
				convertView = View.inflate(context, R.layout.hot_item2, null);
				holder2.name = (TextView) convertView.findViewById(R.id.name2);
				holder2.title = (TextView) convertView.findViewById(R.id.title2);
				holder2.comment = (TextView) convertView.findViewById(R.id.comment2);
				holder2.head_img = (SelectableRoundedImageView) convertView.findViewById(R.id.head_img2);
				holder2.head_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder2.head_img.setOval(true);
				convertView.setTag(holder2);
				break;
			}
		} else {
			switch (getItemViewType(position)) { // 判断type属于哪种类型，为了设置哪种Item布局
			case 1:
				// The cast holds because the list view only passes back a convertView that was
				// created for the same view type.
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			case 2:
				holder = (ViewHolder) convertView.getTag();
				break;
			case 3:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			}
		}
		// Only the holder for this type was set above and the other two stay null, so each branch
		// must use its own holder.
		if(getItemViewType(position) == 1){
		holder1.name.setText(huserlist.get(position).getName());
		holder1.title.setText(datalist.get(position).getPostContent());
		holder1.comment.setText(hotlist.get(position).getCommentContent());
		// The loading and progress listeners are all empty.
		ImageLoader.getInstance().displayImage(huserlist.get(position).getAvatar(), holder1.head_img, options,
				new ImageLoadingListener() {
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
		}else if(getItemViewType(position) == 2){
		holder.name.setText(huserlist.get(position).getName());
		holder.title.setText(datalist.get(position).getPostContent());
		holder.comment.setText(hotlist.get(position).getCommentContent());
		// Same binding as the type 1 branch, writing to the hot_item views. The avatar URL again
		// comes from huserlist.
		ImageLoader.getInstance().displayImage(huserlist.get(position).getAvatar(), holder.head_img, options,
				new ImageLoadingListener() {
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
		}else if(getItemViewType(position) == 3){
			// Role "3" rows fill the hot_item2 views the same way.
			holder2.name.setText(huserlist.get(position).getName());
			holder2.title.setText(datalist.get(position).getPostContent());
			holder2.comment.setText(hotlist.get(position).getCommentContent());
			ImageLoader.getInstance().displayImage(huserlist.get(position).getAvatar(), holder2.head_img, options,
					new ImageLoadingListener() {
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
		}
		// A new listener is set on every bind, so a reused row opens the post now at this position
		// rather than the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, QShowActivity.class);
				// The id comes from the post in datalist, not from the comment or the user.
				intent.putExtra("searchId", datalist.get(position).getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

}

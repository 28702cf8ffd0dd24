/*
 * Shows a feed of pushed articles, one row per pushlist entry, with the expert at the same index
 * supplying the author name and professional title. Each row's view type comes from its push
 * message type: type 0 uses one layout, and any other value uses a second layout that also has an
 * extra image view, each with its own holder class kept as the view's tag. getView labels the row
 * from its tag code, fills text from both lists, loads the cover image through the shared
 * ImageLoader and sets a click handler that opens ContentActivity with the item's details and the
 * stored token.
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
import com.elderel.activity.ContentActivity;
import com.elderel.data.FListData;
import com.elderel.data.FPushExpert;
import com.elderel.data.FPushList;
import com.elderel.util.PrefUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Feed rows built from pushlist and expert, both read at the same position. The row count comes
 * from pushlist, so expert must be at least as long.
 */
public class EQAdapter extends BaseAdapter {
	/**
	 * Read by position in getView and again at click time, so replacing it through setDataChanged
	 * also changes what already bound rows open.
	 */
	private List<FPushList> pushlist = new ArrayList<FPushList>();
	List<FPushExpert> expert = new ArrayList<FPushExpert>();
	List<FListData> listdata = new ArrayList<FListData>();

	int i = 1;
	List<String> name = new ArrayList<String>();
	List<String> msg = new ArrayList<String>();
	String tname = null;
	String tmsg = null;
	int n = 2;

	private Context context;
	/**
	 * One options object serves every row: about_icon shows while loading, results are cached in
	 * memory and on disk, EXIF orientation is applied, and RGB_565 decodes at two bytes per pixel
	 * with no alpha.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.about_icon)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public EQAdapter(Context context, List<FPushList> pushlist,
			List<FPushExpert> expert, List<FListData> listdata) {
		this.pushlist = pushlist;
		this.context = context;
		this.expert = expert;
		this.listdata = listdata;
	}

	@Override
	public int getCount() {

		return pushlist.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the expert entry, not the push entry, for a position.
		return expert.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public int getItemViewType(int position) {

		// Any push message type other than 0 maps to 2, so only types 0 and 2 occur, both below
		// the 100 that getViewTypeCount reports.
		return (pushlist.get(position).getPushMessageType() == 0 ? 0 : 2);
	}

	/**
	 * Deduplicates each argument in place, keeping first occurrences in order by the element
	 * classes' equals and hashCode. The parameters shadow the fields, so only the lists passed in
	 * change. Each list is filtered on its own, so a removal in one shifts its later entries
	 * against the same index in the others.
	 */
	public void addList(List<FPushList> entities, List<FPushExpert> expert,
			List<FListData> listdata) {
		Set set = new LinkedHashSet();
		set.addAll(entities);
		entities.clear();
		entities.addAll(set);
		Set set1 = new LinkedHashSet();
		set1.addAll(expert);
		expert.clear();
		expert.addAll(set1);
		Set set2 = new LinkedHashSet();
		set2.addAll(listdata);
		listdata.clear();
		listdata.addAll(set2);
	}

	@Override
	public int getViewTypeCount() {

		return 100;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the holder matching this row's type gets set and the other stays null, which is why
		// every later access checks the type first.
		ViewHolder holderpage = null;
		ViewHolder1 holdervideo = null;
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case 0:
				holderpage = new ViewHolder();

				convertView = View.inflate(context, R.layout.fadapter_item,
						null);
				holderpage.taglag = (TextView) convertView
						.findViewById(R.id.tag_textp);
				holderpage.expert_text = (TextView) convertView
						.findViewById(R.id.expert_textp);
				holderpage.title_text = (TextView) convertView
						.findViewById(R.id.title_textp);
				holderpage.content_text = (TextView) convertView
						.findViewById(R.id.content_textp);
				holderpage.title_img = (ImageView) convertView
						.findViewById(R.id.imgp);
				holderpage.num_text = (TextView) convertView
						.findViewById(R.id.num_textp);
				holderpage.msg_text = (TextView) convertView
						.findViewById(R.id.msg_textp);
				convertView.setTag(holderpage);

				break;
			case 2:
				holdervideo = new ViewHolder1();
				convertView = View.inflate(context, R.layout.fadapter_item1,
						null);
				holdervideo.tag1 = (TextView) convertView
						.findViewById(R.id.tag_textv);
				holdervideo.expert_text1 = (TextView) convertView
						.findViewById(R.id.expert_textv);
				holdervideo.content_text1 = (TextView) convertView
						.findViewById(R.id.comment_textv);
				holdervideo.title_text1 = (TextView) convertView
						.findViewById(R.id.title_textv);
				holdervideo.title_img1 = (ImageView) convertView
						.findViewById(R.id.title_imgv);
				holdervideo.num_text1 = (TextView) convertView
						.findViewById(R.id.num_textv);
				holdervideo.msg_text1 = (TextView) convertView
						.findViewById(R.id.msg_textv);
				holdervideo.imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);

				convertView.setTag(holdervideo);

				break;

			}
		} else {
			// ListView hands back a convertView of the same view type, so the tag cast matches the
			// holder class created for it.
			switch (getItemViewType(position)) {
			case 0:
				holderpage = (ViewHolder) convertView.getTag();

				break;
			case 2:
				holdervideo = (ViewHolder1) convertView.getTag();

				break;
			}
		}
		// Maps tag codes "0" to "4" to fixed labels; any other code leaves the tag view's text as
		// it was.
		switch (pushlist.get(position).getPushMessageTag()) {
		case "0": {
			if (getItemViewType(position) == 0)
				holderpage.taglag.setText("智商");
			if (getItemViewType(position) == 2)
				holdervideo.tag1.setText("智商");

		}
			break;
		case "1": {
			if (getItemViewType(position) == 0)
				holderpage.taglag.setText("情商");
			if (getItemViewType(position) == 2)
				holdervideo.tag1.setText("情商 ");
		}
			break;
		case "2": {
			if (getItemViewType(position) == 0)
				holderpage.taglag.setText("逆商");
			if (getItemViewType(position) == 2)
				holdervideo.tag1.setText("逆商");
		}
			break;
		case "3": {
			if (getItemViewType(position) == 0)
				holderpage.taglag.setText("幸福商");
			if (getItemViewType(position) == 2)
				holdervideo.tag1.setText("幸福商");

		}
			break;
		case "4": {
			if (getItemViewType(position) == 0)
				holderpage.taglag.setText("社交商");
			if (getItemViewType(position) == 2)
				holdervideo.tag1.setText("社交商");
		}
			break;
		}

		// Both branches fill the same fields from the same sources and differ only in which
		// holder's views receive them.
		if (getItemViewType(position) == 0) {
			holderpage.title_text.setText(pushlist.get(position).getPushTitle());
			holderpage.expert_text.setText(expert.get(position).getName());
			holderpage.msg_text.setText(expert.get(position)
					.getProfessional());
			holderpage.content_text.setText(pushlist.get(position)
					.getPushContent());
			holderpage.num_text
					.setText(String.valueOf(pushlist.get(position)
							.getPushReadingCount()));
			// The listeners are empty, so loading, failure and progress need no handling here; the
			// placeholder and caching come from options alone.
			ImageLoader
					.getInstance()
					.displayImage(
							pushlist.get(position).getPushImageUrl(),
							holderpage.title_img,
							options,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(
										String imageUri,
										View view,
										FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(
										String imageUri, View view,
										Bitmap loadedImage) {
								}

								@Override
								public void onLoadingCancelled(
										String imageUri, View view) {

								}
							}, new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String imageUri,
										View view, int current, int total) {

								}
							});
		} else {
			holdervideo.title_text1.setText(pushlist.get(position)
					.getPushTitle());
			holdervideo.num_text1.setText(String.valueOf(pushlist.get(position)
					.getPushReadingCount()));
			holdervideo.expert_text1.setText(expert.get(position).getName());
			holdervideo.msg_text1.setText(expert.get(position)
					.getProfessional());
			holdervideo.content_text1.setText(pushlist.get(position)
					.getPushContent());
			// Same load as the type-0 branch, here into the second layout's title image.
			ImageLoader
					.getInstance()
					.displayImage(
							pushlist.get(position).getPushImageUrl(),
							holdervideo.title_img1,
							options,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(
										String imageUri,
										View view,
										FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(
										String imageUri, View view,
										Bitmap loadedImage) {
								}

								@Override
								public void onLoadingCancelled(
										String imageUri, View view) {

								}
							}, new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String imageUri,
										View view, int current, int total) {

								}
							});
		}

		// A new listener on each bind keeps a recycled row tied to its current position, and
		// pushlist is read when the click happens, not when the row is bound.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pushId = pushlist.get(position).getPushId();
				Intent intent = new Intent(context, ContentActivity.class);
				// Read from preferences at click time, so it carries whatever token is saved when
				// the row is tapped.
				intent.putExtra("token",
						PrefUtil.getStringPref(context, "token"));
				intent.putExtra("url", pushlist.get(position).getPushURL());
				intent.putExtra("title", pushlist.get(position).getPushTitle());
				intent.putExtra("avater", pushlist.get(position)
						.getPushImageUrl());
				intent.putExtra("isLiked", pushlist.get(position).getIsLiked());
				intent.putExtra("isFavorite",
						pushlist.get(position).getIsFavorite());
				intent.putExtra("pushId", pushId);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Replaces only pushlist, which sets the row count; expert must be at least as long as the new
	 * list.
	 */
	public void setDataChanged(List<FPushList> pushlist) {
		this.pushlist = pushlist;
		notifyDataSetChanged();
	}

	/**
	 * Holder for type-0 rows; its views are looked up once at inflation and reused through the
	 * view's tag.
	 */
	public class ViewHolder {
		private TextView title_text;
		private ImageView title_img;
		private TextView num_text;
		private TextView expert_text;
		private TextView msg_text;
		private TextView content_text;
		private TextView taglag;
		private ImageView imageView;

	}

	/**
	 * Holder for type-2 rows, which carry a second image view besides the title image.
	 */
	public class ViewHolder1 {
		private TextView title_text1;
		private ImageView title_img1;
		private TextView num_text1;
		private TextView expert_text1;
		private TextView msg_text1;
		private TextView content_text1;
		private TextView tag1;
		private ImageView imageView1;

	}

}

/*
 * Turns pushed items into list rows of two layouts, chosen by the push message type. Each row
 * shows a topic label, title, content, reading count, a cover image, and the name and professional
 * line of the expert at the same position. getView inflates or reuses a row and fills it from
 * pushlist and expert. Its click handler opens ContentActivity with the push's URL, id, title,
 * image, like and favourite flags and the stored token. addList deduplicates the supplied lists in
 * place, and setDataChanged swaps in a new push list and refreshes the view.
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
 * Rows are counted from pushlist and built from it, with expert read at the same position, so
 * expert must be at least as long as pushlist. The expert entry supplies the name and
 * professional line for its row.
 */
public class IQAdapter extends BaseAdapter {
	/**
	 * Supplies the row count and every row field except the two expert texts. setDataChanged
	 * replaces it as a whole.
	 */
	private List<FPushList> pushlist = new ArrayList<FPushList>();
	// 加一个数据源
	List<FPushExpert> expert = new ArrayList<FPushExpert>();		
	List<FListData> listdata = new ArrayList<FListData>();
	
	int i = 1;
	List<String> name = new ArrayList<String>();
	List<String> msg = new ArrayList<String>();
	String tname = null;
	String tmsg = null;
	int n = 2;

	// 保存上下文对象，由外部传入
	private Context context;

	public IQAdapter(Context context, List<FPushList> pushlist, List<FPushExpert> expert, List<FListData> listdata) {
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
		return expert.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Push message type 0 maps to type 0 and the fadapter_item layout. Any other value, for
		// example 1, maps to 2 and the fadapter_item1 layout.
		return pushlist.get(position).getPushMessageType() == 0 ? 0 : 2;
	}

	/**
	 * Deduplicates each passed list in place, keeping the first occurrence of each element by
	 * equals and hashCode. The parameters shadow the fields, so the adapter's own lists change
	 * only when the same list objects are passed. No refresh is triggered.
	 */
	public void addList(List<FPushList> entities, List<FPushExpert> expert, List<FListData> listdata) {
		Set set = new LinkedHashSet<FPushList>();
		set.addAll(entities);
		entities.clear();
		entities.addAll(set);
		Set set1 = new LinkedHashSet<FPushExpert>();
		set1.addAll(expert);
		expert.clear();
		expert.addAll(set1);
		Set set2 = new LinkedHashSet<FListData>();
		set2.addAll(listdata);
		listdata.clear();
		listdata.addAll(set2);
	}

	/**
	 * Holder for type 0 rows, bound to the fadapter_item views whose ids end in p.
	 */
	public class Holder {
		private TextView taglag;
		private TextView expert_text;
		private TextView msg_text;
		private TextView content_text;
		private ImageView title_img;
		private TextView title_text;
		private TextView num_text;
		private ImageView imageView;
	}

	/**
	 * Holder for type 2 rows, bound to the fadapter_item1 views whose ids end in v.
	 */
	public class Holder1 {
		private TextView tag1;
		private TextView expert_text1;
		private TextView msg_text1;
		private TextView content_text1;
		private ImageView title_img1;
		private TextView title_text1;
		private TextView num_text1;
		private ImageView imageView1;
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed 2, the highest type getItemViewType returns.
		return 100;
	}

	/**
	 * Shows about_icon while the cover loads, caches it in memory and on disk, follows EXIF
	 * orientation, and decodes as RGB_565 at 2 bytes per pixel with no alpha.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.about_icon).cacheInMemory(true).cacheOnDisk(true)
																								  .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holderpage = null;
		Holder1 holdervideo = null;

		// A new view is inflated for its type, with its holder kept as the tag. The cast on reuse
		// works because the list view only recycles a view into a row of the same type.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case 0:
				holderpage = new Holder();
				convertView = View.inflate(context, R.layout.fadapter_item, null);
				holderpage.taglag = (TextView) convertView.findViewById(R.id.tag_textp);
				holderpage.expert_text = (TextView) convertView.findViewById(R.id.expert_textp);
				holderpage.title_text = (TextView) convertView.findViewById(R.id.title_textp);
				holderpage.content_text = (TextView) convertView.findViewById(R.id.content_textp);
				holderpage.title_img = (ImageView) convertView.findViewById(R.id.imgp);
				holderpage.num_text = (TextView) convertView.findViewById(R.id.num_textp);
				holderpage.msg_text = (TextView) convertView.findViewById(R.id.msg_textp);
				convertView.setTag(holderpage);
				break;
			case 2:
				holdervideo = new Holder1();
				convertView = View.inflate(context, R.layout.fadapter_item1, null);
				holdervideo.tag1 = (TextView) convertView.findViewById(R.id.tag_textv);
				holdervideo.expert_text1 = (TextView) convertView.findViewById(R.id.expert_textv);
				holdervideo.title_text1 = (TextView) convertView.findViewById(R.id.title_textv);
				holdervideo.content_text1 = (TextView) convertView.findViewById(R.id.comment_textv);
				holdervideo.title_img1 = (ImageView) convertView.findViewById(R.id.title_imgv);
				holdervideo.num_text1 = (TextView) convertView.findViewById(R.id.num_textv);
				holdervideo.msg_text1 = (TextView) convertView.findViewById(R.id.msg_textv);
				holdervideo.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(holdervideo);
				break;
			}
		} else {
			switch (getItemViewType(position)) {
			case 0:
				holderpage = (Holder) convertView.getTag();
				break;
			case 2:
				holdervideo = (Holder1) convertView.getTag();
				break;
			}
		}

		// Maps the tags "0" to "4" onto five quotient labels and writes to whichever holder this
		// row type set. Any other tag leaves the label showing the text the view already had. A
		// null tag throws, because a switch on a String dereferences it.
		switch (pushlist.get(position).getPushMessageTag()) {
		case "0":
			if (getItemViewType(position) == 0) {
				holderpage.taglag.setText("智商");
			}
			if (getItemViewType(position) == 2) {
				holdervideo.tag1.setText("智商");
			}
			break;
		case "1":
			if (getItemViewType(position) == 0) {
				holderpage.taglag.setText("情商");
			}
			if (getItemViewType(position) == 2) {
				holdervideo.tag1.setText("情商 ");
			}
			break;
		case "2":
			if (getItemViewType(position) == 0) {
				holderpage.taglag.setText("逆商");
			}
			if (getItemViewType(position) == 2) {
				holdervideo.tag1.setText("逆商");
			}
			break;
		case "3":
			if (getItemViewType(position) == 0) {
				holderpage.taglag.setText("幸福商");
			}
			if (getItemViewType(position) == 2) {
				holdervideo.tag1.setText("幸福商");
			}
			break;
		case "4":
			if (getItemViewType(position) == 0) {
				holderpage.taglag.setText("社交商");
			}
			if (getItemViewType(position) == 2) {
				holdervideo.tag1.setText("社交商");
			}
			break;
		}

		if (getItemViewType(position) == 0) {
			holderpage.title_text.setText(pushlist.get(position).getPushTitle());
			holderpage.expert_text.setText(expert.get(position).getName());
			holderpage.msg_text.setText(expert.get(position).getProfessional());
			holderpage.content_text.setText(pushlist.get(position).getPushContent());
			// Concatenating with "" turns the count into text, so a count of 0 shows as "0".
			// Passing a bare int to setText would be taken as a string resource id instead.
			holderpage.num_text.setText(pushlist.get(position).getPushReadingCount() + "");
			ImageLoader.getInstance().displayImage(pushlist.get(position).getPushImageUrl(), holderpage.title_img, options, new ImageLoadingListener() {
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

		} else if (getItemViewType(position) != 0) {
			// getItemViewType only ever returns 0 or 2, so this branch is the type 2 case and
			// holdervideo is set.
			holdervideo.title_text1.setText(pushlist.get(position).getPushTitle());
			holdervideo.num_text1.setText(pushlist.get(position).getPushReadingCount() + "");
			holdervideo.expert_text1.setText(expert.get(position).getName());
			holdervideo.msg_text1.setText(expert.get(position).getProfessional());
			holdervideo.content_text1.setText(pushlist.get(position).getPushContent());
			ImageLoader.getInstance().displayImage(pushlist.get(position).getPushImageUrl(), holdervideo.title_img1, options, new ImageLoadingListener() {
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
		// Set again on each bind so that a recycled row opens the push now at this position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                String pushId = pushlist.get(position).getPushId();
				Intent intent = new Intent(context, ContentActivity.class);
				// The token is read from preferences when the row is clicked, not when it is
				// bound.
				intent.putExtra("token", PrefUtil.getStringPref(context, "token"));
				intent.putExtra("url", pushlist.get(position).getPushURL());
                intent.putExtra("pushId", pushId);
                intent.putExtra("title", pushlist.get(position).getPushTitle());
                // Extra keys are matched by exact string, so "avater" must be spelled the same way
                // where ContentActivity reads it.
                intent.putExtra("avater", pushlist.get(position).getPushImageUrl());
                intent.putExtra("isLiked", pushlist.get(position).getIsLiked());
                intent.putExtra("isFavorite", pushlist.get(position).getIsFavorite());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Replaces only pushlist, which drives getCount; expert must stay aligned with the new list.
	 */
	public void setDataChanged(List<FPushList> pushlist) {
		this.pushlist = pushlist;
		notifyDataSetChanged();
	}

}

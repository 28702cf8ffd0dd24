/*
 * Feeds a list view with collected items, one row for each entry of entities1. Each row uses one
 * of three layouts, chosen from the entry's type and, for type "3" entries, from the push message
 * type in the content list at the same position. The adapter reads the content list, the expert
 * list and the data list by that same row index, so they act as parallel lists. getView reuses
 * recycled rows through a holder stored in the view tag, fills the text, and starts image loads
 * through the shared ImageLoader with one set of display options. Each row also gets a click
 * listener that opens one of two activities. addList removes duplicates from the lists it is
 * given, and setDataChanged swaps in a new content list and redraws.
 */
package com.elderel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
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
import com.elderel.activity.QShowActivity;
import com.elderel.data.CollectionComment;
import com.elderel.data.CollectionContentData;
import com.elderel.data.CollectionData;
import com.elderel.data.CollectionExpertData;
import com.elderel.data.DataBean;
import com.elderel.data.DataUser;
import com.elderel.data.HotCommentsBean;
import com.elderel.data.HotCommentsUser;
import com.elderel.imageview.SelectableRoundedImageView;
import com.elderel.util.PrefUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Each row's index selects matching entries from several lists at once: entities1 gives the row
 * type, entities2 and entities3 give the content and expert details for article rows, and data
 * nested inside each entities1 entry fills video and comment rows.
 */
public class CollectionAdapter extends BaseAdapter {
	/**
	 * Row count and row type come only from this list; every other list is read at the same
	 * position, so each must hold at least as many entries as rows of the kind that reads it.
	 */
	List<CollectionData> entities1 = new ArrayList<CollectionData>();
	/**
	 * Private and replaceable through setDataChanged; getCount does not depend on it, so a shorter
	 * replacement list fails only when a row that needs it is drawn or clicked.
	 */
	private List<CollectionContentData> entities2 = new ArrayList<CollectionContentData>();
	List<CollectionExpertData> entities3 = new ArrayList<CollectionExpertData>();
	/**
	 * Read only by the click handler for type 2 rows, which takes the search id at the row's
	 * position.
	 */
	List<DataBean> datalist;
	List<DataUser> duserlist;
	List<HotCommentsBean> hotlist;
	List<HotCommentsUser> huserlist;
	List<CollectionComment> clist;
	/**
	 * Built once in the constructor and shared by every image load this adapter starts.
	 */
	DisplayImageOptions options;
	private Context context;
	int i = 1;
	List<String> name = new ArrayList<String>();
	List<String> msg = new ArrayList<String>();

	/**
	 * Stores the caller's list objects without copying them, so changes the caller makes to those
	 * lists appear here after notifyDataSetChanged.
	 */
	public CollectionAdapter(Context ctx, List<CollectionData> list,
			List<CollectionContentData> list2, List<CollectionExpertData> list3,
			List<DataBean> list4, List<DataUser> list5,
			List<HotCommentsBean> hlist, List<HotCommentsUser> hulist,
			List<CollectionComment> clist2) {
		// Shows a placeholder while loading, caches in memory and on disk, follows EXIF rotation,
		// and decodes to RGB_565, which uses half the bytes per pixel of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.about_icon) // 设置图片下载期间显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		this.entities2 = list2;
		this.context = ctx;
		this.entities1 = list;
		this.entities3 = list3;
		this.datalist = list4;
		this.duserlist = list5;
		this.hotlist = hlist;
		this.huserlist = hulist;
		this.clist = clist2;
	}

	@Override
	public int getCount() {
		return entities1.size();
	}

	@Override
	public Object getItem(int position) {
		return entities1.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// The list view keeps a separate recycle pool for each type. getItemViewType only returns
		// 0, 1 or 2, which lie inside this range of 100.
		return 100;
	}

	/**
	 * The parameters have the same names as the fields, so every step works on the lists passed
	 * in, not on the adapter's own fields, unless the caller passes the very same list objects.
	 * Each list is copied into a LinkedHashSet and then written back. This removes duplicates by
	 * equals/hashCode but keeps the order in which each entry first appeared, so [a, b, a, c]
	 * becomes [a, b, c]. Passing null for any argument makes its addAll call throw.
	 */
	public void addList(List<CollectionData> entities1,
			List<CollectionContentData> entities2,
			List<CollectionExpertData> entities3, List<DataBean> bean,
			List<DataUser> duser, List<HotCommentsBean> beanh,
			List<HotCommentsUser> userh,
			List<CollectionComment> clist) {
		Set listSet = new LinkedHashSet();
		listSet.addAll(entities1);
		entities1.clear();
		entities1.addAll(listSet);

		Set listSet2 = new LinkedHashSet();
		listSet2.addAll(entities2);
		entities2.clear();
		entities2.addAll(listSet2);

		Set listSet3 = new LinkedHashSet();
		listSet3.addAll(entities3);
		entities3.clear();
		entities3.addAll(listSet3);

		Set listSet4 = new LinkedHashSet();
		listSet4.addAll(bean);
		bean.clear();
		bean.addAll(listSet4);

		Set listSet5 = new LinkedHashSet();
		listSet5.addAll(duser);
		duser.clear();
		duser.addAll(listSet5);

		Set listSet6 = new LinkedHashSet();
		listSet6.addAll(beanh);
		beanh.clear();
		beanh.addAll(listSet6);

		Set listSet7 = new LinkedHashSet();
		listSet7.addAll(userh);
		userh.clear();
		userh.addAll(listSet7);
		
		Set listSet10 = new LinkedHashSet();
		listSet10.addAll(clist);
		clist.clear();
		clist.addAll(listSet10);
	}

	@Override
	public int getItemViewType(int position) {
		// Type "3" with pushMessageType 0 gives layout 0, the article row. Type "3" with any other
		// push type gives 1, the video row. Any other type gives 2, the comment row. A null type
		// throws here.
		return entities1.get(position).getType().equals("3") ? (entities2
				.get(position).getPushMessageType() == 0 ? 0 : 1) : 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.i("entities1-------------", entities1.size() + "");

		HolderPage holderpage = null;
		HolderVideo holdervideo = null;
		ViewHolder holder = null;

		// A fresh row inflates the layout for its type and caches its child views in a holder kept
		// as the tag. A recycled row reads that holder back. This relies on the list view passing
		// only views of the same type, which its per-type recycling provides.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case 0:
				holderpage = new HolderPage();
				convertView = View.inflate(context, R.layout.collection_item,
						null);
				holderpage.tag = (TextView) convertView.findViewById(R.id.taglag);
				holderpage.expert_text = (TextView) convertView
						.findViewById(R.id.expert_text);
				holderpage.title_text = (TextView) convertView
						.findViewById(R.id.title_text);
				holderpage.content_text = (TextView) convertView
						.findViewById(R.id.content_text);
				holderpage.title_img = (ImageView) convertView
						.findViewById(R.id.title_img);

				holderpage.num_text = (TextView) convertView
						.findViewById(R.id.num_text);
				holderpage.msg_text = (TextView) convertView
						.findViewById(R.id.msg_text);
				// Looks up the same view id as title_img, so both holder fields point at one
				// ImageView.
				holderpage.imageView = (ImageView) convertView
						.findViewById(R.id.title_img);

				convertView.setTag(holderpage);

				break;

			case 1:
				holdervideo = new HolderVideo();
				convertView = View.inflate(context, R.layout.collection_item1,
						null);
				holdervideo.tag_text1 = (TextView) convertView
						.findViewById(R.id.taglag1);
				holdervideo.expert_text1 = (TextView) convertView
						.findViewById(R.id.expert_text1);
				holdervideo.title_text1 = (TextView) convertView
						.findViewById(R.id.title_text1);
				holdervideo.content_text1 = (TextView) convertView
						.findViewById(R.id.content_text1);
				holdervideo.title_img1 = (ImageView) convertView
						.findViewById(R.id.title_img1);
				holdervideo.num_text1 = (TextView) convertView
						.findViewById(R.id.num_text1);
				holdervideo.msg_text1 = (TextView) convertView
						.findViewById(R.id.msg_text1);
				convertView.setTag(holdervideo);
				break;
			case 2:
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.hot_item2, null);

				holder.name = (TextView) convertView.findViewById(R.id.name2);
				holder.title = (TextView) convertView.findViewById(R.id.title2);
				holder.comment = (TextView) convertView
						.findViewById(R.id.comment2);
				holder.head = (SelectableRoundedImageView) convertView
						.findViewById(R.id.head_img2);
				// Center crop and an oval mask turn the avatar into a round head image. This is
				// set once when the row is created, not each time it is rebound.
				holder.head.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.head.setOval(true);

				convertView.setTag(holder);
				break;

			default:
				break;
			}

		} else {
			switch (getItemViewType(position)) {
			case 0:
				holderpage = (HolderPage) convertView.getTag();
				break;
			case 1:
				holdervideo = (HolderVideo) convertView.getTag();
				break;
			case 2:
				holder = (ViewHolder) convertView.getTag();
				break;

			default:
				break;
			}
		}
		// Only one of the three holder variables is non-null here, the one matching the row type,
		// so each branch uses only its own holder.
		if (getItemViewType(position) == 0) {
			holderpage.title_text
					.setText(entities2.get(position).getPushTitle());
			holderpage.expert_text
					.setText(entities3.get(position).getName());
			holderpage.msg_text.setText(entities3.get(position)
					.getProfessional());
			holderpage.content_text.setText(entities2.get(position)
					.getPushContent());
			holderpage.num_text.setText(entities2.get(position)
					.getPushReadingCount() + "");

			// The load runs asynchronously; the listeners are empty. The library ties the request
			// to the ImageView, so a recycled row is not left showing the image from an older
			// request.
			ImageLoader.getInstance().displayImage(
					entities2.get(position).getPushImageUrl(),
					holderpage.title_img, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
						}
					});
			// Maps tag values "0" to "4" to five fixed labels. Any other value sets no text, so a
			// recycled row keeps the label of the row it last showed.
			switch (entities2.get(position).getPushMessageTag()) {
			case "0"://智商
				if (getItemViewType(position) == 0) {

					holderpage.tag.setText("智商");

				}
				if (getItemViewType(position) == 2) {
					holdervideo.tag_text1.setText("智商");
				}
				break;

			case "1"://情商
				if (getItemViewType(position) == 0) {

					holderpage.tag.setText("情商");

				}
				if (getItemViewType(position) == 2) {
					holdervideo.tag_text1.setText("情商 ");
				}
				break;
			case "2":
				if (getItemViewType(position) == 0) {

					holderpage.tag.setText("逆商");

				}
				if (getItemViewType(position) == 2) {
					holdervideo.tag_text1.setText("逆商");
				}
				break;
			case "3":
				if (getItemViewType(position) == 0) {

					holderpage.tag.setText("幸福商");

				}
				if (getItemViewType(position) == 2) {
					holdervideo.tag_text1.setText("幸福商");
				}
				break;
			case "4":
				if (getItemViewType(position) == 0) {
					Log.e("holderpage.tag-----------------", ""
							+ holderpage.tag);
					holderpage.tag.setText("社交商");

				}
				if (getItemViewType(position) == 2) {
					holdervideo.tag_text1.setText("社交商");
				}
				break;

			default:
				break;
			}

		} else if (getItemViewType(position) == 1) {
					// Video row: the title, expert and content come from lists nested inside the
					// entities1 entry, indexed again by the outer row position. The reading count
					// and image still come from the adapter's top-level entities2.
					Log.e("holdervideo.title_text1---", ""+ holdervideo.title_text1);
					Log.e("holdervideo.num_text1---", ""+ holdervideo.num_text1);
					Log.e("holdervideo.title_img1---", ""+ holdervideo.title_img1);
					holdervideo.title_text1.setText(entities1.get(position).getEntities2().get(position).getPushTitle());
					holdervideo.expert_text1.setText(entities1.get(position).getEntities3().get(position).getName());
					holdervideo.msg_text1.setText(entities1.get(position).getEntities3().get(position).getProfessional());
					holdervideo.content_text1.setText(entities1.get(position).getEntities2().get(position).getPushContent());
					holdervideo.num_text1.setText(entities2.get(position).getPushReadingCount() + "");

					ImageLoader.getInstance().displayImage(
							entities2.get(position).getPushImageUrl(),
							holdervideo.title_img1, options, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {

								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {

								}
							}, new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String imageUri,
										View view, int current, int total) {
								}
							});
					Log.e("---------------", "--------------");
					
					// Uses the same tag-to-label mapping as the article row. The "1" label here
					// ends with a trailing space.
					switch (entities2.get(position).getPushMessageTag()) {
					case "0":
						if (getItemViewType(position) == 1) {
							holdervideo.tag_text1.setText("智商");
						}
						break;
						
					case "1":
						if (getItemViewType(position) == 1) {
							
							Log.e("---------------", "11111111111111----------");
							
							holdervideo.tag_text1.setText("情商 ");
						}
						break;
						
					case "2":
						if (getItemViewType(position) == 1) {
							holdervideo.tag_text1.setText("逆商");
						}
						break;
						
					case "3":
						if (getItemViewType(position) == 1) {
							holdervideo.tag_text1.setText("幸福商");
						}
						break;
						
					case "4":
						if (getItemViewType(position) == 1) {
							holdervideo.tag_text1.setText("社交商");
						}
						break;

					default:
						break;
					}

		} else {
			Log.e("entities1", entities1.size() + "");
			Log.e("position", position + "");
			// Comment row: the post text, commenter name, comment text and avatar all come from
			// lists nested inside the entities1 entry at this position, each indexed by that same
			// position.
			holder.title.setText(entities1.get(position).getDatalist()
					.get(position).getPostContent());

			holder.name.setText(entities1.get(position).getHuserlist()
					.get(position).getName());

			holder.comment.setText(entities1.get(position).getHotlist().get(position)
					.getCommentContent());

			ImageLoader.getInstance().displayImage(
					entities1.get(position).getHuserlist().get(position).getAvatar(),
					holder.head, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
						}
					});
		}
		// A new listener replaces the old one each time the row is bound, so a click always acts
		// on the current row's position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				String ss = null;
				// Rows of type 0 and 1 open ContentActivity with the push's id, URL, title, small
				// image, like state and favorite state, plus the stored token. Type 2 rows open
				// QShowActivity instead.
				if (getItemViewType(position) != 2) {
					ss=entities2.get(position).getPushId();
					intent = new Intent(context, ContentActivity.class);
					intent.putExtra("token",PrefUtil.getStringPref(context, "token"));
					intent.putExtra("url", entities2.get(position).getPushURL());
					intent.putExtra("pushId", ss);
					intent.putExtra("title",entities2.get(position).getPushTitle());
					intent.putExtra("avater",entities2.get(position).getPushSmallImageUrl());
					intent.putExtra("isLiked",entities2.get(position).getIsLiked());
					intent.putExtra("isFavorite",entities2.get(position).getIsFavorite());
					context.startActivity(intent);
				} else {
					intent = new Intent(context, QShowActivity.class);
					// Takes the id from the adapter's own datalist, not from the list nested in
					// the entities1 entry that the row text was drawn from.
					intent.putExtra("searchId", datalist.get(position).getId());
					context.startActivity(intent);
				}

			}
		});

		return convertView;

	}

	/**
	 * Swaps only the content list, then asks the list view to redraw. The row count still comes
	 * from entities1, so the new list must cover every type "3" row.
	 */
	public void setDataChanged(List<CollectionContentData> content) {
		this.entities2 = content;
		notifyDataSetChanged();

	}

	/**
	 * 吐个糟
	 */
	public class ViewHolder {
		/**
		 * Holder for the comment-row layout, type 2; the fields are public and set straight from
		 * getView.
		 */
		public TextView title;
		public TextView comment;
		public TextView name;
		public SelectableRoundedImageView head;

	}

	/**
	 * Holder for the article layout, type 0. The fields are private, but the outer adapter can
	 * still reach them because this is an inner class.
	 */
	public class HolderPage {
		private TextView tag;
		private TextView expert_text;
		private TextView title_text;
		private TextView content_text;
		private ImageView title_img;
		private ImageView imageView;
		private TextView num_text;
		private TextView msg_text;

	}

	/**
	 * Holder for the video layout, type 1. imageView1 is never assigned by getView.
	 */
	public class HolderVideo {
		private TextView tag_text1;
		private TextView expert_text1;
		private TextView title_text1;
		private TextView content_text1;
		private ImageView title_img1;
		private ImageView imageView1;
		private TextView num_text1;
		private TextView msg_text1;

	}

}

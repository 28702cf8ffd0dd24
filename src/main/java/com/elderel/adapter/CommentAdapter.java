/*
 * Shows one row per entry of ulist, pairing each user with the comment at the same position in
 * list, and nests a ReplyAdapter over that comment's replies. Reply and like taps are forwarded to
 * the owner's Handler as messages. A reply tap sends what 10 with the position boxed in obj. A
 * like tap sends what 5 with the position in arg1 and the tapped button in obj. Users whose stored
 * role is "0" see a dialog on a like tap instead. getReplyComment appends a reply to a comment's
 * reply list in place.
 */
package com.elderel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.elderel.R;
import com.elderel.data.CommentBean;
import com.elderel.data.CommentUserBean;
import com.elderel.data.ReplyBean;
import com.elderel.data.ReplyUserBean;
import com.elderel.dialog.MyCustomDialog;
import com.elderel.util.NoScrollListView;
import com.elderel.util.PrefUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The two data lists are read in parallel by row, so list must be at least as long as ulist.
 */
public class CommentAdapter extends BaseAdapter {
	private List<CommentBean> list;
	private List<CommentUserBean> ulist;
	/**
	 * Stored but not used for inflation; getView always inflates the comment_item layout.
	 */
	private int resourceId;
	private LayoutInflater inflater;
	private Context context;
	List<ReplyBean> rlist;
	List<ReplyUserBean> rulist;
	private Handler handler;
	/**
	 * Not read anywhere in this class.
	 */
	private boolean praise = true;

	public CommentAdapter(Context context, List<CommentBean> list,
			List<CommentUserBean> ulist, int resourceId, Handler handler) {
		this.list = list;
		this.ulist = ulist;
		this.rlist = rlist;
		this.rulist = rulist;
		this.context = context;
		this.handler = handler;
		this.resourceId = resourceId;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// The row count follows the user list; list is indexed by the same positions.
		return ulist.size();

	}

	public Object getItem(int position) {
		return ulist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Kept as a field and overwritten on each getView call. The click listeners carry their own
	 * position and do not read this field.
	 */
	ViewHolder holder = null;
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.comment_item,
					null);
			holder.img_head = (ImageView) convertView
					.findViewById(R.id.cimg_head);
			holder.name = (TextView) convertView.findViewById(R.id.cname);
			holder.time = (TextView) convertView.findViewById(R.id.ctime);
			holder.comment = (TextView) convertView
					.findViewById(R.id.ccomment);
			holder.creply = (Button) convertView.findViewById(R.id.creply);
			holder.clike = (Button) convertView.findViewById(R.id.clike);
			holder.replynum = (TextView) convertView.findViewById(R.id.replynum);
			holder.likenum = (TextView) convertView.findViewById(R.id.likenum);
			holder.replyList = (NoScrollListView) convertView
					.findViewById(R.id.creplyList);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(ulist.get(position).getName());

		holder.comment.setText(list.get(position).getContent());
		Log.e("------------comment", list.get(position).getContent());

		holder.creply.setOnClickListener(new TextviewClickListener(position));
		holder.clike.setOnClickListener(new ButtonClick(position));

		// The created string is parsed with the English pattern "EEE MMM dd HH:mm:ss Z yyyy", then
		// the same formatter is switched to "MM-dd HH:mm" and used in the default time zone. A
		// string that does not match leaves the time text unchanged, so a recycled row keeps its
		// old time.
		String str = list.get(position).getCreated();
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy",Locale.ENGLISH);
		Date d;
		try {
			d = sdf.parse(str);
			sdf.applyPattern("MM-dd HH:mm");
			holder.time.setText(sdf.format(d));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}


		holder.replynum.setText(list.get(position).getCommentCount()+"");
		holder.likenum.setText(list.get(position).getLikeCount()+"");
		// The like icon depends only on isLiked equal to "1"; null or any other value shows the
		// unliked icon.
		holder.clike.setBackgroundResource("1".equals(list.get(position).getIsLiked()) ? R.drawable.aliked : R.drawable.aunliked);
		ImageLoader.getInstance().displayImage(ulist.get(position).getAvatar(),
				holder.img_head, options, new ImageLoadingListener() {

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
		// 实例化adapter
		ReplyAdapter adapter = new ReplyAdapter(context,
				list.get(position).getReplyList());
		// 为listview绑定adapter
		holder.replyList.setAdapter(adapter);

		// A new ReplyAdapter is built on every bind, so the nested list always shows the reply
		// list of the current position.
		return convertView;
	}

	/**
	 * Field initialisers run before the constructor body, so these options are ready before any
	 * getView call.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.about_icon) // 设置图片下载期间显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	private final class ViewHolder {
		public ImageView img_head;
		public TextView name;
		public TextView time;
		public TextView comment;
		public NoScrollListView replyList;
		private Button creply;
		private Button clike;
		public TextView replynum;
		public TextView likenum;


	}

	/**
	 * Handles only taps whose view id is creply. It posts message 10 with the row position as obj,
	 * and the Handler's owner decides what a reply does.
	 */
	private final class TextviewClickListener implements View.OnClickListener {
		private int position;

		public TextviewClickListener(int position) {
			this.position = position;

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.creply:
				handler.sendMessage(handler.obtainMessage(10, position));
				break;

			default:
				break;
			}

		}
	}
	/**
	 * Appends the reply at the end of the comment's own list, which ReplyAdapter shares after the
	 * next redraw. It does not call notifyDataSetChanged, so the caller must refresh.
	 */
	public void getReplyComment(ReplyBean rbean,int position) {
		List<ReplyBean> list1=list.get(position).getReplyList();
		list1.add(list1.size(), rbean);
	}
	// 给button做监听
	private final class ButtonClick implements android.view.View.OnClickListener {
		public int position;

		public ButtonClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			// Role "0" gets a dialog instead of a like toggle.
			if(PrefUtil.getStringPref(context,"role").equals("0")){
				MyCustomDialog dialog=new MyCustomDialog(context, new MyCustomDialog.OnCustomDialogListener() {

					@Override
					public void back(String name) {
					}
				});
				dialog.show();
			}else{
				// The icon changes at once from the model's isLiked value, but the model is not
				// updated here. Message 5 gives the Handler the position in arg1 and the button in
				// obj, so it can update the counts and state.
				Message msg = new Message();
				// Each comment's own isLiked decides the tapped button's new background.
				if (!"1".equals(list.get(position).getIsLiked())) {
					v.setBackgroundResource(R.drawable.aliked);
					Log.e("------------","-------------");
				} else {
					v.setBackgroundResource(R.drawable.aunliked);

				}
				msg.what = 5;
				msg.arg1 = position;
				msg.obj = v;
				handler.sendMessage(msg);
			}
		}
	}


}

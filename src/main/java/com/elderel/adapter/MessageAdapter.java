/*
 * Binds the user's messages to rows showing sender name and avatar, message text, read state and a
 * short timestamp. getUser finds each row's sender in the user list attached to the message,
 * counting an offset from the end of that list rather than using the row position directly. Rows
 * are recycled through ViewHolder tags, and a tap passes the post and message ids to ReadActivity.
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
import com.elderel.activity.MessageActivity;
import com.elderel.activity.ReadActivity;
import com.elderel.data.MessageData;
import com.elderel.data.MessageDataUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Lists the user's messages. The context is the activity itself, so a click can finish it:
 * ReadActivity starts MessageActivity again on back.
 */
public class MessageAdapter extends BaseAdapter {
	List<MessageData> mlist;
	public MessageActivity context;
	/**
	 * Same image settings as the other list adapters: a placeholder while loading, memory and disk
	 * caching, EXIF orientation and RGB_565 decoding.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.about_icon)
																   				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
																   				.bitmapConfig(Bitmap.Config.RGB_565).build();

	public class ViewHolder {
		public TextView name;
		public TextView time;
		public TextView content;
		public TextView read;
		public ImageView head;
	}

	public MessageAdapter(MessageActivity context, List<MessageData> mlist) {
		this.context = context;
		this.mlist = mlist;
	}

	/**
	 * Refills mlist in place without duplicates, as judged by MessageData's equals and hashCode,
	 * keeping order. The set is built before clear, so passing mlist itself is fine. There is no
	 * notifyDataSetChanged here.
	 */
	public void addList(List<MessageData> mlist) {
		Set mls = new LinkedHashSet<MessageData>();
		mls.addAll(mlist);
		this.mlist.clear();
		this.mlist.addAll(mls);
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every message shares one user list that MessageActivity never clears, so the users of the
	 * messages shown are its last mlist.size() entries.
	 */
	private MessageDataUser getUser(int position) {
		List<MessageDataUser> mulist = mlist.get(position).getMulist();
		// Example: a user list of 10 entries with 3 messages maps positions 0, 1 and 2 to users 7,
		// 8 and 9. The list needs at least mlist.size() users, or the index drops below zero.
		return mulist.get(mulist.size() - mlist.size() + position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.message_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.msname);
			holder.content = (TextView) convertView.findViewById(R.id.mscontent);
			holder.time = (TextView) convertView.findViewById(R.id.mstime);
			holder.read = (TextView) convertView.findViewById(R.id.msread);
			holder.head = (ImageView) convertView.findViewById(R.id.mshead);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MessageDataUser user = getUser(position);
		holder.name.setText(user.getName());
		holder.content.setText(mlist.get(position).getContent());
		String hasRead = mlist.get(position).getHasRead();
		// Both "1" and "true" count as read; null or any other value shows the unread label in the
		// second colour.
		if ("1".equals(hasRead) || "true".equals(hasRead)) {
			holder.read.setText("已读");
			holder.read.setTextColor(0xff999999);
		} else {
			holder.read.setText("未读");
			holder.read.setTextColor(0xffff6666);
		}

		String time = mlist.get(position).getCreated();
		// Parses English text with weekday and month names, day, time, zone offset and year. The
		// same formatter is then switched with applyPattern to print month-day and hour:minute in
		// the device's time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		try {
			Date date = sdf.parse(time);
			sdf.applyPattern("MM-dd HH:mm");
			holder.time.setText(sdf.format(date));
		} catch (ParseException e) {
			// Unparsable text is shown raw instead, so a reused row never keeps the previous
			// message's time.
			holder.time.setText(time);
		}

		// The avatar belongs to the sender matched by getUser, not to a field of the message.
		ImageLoader.getInstance().displayImage(user.getAvatar(), holder.head, options, new ImageLoadingListener() {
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

		// "to" is the post the message is about; ReadActivity marks the message read with
		// messageId and shows the post.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ReadActivity.class);
				intent.putExtra("searchId", mlist.get(position).getTo());
				intent.putExtra("messageId", mlist.get(position).getId());
				context.startActivity(intent);
				context.finish();
			}
		});

		return convertView;
	}
}

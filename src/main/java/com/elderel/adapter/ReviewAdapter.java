/*
 * Adapts a list of posts with their comments for a ListView, one row per post: the time, title,
 * comment text, author name and avatar are filled in for each row. Row views are inflated once and
 * reused, with their child views cached in a ViewHolder1 stored as the view's tag. The date string
 * is parsed from a fixed English pattern and shown as month and day. Tapping a row starts
 * QShowActivity for that post.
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
import com.elderel.activity.QShowActivity;
import com.elderel.data.CommentBeans;
import com.elderel.data.CommentsBean;
import com.elderel.data.CommentsBeans;
import com.elderel.data.UserBean;
import com.elderel.data.UserBeans;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Binds one row per entry of listcsb. listusers and listcsbs hold one entry per row too, the
 * row's first nested comment, and are read at the same position.
 */
public class ReviewAdapter extends BaseAdapter{
	/**
	 * Shared by every row: about_icon shows while an avatar loads, results are cached in memory
	 * and on disk, EXIF orientation is applied, and bitmaps decode as RGB_565 (two bytes per
	 * pixel, no alpha).
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.about_icon)
	.cacheInMemory(true).cacheOnDisk(true)
	.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	private Context context;
	List<CommentsBean> listcsb;
	 List<UserBean> listuser;
	 List<CommentsBeans> listcsbs;
	 List<CommentBeans> listcbs;
	 List<UserBeans> listusers;

	/**
	 * The lists are stored by reference, so later edits to them only appear after
	 * notifyDataSetChanged.
	 */
	public ReviewAdapter(Context context,List<CommentsBean> listcsb,List<UserBean> listuser,List<CommentsBeans> listcsbs,List<CommentBeans> listcbs,List<UserBeans> listusers) {
		this.context=context;
		this.listcsb=listcsb;
		this.listuser=listuser;
		this.listcsbs=listcsbs;
		this.listcbs=listcbs;
		this.listusers=listusers;
	}

	@Override
	public int getCount() {
		// listcsb alone sets the row count, so if listusers or listcsbs is shorter, getView throws
		// IndexOutOfBoundsException at the first missing position.
		return listcsb.size();
	}

	@Override
	public Object getItem(int position) {
		return listcsb.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	int i;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder1;
		Log.e("---------------",position+"");
		// A null convertView means no view can be reused, so the layout is inflated and its
		// children looked up once. A reused view brings its holder back through the tag.
		if(convertView==null){
			holder1=new ViewHolder1();
			convertView = View.inflate(context, R.layout.review_item, null);
			holder1.name = (TextView) convertView.findViewById(R.id.rname);
			holder1.time =(TextView) convertView.findViewById(R.id.rtime);
			holder1.title =(TextView) convertView.findViewById(R.id.rtitle);
			holder1.comment =(TextView)convertView.findViewById(R.id.rcomment);
			holder1.head_img=(ImageView) convertView.findViewById(R.id.rhead_img);
			convertView.setTag(holder1);
		}else{
			holder1=(ViewHolder1) convertView.getTag();
		}
		String time=listcsb.get(position).getCreatedDate();
		// Locale.ENGLISH lets the day and month names parse whatever the device language is. A new
		// formatter is made for each row because applyPattern below changes it.
		SimpleDateFormat sdf=new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy",Locale.ENGLISH);
		// With a null date the time view is not set, so a reused row keeps the text it had before.
		if(time!=null){
			try {
			Date d=sdf.parse(time);  
			// The parsed Date is formatted again with the same object under the new pattern. For
			// example, "Tue Mar 05 14:30:00 +0800 2019" becomes "03-05" in the device's default
			// time zone.
			sdf.applyPattern("MM-dd");
            holder1.time.setText(sdf.format(d));
            Log.e("----------",sdf.format(d));
			} catch (ParseException e) {
			e.printStackTrace();
			}
		}
		holder1.name.setText(listusers.get(position).getName());
		holder1.title.setText(listcsb.get(position).getPostContent());
		// 设置粗体
		holder1.title.getPaint().setFakeBoldText(true);
		holder1.comment.setText(listcsbs.get(position).getCommentContent());
		ImageLoader.getInstance().displayImage(listusers.get(position).getAvatar(), holder1.head_img, options, new ImageLoadingListener() {
			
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
		Log.e("listcsb.size()", listcsb.size()+"");
		Log.e("listusers.get(position).getName()", listusers.get(position).getName()+"");
		i++;
		// A new listener is attached on every bind, so a reused view opens the post it shows now.
		// It does not keep the post it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,QShowActivity.class);
				// The post id goes to QShowActivity under the key "searchId".
				intent.putExtra("searchId", listcsb.get(position).getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHolder1{
		public TextView name;
		public TextView time;
		public TextView title;
		public TextView comment;
		public ImageView head_img;
	}
}

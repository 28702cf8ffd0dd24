/*
 * Feeds a list view with rows built from four lists that are read in parallel by row index. dlist
 * supplies the post text and the row count, and nuserlist supplies the name and avatar for type 1
 * rows. clist and cuserlist supply the comment text, name and avatar for type 2 and 3 rows.
 * getItemViewType picks one of three layouts per row, and getView inflates or recycles that layout
 * through a matching holder, fills it, loads the avatar asynchronously and makes a tap open
 * QShowActivity. addList deduplicates the lists passed to it in place.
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
import com.elderel.data.NewCommentUser;
import com.elderel.data.NewComments;
import com.elderel.data.NewData;
import com.elderel.data.NewUser;
import com.elderel.imageview.SelectableRoundedImageView;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NewAdapter extends BaseAdapter {
/**
 * Keeps the caller's list references as given, with no copy, so later changes to those lists
 * appear once the list view refreshes. Every list needs an entry at each index that getView
 * reaches for a row's type.
 */
public NewAdapter(Context context, List<NewData> dlist,
		List<NewUser> nuserlist, List<NewComments> clist,
		List<NewCommentUser> cuserlist) {
	this.context=context;
	this.dlist=dlist;
	this.nuserlist=nuserlist;
	this.clist=clist;
	this.cuserlist=cuserlist;
}
	
	public Context context;
	List<NewData> dlist;
	List<NewUser> nuserlist;
	List<NewComments> clist;
	List<NewCommentUser> cuserlist;
	/**
	 * Shared by every avatar load: it shows about_icon until the image arrives, caches in memory
	 * and on disk, honors EXIF orientation and decodes as RGB_565 at 2 bytes per pixel instead of
	 * 4. For example, a 200×200 avatar takes 80,000 bytes rather than 160,000.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.about_icon) // 设置图片在下载期间显示的图片
	.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
	.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();
	// Removes duplicate entries from the given lists, keeping their order
	public void addList(List<NewData> dlist,
			List<NewUser> nuserlist, List<NewComments> clist,
			List<NewCommentUser> cuserlist) {
		// Each list is copied into a LinkedHashSet, which drops any element equal (by
		// equals/hashCode) to an earlier one and keeps first-seen order; the list is then cleared
		// and refilled, so [a, b, a, c] becomes [a, b, c]. The lists are changed in place, no
		// field is reassigned and nothing is notified. Each list is deduplicated on its own, so
		// removals in one can shift its indexes relative to the others.
		Set<NewData> set2 = new LinkedHashSet<NewData>();   
	    set2.addAll(dlist);   
	    dlist.clear();   
	    dlist.addAll(set2);
	    Set<NewUser> set = new LinkedHashSet<NewUser>();   
	    set.addAll(nuserlist);   
	    nuserlist.clear();   
	    nuserlist.addAll(set); 
	    Set<NewComments> set3 = new LinkedHashSet<NewComments>();   
	    set3.addAll(clist);   
	    clist.clear();   
	    clist.addAll(set3); 
	    
	    Set<NewCommentUser> set4= new LinkedHashSet<NewCommentUser>();   
	    set4.addAll(cuserlist);   
	    cuserlist.clear();   
	    cuserlist.addAll(set4);
		}
	
	@Override
	public int getCount() {
		// The row count comes only from dlist, while the other lists are read at the same
		// position, so they must be at least as long for the rows that use them.
		return dlist.size();
	}

	@Override
	public Object getItem(int position) {
		return dlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	 @Override   
     public int getViewTypeCount() {   
         // ListView keeps one recycle pool per type and requires every value from getItemViewType
         // to be below this count; only 1, 2 and 3 are produced.
         return 100;   
     }
	   @Override   
	     public int getItemViewType(int position) {   
	         // Type 1 is chosen when the string at index position inside this row's own jlist is
	         // empty. Otherwise the row is type 2 when the entry in cuserlist at that index has
	         // role "2", and type 3 when it does not. Because of the conditional operator,
	         // cuserlist is read only when that string is non-empty. For example, row 0 with jlist
	         // [""] gives 1, and row 1 with jlist ["x","y"] and role "5" gives 3.
	         return   dlist.get(position).getJlist().get(position).length()==0? 1
	        		 : cuserlist.get(position).getRole().equals("2") ? 2 : 3;   
	     }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ViewHolder2 holder2 = null;
		ViewHolder3 holder3 = null;
		// A view is inflated only when there is none to recycle. ListView hands back only views
		// made for the same type, so the cast in the else branch matches the holder tagged here.
		if (convertView == null) {
			  switch (getItemViewType(position) ) {   
              case  1:   
            	  holder = new ViewHolder();
      			convertView = View.inflate(context, R.layout.new_item, null);
      			holder.name = (TextView) convertView.findViewById(R.id.nname1);
      			holder.title = (TextView) convertView.findViewById(R.id.ntitle1);
      			holder.head = (SelectableRoundedImageView)convertView
      					.findViewById(R.id.nhead1);
      			holder.head.setScaleType(ImageView.ScaleType.CENTER_CROP);
                   holder.head.setOval(true);
      			convertView.setTag(holder);
                   break;   
              case  2:   
            	  holder2 = new ViewHolder2();
      			convertView = View.inflate(context, R.layout.new_item3, null);
      			holder2.head = (SelectableRoundedImageView)convertView
      					.findViewById(R.id.nhead13);
      			holder2.head.setScaleType(ImageView.ScaleType.CENTER_CROP);
      			 holder2.head.setOval(true);
      			holder2.name = (TextView) convertView.findViewById(R.id.nname13);
      			holder2.title = (TextView) convertView.findViewById(R.id.ntitle13);
      			holder2.comment = (TextView) convertView.findViewById(R.id.ncomment13);
      			holder2.textView2= (TextView) convertView.findViewById(R.id.textView2);
      			 convertView.setTag(holder2);
                   break;   
              case  3:   
            	  holder3 = new ViewHolder3();
      			convertView = View.inflate(context, R.layout.new_item2, null);
      			holder3.head = (SelectableRoundedImageView)convertView
      					.findViewById(R.id.nhead3);
      			holder3.head.setScaleType(ImageView.ScaleType.CENTER_CROP);
      			 holder3.head.setOval(true);
      			holder3.name = (TextView) convertView.findViewById(R.id.nname3);
      			holder3.title = (TextView) convertView.findViewById(R.id.ntitle3);
      			holder3.comment = (TextView) convertView.findViewById(R.id.ncomment3);
      			 convertView.setTag(holder3);
                   break;   
              }   
		} else {
			 switch (getItemViewType(position)) {   
             case  1:   
            	 holder = (ViewHolder) convertView.getTag();	
                 break;   
             case  2:   
            	 holder2 = (ViewHolder2) convertView.getTag();
                 break;   
             case  3:   
            	 holder3 = (ViewHolder3) convertView.getTag();
                 break;   
             } 
			
		}
		 
		// Type 1 takes the name and avatar from nuserlist, while types 2 and 3 take them from
		// cuserlist and also show the comment from clist at the same index.
		if (getItemViewType(position)==1) {
			holder.name.setText(nuserlist.get(position).getName());
			holder.title.setText(dlist.get(position).getPostContent());
			// The load runs asynchronously and none of the listener callbacks act on its events,
			// so the options placeholder shows until the bitmap is set.
			ImageLoader.getInstance().displayImage(
					nuserlist.get(position).getAvatar(),
					holder.head, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					}, new ImageLoadingProgressListener() {

						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							
						}
					});
		}else if (getItemViewType(position)==2) {
			holder2.name.setText(cuserlist.get(position).getName());
			holder2.title.setText(dlist.get(position).getPostContent());
			holder2.comment.setText(clist.get(position).getCommentContent());
			Log.e("get(position)", clist.get(position).getCommentContent());
			ImageLoader.getInstance().displayImage(
					cuserlist.get(position).getAvatar(),
					holder2.head, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					}, new ImageLoadingProgressListener() {

						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							
						}
					});
		}else {
			holder3.name.setText(cuserlist.get(position).getName());
			holder3.title.setText(dlist.get(position).getPostContent());
			holder3.comment.setText(clist.get(position).getCommentContent());
			Log.i("cuserlist.get(position).getAvatar()",cuserlist.get(position).getAvatar());
			
			ImageLoader.getInstance().displayImage(
					cuserlist.get(position).getAvatar(),
					holder3.head, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					}, new ImageLoadingProgressListener() {

						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							
						}
					});
		}
		// A new listener is attached on every bind, so a recycled view opens the post for its
		// current position and passes that dlist item's id as "searchId".
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(context,QShowActivity.class);
				 intent.putExtra("searchId", dlist.get(position).getId());
				 context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the views of new_item for type 1 rows so that binding a recycled row skips
	 * findViewById.
	 */
	public class ViewHolder {
		public TextView name;
		public TextView title;
		public SelectableRoundedImageView head;

	}
	/**
	 * Caches the views of new_item3 for type 2 rows.
	 */
	public class ViewHolder2 {
		public TextView name;
		public TextView title;
		public SelectableRoundedImageView head;
		public TextView comment;
		public TextView textView2;
	}
	/**
	 * Caches the views of new_item2 for type 3 rows.
	 */
	public class ViewHolder3 {
		public TextView name;
		public TextView title;
		public SelectableRoundedImageView head;
		public TextView comment;
		public TextView textView2;
	}

}

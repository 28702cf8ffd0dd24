/*
 * Feeds a list view with one row per entry of pushlist, reading the expert's name and profession
 * from expert at the same index. getItemViewType splits rows into two layouts by message type.
 * getView inflates or recycles the matching holder, labels the row from its tag, fills in the
 * title, content, reading count and image, and makes a tap open ContentActivity with the push's
 * details. setDataChanged swaps in a new pushlist and refreshes, while addList deduplicates the
 * lists passed to it in place.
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
import com.elderel.data.FListData;
import com.elderel.data.FPushExpert;
import com.elderel.data.FPushList;
import com.elderel.util.PrefUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows pushes paired by index with expert and listdata. The count comes from pushlist, so expert
 * must hold at least pushlist.size() entries.
 */
public class OppositeAdapter extends BaseAdapter{
	private Context context;
	private List<FPushList> pushlist = new ArrayList<FPushList>();
	List<FPushExpert> expert = new ArrayList<FPushExpert>();
	List<FListData> listdata = new ArrayList<FListData>();
	int i = 1;
	List<String> name = new ArrayList<String>();
	List<String> msg = new ArrayList<String>();
	String tname = null;
	String tmsg = null;
	int n= 2;
	/**
	 * Push images all share these settings: an about_icon placeholder while loading, memory and
	 * disk caching, EXIF orientation and RGB_565 decoding at 2 bytes per pixel.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.about_icon) // 设置图片在下载期间显示的图片
	.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
	.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
    .considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Stores the caller's lists by reference, replacing the empty lists created by the field
	 * initializers.
	 */
	public OppositeAdapter(Context context,  List<FPushList> pushlist,List<FPushExpert> expert,  List<FListData> listdata) {

		this.pushlist = pushlist;
		this.context = context;
		this.expert = expert;
		this.listdata = listdata;
	}
	
	/**
	 * Caches the views of fadapter_item, used by type 0 rows.
	 */
	public class Holder {
		private TextView taglag, expert_text, title_text, content_text,num_text,msg_text;
		private ImageView title_img,imageView;
	}
	/**
	 * Caches the views of fadapter_item1, used by type 2 rows, including the extra imageView1.
	 */
	public class Holder1 {
		private TextView tag1, expert_text1, title_text1, content_text1,num_text1,msg_text1;
		private ImageView title_img1,imageView1;
	}
	
	
	@Override
	public int getCount() {
		return pushlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the expert entry at this index rather than the push that defines the row.
		return expert.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public int getItemViewType(int position) {   
        // Message type 0 gives layout 0 and any other value gives 2, so types 1 and 5 both use
        // fadapter_item1. The value 1 is never returned, which a view type count of 100 permits.
        return   pushlist.get(position).getPushMessageType()==0? 0 : 2;   
    }	
	// Removes duplicate entries from the given lists, keeping their order
	public void addList(List<FPushList> entities,List<FPushExpert> expert,  List<FListData> listdata) {
	    // Each list goes through a LinkedHashSet, which drops elements equal (by equals/hashCode)
	    // to an earlier one and keeps first-seen order, so [p1, p2, p1] becomes [p1, p2]. The
	    // lists are cleared and refilled in place, nothing is reassigned or notified, and each
	    // list is deduplicated independently, which can change how positions line up across them.
	    Set<FPushList> set2 = new LinkedHashSet<FPushList>();   
	    set2.addAll(entities);   
	    entities.clear();   
	    entities.addAll(set2);   
	    Set<FPushExpert> set = new LinkedHashSet<FPushExpert>();   
	    set.addAll(expert);   
	    expert.clear();   
	    expert.addAll(set); 
	    Set<FListData> set3 = new LinkedHashSet<FListData>();   
	    set3.addAll(listdata);   
	    listdata.clear();   
	    listdata.addAll(set3); 
	}

    @Override   
    public int getViewTypeCount() {   
        // Must be greater than every value getItemViewType returns, because ListView keeps one
        // recycle pool per type; only 0 and 2 occur.
        return 100;   
    }   
    
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holderpage = null;
		Holder1 holdervideo = null;
	// A view is inflated only when none can be recycled. A recycled view always comes from a row
	// of the same type, so its tag holds the holder class cast in the else branch.
	if (convertView == null) {
	   switch (getItemViewType(position) ) {   
       case  0:  
    	  
       		  holderpage = new Holder();
                convertView = View.inflate(context, R.layout.fadapter_item, null);
      			holderpage.taglag = (TextView) convertView.findViewById(R.id.tag_textp);
      		
                holderpage.expert_text = (TextView) convertView.findViewById(R.id.expert_textp);
              holderpage.title_text = (TextView) convertView.findViewById(R.id.title_textp);
              holderpage.content_text = (TextView) convertView.findViewById(R.id.content_textp);
              holderpage.title_img = (ImageView) convertView.findViewById(R.id.imgp);
              holderpage.num_text= (TextView) convertView.findViewById(R.id.num_textp);
              holderpage.msg_text= (TextView) convertView.findViewById(R.id.msg_textp);
             
               convertView.setTag(holderpage);
        
           break;   
       case  2:   
    		holdervideo=new Holder1();
   			convertView = View.inflate(context, R.layout.fadapter_item1, null);
   			
   			 holdervideo.tag1 = (TextView) convertView.findViewById(R.id.tag_textv);
   			
 			holdervideo.expert_text1 = (TextView) convertView.findViewById(R.id.expert_textv);
 			Log.e("tag_text1-------------------", holdervideo.expert_text1+"--------------------");
			holdervideo.title_text1 = (TextView) convertView.findViewById(R.id.title_textv);
			holdervideo.content_text1 = (TextView) convertView.findViewById(R.id.comment_textv);
			holdervideo.title_img1 = (ImageView) convertView.findViewById(R.id.title_imgv);
			holdervideo.num_text1= (TextView) convertView.findViewById(R.id.num_textv);
			holdervideo.msg_text1= (TextView) convertView.findViewById(R.id.msg_textv);
			holdervideo.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
   			 convertView.setTag(holdervideo);
           break;   
          
           
       }
	}else {
		switch (getItemViewType(position)) {   
        case  0:   
       	 holderpage = (Holder) convertView.getTag();	
            break;   
        case  2: 
       	 holdervideo = (Holder1) convertView.getTag();
            break;   
        }    	
	}
	   
    // Maps the push tag "0" to "4" to one of five quotient labels (intelligence, emotional,
    // adversity, happiness, social) and writes it to the holder for this row's type. A tag outside
    // that range leaves the label text as it was.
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
  
	// Both branches set the title, content and reading count from the push and the name and
	// profession from the paired expert, then load the push image. The count is turned into text
	// with +"" because setText(int) would treat the number as a resource id.
	if (getItemViewType(position)==0){
		 holderpage.title_text.setText(pushlist.get(position).getPushTitle());
		 holderpage.expert_text.setText(expert.get(position).getName());
		 holderpage.msg_text.setText(expert.get(position).getProfessional());
		 holderpage.content_text.setText(pushlist.get(position).getPushContent());
		 holderpage.num_text.setText(pushlist.get(position).getPushReadingCount()+"");
		 // The image loads asynchronously into title_img, and the callbacks act on no event, so
		 // the about_icon placeholder shows while loading.
		 ImageLoader.getInstance().displayImage(
				 pushlist.get(position).getPushImageUrl(), holderpage.title_img,
				 options, new ImageLoadingListener() {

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
			holdervideo.title_text1.setText(pushlist.get(position).getPushTitle());
			 holdervideo.num_text1.setText(pushlist.get(position).getPushReadingCount()+"");
		 holdervideo.expert_text1.setText(expert.get(position).getName());
		 holdervideo.msg_text1.setText(expert.get(position).getProfessional());
		 holdervideo.content_text1.setText(pushlist.get(position).getPushContent());
			 ImageLoader.getInstance().displayImage(
				 pushlist.get(position).getPushImageUrl(), holdervideo.title_img1,
				options, new ImageLoadingListener() {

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
	// The listener is re-attached on every bind, so a recycled row opens the push at its current
	// position; position is declared final so the listener can capture it.
	convertView.setOnClickListener(new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		String pushId = pushlist.get(position).getPushId();
		Intent intent = new Intent(context,
				ContentActivity.class);
		// The token is read through PrefUtil when the tap happens, not when the row is bound, so a
		// token stored after binding is still the one sent.
		intent.putExtra("token", PrefUtil.getStringPref(context, "token"));
		intent.putExtra("url", pushlist.get(position).getPushURL());
		intent.putExtra("pushId", pushId);
		intent.putExtra("title", pushlist.get(position).getPushTitle());
		intent.putExtra("avater", pushlist.get(position).getPushImageUrl());
		intent.putExtra("isLiked", pushlist.get(position).getIsLiked());
		intent.putExtra("isFavorite",pushlist.get(position).getIsFavorite());
		
		context.startActivity(intent);
	}
		});
		return convertView;
		
	}
   /**
    * Only pushlist is replaced, and getCount follows it; expert must hold at least as many
    * entries.
    */
   public void setDataChanged(List<FPushList> pushlist) {
        // Only the reference changes. notifyDataSetChanged makes the list view call getCount and
        // getView again, so the rows are rebuilt from the new list.
        this.pushlist = pushlist;
        notifyDataSetChanged();
    }

}

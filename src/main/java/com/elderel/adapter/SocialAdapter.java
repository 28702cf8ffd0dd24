/*
 * Adapts pushed articles for a ListView using two row layouts, picked by each push's message type.
 * A push of type 0 uses fadapter_item with a Holder, and any other type uses fadapter_item1 with a
 * Holder1. Each row shows the push's title, content, read count and image, and a category label
 * mapped from its tag code. The name and professional title come from the expert entry at the same
 * index. Tapping a row opens ContentActivity with the push's URL, id, flags, title, image and the
 * stored token. setDataChanged swaps in a new push list and redraws the list.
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
 * getCount uses pushlist, and expert is indexed at the same position for its row. expert must be
 * at least as long as pushlist.
 */
public class SocialAdapter extends BaseAdapter{
	/**
	 * Supplies the row count, the view type and every push field shown or passed on click.
	 */
	private List<FPushList> pushlist=new ArrayList<FPushList>();
	/**
	 * Read at the same index as pushlist for the expert name and professional title.
	 */
	List<FPushExpert> expert=new ArrayList<FPushExpert>();
	List<FListData> listdata=new ArrayList<FListData>();
	
	int i=1;
	List<String> name=new ArrayList<String>();
	List<String> msg=new ArrayList<String>();
	
	String tname=null;
	String tmsg=null;
	int n=2;
	
	private Context context;
	  /**
	   * Shows about_icon while loading, caches in memory and on disk, applies EXIF orientation and
	   * decodes as RGB_565.
	   */
	  DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.about_icon)
	.cacheInMemory(true).cacheOnDisk(true)
	.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
    .build();
     
	public SocialAdapter(Context context,List<FPushList> pushlist,List<FPushExpert> expert,List<FListData> listdata){
		this.pushlist=pushlist;
		this.context=context;
		this.expert=expert;
		this.listdata=listdata;
	}
	@Override
	public int getCount() {
		return pushlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the expert entry at this position, not the push, even though the rows are
		// counted from pushlist.
		return expert.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		// Only two values come back: 0 for message type 0 and 2 for anything else. For example,
		// type 1 or 5 both give 2 and the video-style layout.
		return pushlist.get(position).getPushMessageType()==0?0:2;
	}
	/**
	 * The parameters hide the fields of the same names, so the caller's lists are deduplicated in
	 * place. Each list goes through a LinkedHashSet, which keeps the first of each equal element
	 * in its original order. Clearing and refilling works because the set holds the elements
	 * meanwhile. Nothing here calls notifyDataSetChanged.
	 */
	public void addList(List<FPushList> pushlist,List<FPushExpert> expert,
			List<FListData> listdata) {
			Set<FPushList> pset = new LinkedHashSet<FPushList>();
			pset.addAll(pushlist);
			pushlist.clear();
			pushlist.addAll(pset);
	
			 Set<FPushExpert> eset = new LinkedHashSet<FPushExpert>();
			 eset.addAll(expert);
			 expert.clear();
			 expert.addAll(eset);
			 
				 Set<FListData> lset = new LinkedHashSet<FListData>();
				 lset.addAll(listdata);
				 listdata.clear();
				 listdata.addAll(lset);
				 
			 
		}
	@Override
	public int getViewTypeCount() {
		// ListView needs every value from getItemViewType to be at least 0 and below this count.
		// 100 covers both 0 and 2.
		return 100;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holderpage = null;
		Holder1 holdervideo = null;
		// The holder type is chosen by the row's view type, and the default case is never reached
		// because getItemViewType returns only 0 or 2.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case 0:
				holderpage = new Holder();
				convertView = View.inflate(context, R.layout.fadapter_item, null);
				holderpage.taglag = (TextView) convertView.findViewById(R.id.tag_textp);
				holderpage.expert_text = (TextView)convertView.findViewById(R.id.expert_textp);
				holderpage.title_text =(TextView) convertView.findViewById(R.id.title_textp);
				holderpage.content_text = (TextView) convertView.findViewById(R.id.content_textp);
				holderpage.title_img=(ImageView) convertView.findViewById(R.id.imgp);
				holderpage.num_text = (TextView) convertView.findViewById(R.id.num_textp);
				holderpage.msg_text = (TextView) convertView.findViewById(R.id.msg_textp);
				convertView.setTag(holderpage);
				break;
			case 2:     
				holdervideo = new Holder1();
				convertView = View.inflate(context,R.layout.fadapter_item1,null);
				holdervideo.tag1 = (TextView) convertView.findViewById(R.id.tag_textv);
				holdervideo.expert_text1 = (TextView)convertView.findViewById(R.id.expert_textv);
				Log.e("tag_text1-------------------", holdervideo.expert_text1+"--------------------");
				holdervideo.title_text1 =(TextView) convertView.findViewById(R.id.title_textv);
				holdervideo.content_text1 = (TextView) convertView.findViewById(R.id.comment_textv);
				holdervideo.title_img1=(ImageView) convertView.findViewById(R.id.title_imgv);
				holdervideo.num_text1 = (TextView) convertView.findViewById(R.id.num_textv);
				holdervideo.msg_text1 = (TextView) convertView.findViewById(R.id.msg_textv);
				holdervideo.imageView1=(ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(holdervideo);
				break;
					default:
							break;
			}
		} else {
			//设置和获取视图记录，减少findViewById方法的调用
			switch (getItemViewType(position)) {
			case 0:
				// ListView hands back only views of the same type as the row, so casting the tag
				// to the matching holder holds.
				holderpage = (Holder) convertView.getTag();
				break;
			case 2:
				holdervideo=(Holder1)convertView.getTag();
				break;
			default:
				break;
			}
		}
	// A switch on a String throws NullPointerException if the tag is null. A tag outside "0" to
	// "4" leaves the label as it was, so a reused view keeps its old label.
	switch (pushlist.get(position).getPushMessageTag()) {
	case "0":
		if(getItemViewType(position)==0){
			// Each code from "0" to "4" maps to a fixed label, written into whichever holder this
			// row's type uses.
			holderpage.taglag.setText("智商");
		}
		if(getItemViewType(position)==2){
			holdervideo.tag1.setText("智商");
		}
		break;
	case "1":
		if(getItemViewType(position)==0){
			holderpage.taglag.setText("情商");
		}
		if(getItemViewType(position)==2){
			holdervideo.tag1.setText("情商 ");
		}
		break;
	case "2":
		if(getItemViewType(position)==0){
			holderpage.taglag.setText("逆商");
		}
		if(getItemViewType(position)==2){
			holdervideo.tag1.setText("逆商");
		}
		break;
	case "3":
		if(getItemViewType(position)==0){
			holderpage.taglag.setText("幸福商");
		}
		if(getItemViewType(position)==2){
			holdervideo.tag1.setText("幸福商");
		}
		break;
	case "4":
		if(getItemViewType(position)==0){
			holderpage.taglag.setText("社交商");
		}
		if(getItemViewType(position)==2){
			holdervideo.tag1.setText("社交商");
		}
		break;
	default:
		break;
	}
		if(getItemViewType(position)==0){
			holderpage.title_text.setText(pushlist.get(position).getPushTitle());
			holderpage.expert_text.setText(expert.get(position).getName());
			holderpage.msg_text.setText(expert.get(position).getProfessional());
			holderpage.content_text.setText(pushlist.get(position).getPushContent());
			holderpage.num_text.setText(pushlist.get(position).getPushReadingCount()+"");		
			ImageLoader.getInstance().displayImage(pushlist.get(position).getPushImageUrl(),holderpage.title_img, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {			
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {

				}
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {	

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			},new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view,int current, int total) {

				}
			}); 
		}else{
			holdervideo.title_text1.setText(pushlist.get(position).getPushTitle());
			holdervideo.num_text1.setText(pushlist.get(position).getPushReadingCount()+"");
			holdervideo.expert_text1.setText(expert.get(position).getName());
			holdervideo.msg_text1.setText(expert.get(position).getProfessional());
			holdervideo.content_text1.setText(pushlist.get(position).getPushContent());	
			ImageLoader imageLoader2 = ImageLoader.getInstance();
			imageLoader2.displayImage(pushlist.get(position).getPushImageUrl(),holdervideo.title_img1);
			// The same URL is loaded into the same view right after a plain call with default
			// options. This call carries the shared placeholder and caching options.
			ImageLoader.getInstance().displayImage(pushlist.get(position).getPushImageUrl(),holdervideo.title_img1, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {			
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {

				}
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {	

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			},new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view,
						int current, int total) {
				}
			}); 
		}	
		// The listener is replaced on every bind, so the captured position always matches the row
		// now shown.
		convertView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {		 
			String pushId=pushlist.get(position).getPushId();
			Intent intent=new Intent(context,ContentActivity.class); 				
			// The token is read from preferences when the row is tapped, not when the view is
			// bound.
			intent.putExtra("token", PrefUtil.getStringPref(context,"token"));
			intent.putExtra("url",pushlist.get(position).getPushURL());
			intent.putExtra("pushId", pushId);
			intent.putExtra("isLiked", pushlist.get(position).getIsLiked());
			intent.putExtra("isFavorite", pushlist.get(position).getIsFavorite());
			intent.putExtra("title", pushlist.get(position).getPushTitle());
			intent.putExtra("avater", pushlist.get(position).getPushImageUrl());	
			Log.e("isLiked", pushlist.get(position).getIsLiked());		
			context.startActivity(intent);
				}
			});
		return convertView;
	}
	
    /**
     * Only pushlist is replaced, and the row count comes from it; expert must cover every index of
     * the new list.
     */
    public void setDataChanged(List<FPushList> pushlist) {
		// Only pushlist is replaced, and the row count follows it.
		this.pushlist=pushlist;
		notifyDataSetChanged();
	}
	
	public class Holder1{
		private ImageView title_img1,imageView1;
		private TextView title_text1,content_text1,msg_text1,num_text1,tag1,expert_text1;
	}
	public class Holder{
		private ImageView imageView,title_img;
		private TextView title_text,content_text,msg_text,num_text,taglag,expert_text;
	}
}

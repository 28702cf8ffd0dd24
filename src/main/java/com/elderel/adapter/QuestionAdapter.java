/*
 * Shows posts as rows with the author's name and avatar, the post text and a month-day date, and
 * opens QShowActivity when a post is tapped. Posts and their authors come as two lists read at the
 * same position. The count comes from the post list, so the author list must be at least as long.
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
import com.elderel.data.PostsBean;
import com.elderel.data.PostsUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class QuestionAdapter extends BaseAdapter {
    public Context context;
    List<PostsBean> listpb ;
    List<PostsUser> listpu ;

    public QuestionAdapter(Context context,List<PostsBean> listpb ,List<PostsUser> listpu ) {
        this.context = context;
        this.listpb = listpb;
        this.listpu = listpu;

    }

    @Override
    public int getCount() {
        return  listpb.size();

    }

    @Override
    public Object getItem(int position) {
        return listpb.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Avatar settings: placeholder while loading, memory and disk cache, EXIF orientation, and
     * RGB_565 at 2 bytes per pixel.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.about_icon)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build(); // 创建配置过得DisplayImageOption对象

    @Override
    public View getView(final  int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        Log.e("getView--------------","----------");
         // Inflates question_item only when no recycled row is passed in, and stores the looked-up
         // child views as the tag for later reuse.
         if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.question_item,null);
            holder.name = (TextView) convertView.findViewById(R.id.qname);
            holder.title = (TextView) convertView.findViewById(R.id.qtitle);
            holder.time = (TextView) convertView.findViewById(R.id.qtime);
             holder.head_img = (ImageView) convertView.findViewById(R.id.qhead_img);
             convertView.setTag(holder);
                 }else {
            holder = (ViewHolder) convertView.getTag();
        }

        Log.e("listpu.get(position).getName()",listpu.get(position).getName());
        holder.name.setText(listpu.get(position).getName()   );
        holder.title.setText(listpb.get(position).getPostContent()   );
        String dateinit =listpb.get(position).getCreatedDate();

        // createdDate must match this pattern: day name, month name, day, time, numeric zone,
        // year. The English locale lets the names parse whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

        try {
            Date date = sdf.parse(dateinit);
            // The same formatter is reused with a new pattern that prints only the zero-padded
            // month and day, so month 9, day 3 prints 09-03.
            sdf.applyPattern("MM-dd");
            holder.time.setText(sdf.format(date));
            Log.e("----------", sdf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
       }

        ImageLoader.getInstance().displayImage(listpu.get(position).getAvatar(), holder.head_img,options,new ImageLoadingListener() {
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
                 },new ImageLoadingProgressListener() {
                     @Override
                     public void onProgressUpdate(String imageUri, View view, int current, int total) {


                     }
                 });

        // Set on every bind so the captured position is the current one. The post's id travels as
        // the "searchId" extra.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, QShowActivity.class);
                intent.putExtra("searchId",listpb.get(position).getId());

                context.startActivity(intent);
            }
        });

        return convertView;
    }
    /**
     * Child views of one post row, looked up once per inflated view.
     */
    public class ViewHolder{
        public TextView name,title,time;
        public ImageView head_img;

    }

}

/*
 * Binds push items to list rows using the same two row layouts, holder classes and image options
 * as FirstAdapter. Each row reads a push item and the expert entry at the same position. getView
 * recycles or inflates a row, sets a category label, fills in text, starts an image load, and
 * attaches a click listener that opens ContentActivity with the item's data. Unlike FirstAdapter,
 * it shows reading counts without a cap, passes the full image URL as the "avater" extra, and
 * returns the expert entry from getItem.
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
 * Uses the same two row layouts as FirstAdapter. The row count comes from pushlist, and each row
 * also reads expert at the same position. So expert must hold at least pushlist.size() entries,
 * in matching order.
 */
public class HappyAdapter extends BaseAdapter {
    /**
     * The list's size is the row count, and rows read it by position. The constructor and
     * setDataChanged store the caller's list itself, not a copy.
     */
    private List<FPushList> pushlist = new ArrayList<FPushList>();
    List<FPushExpert> expert = new ArrayList<FPushExpert>();
    List<FListData> listdata = new ArrayList<FListData>();
    int i = 1;
    List<String> name = new ArrayList<String>();
    List<String> msg = new ArrayList<String>();
    String tname = null;
    String tmsg = null;
    private Context context;
    int n = 2;
    /**
     * Placeholder about_icon while loading, memory and disk caching, EXIF orientation, and RGB_565
     * decoding at half the memory of ARGB_8888.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.about_icon)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Keeps references to the caller's lists, so the caller's later edits show up on the next
     * bind.
     */
    public HappyAdapter(Context context, List<FPushList> pushlist, List<FPushExpert> expert, List<FListData> listdata) {
        this.pushlist = pushlist;
        this.context = context;
        this.expert = expert;
        this.listdata = listdata;
    }

    @Override
    public int getCount() {

        // The row count is pushlist's size; getView reads expert with the same position.
        return pushlist.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the expert entry, not the push item that getView binds. A caller that reads
        // getItem gets an FPushExpert, and needs expert to hold this position.
        return expert.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so the id is not tied to the item.
        return position;
    }

    /**
     * Child views of an fadapter_item row, kept as the row's tag so reuse skips the lookups.
     */
    public class Holder {
        private TextView taglag;
        private ImageView title_img;
        private TextView title_text;
        private TextView content_text;
        private TextView expert_text;
        private TextView num_text;
        private TextView msg_text;
        private ImageView imageView;
    }

    /**
     * Child views of an fadapter_item1 row, kept as that row's tag.
     */
    public class Holder1 {
        private ImageView title_img1;
        private TextView title_text1;
        private TextView content_text1;
        private TextView expert_text1;
        private TextView num_text1;
        private TextView msg_text1;
        private TextView tag1;
        private ImageView imageView1;
    }

    @Override
    public int getItemViewType(int position) {
        // Message type 0 maps to 0, and every other value maps to 2. For example, type 3 gives 2.
        return pushlist.get(position).getPushMessageType() == 0 ? 0 : 2;
    }

    // 去除给定列表中的重复项，保持原有顺序
    public void addList(List<FPushList> entities, List<FPushExpert> expert, List<FListData> listdata) {
        // Changes the three argument lists in place, judging duplicates by the element classes'
        // equals and hashCode and keeping the first occurrence: [A, B, B] becomes [A, B]. It
        // leaves the adapter's own fields alone unless they are the same lists, and it does not
        // notify the list. Deduplicating pushlist and expert separately can break their position
        // pairing.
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
        // Must be larger than every value getItemViewType returns. It covers 0 and 2, which each
        // get their own recycle pool.
        return 100;
    }

    /**
     * Inflates or reuses the row for this position, then binds it from the push item and the
     * expert entry at the same index.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Both start null, and only the holder for this row's type is filled in. Every later step
        // checks the type before touching a holder.
        Holder holderpage = null;
        Holder1 holdervideo = null;
        // A fresh row: inflate the layout for this type, look up its children once, and store them
        // as the tag.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 0:
                    holderpage = new Holder();
                    convertView = View.inflate(context, R.layout.fadapter_item, null);
                    holderpage.taglag = (TextView)convertView.findViewById(R.id.tag_textp);
                    holderpage.expert_text = (TextView)convertView.findViewById(R.id.expert_textp);
                    holderpage.title_text = (TextView)convertView.findViewById(R.id.title_textp);
                    holderpage.content_text = (TextView)convertView.findViewById(R.id.content_textp);
                    holderpage.title_img = (ImageView)convertView.findViewById(R.id.imgp);
                    holderpage.num_text = (TextView)convertView.findViewById(R.id.num_textp);
                    holderpage.msg_text = (TextView)convertView.findViewById(R.id.msg_textp);
                    convertView.setTag(holderpage);
                    break;
                case 2:
                    holdervideo = new Holder1();
                    convertView = View.inflate(context, R.layout.fadapter_item1, null);
                    holdervideo.tag1 = (TextView)convertView.findViewById(R.id.tag_textv);
                    holdervideo.expert_text1 = (TextView)convertView.findViewById(R.id.expert_textv);
                    holdervideo.title_text1 = (TextView)convertView.findViewById(R.id.title_textv);
                    holdervideo.content_text1 = (TextView)convertView.findViewById(R.id.comment_textv);
                    holdervideo.title_img1 = (ImageView)convertView.findViewById(R.id.title_imgv);
                    holdervideo.num_text1 = (TextView)convertView.findViewById(R.id.num_textv);
                    holdervideo.msg_text1 = (TextView)convertView.findViewById(R.id.msg_textv);
                    holdervideo.imageView1 = (ImageView)convertView.findViewById(R.id.imageView1);
                    convertView.setTag(holdervideo);
                    break;

                default:
                    break;
            }
        } else {
            // A recycled row belongs to the same view type, so the cast in each case matches the
            // holder stored when that row was inflated.
            switch (getItemViewType(position)) {

                case 0:

                    holderpage = (Holder)convertView.getTag();
                    break;

                case 2:

                    holdervideo = (Holder1)convertView.getTag();
                    break;

                default:
                    break;
            }
        }
        // Maps the tag strings "0" to "4" to fixed labels. Any other tag leaves a reused row's old
        // label in place, and a null tag makes the String switch throw NullPointerException.
        switch (pushlist.get(position).getPushMessageTag()) {
            case "0":
                if (getItemViewType(position) == 0)
                    holderpage.taglag.setText("智商");
                if (getItemViewType(position) == 2)
                    holdervideo.tag1.setText("智商");
                break;
            case "1":
                if (getItemViewType(position) == 0)
                    holderpage.taglag.setText("情商");
                if (getItemViewType(position) == 2)
                    holdervideo.tag1.setText("情商 ");
                break;
            case "2":
                if (getItemViewType(position) == 0)
                    holderpage.taglag.setText("逆商");
                if (getItemViewType(position) == 2)
                    holdervideo.tag1.setText("逆商");
                break;
            case "3":
                if (getItemViewType(position) == 0)
                    holderpage.taglag.setText("幸福商");
                if (getItemViewType(position) == 2)
                    holdervideo.tag1.setText("幸福商");
                break;
            case "4":
                if (getItemViewType(position) == 0)
                    holderpage.taglag.setText("社交商");
                if (getItemViewType(position) == 2)
                    holdervideo.tag1.setText("社交商");
                break;
            default:
                break;
        }

        // Type 0 fills the fadapter_item views; other types fill the fadapter_item1 views.
        if (getItemViewType(position) == 0) {
            holderpage.title_text.setText(pushlist.get(position).getPushTitle());
            // Reads expert at this row's position. An expert list shorter than pushlist throws
            // here when such a row is bound.
            holderpage.expert_text.setText(expert.get(position).getName());
            holderpage.msg_text.setText(expert.get(position).getProfessional());
            holderpage.content_text.setText(pushlist.get(position).getPushContent());
            // The raw count is shown with no cap, so 123456 shows "123456".
            holderpage.num_text.setText(pushlist.get(position).getPushReadingCount() + "");
            // Loads the item's image into the row with the shared options. All listener callbacks
            // are empty, so nothing extra runs on start, progress, success, failure or
            // cancellation.
            ImageLoader.getInstance().displayImage(pushlist.get(position).getPushImageUrl(), holderpage.title_img,
                    options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {}

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {}
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {}
                    });

        } else {

            // Binds the same item fields to the fadapter_item1 views.
            holdervideo.title_text1.setText(pushlist.get(position).getPushTitle());
            // Also uncapped, matching the type 0 branch.
            holdervideo.num_text1.setText(pushlist.get(position).getPushReadingCount() + "");
            holdervideo.expert_text1.setText(expert.get(position).getName());
            holdervideo.msg_text1.setText(expert.get(position).getProfessional());
            holdervideo.content_text1.setText(pushlist.get(position).getPushContent());
            ImageLoader.getInstance().displayImage(pushlist.get(position).getPushImageUrl(), holdervideo.title_img1,
                    options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {}

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {}
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {}
                    });
        }

        // Attached again on each bind so the row's click follows its current item. The listener
        // captures position and reads pushlist when clicked.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The extras come from pushlist at click time, so after setDataChanged they
                // reflect the new list at this index.
                String pushId = pushlist.get(position).getPushId();
                Intent intent = new Intent(context, ContentActivity.class);
                // The token is read from preferences at click time.
                intent.putExtra("token", PrefUtil.getStringPref(context, "token"));
                intent.putExtra("url", pushlist.get(position).getPushURL());
                intent.putExtra("pushId", pushId);
                //传参
                intent.putExtra("isLiked", pushlist.get(position).getIsLiked());
                intent.putExtra("isFavorite", pushlist.get(position).getIsFavorite());
                intent.putExtra("title", pushlist.get(position).getPushTitle());
                // Passes the full image URL as "avater", where FirstAdapter passes the small image
                // URL.
                intent.putExtra("avater", pushlist.get(position).getPushImageUrl());
                // Starts ContentActivity from the context given to the constructor.
                context.startActivity(intent);
            }

        });
        return convertView;
    }

    // 更新数据
    public void setDataChanged(List<FPushList> entities) {
        // Replaces only pushlist, which sets the row count; expert keeps its old contents. Call on
        // the main thread.
        this.pushlist = entities;
        // Makes the list call getCount and getView again with the new items.
        this.notifyDataSetChanged();
    }
}

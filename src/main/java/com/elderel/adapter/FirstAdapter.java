/*
 * Binds a list of push items to list rows, choosing one of two row layouts from each item's
 * message type and filling each row from the push item and from the expert entry at the same
 * position. getView inflates a row or reuses one, caches its child views in a Holder or Holder1
 * tag, sets a category label from the item's tag string, fills in the text, and starts an
 * asynchronous image load through the shared ImageLoader. Tapping a row opens ContentActivity,
 * passing the item's fields and the stored token as extras. setDataChanged swaps in a new pushlist
 * and refreshes the list.
 */
package com.elderel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class FirstAdapter extends BaseAdapter {
    /**
     * Supplies the row count and each row's item by position. The constructor and setDataChanged
     * store the caller's list itself, not a copy.
     */
    private List<FPushList> pushlist = new ArrayList<FPushList>();
    /**
     * Read in getView at the same index as pushlist, so it needs at least pushlist.size() entries
     * in matching order. A shorter list throws IndexOutOfBoundsException when a row past its end
     * is bound.
     */
    List<FPushExpert> expert = new ArrayList<FPushExpert>();
    List<FListData> listdata = new ArrayList<FListData>();
    int i = 1;
    List<String> name = new ArrayList<String>();
    List<String> msg = new ArrayList<String>();
    RelativeLayout.LayoutParams layoutParams;
    int height = 0;
    int width = 0;
    String tname = null;
    String tmsg = null;
    private Context context;
    WindowManager wm;
    int n = 2;
    /**
     * Shared by every image load here: shows about_icon while loading, caches in memory and on
     * disk, applies EXIF orientation, and decodes as RGB_565 (2 bytes per pixel instead of 4 for
     * ARGB_8888).
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.about_icon)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Only the references are stored, so later edits the caller makes to these lists are read by
     * the next getView.
     */
    public FirstAdapter(Context context, List<FPushList> pushlist, List<FPushExpert> expert,
            List<FListData> listdata) {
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

        // Returns the push item, the same object getView binds for this position.
        return pushlist.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is the position itself, so it moves with the item when the list changes.
        return position;
    }

    /**
     * Child views of an fadapter_item row, stored as the row's tag so a reused row skips the
     * findViewById lookups.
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
     * Child views of an fadapter_item1 row, kept as that row's tag in the same way as Holder.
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

        // Only two values ever come back: message type 0 gives 0, and any other value, for example
        // 1 or 5, gives 2.
        return pushlist.get(position).getPushMessageType() == 0 ? 0 : 2;
    }

    @Override
    public int getViewTypeCount() {
        // Each value from getItemViewType must lie between 0 and this count minus one. Both 0 and
        // 2 do, so the list keeps a separate recycle pool for each of them.
        return 100;
    }

    // 去除给定列表中的重复项，保持原有顺序
    public void addList(List<FPushList> entities, List<FPushExpert> expert, List<FListData> listdata) {
        // Works in place on the three lists passed in. It touches the adapter's own fields only if
        // the caller passes those same lists, and it does not call notifyDataSetChanged.
        // Duplicates are found by each element class's equals and hashCode, and the first
        // occurrence keeps its place, so [A, B, A, C] becomes [A, B, C]. Each list is deduplicated
        // on its own, so a removal from one list but not the other shifts the position pairing
        // getView relies on.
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

    /**
     * Builds or reuses the row for position and binds it. The view type is recomputed several
     * times, and it decides which holder is non-null and which branch fills it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Both start null. Only the holder matching this row's type is set below, and later steps
        // use only that one.
        Holder holderpage = null;
        Holder1 holdervideo = null;
        // No row to reuse: inflate the layout for this type, look up its children once, and attach
        // the holder as the tag.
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
            // A recycled row comes from the pool for the same view type, so its tag holds the
            // holder class matching this case.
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
        // The tag strings "0" to "4" each set a fixed label. Any other value leaves the label
        // untouched, so a reused row keeps whatever label it showed before. Because a switch on a
        // String calls equals on the value, a null tag throws NullPointerException.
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

        // Type 0 fills the fadapter_item row; the else branch fills the fadapter_item1 row.
        if (getItemViewType(position) == 0) {
            holderpage.title_text.setText(pushlist.get(position).getPushTitle());
            // Name and profession come from expert at this row's index, not from the push item.
            holderpage.expert_text.setText(expert.get(position).getName());
            holderpage.msg_text.setText(expert.get(position).getProfessional());
            holderpage.content_text.setText(pushlist.get(position).getPushContent());
            // Caps the displayed count. For example, 4321 shows "4321", while 123456 shows
            // "100000" here and "100000+" in the other row type.
            if (pushlist.get(position).getPushReadingCount()<100000) {
                holderpage.num_text.setText(pushlist.get(position).getPushReadingCount() + "");
            } else {
                holderpage.num_text.setText("100000");
            }

            // Loads the item's image URL into the row's image view using the shared options. Every
            // listener callback is empty, so the loader's own handling is all that happens.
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
            // Same fields as the type 0 branch, bound to the fadapter_item1 views. The reading
            // count is checked before the expert fields are set.
            holdervideo.title_text1.setText(pushlist.get(position).getPushTitle());
            if (pushlist.get(position).getPushReadingCount() < 100000) {
                holdervideo.num_text1.setText(pushlist.get(position).getPushReadingCount() + "");
            } else {
                // At or above 100000, this layout appends "+" to the capped value.
                holdervideo.num_text1.setText("100000" + "+");
            }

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

        // A new listener is attached on every bind, replacing the one from the row's previous
        // item. It captures position and reads pushlist when clicked, so after setDataChanged it
        // uses the new list at that index.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pushId = pushlist.get(position).getPushId();
                Intent intent = new Intent(context, ContentActivity.class);
                // The token is read from preferences at click time, not when the row is bound.
                intent.putExtra("token", PrefUtil.getStringPref(context, "token"));
                intent.putExtra("url", pushlist.get(position).getPushURL());
                intent.putExtra("pushId", pushId);
                intent.putExtra("title", pushlist.get(position).getPushTitle());
                // This layout passes the small image URL as "avater".
                intent.putExtra("avater", pushlist.get(position).getPushSmallImageUrl());
                //传参
                Log.e("avater",pushlist.get(position).getPushImageUrl());
                // isLiked and isFavorite are passed through exactly as the push item holds them.
                intent.putExtra("isLiked", pushlist.get(position).getIsLiked());
                intent.putExtra("isFavorite", pushlist.get(position).getIsFavorite());
                Log.e("isLikedvvvvvvvvvvvvvvvvvvvv", pushlist.get(position).getIsLiked());
                context.startActivity(intent);
            }

        });
        return convertView;
    }

    // 更新数据
    public void setDataChanged(List<FPushList> entities) {
        // Only the row source changes; expert and listdata keep their old contents, so the
        // position pairing must still hold for the new list.
        this.pushlist = entities;
        // Makes the list query getCount and getView again. Like other adapter updates, call it on
        // the main thread.
        this.notifyDataSetChanged();
    }
}

/*
 * Shows a list of comments as rows, picking one of two row layouts by the role of each comment's
 * author. Four lists are held side by side. Rows are counted and indexed by the comment list,
 * while the author's name, avatar and role come from the comment-user list at the same position.
 * getView inflates or recycles a row, fills it, and sets its listeners: report, like and favourite
 * buttons, each checking the stored role preference before acting or posting to the server, and a
 * row tap that forwards the position to the supplied Handler. A successful like or favourite
 * writes the flag back into the comment object, so later binds of that row show it.
 */
package com.elderel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.elderel.R;
import com.elderel.activity.ReportActivity;
import com.elderel.data.ShowLComments;
import com.elderel.data.ShowLCommentsUser;
import com.elderel.data.ShowLData;
import com.elderel.data.ShowLDataUser;
import com.elderel.dialog.MyCustomDialog;
import com.elderel.http.Const;
import com.elderel.util.PrefUtil;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class QShowAdapter extends BaseAdapter {
    int lastPosition;
    public Context context;
    public Handler handler;
    /**
     * Shared across getView calls: each call overwrites the holder that matches the row's type and
     * then reads it, so these fields only describe the row being bound right now. Listeners
     * capture the position, never these fields.
     */
    ViewHolder holder = null;
    ViewHolder1 holder1 = null;
    /**
     * Lists read side by side by row position. They are held by reference, so changes the caller
     * makes to the same list objects show up after the adapter is told to refresh.
     */
    List<ShowLData> showldata;
    List<ShowLDataUser> showdatauser;
    List<ShowLComments> showcomment;
    List<ShowLCommentsUser> showcuser;

    public QShowAdapter(Context context, List<ShowLData> showldata, List<ShowLDataUser> showdatauser, List<ShowLComments> showcomment, List<ShowLCommentsUser> showcuser,Handler handler) {
        this.context = context;
        this.showldata = showldata;
        this.showdatauser = showdatauser;
        this.showcomment = showcomment;
        this.showcuser = showcuser;
        this.handler  = handler;
    }
    /**
     * Removes duplicates from each of the four given lists in place, keeping the first occurrence
     * of each element in its original order, as a LinkedHashSet keeps insertion order. For example
     * [a, b, a, c] becomes [a, b, c]. Equality comes from each element's equals and hashCode. Only
     * the passed list objects change, and the view is not told to refresh here.
     */
    public void addList(List<ShowLData> showldata, List<ShowLDataUser> showdatauser, List<ShowLComments> showcomment, List<ShowLCommentsUser> showcuser,Handler handler) {
        Set set =  new LinkedHashSet();
        set.addAll(showldata);
        showldata.clear();
        showldata.addAll(set);

        Set set1 =  new LinkedHashSet();
        set1.addAll(showdatauser);
        showdatauser.clear();
        showdatauser.addAll(set1);

        Set set2 =  new LinkedHashSet();
        set2.addAll(showcomment);
        showcomment.clear();
        showcomment.addAll(set2);

        Set set3 =  new LinkedHashSet();
        set3.addAll(showcuser);
        showcuser.clear();
        showcuser.addAll(set3);

    }

    @Override
    public int getCount() {
        // Only the comment list sets the row count. The comment-user list is read at the same
        // index in getItemViewType and getView, so it must be at least this long or those calls
        // throw IndexOutOfBoundsException.
        return showcomment.size();

    }

    @Override
    public Object getItem(int position) {
        return showcomment.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // Type 2 when the comment author's role is exactly "2", type 1 for any other role. getView
        // switches on these two values to choose the layout and holder.
        return showcuser.get(position).getRole().equals(new String("2")) ? 2 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every value from getItemViewType to lie between 0 and this count minus
        // one; 1 and 2 fit. It keeps a recycle pool per type, so a convertView handed back always
        // came from a row of the same type, and the tag casts below match.
        return 100;

    }

    /**
     * Avatar display settings shared by every row: about_icon shows while loading, bitmaps are
     * cached in memory and on disk, EXIF orientation is honoured, and RGB_565 uses 2 bytes per
     * pixel instead of the 4 of ARGB_8888.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.about_icon)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build(); // 创建配置过得DisplayImageOption对象

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row: inflate the layout for its type, look its child views up once into a new
        // holder, and store the holder as the view's tag so recycled rows skip findViewById.
        if(convertView == null){
            switch (getItemViewType(position)) {
                // Type 1 rows use item_show1 with ViewHolder. Type 2 rows use item_show with
                // ViewHolder1, whose layout uses different view ids.
                case 1:
                    holder = new ViewHolder();
                    convertView =  View.inflate(context,R.layout.item_show1, null);
                    holder.tipoff1=(LinearLayout) convertView.findViewById(R.id.tipoff1);
                    holder. collection1=(LinearLayout) convertView.findViewById(R.id.collection1);
                    holder.like1=(LinearLayout) convertView.findViewById(R.id.like1);
                    holder. name=(TextView) convertView.findViewById(R.id.sname);
                    holder. head=(ImageView) convertView.findViewById(R.id.shead);
                    holder. title=(TextView) convertView.findViewById(R.id.scomment);
                    holder. like=(TextView) convertView.findViewById(R.id.slike);
                    holder. collection=(TextView) convertView.findViewById(R.id.scollection);
                    holder. btn_like=(Button) convertView.findViewById(R.id.slbtn);
                    holder. btn_collection=(Button) convertView.findViewById(R.id.scbtn);
                    convertView.setTag(holder);

                    break;
                case 2:
                        holder1 = new ViewHolder1();
                        convertView =  View.inflate(context,R.layout.item_show, null);
                        holder1.tipoff= (LinearLayout) convertView.findViewById(R.id.tipoff);
                        holder1.collection =(LinearLayout) convertView.findViewById(R.id.collection);
                        holder1.like= (LinearLayout) convertView.findViewById(R.id.like);
                        holder1.tipoff= (LinearLayout) convertView.findViewById(R.id.tipoff);
                        holder1.name1 = (TextView) convertView.findViewById(R.id.name1);
                        holder1.head1  = (ImageView) convertView.findViewById(R.id.head1);
                        holder1.title1 =	(TextView) convertView.findViewById(R.id.comment1);
                        holder1.collection1 = (TextView) convertView.findViewById(R.id.collection1);
                        holder1.like1 =  (TextView) convertView.findViewById(R.id.like1);
                        holder1.btn_like1 =(Button) convertView.findViewById(R.id.btn_like);
                        holder1.btn_collection1 = (Button) convertView.findViewById(R.id.btn_collection);
                        convertView.setTag(holder1);
                        lastPosition = position;
                    break;
                default:
                    break;
            }
        }else{           //convertView 不为空的情况下 ,switch判断所属的type,赋值给相应的holder
            switch (getItemViewType(position)){
                case 1:
                    holder = (ViewHolder)convertView.getTag();
                    break;
                case 2:
                    holder1 = (ViewHolder1)convertView.getTag();
                    break;
            }
        }

        //convertView不为空且 与之对应的type 赋完值之后,进行控件设定

        if(getItemViewType(position) == 2 ){
            // Binding for type 2 rows: name and avatar from showcuser, text and counts from
            // showcomment at the same position. Every listener is set again on each bind, because
            // a recycled row still carries listeners that hold the position it showed before.
            holder1.name1.setText(showcuser.get(position).getName());
            holder1.tipoff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When the stored "role" preference is "0", the tap only shows MyCustomDialog,
                    // and its callback does nothing here. Any other role opens ReportActivity with
                    // this comment's id as the "commentId" extra.
                    if(PrefUtil.getStringPref(context, "role").equals("0")){
                        MyCustomDialog dialog = new MyCustomDialog(context, new MyCustomDialog.OnCustomDialogListener() {
                            @Override
                            public void back(String str) {

                            }

                        });

                        dialog.show();
                    }else {
                        Intent intent = new Intent(context,ReportActivity.class);
                        intent.putExtra("commentId",showcomment.get(position).getId());
                        context.startActivity(intent);
                    }

                }
            });
            holder1.title1.setText(showcomment.get(position).getCommentContent());
            // Appending "" turns the count into a String, so the CharSequence overload of setText
            // is used. An int alone would pick the resource-id overload.
            holder1.collection1.setText(showcomment.get(position).getFavoriteCount()+"");
            holder1.like1.setText(showcomment.get(position).getLikedCount()+"");
            // The like button's drawable mirrors the model flag: "1" gives qlike, any other value
            // gives like. Both branches are needed, because the button may be recycled from a row
            // in the other state.
            if(showcomment.get(position).getIsLike().equals(new String("1"))){
                holder1. btn_like1.setBackgroundResource(R.drawable.qlike);
            }else{
                holder1. btn_like1.setBackgroundResource(R.drawable.like);
            }
            // Same rule for the favourite button: "1" gives qcollection, otherwise collection.
            if(showcomment.get(position).getIsFavorite().equals(new String("1"))){
                holder1. btn_collection1.setBackgroundResource(R.drawable.qcollection);
            }else{
                holder1. btn_collection1.setBackgroundResource(R.drawable.collection);
            }

            // Type 2 rows get ButtonLike1 and ButtonCollection1, type 1 rows get ButtonLike and
            // ButtonCollection. Each listener captures this row's position.
            holder1. btn_like1.setOnClickListener(new ButtonLike1(position));
            holder1.btn_collection1.setOnClickListener(new ButtonCollection1(position));

            // Loads the author's avatar URL into the head view with the shared options. The
            // listeners passed take no action.
            ImageLoader.getInstance().displayImage(showcuser.get(position).getAvatar(), holder1.head1,options,new ImageLoadingListener() {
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
        }else{

            // Type 1 rows bind the same data into ViewHolder's views. The report, like and
            // favourite rules match the type 2 branch, and the report tap uses the same role
            // check.
            holder.name.setText(showcuser.get(position).getName());
            holder.title.setText(showcomment.get(position).getCommentContent()+"");
            holder. collection.setText(showcomment.get(position).getFavoriteCount()+"");
            holder. like.setText(showcomment.get(position).getLikedCount()+"");
            holder. tipoff1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(PrefUtil.getStringPref(context, "role").equals("0")){
                        MyCustomDialog dialog = new MyCustomDialog(context, new MyCustomDialog.OnCustomDialogListener() {
                            @Override
                            public void back(String str) {

                            }

                        });

                        dialog.show();
                    }else {
                        Intent intent = new Intent(context,ReportActivity.class);
                        intent.putExtra("commentId",showcomment.get(position).getId());
                        context.startActivity(intent);
                    }
                }
            });
            holder.btn_like.setOnClickListener(new ButtonLike(position));
            holder.btn_collection.setOnClickListener(new ButtonCollection(position));
            if(showcomment.get(position).getIsLike().equals(new String("1"))){
                holder. btn_like.setBackgroundResource(R.drawable.qlike);
            }else{
                holder. btn_like.setBackgroundResource(R.drawable.like);
            }
            if(showcomment.get(position).getIsFavorite().equals(new String("1"))){
                holder. btn_collection.setBackgroundResource(R.drawable.qcollection);
            }else{
                holder. btn_collection.setBackgroundResource(R.drawable.collection);
            }

            ImageLoader.getInstance().displayImage(showcuser.get(position).getAvatar(), holder.head,options,new ImageLoadingListener() {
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
                public void onProgressUpdate(String imageUri, View view, int current, int total) { }
            });
        }
        // A tap elsewhere on the row posts a new Message to the Handler given to the constructor.
        // It carries what 3, arg1 set to the row position and a fixed string in obj, so the
        // receiver can find the comment by position in its own lists.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Message msg = new  Message();
                msg.what=3;
                msg.arg1=position;
                msg.obj="huifu";
                handler.sendMessage(msg);

            }
        });

        return convertView;
    }
    /**
     * Child views of a type 1 row, looked up once per inflated view. tipoff1 is the area that
     * starts a report.
     */
    public class ViewHolder{
        public TextView name;
        public ImageView head;
        public TextView title;
        public TextView like;
        public TextView collection;
        public Button btn_like ;
        public Button btn_collection ;
        public LinearLayout tipoff1;
        public LinearLayout collection1;
        public LinearLayout like1;

    }
    /**
     * Child views of a type 2 row. Here tipoff, not a numbered field, is the report area, and the
     * numbered fields are the text and button views.
     */
    public class ViewHolder1{
        public  TextView name1,title1,collection1,like1;
        public ImageView head1;
        public Button btn_like1,btn_collection1;
        public LinearLayout tipoff,collection,like;

    }

    public void collection() {

    }
    /**
     * Like handler for type 1 rows. Role "0" only shows the dialog, and a comment already flagged
     * "1" only gets a toast. Otherwise it posts commentId and the stored token to Const.web_like.
     * On success it repaints the tapped button and sets the model flag; on failure only a toast
     * appears and nothing changes.
     */
    private final class ButtonLike implements View.OnClickListener {
        public int position;

        public ButtonLike(int position) {
            this.position = position;
        }

        @Override
        public void onClick(final View v) {
            if(PrefUtil.getStringPref(context, "role").equals("0")){
                MyCustomDialog dialog = new MyCustomDialog(context, new MyCustomDialog.OnCustomDialogListener() {
                    @Override
                    public void back(String str) {

                    }

                });

                dialog.show();
            }else {
                if(showcomment.get(position).getIsLike().equals(new String("1")))
                    Toast.makeText(context,"已经点赞！",Toast.LENGTH_SHORT).show();
                else{
                    HttpUtils http = new HttpUtils();
                    String commentId = showcomment.get(position).getId();
                    RequestParams params = new RequestParams();
                    // The server is given the comment by its id and the user by the token saved in
                    // preferences.
                    params.addBodyParameter("commentId",commentId);
                    params.addBodyParameter("token", PrefUtil.getStringPref(context, "token"));
                    http.send(HttpRequest.HttpMethod.POST, Const.web_like,params,new RequestCallBack<String>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // update the button that was tapped, not the last bound row
                            v.setBackgroundResource(R.drawable.qlike);
                            // Writing the flag into the model matters beyond this button: the next
                            // getView for this row draws qlike, and a second tap takes the
                            // already-liked branch without another request.
                            showcomment.get(position).setIsLike("1");
                            // The response body is never read; any successful HTTP completion
                            // counts as liked.
                            Toast.makeText(context,"点赞成功",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Toast.makeText(context,"点赞失败",Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        }
    }
    /**
     * Favourite handler for type 1 rows. It posts toId and the stored token to
     * Const.web_collection. Unlike the other three handlers, its already-favourited branch also
     * repaints the tapped button with qcollection before the toast.
     */
    private final class ButtonCollection implements View.OnClickListener {
        public int position;

        public ButtonCollection(int position) {
            this.position = position;
        }

        @Override
        public void onClick(final View v) {
            if(PrefUtil.getStringPref(context, "role").equals("0")){
                MyCustomDialog dialog = new MyCustomDialog(context, new MyCustomDialog.OnCustomDialogListener() {
                    @Override
                    public void back(String str) {

                    }

                });

                dialog.show();
            }else {
                if(showcomment.get(position).getIsFavorite().equals(new String("1"))){
                    v.setBackgroundResource(R.drawable.qcollection);
                    Toast.makeText(context,"已经收藏！",Toast.LENGTH_SHORT).show();
                }
                else{
                    HttpUtils http = new HttpUtils();
                    String toId = showcomment.get(position).getId();
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("toId",toId);
                    params.addBodyParameter("token", PrefUtil.getStringPref(context, "token"));
                    http.send(HttpRequest.HttpMethod.POST, Const.web_collection,params,new RequestCallBack<String>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            v.setBackgroundResource(R.drawable.qcollection);
                            // Setting the flag makes later binds of this row draw qcollection and
                            // sends further taps to the already-favourited branch.
                            showcomment.get(position).setIsFavorite("1");
                            Toast.makeText(context,"收藏成功",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Toast.makeText(context,"收藏失败",Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        }
    }
    /**
     * Favourite handler for type 2 rows. Its request, success and failure handling match
     * ButtonCollection, but an already-favourited tap only shows a toast.
     */
    private final class ButtonCollection1 implements View.OnClickListener {
        public int position;

        public ButtonCollection1(int position) {
            this.position = position;
        }

        @Override
        public void onClick(final View v) {
            if(PrefUtil.getStringPref(context, "role").equals("0")){
                MyCustomDialog dialog = new MyCustomDialog(context, new MyCustomDialog.OnCustomDialogListener() {
                    @Override
                    public void back(String str) {

                    }

                });

                dialog.show();
            }else {
                if(showcomment.get(position).getIsFavorite().equals(new String("1")))
                    Toast.makeText(context,"已经收藏！",Toast.LENGTH_SHORT).show();
                else{
                    HttpUtils http = new HttpUtils();
                    String toId = showcomment.get(position).getId();
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("toId",toId);
                    params.addBodyParameter("token", PrefUtil.getStringPref(context, "token"));
                    http.send(HttpRequest.HttpMethod.POST, Const.web_collection,params,new RequestCallBack<String>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            v.setBackgroundResource(R.drawable.qcollection);
                            showcomment.get(position).setIsFavorite("1");
                            Toast.makeText(context,"收藏成功",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Toast.makeText(context,"收藏失败",Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        }
    }
    /**
     * Like handler for type 2 rows. The role check, request, success and failure handling match
     * ButtonLike.
     */
    private final class ButtonLike1 implements View.OnClickListener {
        public int position;

        public ButtonLike1(int position) {
            this.position = position;
        }

        @Override
        public void onClick(final View v) {
            if(PrefUtil.getStringPref(context, "role").equals("0")){
                MyCustomDialog dialog = new MyCustomDialog(context, new MyCustomDialog.OnCustomDialogListener() {
                    @Override
                    public void back(String str) {

                    }

                });

                dialog.show();
            }else {
                if(showcomment.get(position).getIsLike().equals(new String("1")))
                    Toast.makeText(context,"已经点赞！",Toast.LENGTH_SHORT).show();
                else{
                    HttpUtils http = new HttpUtils();
                    String commentId = showcomment.get(position).getId();
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("commentId",commentId);
                    params.addBodyParameter("token", PrefUtil.getStringPref(context, "token"));
                    http.send(HttpRequest.HttpMethod.POST, Const.web_like,params,new RequestCallBack<String>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            v.setBackgroundResource(R.drawable.qlike);
                            showcomment.get(position).setIsLike("1");
                            Toast.makeText(context,"点赞成功",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Toast.makeText(context,"点赞失败",Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        }
    }

}

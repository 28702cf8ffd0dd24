/*
 * Feeds a list view with one row per ArticlesBean in lista, showing its title and abstract. Rows
 * are recycled through a ViewHolder kept as the view's tag. A click on a row opens ContentActivity
 * with that article's URL, id, title, image URL and like and favourite flags as extras.
 */
package com.elderel.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elderel.R;
import com.elderel.activity.ArticleActivity;
import com.elderel.activity.ContentActivity;
import com.elderel.data.ArticlesBean;
import com.elderel.data.ArticlesUser;
import com.elderel.util.PrefUtil;

import java.util.List;

public class ArticleAdapter extends BaseAdapter {
    /**
     * Must be non-null, since getCount and getItem use it directly; changes appear only after
     * notifyDataSetChanged.
     */
    public List<ArticlesBean> lista;
    public List<ArticlesUser> listau;
    public ArticleActivity context;

    public ArticleAdapter(ArticleActivity context, List<ArticlesBean> lista, List<ArticlesUser> listau) {
        this.lista=lista;
        this.listau=listau;
        this.context=context;
    }

    @Override
    public int getCount() {
        return lista.size();
    }
    @Override
    public Object getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an article only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder stored as the tag; otherwise the holder comes back from the tag, saving
        // findViewById calls.
        if(convertView==null) {
            holder=new ViewHolder();
            convertView= View.inflate(context, R.layout.article_item, null);
            holder.title=(TextView)convertView.findViewById(R.id.atitle);
            holder.comment=(TextView)convertView.findViewById(R.id.acomment);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        // Text is set on every call, recycled or not, so a reused row never keeps another
        // article's title.
        holder.title.setText(lista.get(position).getArticleTitle());
        holder.comment.setText(lista.get(position).getArticleAbstract());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String pushId=lista.get(position).getId();
                Intent intent=new Intent(context,ContentActivity.class);
                intent.putExtra("token", PrefUtil.getStringPref(context, "token"));
                intent.putExtra("url",lista.get(position).getArticleURL());
                intent.putExtra("pushId",pushId);
                context.startActivity(intent);
            }
        });
        // Reads the article by position at click time; ContentActivity receives the image URL
        // under the key "avater".
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContentActivity.class);
                intent.putExtra("url", lista.get(position).getArticleURL());
                intent.putExtra("pushId", lista.get(position).getId());
                intent.putExtra("title", lista.get(position).getArticleTitle());
                intent.putExtra("avater", lista.get(position).getArticleImageUrl());
                intent.putExtra("isLiked", lista.get(position).getIsLiked());
                intent.putExtra("isFavorite", lista.get(position).getIsFavorite());
                context.startActivity(intent);
            }
        });
        return  convertView;
    }
    public class ViewHolder {
        public TextView title;
        public TextView comment;
    }

}

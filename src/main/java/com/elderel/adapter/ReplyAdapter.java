/*
 * Adapts a list of replies to single-text rows, recycling rows through a ViewHolder tag.
 */
package com.elderel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elderel.R;
import com.elderel.data.ReplyBean;

import java.util.List;

/**
 * The replies under one article comment, one "name：text" line each.
 */
public class ReplyAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference and never modified here.
	 */
	List<ReplyBean> rlist;

	public class ViewHolder {
		public TextView text;
	}

	public ReplyAdapter(Context context, List<ReplyBean> rlist) {
		this.context = context;
		this.rlist = rlist;
	}

	@Override
	public int getCount() {
		return rlist.size();
	}

	@Override
	public Object getItem(int position) {
		return rlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not reply ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates reply_item only when no recycled row is offered.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.reply_item, null);
			holder.text = (TextView) convertView.findViewById(R.id.replytext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Joins the author's name and the reply text with a full-width colon. getReplyuserbean
		// must return a non-null user, or this line throws.
		holder.text.setText(rlist.get(position).getReplyuserbean().getName() + "：" + rlist.get(position).getContent());
		return convertView;
	}
}

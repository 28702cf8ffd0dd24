/*
 * Lists posts from entities1, each paired with the comment at the same index in entities3, so
 * entities3 must be at least as long. Rows show post content, comment content and the post's
 * creation time cut to month and day. Tapping a row opens QShowActivity with the post id as
 * "searchId", and setDataChanged swaps only the comment list.
 */
package com.elderel.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elderel.R;
import com.elderel.activity.QShowActivity;
import com.elderel.data.CommentData;
import com.elderel.data.ContributionList;
import com.elderel.data.ShowData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ContributionAdapter extends BaseAdapter{
	List<ContributionList> entities1 = new ArrayList<ContributionList>();
	List<CommentData> entities3 = new ArrayList<CommentData>();	
	private Context context;    
	List<String> timer ;
	
	public ContributionAdapter(Context context,List<ContributionList> entities1,List<CommentData> entities3,List<String> timer  ) {
		super();
		this.context = context;
		this.entities1=entities1;
		this.entities3=entities3;
		this.timer = timer;
	}
	@Override
	public int getCount() {
		return entities1.size();
	}

	@Override
	public Object getItem(int position) {
		return entities1.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Deduplicates the given list in place, keeping first occurrences in order by ShowData's
	 * equals and hashCode; only the argument changes, not this adapter's lists.
	 */
	public void addList(List<ShowData> entities)  
    {  
        Set set = new LinkedHashSet();
        set.addAll(entities);  
        entities.clear();  
        entities.addAll(set);  
    }

	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView==null) {
			holder =new Holder();
			convertView=View.inflate(context, R.layout.contribute_item1, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.data = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.content.getPaint().setFakeBoldText(true);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.title.setText(entities1.get(position).getPostContent());
		holder.content.setText(entities3.get(position).getCommentContent());
		String str =  entities1.get(position).getCreatedDate();
		Log.e("str-------------" , str);
		// Parses English day and month names in a Date.toString-style value, then applyPattern
		// turns the same formatter into a month-day one; on a ParseException the time view keeps
		// its previous text.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		try{	
			Date d=sdf.parse(str);   
			sdf.applyPattern("MM-dd");           
			holder.data.setText(sdf.format(d));
			Log.e("----------" , sdf.format(d));
		}catch (ParseException e) {
			e.printStackTrace();
		}  
		
		// Set on every bind, so a recycled row opens the item it now shows through the captured
		// final position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, QShowActivity.class);
				
				
				Log.e("searchId", entities1.get(position).getId());
				intent.putExtra("searchId", entities1.get(position).getId());
	            context.startActivity(intent);
			}
		});
		return convertView;
	}
	public static class Holder{
		private TextView title;
		private TextView data;
		public TextView content;
	}
	public void setDataChanged(List<CommentData> entities3) {
		this.entities3 = entities3;
		notifyDataSetChanged();
	}
}

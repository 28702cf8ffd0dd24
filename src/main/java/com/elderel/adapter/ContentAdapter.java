/*
 * Drives a twelve-row drawer list: a header row with a MyView chart, a login-or-name row, eight
 * icon-and-label entries and two further single-view rows. getItemViewType gives each position a
 * type, and getView inflates or recycles that type's layout, binding entry rows on every call. The
 * holder fields and the position field keep the rows bound most recently, so change and resetview
 * restyle whichever entry row getView bound last. getView reads prlist and plist, which the
 * one-argument constructor leaves null.
 */
package com.elderel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.myview1.MyView;
import com.elderel.R;
import com.elderel.data.PersonRaderData;
import com.elderel.data.PersonalInfoData;

import java.util.List;

public class ContentAdapter extends BaseAdapter {
	private Context context;
	ViewHold hold = null;
	ViewHolder holder = null;
	ViewHolder2 holder2 = null;
	ViewHolder3 holder3 = null;
	ViewHolder4 holder4 = null;
	/**
	 * Indexed by list position, 0 to 11; only the entry positions 2 to 5 and 7 to 10 are read as
	 * drawable ids.
	 */
	int[] unselectedIcons = { 1, 2, R.drawable.drawer_game, R.drawable.drawer_class,
			R.drawable.drawer_answers, R.drawable.drawer_expert, 6,
			R.drawable.collection_unselected, R.drawable.unselectmessage,
			R.drawable.question, R.drawable.settin, 11 };

	/**
	 * Read only by change as selectedIcons[i + 2], so i may run from 0 to 4; change(0), for
	 * example, reads index 2, the selected game icon.
	 */
	int[] selectedIcons = { 1, 2, R.drawable.drawer_game_selected,
			R.drawable.drawer_class_selected, R.drawable.drawer_answers_selected,
			R.drawable.drawer_expert_selected, R.drawable.collection_selected };

	List<PersonalInfoData> plist;
	List<PersonRaderData> prlist;
	String[] text = { "", "", "优儿游戏", "优儿课堂", "优儿问答", "优儿专家", "", "收藏",
			"消息", "我的提问", "设置", "" };

	public ContentAdapter(Context context) {
		this.context = context;
	}

	public ContentAdapter(Context context, List<PersonalInfoData> plist,
			List<PersonRaderData> prlist) {
		this.context = context;
		this.plist = plist;
		this.prlist = prlist;

	}

	@Override
	public int getCount() {
		return text.length;
	}

	@Override
	public Object getItem(int position) {
		return text.length;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0, 1, 6 and 11 each get a type of their own (3, 4, 7, 8) and every other
		// position gets 5; position 7 gives 5, while position 6 gives 7.
		return position == 0 ? 3 : (position == 6 ? 7
				: (position == 11 ? 8 : (position == 1 ? 4 : 5)));
	}

	@Override
	public int getViewTypeCount() {
		return 100;
	}

	public int position;

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Needs at least five prlist entries on every call. The first two scores become (v + 1) *
		// 10 and the last three (int) ((v + 0.9) * 10), truncated; with v = 0 that gives a = 10
		// and c = 9.
		int a = (prlist.get(0).getValue() + 1) * 10;
		int b = (prlist.get(1).getValue() + 1) * 10;
		int c = (int) ((prlist.get(2).getValue() + 0.9) * 10);
		int d = (int) ((prlist.get(3).getValue() + 0.9) * 10);
		int e = (int) ((prlist.get(4).getValue() + 0.9) * 10);
		Log.e("a", a + "");
		Log.e("b", b + "");
		Log.e("c", c + "");
		Log.e("d", d + "");
		Log.e("e", e + "");
		// Types 3, 4, 7 and 8 each occur at one position only, so a recycled view of those types
		// returns to its own row, and filling them only at inflation is enough.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case 3:
				hold = new ViewHold();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_main1, null);
				hold.imageView = (LinearLayout) convertView
						.findViewById(R.id.head);
				hold.myView = (MyView) convertView.findViewById(R.id.mv1);
				int[] levelNums = new int[] { a, b, c, d, e };
				MyView.DisplayOptions options = new MyView.DisplayOptions(null,
						levelNums, R.drawable.default_head, plist, prlist);
				hold.myView.setOptions(options);

				convertView.setTag(hold);
				break;
			case 4:
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.content_item2, null);
				holder.button = (TextView) convertView
						.findViewById(R.id.log_btn);
				// Needs a non-empty plist; any role other than "0" turns the button into a plain,
				// unclickable label showing the first entry's name.
				if (!plist.get(0).getRole().equals("0")) {
					holder.button.setBackground(null);
					holder.button.setText(plist.get(0).getName());
					holder.button.setClickable(false);
				}

				convertView.setTag(holder);
				break;
			case 5:
				holder2 = new ViewHolder2();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.content_item3, null);
				holder2.button1 = (TextView) convertView
						.findViewById(R.id.drawer_btn);
				holder2.button2 = (TextView) convertView
						.findViewById(R.id.drawer_btn1);

				convertView.setTag(holder2);
				break;
			case 7:
				holder3 = new ViewHolder3();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.content_item4, null);
				holder3.search = (TextView) convertView
						.findViewById(R.id.search);
				convertView.setTag(holder3);
				break;
			case 8:
				holder4 = new ViewHolder4();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.content_item5, null);
				holder4.about = (TextView) convertView.findViewById(R.id.about);
				convertView.setTag(holder4);
				break;

			}

		} else {
			switch (getItemViewType(position)) {
			case 3:
				hold = (ViewHold) convertView.getTag();
				break;
			case 4:
				holder = (ViewHolder) convertView.getTag();
				break;
			case 5:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			case 7:
				holder3 = (ViewHolder3) convertView.getTag();
				break;
			case 8:
				holder4 = (ViewHolder4) convertView.getTag();
				break;
			}
		}
		// Entry rows are rebound every time because one recycled type-5 view may serve any of the
		// eight entry positions.
		if (getItemViewType(position) == 5) {
			this.position = position;
			holder2.button1.setBackgroundResource(unselectedIcons[position]);
			holder2.button2.setText(text[position]);

		}
		return convertView;
	}

	class ViewHold {
		public LinearLayout imageView;
		public MyView myView;
	}

	class ViewHolder {
		public TextView button;
	}

	class ViewHolder2 {
		public TextView button1;
		public TextView button2;
	}

	class ViewHolder3 {
		public TextView search;
	}

	class ViewHolder4 {
		public TextView about;
	}

	@SuppressLint("ResourceAsColor")
	public void change(int i) {
		resetview();
		holder2.button1.setBackgroundResource(selectedIcons[i + 2]);
		holder2.button1.setTextColor(context.getResources().getColor(R.color.text_selected));

	}

	@SuppressLint("ResourceAsColor")
	void resetview() {
		holder2.button1.setBackgroundResource(unselectedIcons[position]);
		holder2.button1.setTextColor(context.getResources().getColor(R.color.about_unselected));
	}

}

package com.vallanor.impay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.ui.yjqb.R;

/**
 * Rows of the account menu. Each item is "label:drawableName"; the row shows the icon found by that
 * name and the label, and carries the label as its tag for the click handler.
 */
public class PersonListViewAdapter extends BaseAdapter {
	private Context context;
	private String[] items;

	public PersonListViewAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_person_list, parent, false);
		}
		String[] item = items[position].split(":");
		ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		iv_icon.setImageResource(context.getResources().getIdentifier(item[1], "drawable", context.getPackageName()));
		tv_name.setText(item[0]);
		convertView.setTag(item[0]);
		return convertView;
	}
}

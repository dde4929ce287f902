/*
 * Feeds a grid of key labels: each cell shows one string from the array at its position, and the
 * item id is simply that position.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallanor.impay.ui.yjqb.R;

/**
 * 超级收款的数字键盘: one cell per key label.
 */
public class SuperCollectionGridViewAdapter extends BaseAdapter {
	private Context context;
	private String[] keys;

	public SuperCollectionGridViewAdapter(Context context, String[] keys) {
		this.context = context;
		this.keys = keys;
	}

	@Override
	public int getCount() {
		// keys must not be null; unlike the list adapter, there is no null check here.
		return keys.length;
	}

	@Override
	public Object getItem(int position) {
		return keys[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled cell is reused as it is and only its text is replaced; inflating with
			// attachToRoot false leaves adding the view to the grid.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_super_collection_keyboard, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_key)).setText(keys[position]);
		// The returned cell carries no tag, so click handling has to identify the key by its
		// position.
		return convertView;
	}
}

/*
 * Shows a string array as a list, inflating the given row layout for each entry and putting the
 * trimmed string in its text view. setSelectItem records one position and redraws the list, and
 * getView paints that row in the highlight colour and every other row grey.
 */
package com.example.mi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.breadQ.R;

/** A drop-down list of choices (areas, pay ranges, orders); the chosen one is marked. */
public class SearchMoreAdapter extends BaseAdapter {

	private Context context;
	private String[] text;
	private int layout;
	/**
	 * The value -1 matches no position, so no row is highlighted until setSelectItem is called.
	 */
	private int selectItem = -1;

	public SearchMoreAdapter(Context context, String[] text, int layout) {
		this.context = context;
		this.text = text;
		this.layout = layout;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null array gives an empty list instead of failing.
		return text == null ? 0 : text.length;
	}

	@Override
	public Object getItem(int position) {
		return text[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old view, so the text and the colour below must both be set for
		// every row, or an old highlight would stay.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		TextView txt = (TextView) convertView.findViewById(R.id.shop_list2_item_txt);
		txt.setText(text[position].trim());
		txt.setTextColor(position == selectItem ? Color.parseColor("#E8821E")
				: Color.parseColor("#333333"));
		return convertView;
	}
}

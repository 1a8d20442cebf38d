/*
 * SearchMainAdapter.java renders the left list of a two-level filter. getView reuses a row or
 * inflates the constructor's layout, then writes the map's "txt" into the text view. The row at
 * selectItem gets a white background with orange text, and the other rows are grey. The arrow
 * shows only on that row, and only when hasArrow is set. setSelectItem only stores the index, so
 * the colours change the next time the rows are drawn.
 */
package com.example.mi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.breadQ.R;

import java.util.List;
import java.util.Map;

/**
 * The left list of a two-level filter: each row shows the "txt" of its map, the chosen row is
 * marked, and a row with a sub-list can show an arrow.
 */
public class SearchMainAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	private int layout;
	private boolean hasArrow;
	/**
	 * -1 matches no position, so no row is marked at first.
	 */
	private int selectItem = -1;

	public SearchMainAdapter(Context context, List<Map<String, Object>> list, int layout,
			boolean hasArrow) {
		this.context = context;
		this.list = list;
		this.layout = layout;
		this.hasArrow = hasArrow;
	}

	public int getSelectItem() {
		return selectItem;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout passed to the constructor must contain both ids looked up below.
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		TextView txt = (TextView) convertView.findViewById(R.id.shop_list1_item_txt);
		ImageView arrow = (ImageView) convertView.findViewById(R.id.shop_list1_item_arrow);
		Object text = list.get(position).get("txt");
		// A missing or null "txt" shows as empty text, and other objects show through toString.
		txt.setText(text == null ? "" : text.toString());
		// Both branches set the background and the text colour, so a recycled view does not keep
		// another row's marking.
		if (position == selectItem) {
			convertView.setBackgroundColor(Color.WHITE);
			txt.setTextColor(Color.parseColor("#E8821E"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#EEEEEE"));
			txt.setTextColor(Color.parseColor("#333333"));
		}
		// INVISIBLE rather than GONE keeps the arrow's space, so the text stays in the same place
		// on every row.
		arrow.setVisibility(hasArrow && position == selectItem ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}

package com.quametec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A list of names, one row each, as the older module's pickers show them: the row layout and its
 * text view are the subclass's, and so is the item's name.
 */
abstract class NameAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> list;
	private int layout, text;

	NameAdapter(List<T> list, Context context, int layout, int text) {
		this.context = context;
		this.list = list;
		this.layout = layout;
		this.text = text;
	}

	protected abstract String name(T item);

	@Override
	public int getCount() {
		return list.size();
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
			convertView = LayoutInflater.from(context).inflate(layout, null);
		}
		TextView tv = (TextView) convertView.findViewById(text);
		tv.setText(name(list.get(position)));
		return convertView;
	}
}

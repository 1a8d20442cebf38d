/*
 * Adapts a list of Jiabanmingxi records to rows of the personlistviewitme01 layout, with one
 * TextView each for name, start date, end date, days, note and type.
 */
package com.quametec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.breadQ.R;
import com.quametec.domain.Jiabanmingxi;

import java.util.List;

public class Person_Adapter01 extends BaseAdapter {
	/**
	 * The fields are public, so other classes may replace list or context; changes to the list
	 * need notifyDataSetChanged before the list view shows them.
	 */
	public Context context;
	public List<Jiabanmingxi> list;

	public LayoutInflater layoutInflater;

	public Person_Adapter01(List<Jiabanmingxi> list, Context context) {

		this.context = context;
		this.list = list;
	}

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

	/**
	 * Inflates the row layout only when no recycled view is supplied. The six TextViews are found
	 * and all rewritten on every call, so reused rows never keep text from an earlier record.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(
					R.layout.personlistviewitme01, null);
		}

		TextView telist11 = (TextView) convertView.findViewById(R.id.telist11);
		TextView telist12 = (TextView) convertView.findViewById(R.id.telist12);
		TextView telist13 = (TextView) convertView.findViewById(R.id.telist13);
		TextView telist14 = (TextView) convertView.findViewById(R.id.telist14);
		TextView telist15 = (TextView) convertView.findViewById(R.id.telist15);
		TextView telist16 = (TextView) convertView.findViewById(R.id.telist16);

		Jiabanmingxi jiabanmingxi = new Jiabanmingxi();
		jiabanmingxi = list.get(position);

		telist11.setText(jiabanmingxi.getName());
		telist12.setText(jiabanmingxi.getSdate());
		telist13.setText(jiabanmingxi.getEdate());
		telist14.setText(jiabanmingxi.getDays());
		telist15.setText(jiabanmingxi.getNote());
		telist16.setText(jiabanmingxi.getType());
		return convertView;
	}

}

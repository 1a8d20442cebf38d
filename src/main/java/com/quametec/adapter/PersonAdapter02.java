/*
 * Adapts a list of Jiabanmingxi records to rows of six TextViews showing name, start date, end
 * date, days, note and type, using the personlistitm layout.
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

public class PersonAdapter02 extends BaseAdapter {
	/**
	 * The list is held by reference, so changes to it appear only after the owner calls
	 * notifyDataSetChanged.
	 */
	private Context context;
	private List<Jiabanmingxi> list;
	private LayoutInflater layoutInflater;

	public PersonAdapter02(List<Jiabanmingxi> list, Context context) {
		super();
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
	 * A recycled convertView is reused as it is and inflated only when null. Every call looks up
	 * the six views again and overwrites all their text, so no value from a previous position
	 * survives. The numbered println calls show on standard output whether a new row was inflated.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			System.out.println("44444444444444444444444");
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.personlistitm, null);
		}
		System.out.println("55555555555555555555555");
		TextView telist81 = (TextView) convertView.findViewById(R.id.telist81);
		System.out.println("6666666666666666");
		TextView telist82 = (TextView) convertView.findViewById(R.id.telist82);
		TextView telist83 = (TextView) convertView.findViewById(R.id.telist83);
		TextView telist84 = (TextView) convertView.findViewById(R.id.telist84);
		TextView telist85 = (TextView) convertView.findViewById(R.id.telist85);
		TextView telist86 = (TextView) convertView.findViewById(R.id.telist86);

		Jiabanmingxi jiabanmingxi = new Jiabanmingxi();
		jiabanmingxi = list.get(position);
		telist81.setText(jiabanmingxi.getName());
		telist82.setText(jiabanmingxi.getSdate());
		telist83.setText(jiabanmingxi.getEdate());
		telist84.setText(jiabanmingxi.getDays());
		telist85.setText(jiabanmingxi.getNote());
		telist86.setText(jiabanmingxi.getType());

		return convertView;
	}

}

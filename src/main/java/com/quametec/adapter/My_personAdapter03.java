package com.quametec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.breadQ.R;
import com.quametec.domain.Person03;

import java.util.List;

public class My_personAdapter03 extends BaseAdapter {
	private Context context;
	private List<Person03> list;
	private LayoutInflater layoutInflater;

	public My_personAdapter03(List<Person03> list, Context context) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.person_name_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.person_name);
		Person03 person = list.get(position);
		tv.setText(person.getName());
		return convertView;
	}

}

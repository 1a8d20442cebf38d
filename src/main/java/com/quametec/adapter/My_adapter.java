/*
 * Adapts a list of Mydata items to rows that show the id followed by a colon, and the name, in two
 * TextViews.
 */
package com.quametec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.breadQ.R;
import com.quametec.domain.Mydata;

import java.util.List;

public  class My_adapter extends BaseAdapter {

	private Context context;
	private List<Mydata> li;
	private LayoutInflater layoutInflater;

	public My_adapter(List<Mydata> li, Context context) {
		super();
		this.context = context;
		this.li = li;
	}

	@Override
	public int getCount() {
		return li.size();
	}

	@Override
	public Object getItem(int position) {
		return li.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates mydataitme only when no recycled row is given, and looks up both TextViews on every
	 * call. An item with id 7 and name A shows "7:" and "A". Each call also prints both values to
	 * standard output.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.mydataitme, null);
		}
		TextView tv001 = (TextView) convertView.findViewById(R.id.tv0001);
		TextView tv002 = (TextView) convertView.findViewById(R.id.tv0002);

		Mydata mydata = new Mydata();
		mydata = li.get(position);
		String sd = mydata.getId().toString();
		System.out.println("适配器里的key=============="+"适配器里的key==" + sd);
		String hh = mydata.getName().toString();
		System.out.println("适配器里的值是======================hh==" + hh);
		tv001.setText(sd + ":");
		tv002.setText(hh);
		return convertView;
	}
}

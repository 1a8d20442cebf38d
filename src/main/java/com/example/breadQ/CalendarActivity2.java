package com.example.breadQ;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.adapter.CalendarGridViewAdapter;
import com.quametec.tools.DateUtil;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.tools.URL;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The attendance calendar: one month on CalendarGridViewAdapter with that month's entries from
 * the calendar service; the days with entries are drawn green. Tapping a day marks it and lists
 * its entries below the grid.
 */
public class CalendarActivity2 extends Base implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * One entry of the month, as the calendar service lists them under "aa".
	 */
	public static class Day {
		public String date; // yyyy-MM-dd
		public String type;
	}

	public static class Res {
		public List<Day> aa;
	}

	private GridView vGrid;
	private TextView vMonth, vDetail;
	private CalendarGridViewAdapter adapter;
	// the month shown, and the day marked in it
	private Calendar month = Calendar.getInstance();
	private Calendar selected = Calendar.getInstance();
	private List<Day> days = new ArrayList<Day>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vGrid = (GridView) findViewById(R.id.calendar_grid);
		vMonth = (TextView) findViewById(R.id.calendar_month);
		vDetail = (TextView) findViewById(R.id.calendar_detail);
		findViewById(R.id.calendar_prev).setOnClickListener(this);
		findViewById(R.id.calendar_next).setOnClickListener(this);
		vGrid.setOnItemClickListener(this);
		month.set(Calendar.DAY_OF_MONTH, 1);
		show();
	}

	private String monthKey() {
		return DateUtil.ms2Date(month.getTimeInMillis(), "yyyy-MM");
	}

	private void show() {
		vMonth.setText(DateUtil.ms2Date(month.getTimeInMillis(), "yyyy年MM月"));
		// the adapter moves the calendar it is given back to the first cell, so it gets a copy;
		// the days in its list (those with entries) are drawn green
		adapter = new CalendarGridViewAdapter(this, (Calendar) month.clone()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				String day = DateUtil.ms2Date(((Date) getItem(position)).getTime(), "yyyy-MM-dd");
				if (list.contains(day) && !day.equals(DateUtil.ms2Date(selected.getTimeInMillis(), "yyyy-MM-dd")))
					v.setBackgroundColor(Color.GREEN);
				return v;
			}
		};
		adapter.setSelectedDate(selected);
		vGrid.setAdapter(adapter);
		days.clear();
		showDetail();
		load(monthKey());
	}

	private void load(final String yyyyMM) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Pref.getString(this, "ROOT", null) + URL.My_url.VIEW_CALENDAR;
		RequestParams params = new RequestParams();
		params.put("compCode", Pref.getString(this, "COMP", null));
		params.put("stfid", Pref.getString(this, "HRMEMPID", null));
		params.put("date", yyyyMM);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// an answer for a month that is no longer shown is dropped
				if (!yyyyMM.equals(monthKey()))
					return;
				Res r = JSON.parseObject(Parser.parse(content), Res.class);
				days.clear();
				if (r != null && r.aa != null)
					days.addAll(r.aa);
				adapter.list.clear();
				for (Day d : days)
					adapter.list.add(d.date);
				adapter.notifyDataSetChanged();
				showDetail();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取后台系统数据");
			}
		});
	}

	private void showDetail() {
		String date = DateUtil.ms2Date(selected.getTimeInMillis(), "yyyy-MM-dd");
		StringBuilder sb = new StringBuilder(date);
		int n = 0;
		for (Day d : days) {
			if (date.equals(d.date)) {
				sb.append("\n").append(d.type);
				n++;
			}
		}
		if (n == 0)
			sb.append("\n无考勤记录");
		vDetail.setText(sb.toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selected.setTime((Date) parent.getItemAtPosition(position));
		if (selected.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
			// a day of the month before or after: show that month
			month.setTime(selected.getTime());
			month.set(Calendar.DAY_OF_MONTH, 1);
			show();
		} else {
			adapter.notifyDataSetChanged();
			showDetail();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calendar_prev:
			month.add(Calendar.MONTH, -1);
			show();
			break;
		case R.id.calendar_next:
			month.add(Calendar.MONTH, 1);
			show();
			break;
		}
	}

	@Override
	protected String $getTitle() {
		return "考勤日历";
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected int $getLayout() {
		return R.layout.calendar_activity2;
	}
}

/*
 * Builds the cells of a month calendar grid. The two-argument constructor moves the given Calendar
 * back to a week start and collects 42 consecutive dates. getView then draws each date as a new
 * RelativeLayout, coloured by weekday, by whether it falls in the month, and by whether it is the
 * selected date or today. setSelectedDate only replaces the Calendar used in those comparisons, so
 * the change shows only once the grid is redrawn. An inner AsyncTask fetches dated records and
 * appends the dates whose exe flag is "1" to the public list.
 */
package com.quametec.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.breadQ.R;
import com.quametec.tools.Pref;
import com.quametec.tools.Http;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarGridViewAdapter extends BaseAdapter {
	private Activity activity;
	ArrayList<java.util.Date> titles;
	Resources resources;
	public List<String> list = new ArrayList<String>();
	private String strdate;
	private String st = new String();
	/**
	 * Start of the grid; getDates advances it while collecting, so after construction it no longer
	 * points at the first cell.
	 */
	private Calendar calStartDate = Calendar.getInstance();
	private Calendar calSelected = Calendar.getInstance();
	private Calendar calToday = Calendar.getInstance();
	private int iMonthViewCurrentMonth = 0;

	public CalendarGridViewAdapter(Activity a) {
		activity = a;
		resources = activity.getResources();
	}

	/**
	 * The passed Calendar is used by reference and modified by getDates, so the caller's instance
	 * moves too.
	 */
	public CalendarGridViewAdapter(Activity a, Calendar cal) {
		calStartDate = cal;
		activity = a;
		resources = activity.getResources();
		titles = this.getDates();
	}

	public void setSelectedDate(Calendar cal) {
		calSelected = cal;
	}

	/**
	 * Moves calStartDate to the 1st, back to the Monday on or before it, then one more day to the
	 * Sunday. A 1st on Tuesday (DAY_OF_WEEK 3) gives iDay 1. A 1st on Sunday gives 1 - 2 = -1,
	 * which becomes 6, so the grid starts a full week earlier.
	 */
	private void UpdateStartDateForMonth() {
		calStartDate.set(Calendar.DATE, 1);
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);

		int iDay = 0;
		int iFirstDayOfWeek = Calendar.MONDAY;
		int iStartDay = iFirstDayOfWeek;

		if (iStartDay == Calendar.MONDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0)
				iDay = 6;
		}
		if (iStartDay == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK)
					- Calendar.SUNDAY;
			if (iDay < 0)
				iDay = 6;
		}

		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
		calStartDate.add(Calendar.DAY_OF_MONTH, -1);

	}

	/**
	 * Returns six weeks, 42 dates, each read from calStartDate before it is advanced one day;
	 * another call would continue from where this one stopped.
	 */
	private ArrayList<java.util.Date> getDates() {
		UpdateStartDateForMonth();
		ArrayList<java.util.Date> alArrayList = new ArrayList<java.util.Date>();
		for (int i = 1; i <= 6 * 7; i++) {
			alArrayList.add(calStartDate.getTime());
			calStartDate.add(Calendar.DAY_OF_MONTH, 1);
		}
		return alArrayList;
	}

	public int getCount() {
		return this.titles.size();
	}

	public Object getItem(int position) {
		return this.titles.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is ignored and every call builds a new cell, so no background, image or colour
	 * carries over between positions.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		RelativeLayout rl = new RelativeLayout(activity);
		rl.setId(position + 5000);
		rl.setGravity(Gravity.CENTER);
		rl.setBackgroundColor(resources.getColor(R.color.white));

		Date myDate = (Date) getItem(position);
		Calendar calCalendar = Calendar.getInstance();
		calCalendar.setTime(myDate);
		final int iMonth = calCalendar.get(Calendar.MONTH);
		final int iDay = calCalendar.get(Calendar.DAY_OF_WEEK);

		if (iDay == 7) {
			rl.setBackgroundColor(resources.getColor(R.color.text_6));
		} else if (iDay == 1) {
			rl.setBackgroundColor(resources.getColor(R.color.text_7));
		}

		final TextView txtToDay = new TextView(activity);
		txtToDay.setGravity(Gravity.CENTER_HORIZONTAL);
		txtToDay.setTextSize(9);

		final ImageView img1 = new ImageView(activity);
		img1.setScaleType(ImageView.ScaleType.FIT_END);
		Drawable draw = resources.getDrawable(R.drawable.sign_in);
		img1.setImageDrawable(draw);
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		img1.setLayoutParams(lps);

		// The selected date wins over today. It gets the selection colour and sign_in now, before
		// the day number is added, and sign_out afterwards, so the number is drawn between the two
		// images.
		if (equalsDate(calSelected.getTime(), myDate)) {
			rl.setBackgroundColor(resources.getColor(R.color.selection));
			rl.addView(img1);
		} else if (equalsDate(calToday.getTime(), myDate)) {
			rl.setBackgroundColor(resources.getColor(R.color.calendar_zhe_day));
		}

		final TextView txtDay = new TextView(activity);
		txtDay.setGravity(Gravity.CENTER);

		final ImageView img2 = new ImageView(activity);
		img2.setScaleType(ImageView.ScaleType.FIT_START);
		Drawable draw2 = resources.getDrawable(R.drawable.sign_out);
		img2.setImageDrawable(draw2);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		img2.setLayoutParams(lp2);

		if (iMonth == iMonthViewCurrentMonth) {
			txtToDay.setTextColor(resources.getColor(R.color.ToDayText));
			txtDay.setTextColor(resources.getColor(R.color.Text));
		} else {
			txtDay.setTextColor(resources.getColor(R.color.noMonth));
			txtToDay.setTextColor(resources.getColor(R.color.noMonth));
		}

		txtDay.setText(String.valueOf(myDate.getDate()));
		txtDay.setId(position + 500);
		// The cell's Date is kept as its tag so code holding the view can recover the date without
		// the position.
		rl.setTag(myDate);

		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 60);
		
		rl.addView(txtDay, rp);
		

		if (equalsDate(calSelected.getTime(), myDate)) {
			rl.addView(img2);
		} else if (equalsDate(calToday.getTime(), myDate)) {
			rl.setBackgroundColor(resources.getColor(R.color.calendar_zhe_day));
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rl.addView(txtToDay, lp);

		return rl;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Compares only year, month and day of month, so the time of day held by calToday and
	 * calSelected does not matter.
	 */
	private Boolean equalsDate(Date date1, Date date2) {

		if (date1.getYear() == date2.getYear()
				&& date1.getMonth() == date2.getMonth()
				&& date1.getDate() == date2.getDate())
			return true;
		else
			return false;
	}

	/**
	 * 异步解析日历
	 *
	 */
	class My_thread extends AsyncTask<String, Void, List<String>>{

		/**
		 * Posts fixed date, company and staff values to the ROOT path plus ViewCalendar/viewCan,
		 * then parses the reply's "aa" array and adds each entry's date when exe is "1". Any
		 * exception stops the loop and returns what the list already holds.
		 */
		@Override
		protected List<String> doInBackground(String... params) {
			
			
			String path = Pref.getString(activity, "ROOT", null) + "ViewCalendar/viewCan";
			
			Map<String, String> map = new HashMap<String, String>();
			
			map.put("date", "2014-04");
			map.put("compCode", "HRM_DEMO");
			map.put("stfid", "1137");
			
			
			String str = null;
			try {
				str = Http.http_post_denglu(path, map);
				 System.out.println("str============="+"服务器=="+str);
			
			JSONObject object = new JSONObject(str);
			 //解析aa数组
			 JSONArray jsonarray = object.getJSONArray("aa"); 
			 //循环解析数据
			 for (int ii = 0; ii < jsonarray.length(); ii++) { 
			 //获取第ii个对象
			 JSONObject json = jsonarray.getJSONObject(ii);
			
			 strdate = json.getString("date");
			 System.out.println("strdate======================================"+strdate);
			 // getString throws JSONException when the key is missing, so an entry without "type"
			 // ends parsing here.
			 json.getString("type"); 	 
			
				 String exe = json.getString("exe"); 	 
				 if (exe.equals("1")) {
					 list.add(strdate);					
					 System.out.println("list的大小========================"+list.size());
				}

				}
			System.out.println("str适配器======"+str);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
			return list;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			RelativeLayout rl = new RelativeLayout(activity);
			Calendar calCalendar = Calendar.getInstance();
			super.onPostExecute(result);
			for (int f = 0; f < list.size(); f++) {
				// Takes the characters at index 8 and 9 of each stored date string as a day number
				// and compares it with today's day of month.
				int ii = Integer.parseInt(list.get(f).substring(8, 10));
				int io = calCalendar.get(Calendar.DAY_OF_MONTH);
				if (io == ii) {
					rl.setBackgroundColor(Color.GREEN);
				}
			}
		}
		
	}

}

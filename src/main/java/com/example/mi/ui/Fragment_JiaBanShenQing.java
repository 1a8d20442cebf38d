/*
 * Collects an overtime request from a form and posts it to the server. Four pickers write into two
 * shared Calendars, start and end, and copy their parts into text fields; submit later formats
 * those Calendars, not the text. Tapping the type row fetches the type list, shows its values in a
 * dialog, and keeps the chosen index in resultType, which submit maps back to the matching key.
 * submit checks the fields in a fixed order and stops at the first gap with a toast. It then posts
 * the request and clears the text fields when the result is "1".
 */
package com.example.mi.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.breadQ.ShenQing;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class Fragment_JiaBanShenQing extends Fragment implements
		View.OnClickListener {
	private TextView sdate, stime, edate, etime, type, period, note;
	private LinearLayout LL_Year, LL_sdate, LL_stime, LL_edate, LL_etime,
			LL_type;
	private Button btn;
	/**
	 * Holds one overtime type: the key is what the server receives, and the value is what the user
	 * sees in the dialog.
	 */
	private static class Item {
		public String key;
		public String val;

		public Item(String k, String v) {
			key = k;
			val = v;
		}
	}
	/**
	 * These are parallel arrays filled from the same list index by loadType, so entry i shown from
	 * mTypeVal maps to mTypeKey[i] on submit.
	 */
	String[] mTypeKey;
	String[] mTypeVal;
	int resultType;
	/**
	 * Both start at the moment of creation. Date pickers change only year, month and day, and time
	 * pickers change only hour and minute, so seconds and any part not picked keep that initial
	 * value.
	 */
	protected Calendar start = Calendar.getInstance();
	protected Calendar end = Calendar.getInstance();
	List<Item> list;
	Item item;
	Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.shen_qing, container, false);
		LL_Year = (LinearLayout) view.findViewById(R.id.ShenQing_Year_LL);
		// The year row is hidden before initView wires the other rows.
		LL_Year.setVisibility(View.GONE);
		initView(view);
		return view;
	}

	private void loadType() {
		AsyncHttpClient mClient = new AsyncHttpClient();

		// 请求服务器获取数据
		String root = Pref.getString(getActivity(), "ROOT", null);
		String mUrl = root + "HRM_HandleAttOvt/getOvtType";
		RequestParams mPara = new RequestParams();
		String comp = Pref.getString(getActivity(), "HRMCOMP", null);
		mPara.put("compid", comp);

		// Each tap on the type row sends a new request, and the dialog opens only when the
		// response arrives, so both arrays are rebuilt every time.
		mClient.post(mUrl, mPara, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				String json = Parser.parse(content);
				list = parse(json);
				mTypeVal = new String[list.size()];
				mTypeKey = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					item = new Item("key", "val");
					item = list.get(i);
					mTypeKey[i] = item.key;
					mTypeVal[i] = item.val;
				}
				xuanZeXiuJiaLeiXing(mTypeVal);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取后台系统数据");
			}
		});
	}

	/**
	 * Turns a flat JSON object into pairs, in the order keys() yields them. Invalid JSON gives an
	 * empty list, and a value that cannot be read stops the loop but keeps the pairs found so far.
	 */
	private List<Item> parse(String json) {
		List<Item> result = new ArrayList<Item>();
		JSONObject obj;
		try {
			obj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return result;
		}
		for (Iterator<String> ite = obj.keys(); ite.hasNext();) {
			String key = ite.next();
			String val;
			try {
				val = obj.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
			result.add(new Item(key, val));
		}
		return result;
	}

	private void initView(View view) {
		LL_sdate = (LinearLayout) view.findViewById(R.id.LL_sdate);
		LL_stime = (LinearLayout) view.findViewById(R.id.LL_stime);
		LL_edate = (LinearLayout) view.findViewById(R.id.LL_edate);
		LL_etime = (LinearLayout) view.findViewById(R.id.LL_etime);
		LL_type = (LinearLayout) view.findViewById(R.id.LL_type);

		type = (TextView) view.findViewById(R.id.type);
		type.setHint("加班类型");
		sdate = (TextView) view.findViewById(R.id.sdate);
		stime = (TextView) view.findViewById(R.id.stime);
		edate = (TextView) view.findViewById(R.id.edate);
		etime = (TextView) view.findViewById(R.id.etime);
		period = (TextView) view.findViewById(R.id.period);
		note = (TextView) view.findViewById(R.id.note);

		btn = (Button) view.findViewById(R.id.Btn_ok);
		btn.setOnClickListener(this);
		LL_sdate.setOnClickListener(this);
		LL_stime.setOnClickListener(this);
		LL_edate.setOnClickListener(this);
		LL_etime.setOnClickListener(this);
		LL_type.setOnClickListener(this);
	}

	/**
	 * Picking an entry writes its text to the type field and its index to resultType, which submit
	 * uses.
	 */
	private void xuanZeXiuJiaLeiXing(final String[] XiuJiatype) {
		// 选择加班类型
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setItems(XiuJiatype, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						type.setText(XiuJiatype[which]);
						resultType = which;
					}
				}).create();
		alertDialog.show();
	}

	protected void toast(String text) {
		// Network callbacks can return after the fragment has left its activity; getActivity() is
		// then null and the toast is skipped.
		if (getActivity() == null) return;
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	private void submit() {
		if (TextUtils.isEmpty(sdate.getText().toString().trim())) {
			toast("请选择开始日期");
			return;
		}
		if (TextUtils.isEmpty(stime.getText().toString().trim())) {
			toast("请选择开始时间");
			return;
		}
		if (TextUtils.isEmpty(edate.getText().toString().trim())) {
			toast("请选择结束日期");
			return;
		}
		if (TextUtils.isEmpty(etime.getText().toString().trim())) {
			toast("请选择结束时间");
			return;
		} else if (start.after(end)) {
			toast("开始时间不能比结束时间晚");
			return;
		}
		if (type.getText() == null | "".equals(type.getText().toString())) {
			toast("请选择类别");
			return;
		}
		if (TextUtils.isEmpty(period.getText().toString().trim())) {
			toast("请填写小时数");
			return;
		}
		if (TextUtils.isEmpty(note.getText().toString().trim())) {
			toast("请填写描述");
			return;
		} else {
			// 向后台提交数据
			AsyncHttpClient mClient = new AsyncHttpClient();
			String mUrl = getUrl();
			RequestParams mPara = new RequestParams();
			String comp = Pref.getString(getActivity(), "HRMCOMP", null);
			String stfid = Pref.getString(getActivity(), "HRMEMPID", null);
			// Locale.US keeps the digits ASCII; a start picked at 09:30 is sent as its date, a
			// space, then 09:30.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.US);
			// The type check above means a type was picked from the dialog, which opens only after
			// loadType has filled mTypeKey, so resultType indexes it.
			String typeId = mTypeKey[resultType];
			String s = sdf.format(start.getTime());
			String e = sdf.format(end.getTime());
			String hours = period.getText().toString().trim();
			String n = note.getText().toString().trim();
			System.out.println(s + "  " + e + "  " + typeId + "  " + hours
					+ "  " + n + "  ");
			mPara.put("compid", comp);
			mPara.put("stfid", stfid);
			mPara.put("sdate", s);
			mPara.put("edate", e);
			mPara.put("otype", typeId);
			mPara.put("hours", hours);
			mPara.put("reason", n);
			// The same description text is sent under both reason and note.
			mPara.put("note", n);
			mClient.post(mUrl, mPara, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {
					String json = Parser.parse(content);
					ShenQing.Res r = JSON.parseObject(json, ShenQing.Res.class);
					// Only a result of "1" counts as success. The form text is cleared, but start,
					// end and resultType keep their values; the empty checks then force new picks
					// before the next submit.
					if (r.result.equals("1")) {
						toast("申请成功");
						type.setText("");
						sdate.setText("");
						stime.setText("");
						edate.setText("");
						etime.setText("");
						period.setText("");
						note.setText("");
					} else {
						toast("申请失败");
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					toast("未获取后台系统数据");
				}
			});
		}
	}

	/**
	 * 提示对话框
	 * 
	 * @param title
	 *            可为空值，不显示标题栏
	 */
	protected void showOKDialog(String title, CharSequence message,
			View.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		// The listener is cast to DialogInterface.OnClickListener, so the object passed must
		// implement both interfaces or the cast throws; null passes through unchanged.
		builder.setPositiveButton("确定",
				(DialogInterface.OnClickListener) listener);
		builder.show();
	}

	private void showStartDatePicker() {
		java.util.Calendar today = java.util.Calendar.getInstance();
		String exsits_time = sdate.getText().toString();
		int year = 0, month = 0, day = 0;
		// Existing yyyy-MM-dd text reopens the picker on that date. Such text never holds a 0, so
		// 0 stands for "use today". The text month is 1-based while the dialog expects 0-based, so
		// 03 becomes 2.
		if (exsits_time.length() > 0) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}

		DatePickerDialog dlg = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int selectedYear,
							int selectedMonth, int selectedDay) {
						// Only the date part of start changes here; the hour and minute from the
						// time picker stay.
						start.set(Calendar.YEAR, selectedYear);
						start.set(Calendar.MONTH, selectedMonth);
						start.set(Calendar.DAY_OF_MONTH, selectedDay);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						String date = sdf.format(start.getTime());
						sdate.setText(date);
					}
				}, (year == 0 ? today.get(java.util.Calendar.YEAR) : year),
				(month == 0 ? today.get(java.util.Calendar.MONTH)
						: month - 1),
				(day == 0 ? today.get(java.util.Calendar.DAY_OF_MONTH) : day));
		dlg.show();
	}

	private void showEndDatePicker() {
		java.util.Calendar today = java.util.Calendar.getInstance();
		String exsits_time = edate.getText().toString();
		int year = 0, month = 0, day = 0;
		// Reopens on the date already in edate, in the same way as the start picker.
		if (exsits_time.length() > 0) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}

		DatePickerDialog dlg = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int selectedYear,
							int selectedMonth, int selectedDay) {
						end.set(Calendar.YEAR, selectedYear);
						end.set(Calendar.MONTH, selectedMonth);
						end.set(Calendar.DAY_OF_MONTH, selectedDay);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						String date = sdf.format(end.getTime());
						edate.setText(date);
					}
				}, (year == 0 ? today.get(java.util.Calendar.YEAR) : year),
				(month == 0 ? today.get(java.util.Calendar.MONTH)
						: month - 1),
				(day == 0 ? today.get(java.util.Calendar.DAY_OF_MONTH) : day));
		dlg.show();
	}

	private void showStartTimePicker() {
		java.util.Calendar today = java.util.Calendar.getInstance();
		String exsits_time = stime.getText().toString();
		int h = 0, m = 0;
		// Hour 0 and minute 0 are valid times, so the fallback to the current time tests for empty
		// text instead of a 0 value as the date pickers do.
		if (exsits_time.length() > 0) {
			h = Integer.parseInt(exsits_time.split(":")[0]);
			m = Integer.parseInt(exsits_time.split(":")[1]);
		}
		TimePickerDialog dlg = new TimePickerDialog(getActivity(),
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// Only hour and minute change here, so the date chosen by the date picker
						// is kept.
						start.set(Calendar.HOUR_OF_DAY, hourOfDay);
						start.set(Calendar.MINUTE, minute);
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",
								Locale.US);
						String date = sdf.format(start.getTime());
						stime.setText(date);
					}
				}, (exsits_time.length() == 0 ? today.get(java.util.Calendar.HOUR_OF_DAY) : h),
				(exsits_time.length() == 0 ? today.get(java.util.Calendar.MINUTE) : m), true);
		dlg.show();
	}

	private void showEndTimePicker() {
		java.util.Calendar today = java.util.Calendar.getInstance();
		String exsits_time = etime.getText().toString();
		int h = 0, m = 0;
		if (exsits_time.length() > 0) {
			h = Integer.parseInt(exsits_time.split(":")[0]);
			m = Integer.parseInt(exsits_time.split(":")[1]);
		}
		TimePickerDialog dlg = new TimePickerDialog(getActivity(),
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// As for start, only the time part of end changes; its picked date is
						// kept.
						end.set(Calendar.HOUR_OF_DAY, hourOfDay);
						end.set(Calendar.MINUTE, minute);
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",
								Locale.US);
						String date = sdf.format(end.getTime());
						etime.setText(date);
					}
				}, (exsits_time.length() == 0 ? today.get(java.util.Calendar.HOUR_OF_DAY) : h),
				(exsits_time.length() == 0 ? today.get(java.util.Calendar.MINUTE) : m), true);
		dlg.show();
	}

	/**
	 * Built from the stored ROOT prefix; submit posts the form to this address.
	 */
	String getUrl() {
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + "HRM_HandleAttOvt/add";
		return url;
	}

	protected String getTitle() {
		return "加班申请";
	}

	@Override
	public void onClick(View v) {
		// Routes clicks from the five rows and the button registered in initView; any other id is
		// ignored.
		switch (v.getId()) {
		case R.id.LL_sdate:
			showStartDatePicker();
			break;
		case R.id.LL_stime:
			showStartTimePicker();
			break;
		case R.id.LL_edate:
			showEndDatePicker();
			break;
		case R.id.LL_etime:
			showEndTimePicker();
			break;
		case R.id.LL_type:
			loadType();
			break;
		case R.id.Btn_ok:
			submit();
			break;
		}
	}

}

/*
 * Collects a leave request in a form and posts it to the server. The user picks a category in a
 * separate activity, whose reply fills typeId through onActivityResult. Start and end dates and
 * times come from picker dialogs, which write into the shared start and end Calendars and copy the
 * chosen values into text views. The OK button runs submit, which checks the fields in a fixed
 * order and shows the first gap as a toast. Once every field passes, it posts the form with the
 * stored company, staff and user ids and shows the parsed server result in a dialog.
 */
package com.example.breadQ;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class XiuJiaShenQing extends Fragment implements View.OnClickListener {

	/**
	 * START and END tell the picker listeners which Calendar to set; LL_TYPE tags the category
	 * activity's request so onActivityResult can recognise its reply.
	 */
	private static final int START = 1;
	private static final int END = 2;
	private static final int LL_TYPE = 3;
	private LinearLayout LL_sdate, LL_stime, LL_edate, LL_etime,LL_type;
	private TextView type,sdate, stime, edate, etime, period, note;
	private Button btn;
	/**
	 * Category id returned by the category activity; it stays null until a reply arrives, and
	 * submit will not send while it is empty.
	 */
	private String typeId;
	
	/**
	 * Both hold the moment the fragment was created; the pickers overwrite only year, month, day,
	 * hour and minute, so the seconds and milliseconds from creation stay in each value.
	 */
	protected Calendar start = Calendar.getInstance();
	protected Calendar end = Calendar.getInstance();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.shen_qing, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		LL_sdate = (LinearLayout) view.findViewById(R.id.LL_sdate);
		LL_stime = (LinearLayout) view.findViewById(R.id.LL_stime);
		LL_edate = (LinearLayout) view.findViewById(R.id.LL_edate);
		LL_etime = (LinearLayout) view.findViewById(R.id.LL_etime);
		LL_type=(LinearLayout) view.findViewById(R.id.LL_type);
		
		type=(TextView) view.findViewById(R.id.type);
		sdate = (TextView) view.findViewById(R.id.sdate);
		stime = (TextView) view.findViewById(R.id.stime);
		edate = (TextView) view.findViewById(R.id.edate);
		etime = (TextView) view.findViewById(R.id.etime);
		period = (TextView) view.findViewById(R.id.period);
		note = (TextView) view.findViewById(R.id.note);
		btn = (Button) view.findViewById(R.id.Btn_ok);
		// The fragment is the single click listener for the button and all five rows, and onClick
		// dispatches on the view id.
		btn.setOnClickListener(this);
		LL_sdate.setOnClickListener(this);
		LL_stime.setOnClickListener(this);
		LL_edate.setOnClickListener(this);
		LL_etime.setOnClickListener(this);
		LL_type.setOnClickListener(this);
	}

	private void xuanZeXiuJiaLeiXing()
	{		
		final String[] XiuJiatype=getActivity().getResources().getStringArray(R.array.dialog_XiuJiaLeiXing);
		final AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setItems(R.array.dialog_XiuJiaLeiXing, new DialogInterface.OnClickListener() 
    	{
        	public void onClick(DialogInterface dialog, int which) {
                type.setText(XiuJiatype[which]);
            }
        });
        AlertDialog dlg=builder1.create();
        dlg.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful reply to the LL_TYPE request is used; a cancelled pick leaves typeId
		// and the label unchanged.
		if (LL_TYPE == requestCode && Activity.RESULT_OK == resultCode) {
			typeId = data.getStringExtra("id");
			type.setText(data.getStringExtra("name"));
		}
	}

	/**
	 * Extra validation hook: a non-empty return is shown as a toast and stops the submission,
	 * while the empty string here lets every request through.
	 */
	protected String $moreCheck() {
		return "";
	}

	protected void toast(String s) {
		Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
	}

	private void submit() 
	{
		// Checks run in a fixed order and only the first failing one is reported. Date and time
		// fields are tested by their label text, while the order check compares the Calendars
		// themselves.
		if(TextUtils.isEmpty(typeId))
		{
			toast("请选择类别");
		}
		else if (TextUtils.isEmpty(sdate.getText().toString().trim())) {
			toast("请选择开始日期");
		} else if (TextUtils.isEmpty(stime.getText().toString().trim())) {
			toast("请选择开始时间");
		} else if (TextUtils.isEmpty(edate.getText().toString().trim())) {
			toast("请选择结束日期");

		} else if (TextUtils.isEmpty(etime.getText().toString().trim())) {
			toast("请选择结束时间");
		} else if (start.after(end)) {
			toast("开始时间不能比结束时间晚");
		} else if (TextUtils.isEmpty(period.getText().toString().trim())) {
			toast("请填写小时数");
		} else if (TextUtils.isEmpty(note.getText().toString().trim())) {
			toast("请填写事由");
		} else {
			String hmsg = $moreCheck();
			if (!TextUtils.isEmpty(hmsg))
				toast(hmsg);
			else {
				
				AsyncHttpClient client = new AsyncHttpClient();
				String url = $getUrl();
				RequestParams params = new RequestParams();

				// These ids were saved earlier in preferences; a missing key yields null.
				String comp = Pref.getString(getActivity(), "COMP", null);
				String stfid = Pref.getString(getActivity(), "STFID", null);
				String userid = Pref.getString(getActivity(), "USERID", null);
				// Both ends are sent as one local date-time string, with the date followed by a
				// 24-hour time such as 09:05.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
						Locale.US);
				String s = sdf.format(start.getTime());
				String e = sdf.format(end.getTime());
				String hours = period.getText().toString().trim();
				String n = note.getText().toString().trim();

				params.put("compCode", comp);
				params.put("stfid", stfid);
				params.put("userid", userid);
				params.put("sdate", s);
				params.put("edate", e);
				params.put("type", typeId);
				// The hours text is sent under the key days.
				params.put("days", hours);
				params.put("note", n);

				// This blocking spinner is dismissed first in both response callbacks.
				final ProgressDialog dlg = ProgressDialog.show(getActivity(),
						"", "请稍等");
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String rawJson) {
						dlg.dismiss();

						// The raw response goes through Parser.parse before fastjson maps it onto
						// ShenQing.Res, and that object's ok() picks the success or failure
						// dialog.
						String json = Parser.parse(rawJson);
						ShenQing.Res r = JSON.parseObject(json,
								ShenQing.Res.class);

						if (r.ok())
							showOKDialog("结果", "申请成功",
									XiuJiaShenQing.this);
						else
						{
							showOKDialog("结果", "申请失败", null);
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						dlg.dismiss();
						// When the request fails, no result dialog appears, only this toast.
						toast("网络出错");
					}
				});
			}
		}

	}

	protected void showOKDialog(String title, CharSequence hmsg,
			final android.view.View.OnClickListener l) {
		final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		// A null title leaves the dialog without a title.
		if (title != null)
			b.setTitle(title);
		b.setMessage(hmsg);
		// only a listener that is also a dialog listener can be attached to the button
		b.setPositiveButton("确定", l instanceof android.content.DialogInterface.OnClickListener
				? (android.content.DialogInterface.OnClickListener) l : null);
		b.show();
	}

	/**
	 * The picker opens on today's date, not on the value already chosen. START sets start, and any
	 * other type value sets end.
	 */
	private void showDatePicker(final int type) {
		// 设置为当前日期
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		int monthOfYear = today.get(Calendar.MONTH);
		int dayOfMonth = today.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker v, int yy, int mm, int dd) {

				if (START == type) {
					// Only the date fields change, so any time picked earlier is kept. The
					// picker's month is zero-based like Calendar's, so it is stored unchanged.
					start.set(Calendar.YEAR, yy);
					start.set(Calendar.MONTH, mm);
					start.set(Calendar.DAY_OF_MONTH, dd);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
							Locale.US);
					String date = sdf.format(start.getTime());
					sdate.setText(date);

				} else {
					end.set(Calendar.YEAR, yy);
					end.set(Calendar.MONTH, mm);
					end.set(Calendar.DAY_OF_MONTH, dd);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
							Locale.US);
					String date = sdf.format(end.getTime());
					edate.setText(date);
				}
			}
		};
		DatePickerDialog dlg = new DatePickerDialog(getActivity(), listener,
				year, monthOfYear, dayOfMonth);
		dlg.show();
	}

	/**
	 * Works like showDatePicker, but for hour and minute; it opens on the current time with a
	 * 24-hour clock.
	 */
	private void showTimePicker(final int type) {
		// 设置为当前的时间
		Calendar today = Calendar.getInstance();
		int hourOfDay = today.get(Calendar.HOUR_OF_DAY);
		int minute = today.get(Calendar.MINUTE);

		TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int ho, int mi) {
				if (START == type) {
					start.set(Calendar.HOUR_OF_DAY, ho);
					start.set(Calendar.MINUTE, mi);
					// HH:mm pads both parts to two digits, so hour 9 and minute 5 show as 09:05.
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",
							Locale.US);
					String date = sdf.format(start.getTime());
					stime.setText(date);

				} else {
					end.set(Calendar.HOUR_OF_DAY, ho);
					end.set(Calendar.MINUTE, mi);
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",
							Locale.US);
					String date = sdf.format(end.getTime());
					etime.setText(date);

				}
			}
		};

		TimePickerDialog dlg = new TimePickerDialog(getActivity(), listener,
				hourOfDay, minute, true);
		dlg.show();

	}

	String $getUrl() {
		String root = Pref.getString(getActivity(), "ROOT", null);
		// The post target is the stored ROOT prefix followed by the leave application path.
		return root + "HandleVctAction/vctApp";
	}

	/**
	 * This activity is started for the category pick, and its reply must carry the id and name
	 * extras that onActivityResult reads.
	 */
	Class $jumpTo() {
		return XiuJiaLeiBie.class;
	}

	protected String $getTitle() {
		return "休假申请";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.LL_sdate:
				showDatePicker(START); //1
				break;
			case R.id.LL_stime:
				showTimePicker(START);
				break;
			case R.id.LL_edate:
				showDatePicker(END); //2
				break;
			case R.id.LL_etime:
				showTimePicker(END);
				break;
			case R.id.LL_type:
				//打开休假类别（服务器的类别），结果在onActivityResult
				startActivityForResult(new Intent(getActivity(), $jumpTo()), LL_TYPE);
				break;
			case R.id.Btn_ok:
				submit();
				
			default:
		}
	}
}

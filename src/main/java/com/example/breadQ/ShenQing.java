/*
 * Base form for submitting a request with a type, start and end date and time, an hour count and a
 * note; subclasses give the post URL, the type-picker screen and an optional extra check. Tapping
 * or focusing a field opens a picker: dates and times are written both into the start and end
 * Calendars and into the text fields, and the type comes back through onActivityResult. submit
 * validates the fields in a fixed order, then posts with a progress dialog; confirming the success
 * dialog updates the parent count and closes the screen.
 */
package com.example.breadQ;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class ShenQing extends Base implements DialogInterface.OnClickListener, View.OnFocusChangeListener
{
	/**
	 * Tells the date and time pickers whether to write into start and its fields or end and its
	 * fields.
	 */
	private static final int START = 1;
	private static final int END = 2;

	/**
	 * Request code for the type-picker screen started from onClick.
	 */
	private static final int CODE = 100;

	private EditText type;
	private EditText sdate;
	private EditText stime;
	private EditText edate;
	private EditText etime;
	private EditText period;
	private EditText note;

	/**
	 * Both start at the moment the activity is created, and the pickers overwrite only date or
	 * time fields, so seconds and milliseconds keep their creation values; these Calendars, not
	 * the field text, are what submit compares and sends.
	 */
	protected Calendar start = Calendar.getInstance();
	protected Calendar end = Calendar.getInstance();

	/**
	 * Null until the type picker returns a result, and submit refuses to send while it is null.
	 */
	private String typeId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		type = (EditText) findViewById(R.id.type);
		sdate = (EditText) findViewById(R.id.sdate);
		stime = (EditText) findViewById(R.id.stime);
		edate = (EditText) findViewById(R.id.edate);
		etime = (EditText) findViewById(R.id.etime);
		period = (EditText) findViewById(R.id.period);
		note = (EditText) findViewById(R.id.note);

		// Only the five picker fields get focus handling; period and note are typed in directly.
		type.setOnFocusChangeListener(this);
		sdate.setOnFocusChangeListener(this);
		stime.setOnFocusChangeListener(this);
		edate.setOnFocusChangeListener(this);
		etime.setOnFocusChangeListener(this);
	}

	@Override
	protected int $getLayout()
	{
		return R.layout.shen_qing;
	}

	@Override
	protected boolean needTitle()
	{
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled pick leaves the earlier type id and text in place.
		if (RESULT_CANCELED != resultCode)
		{
			switch (requestCode)
			{
				case CODE:
					typeId = data.getStringExtra("id");
					type.setText(data.getStringExtra("name"));
					break;
			}
		}
	};

	/**
	 * Dispatches by view id (the layout's rows and button, shared with the Fragment_*ShenQing
	 * fragments, call it through android:onClick). The type field opens the $jumpTo screen and
	 * waits for its result under CODE.
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.type:
			case R.id.LL_type:
				Intent i = new Intent(this, $jumpTo());
				startActivityForResult(i, CODE);
				break;
			case R.id.ok:
			case R.id.Btn_ok:
				submit();
				break;
			case R.id.sdate:
			case R.id.LL_sdate:
				showDatePicker(START);
				break;
			case R.id.stime:
			case R.id.LL_stime:
				showTimePicker(START);
				break;
			case R.id.edate:
			case R.id.LL_edate:
				showDatePicker(END);
				break;
			case R.id.etime:
			case R.id.LL_etime:
				showTimePicker(END);
				break;
		}

	}

	private void submit()
	{
		// Checks run in order and the first failure shows its toast and stops. The time check
		// compares the Calendars: start 10:00 and end 09:30 on the same day fails, while equal
		// start and end passes.
		if (null == typeId)
			toast("请选择类别");
		else if (TextUtils.isEmpty(sdate.getText().toString().trim()))
			toast("请选择开始日期");
		else if (TextUtils.isEmpty(stime.getText().toString().trim()))
			toast("请选择开始时间");
		else if (TextUtils.isEmpty(edate.getText().toString().trim()))
			toast("请选择结束日期");
		else if (TextUtils.isEmpty(etime.getText().toString().trim()))
			toast("请选择结束时间");
		else if (start.after(end))
			toast("开始时间不能比结束时间晚");
		else if (TextUtils.isEmpty(period.getText().toString().trim()))
			toast("请填写小时数");
		else if (TextUtils.isEmpty(note.getText().toString().trim()))
			toast("请填写事由");
		else
		{
			// An empty or null result from $moreCheck lets the request go out; any other text is
			// shown as a toast instead.
			String err = $moreCheck();
			if (TextUtils.isEmpty(err))
			{
				AsyncHttpClient client = new AsyncHttpClient();
				String url = $getUrl();

				RequestParams params = new RequestParams();
				String comp = Pref.getString(this, "COMP", null);
				String stfid = Pref.getString(this, "STFID", null);
				String userid = Pref.getString(this, "USERID", null);
				// Locale.US keeps the digits ASCII whatever the device locale is.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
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
				// The typed hour count is sent under the key "days".
				params.put("days", hours);
				params.put("note", n);

				// The dialog is dismissed in both callbacks, so it never outlives the request.
				final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
				client.post(url, params, new AsyncHttpResponseHandler()
				{

					@Override
					public void onSuccess(String response)
					{
						dlg.dismiss();
						String json = Parser.parse(response);
						Res r = JSON.parseObject(json, Res.class);
						// Only a success passes this activity as the dialog listener, so only
						// success closes the screen; after a failure the form stays filled for
						// another try.
						if (r.ok())
						{
							showOKDialog("结果", "申请成功", ShenQing.this);
						}
						else
						{
							showOKDialog("结果", "申请失败", null);
						}
					}

					@Override
					public void onFailure(Throwable error, String content)
					{
						dlg.dismiss();
						toast("网络出错");
					}
				});
			}
			else
			{
				toast(err);
			}
		}

	}

	private void showDatePicker(final int kind)
	{
		// The dialog always opens on today, not on a date picked earlier.
		Calendar today = Calendar.getInstance();
		DatePickerDialog dlg = new DatePickerDialog(ShenQing.this, new DatePickerDialog.OnDateSetListener()
		{

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				if (START == kind)
				{
					// Only year, month and day change, so a time already picked stays; the
					// picker's month is zero-based like Calendar.MONTH and is passed straight
					// through.
					start.set(Calendar.YEAR, year);
					start.set(Calendar.MONTH, monthOfYear);
					start.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					String date = sdf.format(start.getTime());
					sdate.setText(date);
				}
				else
				{
					end.set(Calendar.YEAR, year);
					end.set(Calendar.MONTH, monthOfYear);
					end.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					String date = sdf.format(end.getTime());
					edate.setText(date);
				}
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		dlg.show();
	}

	private void showTimePicker(final int kind)
	{
		Calendar today = Calendar.getInstance();

		new TimePickerDialog(ShenQing.this, new TimePickerDialog.OnTimeSetListener()
		{

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute)
			{
				if (START == kind)
				{
					// HOUR_OF_DAY takes 0 to 23, matching the 24-hour dialog requested by the
					// final true argument.
					start.set(Calendar.HOUR_OF_DAY, hourOfDay);
					start.set(Calendar.MINUTE, minute);
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
					String date = sdf.format(start.getTime());
					stime.setText(date);
				}
				else
				{
					end.set(Calendar.HOUR_OF_DAY, hourOfDay);
					end.set(Calendar.MINUTE, minute);
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
					String date = sdf.format(end.getTime());
					etime.setText(date);
				}

			}
		}, today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE), true).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{//结果对话框确认后关闭页面
		// This runs from the success dialog's OK button.
		parentShouldUpdateNum();
		finish();
	}

	/**
	 * Address the form is posted to.
	 */
	abstract String $getUrl();

	/**
	 * Activity opened to choose the type; it must return "id" and "name" extras for
	 * onActivityResult.
	 */
	abstract Class $jumpTo();

	/**
	 * Default has no extra rule; subclasses return an error message to block submission.
	 */
	protected String $moreCheck()
	{
		return "";
	}

	public static class Res
	{
		public String result;

		public boolean ok()
		{
			// Success is the exact string "succeed"; any other value counts as a failure.
			return result.equals("succeed");
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Only gaining focus opens a picker, so moving focus away does nothing.
		if (hasFocus)
		{
			switch (v.getId())
			{
				case R.id.type:
				case R.id.sdate:
				case R.id.stime:
				case R.id.edate:
				case R.id.etime:
					onClick(v);
					break;
			}
		}

	}
}

/*
 * Edits one existing work-experience entry. load() fills the form from an Item passed as JSON in
 * the launching Intent. Company and position are edited in two separate activities that return
 * their text through onActivityResult. Start and end months come from a date dialog whose limits
 * depend on the other field's text, and the end field holds either a year-month text or the "至今"
 * marker kept in step with the checkbox. update() requires four non-empty fields and posts them
 * with the entry's _id. del() posts a delete for the same _id, and either request closes the
 * screen with RESULT_OK on a "1" result.
 */
package com.example.mi.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.util.MyDatePickerDialog;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UpdateWorkExperienceActivity extends Base implements View.OnClickListener {
	public static final String TAG = UpdateWorkExperienceActivity.class
			.getSimpleName();
	/**
	 * Static handle to the live activity. onDestroy clears it only when it still points to the
	 * activity being destroyed, so a newer instance is not wiped by an older one.
	 */
	public static UpdateWorkExperienceActivity instance = null;
	private TextView  ET01;// 修改公司名称
	private TextView ET02;// 修改职位名称
	private EditText ET03;// 修改备注
	private TextView StartTV;// 开始时间
	private TextView StopTV;// 结束时间
	private Button Btn_Save;// 保存新的工作经历

	private CheckBox mIsCurrentEd;// 至今
	/**
	 * The date dialog's callback sets only YEAR and MONTH here; update() sends the text of the
	 * views, not these calendars.
	 */
	protected Calendar start = Calendar.getInstance();
	protected Calendar end = Calendar.getInstance();

	private String Name;// 已有的公司名称
	private String Position;// 已有的职位名称
	private String StartDate;// 已有的开始时间
	private String StopDate;// 已有的结束时间
	private String More;// 已有的备注

	private static final int START = 1;
	private static final int END = 2;
	/**
	 * Both are overwritten with the current view text each time the dialog opens, and may then be
	 * rewritten with a zero-padded month before parsing.
	 */
	private String sTimeTxt = "";
	private String eTimeTxt = "至今";
 /**
  * Server id of the edited entry, taken from the Intent JSON in load() and sent by both update()
  * and del().
  */
 String _id="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		// initView must run first because load writes into the views it looks up.
		initView();
		load();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void load() {
		String json=getIntent().getStringExtra("json");
		// The launching Intent must carry a "json" extra that parses to an Item, since its fields
		// are read directly below.
		WorkExperienceActivity.Item item=JSON.parseObject(json, WorkExperienceActivity.Item.class);
		_id = item.id;
		ET01.setText(item.comp);
		ET02.setText(item.job);
		StartTV.setText(item.stime);
		StopTV.setText(item.etime);
		// The marker ticks the checkbox, whose listener then writes the same marker into the end
		// field.
		if(item.etime.equals("至今")) {
			mIsCurrentEd.setChecked(true);}
		ET03.setText(item.note);
	}

	/* 初始化界面 */
	private void initView() {

		ET01 = (TextView) findViewById(R.id.UpdateWorkExperience_LL_01_ET);
		ET01.setOnClickListener(this);
		ET02 = (TextView) findViewById(R.id.UpdateWorkExperience_LL_02_ET);
		ET02.setOnClickListener(this);
		ET03 = (EditText) findViewById(R.id.UpdateWorkExperience_ET);
		StartTV = (TextView) findViewById(R.id.UpdateWorkExperience_LL_03_TV);
		StartTV.setOnClickListener(this);
		StopTV = (TextView) findViewById(R.id.UpdateWorkExperience_LL_04_TV);
		StopTV.setOnClickListener(this);

		Btn_Save = (Button) findViewById(R.id.UpdateWorkExperience_Btn_Save);
		Btn_Save.setOnClickListener(this);

		mIsCurrentEd = (CheckBox) findViewById(R.id.UpdateWorkExperience_LL_06_CB);
		// Ticking only writes the marker into the end field; unticking leaves that text as it is,
		// and picking an end date unticks the box.
		mIsCurrentEd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					StopTV.setText("至今");
				}
			}
		});

	}

	/* 弹出日期的对话框 */
	private void showDatePicker(final int type) {

		// These snapshots are re-read on every opening: the start text bounds the end picker from
		// below, and the end text bounds the start picker from above.
		sTimeTxt = StartTV.getText().toString().trim();
		eTimeTxt = StopTV.getText().toString().trim();

		// Zero means nothing was parsed, and it later selects today's year or month as the
		// dialog's initial value.
		int year = 0;
		int monthOfYear = 0;
		Calendar today = Calendar.getInstance();

		if (START == type) {
			String exsits_time = StartTV.getText().toString();
			if (exsits_time.length() > 0) {
				// The text is expected as year-month with a 1-based month, so a month part of "3"
				// gives monthOfYear 3. Text without a dash or with non-numeric parts throws here.
				year = Integer.parseInt(exsits_time.split("-")[0]);
				monthOfYear = Integer.parseInt(exsits_time.split("-")[1]);
			}
		} else {
			String exsits_time = StopTV.getText().toString();
			// The marker is skipped, so the end picker opens on today's month.
			if (!"至今".equals(exsits_time)) {
				if (exsits_time.length() > 0) {
					year = Integer.parseInt(exsits_time.split("-")[0]);
					monthOfYear = Integer.parseInt(exsits_time.split("-")[1]);
				}
			}
		}

		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				if (START == type) {
					start.set(Calendar.YEAR, year);
					start.set(Calendar.MONTH, monthOfYear);
					// The picker month is 0-based, so one is added and no padding is used: picking
					// March (index 2) stores a month part of "3".
					String date = year + "-" + (monthOfYear + 1);
					StartTV.setText(date);
				} else {
					end.set(Calendar.YEAR, year);
					end.set(Calendar.MONTH, monthOfYear);
					String date = year + "-" + (monthOfYear + 1);
					StopTV.setText(date);
					// A concrete end date replaces the "至今" state.
					mIsCurrentEd.setChecked(false);
				}

			}
		};

		if (year == 0) {
			year = today.get(Calendar.YEAR);
		}
		MyDatePickerDialog dlg = null;
		// The stored month is 1-based and the picker's is 0-based, so a stored 3 opens at index 2.
		// A 0 (nothing parsed) falls back to today's month.
		dlg = new MyDatePickerDialog(this, dateSetListener, year,
				 monthOfYear == 0 ? today.get(Calendar.MONTH) :
				 monthOfYear-1);
		DatePicker datePicker = dlg.getDatePicker();

		// End picker: the earliest month is the start month and the latest is now.
		if (START != type) {
			String[] timeTxt = sTimeTxt.split("-");
			if (timeTxt.length >= 2) {
				try {
					int monthTime = Integer.parseInt(timeTxt[1]);
					// A single-digit month is padded so the text matches "yyyy-MM", e.g. a month
					// part of "3" becomes "03". The replace pads after every dash, and this text
					// has one.
					if (monthTime < 10) {
						sTimeTxt = sTimeTxt.replace("-", "-0");
					}
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
					// The result is midnight on the first of that month in the device time zone.
					long smartTime = sdf.parse(sTimeTxt).getTime();

					datePicker.setMinDate(smartTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			datePicker.setMaxDate(System.currentTimeMillis());
		}

		else {
			// Start picker: an end text with a year and month caps the selection at that month.
			// The marker or an empty text splits into one part, so the cap becomes now.
			String[] timeTxt = eTimeTxt.split("-");
			if (timeTxt.length >= 2) {
				try {
					int monthTime = Integer.parseInt(timeTxt[1]);
					if (monthTime < 10) {
						eTimeTxt = eTimeTxt.replace("-", "-0");
					}
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
					long smartTime = sdf.parse(eTimeTxt).getTime();

					datePicker.setMaxDate(smartTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				datePicker.setMaxDate(System.currentTimeMillis());
			}
		}

		dlg.show();
	}

	
	@Override
	public void onClick(View view) {
		// Routes taps on the two editable labels, the two date labels and the save button.
		switch (view.getId()) {

		case R.id.UpdateWorkExperience_LL_01_ET: {
			xiuGaiGongSiMingCheng();
		}
			break;
		case R.id.UpdateWorkExperience_LL_02_ET: {
			xiuGaiZhiWei();
		}
			break;
		case R.id.UpdateWorkExperience_LL_03_TV: {
			showDatePicker(START);
		}
			break;
		case R.id.UpdateWorkExperience_LL_04_TV: {
			showDatePicker(END);
		}
			break;
		case R.id.UpdateWorkExperience_Btn_Save: {
			update();
		}
			break;
		}

	}

	private void xiuGaiZhiWei() {
		Intent zhiwei = new Intent(UpdateWorkExperienceActivity.this,
				XiuGaiZhiWeiActivity.class);
		zhiwei.putExtra("str", ET02.getText().toString().trim());
		// Request codes 500 and 501 tell the two editor results apart in onActivityResult, and the
		// current text is passed as "str".
		startActivityForResult(zhiwei, 501);
	}

	private void xiuGaiGongSiMingCheng() {
		Intent gongsimingcheng = new Intent(UpdateWorkExperienceActivity.this,
				XiuGaiGongSiMingChengActivity.class);
		gongsimingcheng.putExtra("str", ET01.getText().toString().trim());
		startActivityForResult(gongsimingcheng, 500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is the value of Activity.RESULT_OK, so a cancelled editor leaves the field unchanged.
		if (-1 == resultCode) {// 相应执行成功

			switch (requestCode) {
			case 500: {

				if (null != data) {
					String GongSiMingCheng = data.getExtras().getString("comp");
					ET01.setText(GongSiMingCheng);
				}
			}
				break;
			case 501: {

				if (null != data) {
					// The position editor also returns its text under the "comp" key.
					String ZhiWeiMingCheng = data.getExtras().getString("comp");
					ET02.setText(ZhiWeiMingCheng);
				}
			}
				break;

			}
		}
	}

	/**
	 * Posts the entry id with typ "0", plus the company code and staff id stored in preferences.
	 * The progress dialog is dismissed first in both callbacks.
	 */
	private void del() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.SHAN_CHU_JIN_LIN;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("id", _id);
		params.put("typ", "0");

		
		final ProgressDialog dlg=ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				dlg.dismiss();
				String json = Parser.parse(response);
				Response r=JSON.parseObject(json, Response.class);
				// On a "1" result, RESULT_OK tells the caller the entry changed before the
				// activity closes.
				if(r.result.equals("1")) {
					toast("删除成功！");
					setResult(Activity.RESULT_OK);
					finish();
				}
				else {
					toast("删除失败！");
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}
	
	
	private void update() {
		Name = ET01.getText().toString().trim();
		Position = ET02.getText().toString().trim();
		StartDate = StartTV.getText().toString().trim();
		StopDate = StopTV.getText().toString().trim();
		More = ET03.getText().toString().trim();
		// The note may be empty; company, position, start and end are all required.
		if (!TextUtils.isEmpty(Name) && !TextUtils.isEmpty(Position) && !TextUtils.isEmpty(StartDate)
				&& !TextUtils.isEmpty(StopDate)) {

			AsyncHttpClient client = new AsyncHttpClient();
			String root = Pref.getString(this, "ROOT", null);
			String url = root + Const.BAO_CUN_JING_YAN;
			RequestParams params = new RequestParams();
			String comp = Pref.getString(this, "COMP", null);
			String stfid = Pref.getString(this, "STFID", null);
			params.put("compCode", comp);
			params.put("stfid", stfid);
			params.put("comp", Name);
			params.put("post", Position);
			params.put("stime", StartDate);
			params.put("etime", StopDate);
			params.put("note", More);
			// update() sends typ "1" here, while del() sends "0".
			params.put("typ", "1");
			params.put("id", _id);

			
			final ProgressDialog dlg=ProgressDialog.show(this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					dlg.dismiss();
					String json = Parser.parse(response);
					Response r=JSON.parseObject(json, Response.class);
					// As in del(), only a "1" result closes the screen; any other result keeps the
					// form open for another try.
					if(r.result.equals("1")) {
						toast("修改成功！");
						setResult(Activity.RESULT_OK);
						finish();
					}
					else {
						toast("修改失败！");
					}
				}

				@Override
				public void onFailure(Throwable e, String response) {
					dlg.dismiss();
					toast("网络出错");
				}
			});
		} else {
			toast("请输入完整");
		}
	}
	
	/**
	 * These Base hooks supply the title-bar flag, the title text and the layout resource.
	 */
	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "修改工作经历";
	}

	@Override
	protected int $getLayout() {
		return R.layout.updateworkexperience;
	}
}

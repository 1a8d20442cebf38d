/*
 * Screen that collects one education entry (school, major, degree, start and end month, notes) and
 * posts it to the server. School and major come back from picker screens through onActivityResult
 * with request codes 600 and 601. Degree comes from a list dialog. Dates come from month pickers
 * whose choice is shown as "year-month" text and also kept in the start and end Calendars. save
 * reads the text of the views, requires every field except notes, and closes with RESULT_OK when
 * the server answers "1".
 */
package com.example.mi.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

import java.util.Calendar;

/**
 * 添加教育经历页面
 * 
 */
public class AddEdExperienceActivity extends Base implements
		View.OnClickListener {

	public static final String TAG = AddEdExperienceActivity.class
			.getSimpleName();
	/**
	 * Refers to the live screen between onCreate and onDestroy. onDestroy clears it only if it
	 * still points here, so destroying an older instance never wipes a newer one.
	 */
	public static AddEdExperienceActivity instance = null;
	private TextView ET01;
	private TextView ET02;
	private TextView XueLiTV;
	private EditText ET04;
	private TextView StartTV;
	private TextView StopTV;
	private CheckBox mIsCurrentEd;
	/**
	 * Both Calendars start at the current time, and the picker changes only YEAR and MONTH, so day
	 * and time of day stay from creation. start's millis later become the end picker's minimum.
	 */
	protected Calendar start = Calendar.getInstance();
	protected Calendar end = Calendar.getInstance();
	public String date = "必填";
	/**
	 * Selects which view showDatePicker reads and writes; any value other than START is handled as
	 * END.
	 */
	private static final int START = 1;
	private static final int END = 2;

	private String Name;

	private String Major;

	private String Ed;

	private String Sdate;

	private String Edate;

	private String More;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		initView();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void initView() {
		ET01 = (TextView) findViewById(R.id.AddJiaoYuJingLi_LL_01_ET);
		ET01.setOnClickListener(this);
		ET02 = (TextView) findViewById(R.id.AddJiaoYuJingLi_LL_02_ET);
		ET02.setOnClickListener(this);
		XueLiTV = (TextView) findViewById(R.id.AddJiaoYuJingLi_LL_03_TV);
		XueLiTV.setOnClickListener(this);
		
		ET04 = (EditText) findViewById(R.id.AddJiaoYuJingLi_ET);
		StartTV = (TextView) findViewById(R.id.AddJiaoYuJingLi_LL_04_TV);
		StartTV.setOnClickListener(this);
		StopTV = (TextView) findViewById(R.id.AddJiaoYuJingLi_LL_05_TV);
		StopTV.setOnClickListener(this);
		mIsCurrentEd = (CheckBox) findViewById(R.id.AddJiaoYuJingLi_LL_06_CB);
		mIsCurrentEd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// 取消勾选时保留已选的结束日期
				if (isChecked) {
					// This text is sent as etime by save. showDatePicker does not parse it and
					// opens the end picker on the current month.
					StopTV.setText("至今");
				}
			}
		});
	}

	private void showDatePicker(final int type) {
		Calendar today = Calendar.getInstance();
		int year = 0;
		int monthOfYear = 0;
		if (START == type) {
			String exsits_time = StartTV.getText().toString();
			// Stored text is split on "-": "2015-9" gives year 2015 and monthOfYear 9, 1-based as
			// shown. Text without a dash or a number would throw.
			if (exsits_time.length() > 0) {
				year = Integer.parseInt(exsits_time.split("-")[0]);
				monthOfYear = Integer.parseInt(exsits_time.split("-")[1]);
			}
		} else {
			String exsits_time = StopTV.getText().toString();
			if (!"至今".equals(exsits_time) && exsits_time.length() > 0) {
				year = Integer.parseInt(exsits_time.split("-")[0]);
				monthOfYear = Integer.parseInt(exsits_time.split("-")[1]);
			}
		}

		DatePickerDialog.OnDateSetListener o = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String date;
				if (START == type) {
					start.set(Calendar.YEAR, year);
					start.set(Calendar.MONTH, monthOfYear);
					// The picker's month is 0-based, so +1 gives the shown month. Picking March
					// 2016 stores MONTH 2 and shows "2016-3", with no zero padding.
					date = new StringBuilder().append(year).append("-")
							.append((monthOfYear + 1)).toString();
					StartTV.setText(date);
				} else {
					end.set(Calendar.YEAR, year);
					end.set(Calendar.MONTH, monthOfYear);
					date = new StringBuilder().append(year).append("-")
							.append((monthOfYear + 1)).toString();
					StopTV.setText(date);
					// A real end date clears 至今 by unchecking the box. The checkbox listener acts
					// only on checking, so the date just written stays.
					mIsCurrentEd.setChecked(false);
				}
			}
		};
		// Zero means no stored date, so the dialog opens on today's year and month. Otherwise the
		// 1-based month goes back to 0-based: "2015-9" opens on month 8, September.
		if (year == 0)
			year = today.get(Calendar.YEAR);
		MyDatePickerDialog dlg = new MyDatePickerDialog(this, o, year,
				monthOfYear == 0 ? today.get(Calendar.MONTH) : (monthOfYear - 1));
		DatePicker datePicker = dlg.getDatePicker();
		// Dates after now cannot be picked for either the start or the end.
		datePicker.setMaxDate(System.currentTimeMillis());
		// Once a start was picked, the end date cannot go before it. The one-second margin keeps
		// this minimum below the maximum set above.
		if (START != type && StartTV.getText().length() > 0) {
			if (start != null && start.getTimeInMillis() > 0
					&& start.getTimeInMillis() < (System.currentTimeMillis() - 1000))
				datePicker.setMinDate(start.getTimeInMillis());
		}
		dlg.show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.AddJiaoYuJingLi_LL_01_ET:
			addXueXiaoMingCheng();
			break;
		case R.id.AddJiaoYuJingLi_LL_02_ET:
			addZhuanYe();
			break;
		case R.id.AddJiaoYuJingLi_LL_03_TV:
	    	// The dialog's index points into this same array, so the label shown is the entry the
	    	// user tapped.
	    	final  String[] XueLi = getResources().getStringArray(R.array.dialog_xueli);
			new AlertDialog.Builder(this).setItems(R.array.dialog_xueli, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					XueLiTV.setText(XueLi[which]);
				}
			}).create().show();
			break;
		case R.id.AddJiaoYuJingLi_LL_04_TV:
			showDatePicker(START);
			break;
		case R.id.AddJiaoYuJingLi_LL_05_TV:
			showDatePicker(END);
			break;
		case R.id.AddJiaoYuJingLi_Btn:
			save();
			break;

		default:
			break;
		}
	}
	private void addZhuanYe(){
		Intent intent = new Intent(this,AddZhuanYeActivity.class);
		// The request code must match the 601 case in onActivityResult, and 600 is used for the
		// school picker below.
		startActivityForResult(intent,601);
	}
	
	private void addXueXiaoMingCheng(){
		Intent intent = new Intent(this,AddXueXiaoMingChengActivity.class);
		startActivityForResult(intent,600);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 600:
				if(data != null){
					// Both pickers return their text under the extra "comp". A result without an
					// Intent leaves the field as it was.
					String XueXiaoMingCheng =data.getExtras().getString("comp");
					ET01.setText(XueXiaoMingCheng);
				}
				break;
			case 601:
				if(data != null){
					String ZhuanYeMingCheng =data.getExtras().getString("comp");
					ET02.setText(ZhuanYeMingCheng);
				}
				break;
			default:
				break;
			}
		}
	}

	private void save() {
		Name = ET01.getText().toString().trim();
		Major = ET02.getText().toString().trim();
		Ed = XueLiTV.getText().toString().trim();
		Sdate = StartTV.getText().toString().trim();
		Edate = StopTV.getText().toString().trim();
		More = ET04.getText().toString().trim();


		// Notes may be empty; the other five fields must be non-empty after trimming. An end field
		// showing 至今 counts as filled.
		if (TextUtils.isEmpty(Name) || TextUtils.isEmpty(Major) 
				|| TextUtils.isEmpty(Ed) || TextUtils.isEmpty(Sdate) || TextUtils.isEmpty(Edate)) {
			toast("请输入完整");
			return;
		}

		
		AsyncHttpClient client = new AsyncHttpClient();
		// Server root, company code and staff id are read from preferences under ROOT, COMP and
		// STFID, with null when a key is absent.
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.BAO_CUN_JIAO_YU;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("school", Name);
		params.put("pro", Major);
		params.put("edu", Ed);
		params.put("stime", Sdate);
		params.put("etime", Edate);
		params.put("note", More);
		// Every entry sent from this screen carries the fixed values id "-1" and typ "0".
		params.put("id", "-1");
		params.put("typ", "0");
		
		// Both callbacks dismiss this dialog first, so it closes whatever the outcome.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		
		client.post(url, params, new AsyncHttpResponseHandler() {
		
			@Override
			public void onSuccess(String response) {
				dlg.dismiss();
				String json = Parser.parse(response);
				Response res = JSON.parseObject(json, Response.class);
				// The reply passes through Parser.parse before fastjson maps it to Response. Only
				// a result of "1" counts as success; any other value shows the failure toast and
				// keeps the screen open.
				if (res.result.equals("1")) {
					toast("添加成功！");
					// RESULT_OK tells the calling screen that a record was added.
					setResult(RESULT_OK);
					finish();
				} else {
					toast("添加失败！");
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}
	@Override
	protected boolean needTitle() {
		return true;
	}
	@Override
	protected String $getTitle() {
		return "添加教育经历";
	}
	/**
	 * Supplies the layout whose views initView looks up by id.
	 */
	@Override
	protected int $getLayout() {
		return R.layout.tianjiajiaoyujingli;
	}

}

/*
 * Runs a leave-request form: the user picks start and end dates and times through picker dialogs,
 * chooses a leave type fetched from the server, enters a day count and a note, and submits
 * everything by HTTP POST. Each request reads the server root and the company or staff id from
 * Pref. onCreateView starts loadYear, which fetches the annual-leave balance into YearItem in the
 * background. Tapping the type row calls loadType, which fills the parallel key and value arrays
 * and then opens the chooser. The chosen index, resultType, and the shared start and end
 * Calendars, which the pickers write, are what submit later validates and formats.
 */
package com.example.mi.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import com.example.breadQ.XiuJiaLeiBie;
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

/**
 * One click handler serves every tappable row and the submit button; onClick dispatches on the
 * view id.
 */
public class Fragment_XiuJiaShenQing extends Fragment implements View.OnClickListener {
	private LinearLayout LL_sdate, LL_stime, LL_edate, LL_etime, LL_type, LL_Year;
	private TextView sdate, stime, edate, etime, note, period,year;
	private TextView type;
	private Button btn;
	private static final int START = 1;
	private static final int END = 2;
	/**
	 * Parallel arrays that share one index: mTypeKey holds the type id sent as vtype and mTypeVal
	 * the name shown in the chooser. Both stay null until a loadType response arrives and are
	 * rebuilt on each one.
	 */
	String[] mTypeKey, mTypeVal;
	String json;
	List<Item> list;
	Item item;

	/**
	 * Stays null until a loadYear response is parsed; the type chooser checks it before accepting
	 * annual leave.
	 */
	Year_Item YearItem;

	/**
	 * Each picker sets only its own fields (date or hour and minute), so seconds and milliseconds
	 * keep the values from when the fragment was created.
	 */
	protected Calendar start = Calendar.getInstance();
	protected Calendar end = Calendar.getInstance();

	/**
	 * Index into mTypeKey; it stays 0 until the user picks a type.
	 */
	int resultType;

	private String typeId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.shen_qing, container, false);


			// The balance request starts before any view is bound, and the year row stays hidden
			// until annual leave is chosen.
			loadYear();
			LL_Year = (LinearLayout) view.findViewById(R.id.ShenQing_Year_LL);
			LL_Year.setVisibility(View.GONE);
			year = (TextView) view.findViewById(R.id.ShenQing_Year);

        initView(view);
		return view;
	}

	/**
	 * Posts the staff id and, on success, passes the unwrapped response from Parser.parse to
	 * fastjson, which fills Year_Item.annual.
	 */
	private void loadYear() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + "HRM_HandleAttVct/getAnnual";

		RequestParams params = new RequestParams();

		String stfid = Pref.getString(getActivity(), "HRMEMPID", null);

		params.put("stfid", stfid);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				json = Parser.parse(response);
				YearItem = JSON.parseObject(json, Year_Item.class);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取APP数据");
			}
		});
	}

	/**
	 * Runs on every tap of the type row, so the list is fetched fresh each time. The chooser opens
	 * only after the response arrives; on failure only a toast appears.
	 */
	private void loadType() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + "HRM_HandleAttVct/getVctType";

		RequestParams params = new RequestParams();

		String comp = Pref.getString(getActivity(), "HRMCOMP", null);

		params.put("compid", comp);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);

				list = parse(json);

				// Both arrays are sized from the parsed list, so index i refers to the same type
				// in each.
				mTypeVal = new String[list.size()];
				mTypeKey = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					item = new Item("key", "val");
					item = list.get(i);

					mTypeKey[i] = item.key;
					mTypeVal[i] = item.val;

				}
				// The dialog lists display names, so the index it returns also addresses mTypeKey.
				xuanZeXiuJiaLeiXing(mTypeVal);

			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取后台系统数据");
			}
		});

	}

	/**
	 * Reads the response as a flat JSON object whose keys are type ids and whose values are names;
	 * for example {"3":"年假"} gives Item("3","年假"). Unparseable text yields an empty list, and a
	 * failing getString ends the loop but keeps the items already collected.
	 */
	private List<Item> parse(String doc) {
		List<Item> result = new ArrayList<Fragment_XiuJiaShenQing.Item>();
		JSONObject obj;
		try {
			obj = new JSONObject(doc);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return result;
		}
		String key, val;
		for (Iterator<String> ite = obj.keys(); ite.hasNext();) {
			key = ite.next();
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

	/**
	 * Binds the form views and routes their clicks to this fragment's onClick.
	 */
	private void initView(View view) {

		LL_sdate = (LinearLayout) view.findViewById(R.id.LL_sdate);
		LL_stime = (LinearLayout) view.findViewById(R.id.LL_stime);
		LL_edate = (LinearLayout) view.findViewById(R.id.LL_edate);
		LL_etime = (LinearLayout) view.findViewById(R.id.LL_etime);
		LL_type = (LinearLayout) view.findViewById(R.id.LL_type);
		type = (TextView) view.findViewById(R.id.type);

		sdate = (TextView) view.findViewById(R.id.sdate);// 开始日期
		stime = (TextView) view.findViewById(R.id.stime);// 开始时间
		edate = (TextView) view.findViewById(R.id.edate);// 结束日期
		etime = (TextView) view.findViewById(R.id.etime);// 结束时间

		period = (TextView) view.findViewById(R.id.period);// 请假天数
		period.setHint("共有几天");

		note = (TextView) view.findViewById(R.id.note);// 编辑框

		btn = (Button) view.findViewById(R.id.Btn_ok);

		btn.setOnClickListener(this);
		LL_sdate.setOnClickListener(this);
		LL_stime.setOnClickListener(this);
		LL_edate.setOnClickListener(this);
		LL_etime.setOnClickListener(this);
		LL_type.setOnClickListener(this);

	}

	/**
	 * When annual leave is chosen before the balance has loaded, the choice is rejected, the
	 * balance request is retried and the earlier selection is left unchanged. Otherwise the chosen
	 * name and index are stored, and the balance row is shown only for annual leave.
	 */
	private void xuanZeXiuJiaLeiXing(final String[] XiuJiatype) {
		new AlertDialog.Builder(getActivity()).setItems(XiuJiatype,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (XiuJiatype[which].equals("年假") && YearItem == null) {
							toast("未获取APP数据");
							loadYear();
							return;
						}
						type.setText(XiuJiatype[which]);

						resultType = which;

						if (XiuJiatype[which].equals("年假")) {
							LL_Year.setVisibility(View.VISIBLE);
							year.setText(YearItem.annual);
						}else{
							LL_Year.setVisibility(View.GONE);
						}
					}
				}).create().show();
	}

	/**
	 * Returns an empty string, so this step never blocks submission here; any non-empty text
	 * returned would be toasted and would stop the submit.
	 */
	protected String $moreCheck() {
		return "";
	}

	/**
	 * Network callbacks can arrive after the fragment has detached, when getActivity is null, so
	 * the toast is skipped then.
	 */
	protected void toast(String text) {
		if (getActivity() == null) return;
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Checks the fields in a fixed order; the first failing check shows its message and returns
	 * before any request is sent.
	 */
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
		}

		// Compares the full Calendars, so an identical start and end passes.
		if (start.after(end)) {
			toast("开始时间不能比结束时间晚");
			return;
		}
		if (type.getText() == null || "".equals(type.getText().toString())) {
			toast("请选择类别");
			return;
		}
		if (TextUtils.isEmpty(period.getText().toString().trim())) {
			toast("请填写天数");
			return;
		}
		if (TextUtils.isEmpty(note.getText().toString().trim())) {
			toast("请填写描述");
			return;
		}
		// For annual leave the requested days may not exceed the displayed balance; for example, a
		// balance of 5 with a request of 6 is blocked, while 5.5 against 5.5 passes.
		if ("年假".equals(type.getText().toString().trim())) {
            float leftNum =  Float.parseFloat(year.getText().toString().trim());
            float subNum = Float.parseFloat(period.getText().toString().trim());

            if (leftNum < subNum) {
                toast("您申请的年假天数大于剩余年假天数");
                return;
            }
        }

		String err = $moreCheck();
		if (!TextUtils.isEmpty(err)) {
			toast(err);
			return;
		}

		AsyncHttpClient client = new AsyncHttpClient();
		String url = $getUrl();

		RequestParams params = new RequestParams();

		String comp = Pref
				.getString(getActivity(), "HRMCOMP", null);
		String stfid = Pref.getString(getActivity(), "HRMEMPID",
				null);

		// Joins each Calendar's picked date and time into one "yyyy-MM-dd HH:mm" string for sdate
		// and edate.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.US);

		// Depends on loadType having filled mTypeKey; resultType selects the id that matches the
		// name the user chose.
		String typeId = mTypeKey[resultType];
		String s = sdf.format(start.getTime());
		String e = sdf.format(end.getTime());
		// The text of the period field is sent under the days parameter.
		String hours = period.getText().toString().trim();
		String n = note.getText().toString().trim();

		params.put("compid", comp);
		params.put("stfid", stfid);
		params.put("sdate", s);
		params.put("edate", e);

		params.put("vtype", typeId);
		params.put("days", hours);
		params.put("note", n);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);

				// A result of "1" counts as success. The success dialog cannot be cancelled, and
				// its button finishes the host activity.
				final ShenQing.Res r = JSON.parseObject(json, ShenQing.Res.class);
				if (r.result.equals("1")) {
					new AlertDialog.Builder(getActivity()).setTitle("结果")
							.setMessage("申请成功").setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getActivity().finish();
								}
							}).show();
				} else {
					// With a null listener the button only closes the dialog and the user stays on
					// the form.
					showOKDialog("结果", "申请失败", null);
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取后台系统数据");
			}
		});
	}

	/**
	 * A null title leaves the dialog without a title; the message and a single 确定 button are
	 * always set.
	 */
	protected void showOKDialog(String title, CharSequence message,
			android.view.View.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);

		builder.setPositiveButton("确定", (DialogInterface.OnClickListener) listener);

		builder.show();
	}

	/**
	 * Preselects the date already in sdate, parsed from yyyy-MM-dd, otherwise today. The text
	 * holds a 1-based month while the picker expects 0-based, so a shown month of 03 opens the
	 * picker on month 2.
	 */
	private void showStartDatePicker() {
		Calendar today = Calendar.getInstance();
        String exsits_time =   sdate.getText().toString();
        // Preselect the date already shown, otherwise today
        int year = 0;
        int monthOfYear = 0;
        int dayOfMonth = 0;
        if(exsits_time.length()>0){
            year= Integer.parseInt(exsits_time.split("-")[0]);
            monthOfYear= Integer.parseInt(exsits_time.split("-")[1]);
            dayOfMonth= Integer.parseInt(exsits_time.split("-")[2]);
        }
		DatePickerDialog dlg = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Only the date fields of start change, so a time picked earlier is kept.
						start.set(Calendar.YEAR, year);
						start.set(Calendar.MONTH, monthOfYear);
						start.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						String date = sdf.format(start.getTime());
						sdate.setText(date);
					}
				}
                , year == 0 ? today.get(Calendar.YEAR) : year ,
                monthOfYear == 0 ? today.get(Calendar.MONTH) :monthOfYear - 1 ,
                dayOfMonth == 0 ? today.get(Calendar.DAY_OF_MONTH):dayOfMonth);
		dlg.show();
	}

	/**
	 * Same preselection as the start picker, applied to edate and the end Calendar.
	 */
	private void showEndDatePicker() {
		Calendar today = Calendar.getInstance();
        String exsits_time =   edate.getText().toString();
        int year = 0;
        int monthOfYear = 0;
        int dayOfMonth = 0;
        if(exsits_time.length()>0){
            year= Integer.parseInt(exsits_time.split("-")[0]);
            monthOfYear= Integer.parseInt(exsits_time.split("-")[1]);
            dayOfMonth= Integer.parseInt(exsits_time.split("-")[2]);
        }

		DatePickerDialog dlg = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Only the date fields of end change, so a time picked earlier is kept.
						end.set(Calendar.YEAR, year);
						end.set(Calendar.MONTH, monthOfYear);
						end.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						String date = sdf.format(end.getTime());
						edate.setText(date);
					}
				}
                , year == 0 ? today.get(Calendar.YEAR) : year ,
                monthOfYear == 0 ? today.get(Calendar.MONTH) :monthOfYear - 1 ,
                dayOfMonth == 0 ? today.get(Calendar.DAY_OF_MONTH):dayOfMonth);
		dlg.show();
	}

	/**
	 * Preselects the HH:mm already in stime, otherwise the current time, and shows a 24-hour
	 * picker.
	 */
	private void showStartTimePicker() {
		Calendar today = Calendar.getInstance();
        String exsits_time =  stime.getText().toString();
        int hour = 0 ;
        int minute = 0 ;
        if(exsits_time.length()>0){
            hour= Integer.parseInt(exsits_time.split(":")[0]);
            minute= Integer.parseInt(exsits_time.split(":")[1]);
        }
		new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Only the hour and minute of start change, so its date part is kept.
				start.set(Calendar.HOUR_OF_DAY, hourOfDay);
				start.set(Calendar.MINUTE, minute);
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
				String date = sdf.format(start.getTime());
				stime.setText(date);
			}
		}
                , exsits_time.length() == 0 ? today.get(Calendar.HOUR_OF_DAY): hour,
                exsits_time.length() == 0 ? today.get(Calendar.MINUTE) :minute,
                true).show();
	}

	/**
	 * Same as the start time picker, applied to etime and the end Calendar.
	 */
	private void showEndTimePicker() {
		Calendar today = Calendar.getInstance();
        String exsits_time =  etime.getText().toString();
        int hour = 0 ;
        int minute = 0 ;
        if(exsits_time.length()>0){
            hour= Integer.parseInt(exsits_time.split(":")[0]);
            minute= Integer.parseInt(exsits_time.split(":")[1]);
        }
		new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				end.set(Calendar.HOUR_OF_DAY, hourOfDay);
				end.set(Calendar.MINUTE, minute);
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
				String date = sdf.format(end.getTime());
				etime.setText(date);
			}
		}
                , exsits_time.length() == 0 ? today.get(Calendar.HOUR_OF_DAY): hour,
                exsits_time.length() == 0 ? today.get(Calendar.MINUTE) :minute,
                true).show();
	}

	/**
	 * Target of the submit POST, built from the stored server root on every call.
	 */
	String $getUrl() {
		String root = Pref.getString(getActivity(), "ROOT", null);
		return root + "HRM_HandleAttVct/add";
	}

	// 获取id对应的数据
	private static class Item {
		/**
		 * key is the type id from the JSON object and val its display name.
		 */
		public Item(String k, String v) {
			key = k;
			val = v;
		}

		public String key;
		public String val;
	}

	/**
	 * Filled by fastjson from the balance response; annual is shown as text and parsed as a float
	 * in submit.
	 */
	public static class Year_Item {
		public String annual;
	}


	Class $jumpTo() {
		return XiuJiaLeiBie.class;
	}

	protected String $getTitle() {
		return "休假申请";
	}

	/**
	 * Each row opens its matching dialog; the type row reloads its list before showing it.
	 */
	@Override
	public void onClick(View v) {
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
		default:
			break;
		}

	}
}

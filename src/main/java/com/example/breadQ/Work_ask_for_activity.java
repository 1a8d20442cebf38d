/*
 * Collects a leave request (start and end time, hours, reason and leave type) and posts it to a
 * server. onCreate reads the leave type id and name from the launching Intent and wires two
 * buttons that open a wheel time picker in a dialog; secle_time opens the same dialogs, chosen by
 * the id of the View it receives. button_tijiao checks the fields in a fixed order and, once all
 * are filled, fills the map field and starts My_thread_qingjia. That task posts map to the ROOT
 * preference plus path off the UI thread and reports the outcome in onPostExecute. The picker
 * dialogs share the wheelMain field, and the submit path shares map and strin between the UI
 * thread and the task.
 */
package com.example.breadQ;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quametec.tools.Http;
import com.quametec.tools.Pref;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Work_ask_for_activity extends Activity {
	Button button03;
	TextView txttime;
	TextView txttime1;
	WheelMain wheelMain;
	EditText comment;
	EditText eddays;
	/**
	 * Taken from the Intent extra "id", which becomes 0 when absent; sx holds its string form, and
	 * button_tijiao treats "0" as no leave type chosen.
	 */
	int id;
	String sx = null;
 	TextView eded;
 	ImageView image_sses_del;
 	String strin;
 	String strname;
	/**
	 * Request parameters for the post. button_tijiao overwrites the same keys on each submit and
	 * My_thread_qingjia reads them on its background thread.
	 */
	Map<String, String> map = new HashMap<String, String>();
	/**
	 * Appended to the ROOT preference to form the post URL.
	 */
	String path = "HandleVctAction/vctApp";
	/**
	 * Uses the same pattern that is passed to JudgeDate.isDate, so text accepted there can be
	 * parsed here to seed the picker.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * When true the pickers show hour and minute as well as the date; when false they show the
	 * date only.
	 */
	public boolean hasTime = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_ask);
		Intent intent = getIntent();
		id = intent.getIntExtra("id", 0);
		sx = String.valueOf(id);
		strname = intent.getStringExtra("name");
		txttime = (TextView) findViewById(R.id.txttime);
		txttime1 = (TextView) findViewById(R.id.txttime1);
		comment = (EditText) findViewById(R.id.comment);
		eddays = (EditText) findViewById(R.id.eddays);
		eded = (TextView) findViewById(R.id.eded);
		button03=(Button) findViewById(R.id.button03);
		// Without a "name" extra the type name defaults to 事假 and eded keeps its layout text; a
		// supplied name is shown in eded.
		if(strname == null){
			strname = "事假";
		}else{
			eded.setText(strname);
		}
		image_sses_del =(ImageView) findViewById(R.id.image_sses_del);
		final Calendar c1 = Calendar.getInstance();
		final Calendar c2 = Calendar.getInstance();
		Button btnselecttime = (Button) findViewById(R.id.button1);
		Button btnselecttime2 = (Button) findViewById(R.id.button2);
		// Start-time button: builds a fresh WheelMain on an inflated timepicker view, seeds it,
		// and shows it in a dialog whose confirm button writes the picked time into txttime.
		btnselecttime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater
						.from(Work_ask_for_activity.this);
				final View timepickerview = inflater.inflate(
						R.layout.timepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(
						Work_ask_for_activity.this);
				wheelMain = new WheelMain(timepickerview);
				wheelMain.screenheight = screenInfo.getHeight();
				String time = txttime.getText().toString();
				Calendar calendar = Calendar.getInstance();
				// Only text matching the pattern seeds the calendar; an empty field or other text
				// leaves it at the current time, and a parse failure is only logged.
				if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
					try {
						calendar.setTime(dateFormat.parse(time));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based (March gives 2) and is passed to the picker
				// unchanged.
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int min = calendar.get(Calendar.MINUTE);

				if (hasTime) {
					wheelMain.initDateTimePicker(year, month, day, hour, min);
				} else {
					wheelMain.initDateTimePicker(year, month, day);
				}
				new AlertDialog.Builder(Work_ask_for_activity.this)
						.setTitle("选择时间")
						.setView(timepickerview)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Reads the wheelMain field when the button is pressed,
										// which holds the picker created by this click, since each
										// open replaces it.
										txttime.setText(wheelMain.getTime());
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
		});
		// End-time button: the same flow, except that the result goes to txttime1. It still seeds
		// from txttime, so once a start time is set the picker opens at that time.
		btnselecttime2.setOnClickListener(new View.OnClickListener() {

			

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater
						.from(Work_ask_for_activity.this);
				final View timepickerview = inflater.inflate(
						R.layout.timepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(
						Work_ask_for_activity.this);
				wheelMain = new WheelMain(timepickerview);
				wheelMain.screenheight = screenInfo.getHeight();
				String time = txttime.getText().toString();
				Calendar calendar = Calendar.getInstance();
				if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
					try {
						calendar.setTime(dateFormat.parse(time));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int min = calendar.get(Calendar.MINUTE);

				if (hasTime) {
					wheelMain.initDateTimePicker(year, month, day, hour, min);
				} else {
					wheelMain.initDateTimePicker(year, month, day);
				}
				new AlertDialog.Builder(Work_ask_for_activity.this)
						.setTitle("选择时间")
						.setView(timepickerview)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										txttime1.setText(wheelMain.getTime());
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});
	}
	/**
	 * Opens the same picker dialogs as the two buttons, chosen by the view's id; any other id does
	 * nothing.
	 */
	public void secle_time(View v){
		switch (v.getId()) {
		case R.id.txttime:
			LayoutInflater inflater = LayoutInflater
					.from(Work_ask_for_activity.this);
			final View timepickerview = inflater.inflate(
					R.layout.timepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(
					Work_ask_for_activity.this);
			wheelMain = new WheelMain(timepickerview);
			wheelMain.screenheight = screenInfo.getHeight();
			String time = txttime.getText().toString();
			Calendar calendar = Calendar.getInstance();
			if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm")) {
				try {
					calendar.setTime(dateFormat.parse(time));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);

			if (hasTime) {
				wheelMain.initDateTimePicker(year, month, day, hour, min);
			} else {
				wheelMain.initDateTimePicker(year, month, day);
			}
			new AlertDialog.Builder(Work_ask_for_activity.this)
					.setTitle("选择时间")
					.setView(timepickerview)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									txttime.setText(wheelMain.getTime());
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;
		case R.id.txttime1:
			LayoutInflater inflater2 = LayoutInflater
					.from(Work_ask_for_activity.this);
			final View timepickerview2 = inflater2.inflate(
					R.layout.timepicker, null);
			ScreenInfo screenInfo2 = new ScreenInfo(
					Work_ask_for_activity.this);
			wheelMain = new WheelMain(timepickerview2);
			wheelMain.screenheight = screenInfo2.getHeight();
			// This case also seeds from the start-time text in txttime, while the result is
			// written to txttime1.
			String time2 = txttime.getText().toString();
			Calendar calendar2 = Calendar.getInstance();
			if (JudgeDate.isDate(time2, "yyyy-MM-dd HH:mm")) {
				try {
					calendar2.setTime(dateFormat.parse(time2));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			int year2 = calendar2.get(Calendar.YEAR);
			int month2 = calendar2.get(Calendar.MONTH);
			int day2 = calendar2.get(Calendar.DAY_OF_MONTH);
			int hour2 = calendar2.get(Calendar.HOUR_OF_DAY);
			int min2 = calendar2.get(Calendar.MINUTE);

			if (hasTime) {
				wheelMain.initDateTimePicker(year2, month2, day2, hour2, min2);
			} else {
				wheelMain.initDateTimePicker(year2, month2, day2);
			}
			new AlertDialog.Builder(Work_ask_for_activity.this)
					.setTitle("选择时间")
					.setView(timepickerview2)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									txttime1.setText(wheelMain.getTime());
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Both ids open Jiabie_activity and call finish on this screen, so anything typed into the
	 * form so far is discarded.
	 */
	public void image_jiabie(View v) {
		switch (v.getId()) {
		case R.id.eded:
			Intent intent = new Intent(this, Jiabie_activity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.image_sses_del:
			Intent intent2 = new Intent(this, Jiabie_activity.class);
			startActivity(intent2);
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Checks start time, end time, hours, reason and then leave type, in that order. The first
	 * empty one shows its toast and nothing is sent. Only emptiness is checked here.
	 */
	public void button_tijiao(View v) {
		String strtinme = txttime.getText().toString();
		String lasttime = txttime1.getText().toString();
		// The reason and hours are trimmed, so whitespace alone counts as empty; the two time
		// texts are taken as they are.
		String shs = comment.getText().toString().trim();
		String strdays = eddays.getText().toString().trim();
             if(strtinme==null||strtinme.equals("")){
            	 Toast.makeText(this,"亲:请填写开始时间", Toast.LENGTH_LONG).show();
            	 System.out.println("开始时间为空了===============开始时间为空了");
             }else{
            	 if(lasttime==null||lasttime.equals("")){
                	 System.out.println("lasttime===============lasttime");

            	   Toast.makeText(this, "亲:请填写结束时间", Toast.LENGTH_LONG).show();
            	   }else{
            		   if(strdays==null||strdays.equals("")){
            			   	 System.out.println("小时===============小时");

            			   Toast.makeText(this, "亲:请填写休假时数", Toast.LENGTH_LONG).show(); 
            			   }else {
            				   if(shs==null||shs.equals("")){
            					   System.out.println("事由===============事由");

            					   Toast.makeText(this, "亲:请填写请假事由", Toast.LENGTH_LONG).show();
            				   }else {
						// sx is "0" when the Intent carried no id or carried 0.
						if (sx.equals("0")) {
							Toast.makeText(this, "亲:请选择假别", Toast.LENGTH_LONG)
									.show();
						} else {
                     System.out.println("全不为空");
							// Company, user and staff ids come from Pref with a null default and
							// go into the map unchanged.
							String comp = Pref.getString(this, "COMP", null);
							String userid = Pref.getString(this, "USERID",
									null);
							String stfid = Pref.getString(this, "STFID",
									null);
							map.put("compCode", comp);
							map.put("stfid", stfid);
							map.put("sdate", strtinme);
							map.put("edate", lasttime);
							map.put("days", strdays);
							map.put("type", sx);
							map.put("note", shs);
							map.put("userid", userid);
							// A new task object is made for each submit, since an AsyncTask
							// instance can be executed only once.
							new My_thread_qingjia().execute();
						}
            	}
            }
        }
       }
}
	
	
	
	
	/**
	 * Runs the post on a background thread and handles the reply on the UI thread. It uses the
	 * outer map, path and strin fields instead of its own parameters.
	 */
	class My_thread_qingjia extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// The URL is the ROOT preference followed by path. Any exception is only logged,
				// and strin is then returned as it stands.
				strin = Http.http_post_denglu(Pref.getString(Work_ask_for_activity.this, "ROOT", null) + path, map);
				System.out.println("strin==============================" + strin);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strin;
		}

		@Override
		protected void onPostExecute(String result) {
				// Reads the strin field rather than result; both hold the same value, because
				// doInBackground returns strin. A null value means no reply and gives the failure
				// toast.
				if (strin == null) {
					Toast.makeText(Work_ask_for_activity.this, "亲:提交失败", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					JSONObject jsonObj = new JSONObject(strin);
					String result2 = null;
					 // getString throws when "result" is absent or the body is not JSON. The catch
					 // logs it and shows the failure toast.
					 result2 = jsonObj.getString("result");
					// Only the exact value "succeed" counts as success, which also closes the
					// screen; any other value shows the failure toast.
					if(result2.equals("succeed")){
						Toast.makeText(Work_ask_for_activity.this, "亲:提交成功", Toast.LENGTH_LONG).show();
						finish();
					}else{
						Toast.makeText(Work_ask_for_activity.this, "亲:提交失败", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Work_ask_for_activity.this, "亲:提交失败", Toast.LENGTH_LONG).show();
				}
		}

	}

}

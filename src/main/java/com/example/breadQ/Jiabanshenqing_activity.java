/*
 * Collects an overtime application and posts it to the server. onCreate reads the overtime type id
 * and name from the launching Intent, then wires two buttons that open a wheel date-time picker
 * for the start and end times. time01 opens the same pickers when the time texts themselves are
 * clicked. imagejia goes to the type picker and closes this screen. button1 checks the fields in a
 * fixed order, fills the shared map and starts My_threadjia. The task closes the screen only when
 * the server answers "succeed".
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

//***************加班申请***********************
public class Jiabanshenqing_activity extends Activity{
	TextView eded1;
	EditText edday;
	EditText comment1;
	EditText edtextxiashi;
	ImageView  image_jiabie;
	String sa;
	/**
	 * One map is reused for every submission. button1 writes the same keys each time, so each put
	 * replaces the earlier value before the map is sent.
	 */
	Map<String,String> map = new HashMap<String, String>();
	/**
	 * Relative endpoint, appended to the stored ROOT prefix when posting.
	 */
	String path ="HandleOvtAction/ovtApp";
 	/**
 	 * Holds the most recently built picker. Each confirm callback reads this field when tapped, so
 	 * it takes the time from the picker that opened that dialog.
 	 */
 	WheelMain wheelMain;
	TextView  txt_time;
	TextView  txt_time1;
	/**
	 * Parses the picker text as 24-hour time in the form yyyy-MM-dd HH:mm.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * When true, the pickers are initialised with hour and minute as well as the date. Otherwise
	 * only the date is passed.
	 */
	public boolean hasTime = true;
	/**
	 * Static, so it is shared across instances. onCreate still overwrites it on every launch,
	 * becoming null when the Intent has no "id" extra.
	 */
	static String sid;
	@Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiabanshenqing_activity);
		image_jiabie = (ImageView) findViewById(R.id.image_jiabie);
		eded1 = (TextView) findViewById(R.id.eded1);
		comment1 = (EditText) findViewById(R.id.comment1);
		edtextxiashi = (EditText) findViewById(R.id.edtextxiashi);
		txt_time = (TextView) findViewById(R.id.txt_time);
		txt_time1 = (TextView) findViewById(R.id.txt_time1);
	    //***********获得加班类型返回值***********
        Intent intent = getIntent();
        // The overtime type id is sent as "type". button1 refuses to submit while it is null.
        sid = intent.getStringExtra("id");
        System.out.println("sid==========="+"加班类别编号============"+sid);
        System.out.println("sid============================="+sid);
        String   str  = intent.getStringExtra("name");
        // Without a "name" extra, the type label keeps its layout text.
        if(str==null){
         System.out.println("============");
        }else{
        eded1.setText(str);
       }

        Calendar c = Calendar.getInstance();
        Calendar c1 = Calendar.getInstance();
        Button btnselecttime = (Button) findViewById(R.id.button1);
        Button btnselecttime2 = (Button) findViewById(R.id.button2);

        // Start-time button: builds a picker seeded from the current start text and writes the
        // chosen time back to txt_time.
        btnselecttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater inflater = LayoutInflater.from(Jiabanshenqing_activity.this);
                final View timepickerview = inflater.inflate(R.layout.timepicker, null);
                ScreenInfo screenInfo = new ScreenInfo(Jiabanshenqing_activity.this);
                wheelMain = new WheelMain(timepickerview);
                wheelMain.screenheight = screenInfo.getHeight();
                // The picker opens on the current start time when that text is a valid date.
                // Otherwise it opens on the device's current time.
                String time = txt_time.getText().toString();
                Calendar calendar = Calendar.getInstance();
                if(JudgeDate.isDate(time, "yyyy-MM-dd hh:ss")){
                    try {
                        // If parsing fails, the error is printed and calendar keeps the current
                        // time, so the dialog still opens.
                        calendar.setTime(dateFormat.parse(time));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }  
                }
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based (0 is January) and is passed to the picker
                // unchanged.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);
                if (hasTime) {
                    wheelMain.initDateTimePicker(year,month,day,hour,min);
                } else {
                    wheelMain.initDateTimePicker(year,month,day);
                }  
                new AlertDialog.Builder(Jiabanshenqing_activity.this)
                    .setTitle("选择时间")
                    .setView(timepickerview)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the confirm button writes the time. Cancel leaves the text as
                            // it was.
                            txt_time.setText(wheelMain.getTime());
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            }
        });
        
        // End-time button: the same flow as the start button, but the result goes to txt_time1.
        btnselecttime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater inflater = LayoutInflater.from(Jiabanshenqing_activity.this);
                final View timepickerview = inflater.inflate(R.layout.timepicker, null);
                ScreenInfo screenInfo = new ScreenInfo(Jiabanshenqing_activity.this);
                wheelMain = new WheelMain(timepickerview);
                wheelMain.screenheight = screenInfo.getHeight();
                // The picker is seeded from the start-time text txt_time, as in the start button.
                String time = txt_time.getText().toString();
                Calendar calendar = Calendar.getInstance();
                if(JudgeDate.isDate(time, "yyyy-MM-dd hh:ss")){
                    try {
                        calendar.setTime(dateFormat.parse(time));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }  
                }
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int min = calendar.get(Calendar.MINUTE);
                if (hasTime) {
                    wheelMain.initDateTimePicker(year,month,day,hour,min);
                } else {
                    wheelMain.initDateTimePicker(year,month,day);
                }
                new AlertDialog.Builder(Jiabanshenqing_activity.this)
                    .setTitle("选择时间")
                    .setView(timepickerview)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The confirmed end time is later sent as "edate".
                            txt_time1.setText(wheelMain.getTime());
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            }
        });
	}
	
	//***********加班时间选择*************
	public void  time01(View v){
      // Branches on the clicked view's id. The txt_time and txt_time1 cases repeat the two button
      // flows, and any other id does nothing.
      switch (v.getId()){
      case R.id.txt_time:
    	  LayoutInflater inflater = LayoutInflater.from(Jiabanshenqing_activity.this);
          final View timepickerview = inflater.inflate(R.layout.timepicker, null);
          ScreenInfo screenInfo = new ScreenInfo(Jiabanshenqing_activity.this);
          wheelMain = new WheelMain(timepickerview);
          wheelMain.screenheight = screenInfo.getHeight();
          String time = txt_time.getText().toString();
          Calendar calendar = Calendar.getInstance();
          if(JudgeDate.isDate(time, "yyyy-MM-dd hh:ss")){
              try {
                  calendar.setTime(dateFormat.parse(time));
              } catch (Exception e) {
                  e.printStackTrace();
              }  
          }
          int year = calendar.get(Calendar.YEAR);
          int month = calendar.get(Calendar.MONTH);
          int day = calendar.get(Calendar.DATE);
          int hour = calendar.get(Calendar.HOUR_OF_DAY);
          int min = calendar.get(Calendar.MINUTE);
          if (hasTime) {
              wheelMain.initDateTimePicker(year,month,day,hour,min);
          } else {
              wheelMain.initDateTimePicker(year,month,day);
          }  
          new AlertDialog.Builder(Jiabanshenqing_activity.this)
              .setTitle("选择时间")
              .setView(timepickerview)
              .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      txt_time.setText(wheelMain.getTime());
                  }
              })
              .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
              }).show();
    	  
    	  break;
      case R.id.txt_time1:
    	  LayoutInflater inflater1 = LayoutInflater.from(Jiabanshenqing_activity.this);
          final View timepickerview1 = inflater1.inflate(R.layout.timepicker, null);
          ScreenInfo screenInfo1 = new ScreenInfo(Jiabanshenqing_activity.this);
          wheelMain = new WheelMain(timepickerview1);
          wheelMain.screenheight = screenInfo1.getHeight();
          // This branch is also seeded from the start-time text, while its result goes to
          // txt_time1.
          String time1 = txt_time.getText().toString();
          Calendar calendar1 = Calendar.getInstance();
          if(JudgeDate.isDate(time1, "yyyy-MM-dd hh:ss")){
              try {
                  calendar1.setTime(dateFormat.parse(time1));
              } catch (Exception e) {
                  e.printStackTrace();
              }  
          }
          int year1 = calendar1.get(Calendar.YEAR);
          int month1 = calendar1.get(Calendar.MONTH);
          int day1= calendar1.get(Calendar.DATE);
          int hour1 = calendar1.get(Calendar.HOUR_OF_DAY);
          int min1 = calendar1.get(Calendar.MINUTE);
          if (hasTime) {
              wheelMain.initDateTimePicker(year1,month1,day1,hour1,min1);
          } else {
              wheelMain.initDateTimePicker(year1,month1,day1);
          }  
          new AlertDialog.Builder(Jiabanshenqing_activity.this)
              .setTitle("选择时间")
              .setView(timepickerview1)
              .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      txt_time1.setText(wheelMain.getTime());
                  }
              })
              .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
              }).show();
    	break;
      }
		
	}
	//************加班选择**************
    public void imagejia(View v){
    	// Both the type label and its icon open Jiaban_Leibie. Any other view id does nothing.
    	switch (v.getId()) {
		case R.id.eded1:
			Intent intent = new Intent( Jiabanshenqing_activity.this,Jiaban_Leibie.class);
			startActivity(intent);
			// finish closes this form, so fields already entered here are discarded when the type
			// picker opens.
			finish();
			break;
		case R.id.image_jiabie:
			Intent intent1 = new Intent( Jiabanshenqing_activity.this,Jiaban_Leibie.class);
			startActivity(intent1);
			finish();
			break;

		default:
			break;
		}
    }
    
    //**********提交按钮，提交信息数据**********
    public void button1(View v){
      // The checks run in order: start, end, hours, reason, type. Only the first empty one shows a
      // toast, and nothing is sent until all of them pass.
      String  stra =txt_time.getText().toString();//开始时间
      String  end  =txt_time1.getText().toString();//结束时间
      if(stra==null||stra.equals("")){
    	  Toast.makeText(Jiabanshenqing_activity.this, "亲:请选择开始时间", Toast.LENGTH_LONG).show();
      }else if(end==null||end.equals("")){
    	  Toast.makeText(Jiabanshenqing_activity.this, "亲:请选择结束时间", Toast.LENGTH_LONG).show(); 
      }else if(edtextxiashi.getText().toString()==null ||edtextxiashi.getText().toString().equals("")){
    	  Toast.makeText(Jiabanshenqing_activity.this, "亲:请选择加班时数", Toast.LENGTH_LONG).show();
      }else if(comment1.getText().toString()==null ||comment1.getText().toString().equals("")){
    	  Toast.makeText(Jiabanshenqing_activity.this, "亲:请填写事由", Toast.LENGTH_LONG).show();
      }else if(sid ==null){
    	  Toast.makeText(Jiabanshenqing_activity.this, "亲:请选择加班类别", Toast.LENGTH_LONG).show();
      }else{
	  //********获得存在本地的值********
	  String  comp = Pref.getString(Jiabanshenqing_activity.this, "COMP", null);//公司号
	  String  userid = Pref.getString(Jiabanshenqing_activity.this, "USERID", null);//用户名
	  String  stfid = Pref.getString(Jiabanshenqing_activity.this, "STFID", null);//员工号
	 
	  //********把值封装成map集合********
      map.put("compCode", comp);
      map.put("stfid", stfid);
      map.put("userid", userid);
      map.put("sdate", txt_time.getText().toString());
      map.put("edate", txt_time1.getText().toString());
      map.put("type", sid);
      // The hours text is sent under the key "days".
      map.put("days", edtextxiashi.getText().toString());
      map.put("note", comment1.getText().toString());
      System.out.println("传递的值是===================="+map);
      // Each call starts a new task, and every task posts the current contents of the shared map.
      new My_threadjia().execute();
      }
    }
    
    //*****加班线程******
    class My_threadjia extends AsyncTask<String,Void,String>{
		@Override
		protected String doInBackground(String... params) {
				try {
					// Posts the map to ROOT plus path. The raw reply is kept in sa.
					sa= Http.http_post_denglu(Pref.getString(Jiabanshenqing_activity.this, "ROOT", null) + path, map);
				} catch (Exception e) {
					// sa is reset so that onPostExecute reports the failed request.
					sa = null;
					e.printStackTrace();
				}  
		return sa;
		}
        
		@Override
		protected void onPostExecute(String result) {
			// 请求失败时没有返回数据
			if (sa == null) {
				// A missing response and a non-"succeed" result show the same failure toast.
				Toast.makeText(Jiabanshenqing_activity.this, "亲:提交失败", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				JSONObject jsonobj = new JSONObject(sa);
				String ss = jsonobj.getString("result");
				 // Only the exact string "succeed" counts as success. On success the form closes
				 // after the toast.
				 if(ss.equals("succeed")){
					 Toast.makeText(Jiabanshenqing_activity.this, "亲:提交成功", Toast.LENGTH_LONG).show();
					 finish();
				 }else{
					 Toast.makeText(Jiabanshenqing_activity.this, "亲:提交失败", Toast.LENGTH_LONG).show();
				 }
				
			} catch (JSONException e) {
				// A reply that is not JSON, or has no "result" key, is only printed. No toast is
				// shown and the form stays open.
				e.printStackTrace();
			}
	     }
     }
}

/*
 * Submits one leave application as soon as the screen opens. Myjia builds the form fields
 * (company, user, staff, dates, type, note and days) and posts them off the main thread to the
 * ROOT preference plus the vctApp path. It then shows a long toast that says whether the reply
 * text was exactly succeed.
 */
package com.example.breadQ;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.quametec.tools.Http;
import com.quametec.tools.Pref;

import java.util.HashMap;
import java.util.Map;

public class Xjiashenqing_activity extends Activity 
{
	private EditText ed_01;
	private EditText ed_02;
	String s;
	String path = "HandleVctAction/vctApp";
	Map<String,String> map;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjiashenqing_activity);
		init();
		new Myjia().execute();
	}

	private void init()
	{
		ed_01 = (EditText) findViewById(R.id.ed_01);
		ed_02 = (EditText) findViewById(R.id.ed_02);
	}

	class Myjia extends AsyncTask<String, Void, String>// 字符串,进度值,结果
	{
		protected String doInBackground(String... params)
		{
			SharedPreferences sh=getSharedPreferences("first", MODE_PRIVATE);
			int i=sh.getInt("id", 0);
			String ss=sh.getString("bianma", null);
			String id=String.valueOf(i);
			int iii=sh.getInt("sid", 0);
			String s4=String.valueOf(iii);
			// The posted values are fixed literals set in this method.
			map = new HashMap<String, String>();
			map.put("compCode", "HRM_SAMPLE");
			map.put("userid", "1586");
			map.put("stfid", "1269");
			map.put("sdate", "2014-02-29");
			map.put("edate", "2014-04-29");
			map.put("type", "年假");
			map.put("note", "累了");
			map.put("days", "8");
			Http ht = new Http();
			try 
			{
				// If the post throws, s keeps its previous value, null on the first run, and
				// onPostExecute treats that as a failure.
				s = ht.http_post_denglu(Pref.getString(Xjiashenqing_activity.this, "ROOT", null) + path, map);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			return s;
		}

		protected void onPostExecute(String s) 
		{
			// The whole reply must match exactly, case included; any other text, or null, shows
			// the failure toast.
			if ("succeed".equals(s)) 
			{
				Toast.makeText(Xjiashenqing_activity.this, "提交成功",
						Toast.LENGTH_LONG)

						.show();
			} else {
				Toast.makeText(Xjiashenqing_activity.this, "提交失败",
						Toast.LENGTH_LONG).show();
			}

		}

	}
}

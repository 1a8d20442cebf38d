/*
 * Shows one bill's details, with the bill id taken from the launching intent, in four labelled
 * TextViews. onCreate finds the views, builds the request map with style "1" and compCode from
 * Pref, then starts My_thre. My_thre posts the map to Pref "ROOT" plus path off the main thread.
 * The reply is read as a flat JSON object whose type, sdate, edate and days strings are shown
 * after fixed labels.
 */
package com.example.breadQ;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.quametec.tools.Http;
import com.quametec.tools.Pref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Qing_jiaac_tivity extends Activity{
	
	private TextView tv_11;
	private TextView tv_12;
	private TextView tv_13;
	private TextView tv_14;
	Map<String,String> map=new HashMap<String, String>();
	String s;
	String path="HandleVctAction/getVctDetails";
	String str;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qing_jiaac_tivity);
		init();
		str =this.getIntent().getStringExtra("id");
		// compCode is the company code Login saves (Pref "COMP"), as Person_01 reads it.
		String bian = Pref.getString(this, "COMP", null);
		map.put("compCode", bian);
		map.put("billid", str);
		map.put("style", "1");
		new My_thre().execute();
		
	}

	private void init() {
		tv_11=(TextView) findViewById(R.id.tv_11);
		tv_12=(TextView) findViewById(R.id.tv_12);
		tv_13=(TextView) findViewById(R.id.tv_13);
		tv_14=(TextView) findViewById(R.id.tv_14);
	}
	class My_thre extends AsyncTask<String, Void, String >{
		@Override
		protected String doInBackground(String... params) {
			try {
				// Failures are only printed. s then stays null, and onPostExecute shows the
				// network-error toast instead of parsing.
				s=Http.http_post_denglu(Pref.getString(Qing_jiaac_tivity.this, "ROOT", null) + path, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}
		@Override
		protected void onPostExecute(String result) {
			if (s == null) {
				Toast.makeText(Qing_jiaac_tivity.this, "网络出错", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// Unlike the style "2" screens, there is no "detail" array here. A missing key
				// jumps to the catch and leaves the views after it unset.
				JSONObject jsonobject=new JSONObject(s);
				tv_11.setText("假别:"+jsonobject.getString("type"));
				tv_12.setText("开始时间:"+jsonobject.getString("sdate"));
				tv_13.setText("结束时间:"+jsonobject.getString("edate"));
				tv_14.setText("天数:"+jsonobject.getString("days"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}

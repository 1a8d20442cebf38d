/*
 * Fetches and shows the same four bill fields as Qing_jiaactivity, but as a Base subclass that
 * supplies its title, layout and needTitle flag. onCreate reads the intent id and the Pref company
 * code into the request map with style "1", finds te1 to te4, and starts My_threadd. That task
 * posts to Pref "ROOT" plus path off the main thread and keeps the reply in s. On the main thread
 * it either shows Base's toast for a null reply or writes the labelled fields from the top-level
 * JSON object.
 */
package com.example.breadQ;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.quametec.tools.Http;
import com.quametec.tools.Pref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Qingjiaactivity extends Base{
	private TextView te1;
	private TextView te2;
	private TextView te3;
	private TextView te4;
	Map<String,String> map=new HashMap<String, String>();
	String s;
	String path="HandleVctAction/getVctDetails";
	String str;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		str = this.getIntent().getStringExtra("id");
		// compCode is the company code Login saves (Pref "COMP"), as Person_01 reads it.
		String bian = Pref.getString(this, "COMP", null);
		System.out.println("公司编码======================:"+bian);
		map.put("compCode", bian);
		map.put("billid", str);
		map.put("style", "1");
		init();
		new My_threadd().execute();
	}
	private void init() {
		te1=(TextView) findViewById(R.id.te1);
		te2=(TextView) findViewById(R.id.te2);
		te3=(TextView) findViewById(R.id.te3);
		te4=(TextView) findViewById(R.id.te4);
		
	}
	@Override
	protected String $getTitle() {
		return "休假申请";
	}

	@Override
	protected int $getLayout() 
	{
		return R.layout.qingjiaactivity;
	}
	@Override
	protected boolean needTitle() 
	{
		return true;
	}
	class My_threadd extends AsyncTask<String, Void, String >{
		@Override
		protected String doInBackground(String... params) {
			try {
				// Errors are only printed. s stays null, and onPostExecute shows the network-error
				// toast.
				s = Http.http_post_denglu(Pref.getString(Qingjiaactivity.this, "ROOT", null) + path, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}
		@Override
		protected void onPostExecute(String result) {
			if (s == null) {
				toast("网络出错");
				return;
			}
			try {
				// The reply is a flat object. A missing key ends at the catch, leaving the later
				// views unset.
				JSONObject jsonobject=new JSONObject(s);
				te1.setText("假别:"+jsonobject.getString("type"));
				te2.setText("开始时间:"+jsonobject.getString("sdate"));
				te3.setText("结束时间:"+jsonobject.getString("edate"));
				te4.setText("天数:"+jsonobject.getString("days"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

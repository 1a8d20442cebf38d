/*
 * Shows one bill's details in five TextViews, using the same endpoint and request fields (style
 * "2") that Person_01 lists from. onCreate fills the request map from the intent id and Pref,
 * finds the views, then starts Mythrea_d. That task posts the map to Pref "ROOT" plus path in the
 * background and keeps the reply in field st. On the main thread the reply's "detail" array is
 * read, and its type, sdate, edate, days and note strings are copied into te16 to te20.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Person_02 extends Activity{
	Map<String,String> map=new HashMap<String, String>();
	private TextView te16;
	private TextView te17;
	private TextView te18;
	private TextView te19;
	private TextView te20;
	public String path="HandleOvtAction/getOvtDetails";
	String st;
	String str;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_02);
		str = this.getIntent().getStringExtra("id");
		// compCode is the company code Login saves (Pref "COMP"), as Person_01 reads it.
		String bian = Pref.getString(this, "COMP", null);
		System.out.println("公司编码======================:"+bian);
		map.put("compCode", bian);
		map.put("billid", str);
		map.put("style", "2");
		init();
		new Mythrea_d().execute();
	}
	private void init() {
		te16=(TextView) findViewById(R.id.te16);
		te17=(TextView) findViewById(R.id.te17);
		te18=(TextView) findViewById(R.id.te18);
		te19=(TextView) findViewById(R.id.te19);
		te20=(TextView) findViewById(R.id.te20);
	}
	class Mythrea_d extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			try {
				// Errors are printed and swallowed, so st stays null and the main-thread step
				// shows the network-error toast.
				st=Http.http_post_denglu(Pref.getString(Person_02.this, "ROOT", null) + path, map);
				System.out.println("st===================***"+st);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return st;
		}
		@Override
		protected void onPostExecute(String result) {
			if (st == null) {
				Toast.makeText(Person_02.this, "网络出错", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonobject=new JSONObject(st);
				JSONArray jsonarray=jsonobject.getJSONArray("detail");
				// Every pass writes the same five views, so with several entries the last one
				// stays on screen. An empty array leaves the views untouched, and a missing key
				// jumps to the catch after earlier entries were already written.
				for(int i=0;i<jsonarray.length();i++){
					JSONObject jsonobject1=jsonarray.getJSONObject(i);
					te16.setText(jsonobject1.getString("type").toString());
					te17.setText(jsonobject1.getString("sdate").toString());
					te18.setText(jsonobject1.getString("edate").toString());
					te19.setText(jsonobject1.getString("days").toString());
					te20.setText(jsonobject1.getString("note").toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	
}

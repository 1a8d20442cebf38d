/*
 * Fetches the detail entries for the bill whose id arrives in the launching intent and lists them.
 * onCreate builds the request map (compCode from Pref "COMP", billid, style "2"), prepares the
 * progress dialog and the adapter over the shared list, then starts My_person01. That task posts
 * the map to Pref "ROOT" plus path off the main thread and keeps the raw reply in field s. Back on
 * the main thread it turns each "detail" element into a Jiabanmingxi, appends it to list and then
 * attaches the adapter.
 */
package com.example.breadQ;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.quametec.adapter.Person_Adapter01;
import com.quametec.domain.Jiabanmingxi;
import com.quametec.tools.Http;
import com.quametec.tools.Pref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Person_01  extends Activity{
	Map<String,String> map=new HashMap<String, String>();
	private ListView listview_person01;
	Jiabanmingxi jiabanmingxi;
	Person_Adapter01 personadapter01;
	String str;
	private ProgressDialog pd;
	public String path="HandleOvtAction/getOvtDetails";
	String s;
	List<Jiabanmingxi> list=new ArrayList<Jiabanmingxi>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.personlistview01);
		str=this.getIntent().getStringExtra("id");
		System.out.println("str==========idididid===="+str);
		String comp = Pref.getString(this, "COMP", null);
		map.put("compCode",comp);
		map.put("billid",str);
		map.put("style","2");
		init();
		// The dialog must exist before execute() is called, because AsyncTask runs onPreExecute,
		// which shows it, synchronously on the calling thread.
		pd=new ProgressDialog(this);
		pd.setMessage("亲:请放松一会，马上就好......");
		// The adapter is built on the still-empty list and is only attached to the ListView after
		// onPostExecute has filled that list.
		personadapter01=new Person_Adapter01(list, this);
		new My_person01().execute();
	}
	private void init() {
		listview_person01=(ListView) findViewById(R.id.listview_person01);
		
	}
	class My_person01 extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			pd.show();
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				// Any failure is only printed, which leaves s null, so onPostExecute reports the
				// network error instead of parsing.
				s= Http.http_post_denglu(Pref.getString(Person_01.this, "ROOT", null) + path, map);
				System.out.println("sssssssssssssssss================");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return s;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Dismissing before the null check closes the dialog on both the error path and the
			// parse path.
			pd.dismiss();
			if (s == null) {
				Toast.makeText(Person_01.this, "网络出错", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				
				JSONObject jsonobject=new JSONObject(s);
				JSONArray jsonarray=jsonobject.getJSONArray("detail");
				// Each entry must carry all six string keys. A missing one throws into the catch
				// and skips setAdapter, so no rows appear, not even for entries already added.
				for(int i=0;i<jsonarray.length();i++){
					jiabanmingxi=new Jiabanmingxi();
					JSONObject jsonobject1=jsonarray.getJSONObject(i);
					jiabanmingxi.setName(jsonobject1.getString("name"));
					jiabanmingxi.setType(jsonobject1.getString("type"));
					jiabanmingxi.setSdate(jsonobject1.getString("sdate"));
					jiabanmingxi.setEdate(jsonobject1.getString("edate"));
					jiabanmingxi.setDays(jsonobject1.getString("days"));
					jiabanmingxi.setNote(jsonobject1.getString("note"));
					list.add(jiabanmingxi);
				}
				listview_person01.setAdapter(personadapter01);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
	}

}

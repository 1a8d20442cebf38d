/*
 * Shows the detail rows of one leave bill. onCreate reads the bill id from the launching intent,
 * prepares a progress dialog and an adapter over the shared list, then starts My_xiujia. That task
 * posts the company code, the bill id and style 1 to the server off the main thread. Back on the
 * main thread, each entry of the reply's detail array becomes a Jiabanmingxi appended to list, and
 * only then is the adapter attached to the ListView.
 */
package com.example.breadQ;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.quametec.adapter.PersonAdapter02;
import com.quametec.domain.Jiabanmingxi;
import com.quametec.tools.Http;
import com.quametec.tools.Pref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Xiujia_activity extends Activity {
	public ListView list_viewper;
	private String str;
	private ProgressDialog pd;
	PersonAdapter02 adapter02;
	String strn;
	Jiabanmingxi jiabanmingxi;
	private String path = "HandleVctAction/getVctDetails";
	/**
	 * Backing data for adapter02; onPostExecute fills it before the adapter is attached, so no
	 * change notification is needed.
	 */
	List<Jiabanmingxi> list = new ArrayList<Jiabanmingxi>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiujia_activity);
		Intent inten = getIntent();
		strn = inten.getStringExtra("id");
		init();
		// pd must exist before execute is called, because onPreExecute shows it.
		pd = new ProgressDialog(this);
		pd.setMessage("亲:请放松一会，马上就好");
		System.out.println("eeeeeeeeeeee");
		adapter02 = new PersonAdapter02(list, this);
		System.out.println("rrrrrrrrrrrrrrrr");
		new My_xiujia().execute();
	}

	private void init()
	{
		list_viewper = (ListView) findViewById(R.id.listviewper);
	}

	class My_xiujia extends AsyncTask<String, Void, String>//字符串,进度值,结果
	{
		protected void onPreExecute() 
		{
			pd.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Reads the bill id from the intent again, which gives the same value onCreate stored.
			Intent inten = getIntent();
			strn = inten.getStringExtra("id");
			System.out.println("str==========idididid====" + str);
			String comp = Pref.getString(Xiujia_activity.this, "COMP", null);
			Map<String, String> map = new HashMap<String, String>();
			map.put("compCode", comp);
			map.put("billid", strn);
			map.put("style", "1");
			System.out.println("map======="+map);
			System.out.println("path========="+path);
			Http http = new Http();
			try
			{
				// If the post throws, str keeps its previous value, null on the first run, and
				// that value is returned.
				str = http.http_post_denglu(Pref.getString(Xiujia_activity.this, "ROOT", null) + path, map);
				System.out.println("str================="+str);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return str;
		}

		protected void onPostExecute(String result)
		{
			pd.dismiss();
			try
			{
				// Any parse error, including a reply without detail or a row missing one of the
				// six keys, lands in the catch and shows the network error toast. Rows added
				// before the error stay in list, but the adapter is not attached.
				JSONObject jsonobject = new JSONObject(result);
				JSONArray jsonarray = jsonobject.getJSONArray("detail");
				for (int i = 0; i < jsonarray.length(); i++) 
				{
					jiabanmingxi = new Jiabanmingxi();
					JSONObject jsonobject2 = jsonarray.getJSONObject(i);
					jiabanmingxi.setType(jsonobject2.getString("type"));
					jiabanmingxi.setSdate(jsonobject2.getString("sdate"));
					jiabanmingxi.setEdate(jsonobject2.getString("edate"));
					jiabanmingxi.setDays(jsonobject2.getString("days"));
					jiabanmingxi.setName(jsonobject2.getString("name"));
					jiabanmingxi.setNote(jsonobject2.getString("note"));
					
					list.add(jiabanmingxi);
				}
				System.out.println("999999999999999");
				list_viewper.setAdapter(adapter02);
				System.out.println("7777777777777777");
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				Toast.makeText(Xiujia_activity.this, "网络出错", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}

/*
 * Shows the list of leave types loaded from the server; tapping one opens Work_ask_for_activity
 * with that type's id and name and closes this screen. onCreate finds the list view, builds the
 * adapter over the shared data list and starts Mythreadjiabie. Its doInBackground posts the saved
 * company code to ROOT plus path. onPostExecute then turns the "type" array into Jiabie objects
 * and attaches the adapter.
 */
package com.example.breadQ;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quametec.adapter.My_jiabieAdapter;
import com.quametec.domain.Jiabie;
import com.quametec.tools.Http;
import com.quametec.tools.Pref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 假别（请假类型）列表
 */
public class Jiabie_activity extends Activity {
	/**
	 * Relative endpoint that is appended to the "ROOT" preference value to form the request URL.
	 */
	private String path="HandleVctAction/viewVctType";
	private Jiabie jiabie;
	public My_jiabieAdapter myjiabieadapter;
	/**
	 * Backing list shared with the adapter; it is filled in onPostExecute before the adapter is
	 * attached.
	 */
	private List<Jiabie> data = new ArrayList<Jiabie>();

    /**
     * Raw response body written by doInBackground on the worker thread and read in onPostExecute;
     * it stays null when the request throws.
     */
    public String str;
	private ListView listview_jiabie;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiabie_activity);
		// Must run before the click listener is set, since listview_jiabie is null until init
		// assigns it.
		init();

		myjiabieadapter = new My_jiabieAdapter(data, this);

		// The list view has no adapter until the response is parsed, so no row can be tapped
		// before the data arrives.
		new Mythreadjiabie().execute();

		listview_jiabie.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView lv = (ListView) parent;
				// getItemAtPosition goes through the attached adapter, so this is the Jiabie from
				// data at that position.
				jiabie = (Jiabie) lv.getItemAtPosition(position);

				Intent intent = new Intent(Jiabie_activity.this,
						Work_ask_for_activity.class);

                intent.putExtra("id", jiabie.getId());
                intent.putExtra("name", jiabie.getName());
				
				startActivity(intent);
				// Finishing here means going back from the request screen does not return to this
				// list.
				Jiabie_activity.this.finish();
			}

		});
	}

	private void init() {
		listview_jiabie=(ListView) findViewById(R.id.listview_jiabie);
	}
	
	/**
	 * 线程  
	 */
	class Mythreadjiabie extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... params) {

			// Company code saved at login under "COMP"; it is null if nothing was saved.
			String compCode = Pref.getString(Jiabie_activity.this,"COMP", null);
			Map<String, String> detailsmap = new HashMap<String, String>();
			detailsmap.put("compCode", compCode);
			try {
				str = Http.http_post_denglu(Pref.getString(Jiabie_activity.this, "ROOT", null) + path, detailsmap);

				System.out.println("str===================" + str);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}


		@Override
		protected void onPostExecute(String result) {
			if (str == null) {
				Toast.makeText(Jiabie_activity.this, "网络出错", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// Expects an object holding a "type" array whose entries have an int "id" and a
				// string "name"; two entries give two rows. A missing key throws JSONException,
				// which is caught below, so the adapter is never attached.
				JSONArray jsonarray = new JSONObject(str).getJSONArray("type");
				for (int i = 0; i < jsonarray.length(); i++) {
					jiabie = new Jiabie();
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					jiabie.setId(jsonobject.getInt("id"));
					jiabie.setName(jsonobject.getString("name"));
					data.add(jiabie);
					System.out.println("data===================" + data);
				}
				System.out.println("999999999999999");
				// Attached after the loop so the adapter sees every parsed item at once.
				listview_jiabie.setAdapter(myjiabieadapter);
				System.out.println("777777777777777");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
		
}

/*
 * Lists overtime types and passes the chosen one on to the application screen. onCreate creates
 * the adapter over the shared data list and starts My_thread, which posts compCode to ROOT plus
 * the viewOvtType path off the main thread. onPostExecute fills data from the reply's type array
 * and only then attaches the adapter. A tap sends the type's id and name to
 * Jiabanshenqing_activity and finishes this screen, so Back does not return to it.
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

import com.quametec.adapter.My_jiabanleibieAdapter;
import com.quametec.domain.JiabanLeibie;
import com.quametec.tools.Http;
import com.quametec.tools.Pref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加班类别界面
 */
public class Jiaban_Leibie extends Activity {
	private List<JiabanLeibie> data = new ArrayList<JiabanLeibie>();
	JiabanLeibie jianban_leibie;
	private ListView listview_jiaban;
	My_jiabanleibieAdapter myjiaban;
	/**
	 * Written by doInBackground and read by onPostExecute; it stays null when the post throws, and
	 * that null is how failure is detected.
	 */
	private String responseText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiaban_leibie);
		listview_jiaban = (ListView) findViewById(R.id.listview_jiaban);
		myjiaban = new My_jiabanleibieAdapter(data, Jiaban_Leibie.this);
		new My_thread().execute();
		listview_jiaban.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ListView lis = (ListView) arg0;
				jianban_leibie = (JiabanLeibie) lis.getItemAtPosition(arg2);

				Intent inten = new Intent(Jiaban_Leibie.this,
						Jiabanshenqing_activity.class);
				inten.putExtra("id", jianban_leibie.getId());
				inten.putExtra("name", jianban_leibie.getName());
				startActivity(inten);
				finish();
			}
		});
	}

	class My_thread extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String path = "HandleOvtAction/viewOvtType";
			String comp = Pref.getString(Jiaban_Leibie.this, "COMP", null);

			Map<String, String> map = new HashMap<String, String>();
			map.put("compCode", comp);
			System.out.println("map==================" + map);
			try {
				responseText = Http.http_post_denglu(Pref.getString(Jiaban_Leibie.this, "ROOT", null) + path, map);
				System.out.println("str======================="
						+ responseText);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			JSONArray jsonarray = null;
			if (responseText == null) {
				Toast.makeText(Jiaban_Leibie.this, "网络出错", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// Each element needs string id and name; a JSONException ends parsing before
				// setAdapter, so the list stays empty.
				jsonarray = new JSONObject(responseText).getJSONArray("type");
				for (int i = 0; i < jsonarray.length(); i++) {
					jianban_leibie = new JiabanLeibie();
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					jianban_leibie.setId(jsonobject.getString("id"));
					jianban_leibie.setName(jsonobject.getString("name"));
					data.add(jianban_leibie);
				}
				// The adapter already wraps data, so attaching it after the loop shows every
				// parsed type.
				listview_jiaban.setAdapter(myjiaban);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}

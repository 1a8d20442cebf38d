/*
 * Shows the signed-in staff member's leave bills in three expandable groups (recorded, passed,
 * rejected) with their counts, and opens Xiujia_activity for a tapped bill. onCreate starts the
 * My_xiujia task, builds the adapter and listeners, and attaches the adapter. The task posts the
 * company and staff codes to the leave count action, then on the main thread parses the app, pass
 * and reject arrays into list01, list02 and list03. Group sizes come from in1, in2 and in3, which
 * the parsing loops set, and the header counts come from this class's own static fields.
 */
package com.example.breadQ;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quametec.domain.Person02;
import com.quametec.tools.Http;
import com.quametec.tools.Pref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class Approval_Xiujia_Activity extends Activity {
	/**
	 * Null until My_xiujia.onPostExecute assigns it. The adapter's getChild reads these outer
	 * fields, not the references it was built with.
	 */
	private List<Person02> list01;
	private List<Person02> list02;
	private List<Person02> list03;
	ExpandableListAdapter adapter;
	ExpandableListView expListView;
	
	/**
	 * Static, so they persist across instances of this activity, and the headers show the last
	 * parsed counts until a new response arrives. They are separate from Approval_Activity's
	 * fields of the same names.
	 */
	static String jilu;
	static String tongguo;
	static String bohui;
	
	/**
	 * Row counts for groups 0 to 2, used by getChildrenCount; each stays 0 until the parsing loop
	 * for that group adds a row.
	 */
	int in1;
	int in2;
	int in3;
	
	Person02 person_01;
	Person02 person_02;
	Person02 person_03;
	
	/**
	 * Raw response body from the background post, read again in onPostExecute.
	 */
	String str;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Started before super.onCreate, yet its onPostExecute still runs on the main thread only
		// after onCreate returns, so adapter is set by then.
		new My_xiujia().execute();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval);
		// list01 to list03 are still null here; the adapter stores them but reads the outer
		// fields.
		adapter = new ExpandableListAdapter(this,list01,list02,list03);
		expListView = (ExpandableListView) findViewById(R.id.lvExp);
		expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			// Expanding a group collapses the one expanded before it, so at most one group stays
			// open; -1 means none yet.
			int previousGroup = -1;

			@Override
			public void onGroupExpand(int groupPosition) {
				if (groupPosition != previousGroup)
					expListView.collapseGroup(previousGroup);
				previousGroup = groupPosition;

			}
		});
		
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// The tapped row's billid goes to Xiujia_activity under the "id" extra, and
				// returning true marks the click as handled.
				switch (groupPosition) {
				
				case 0:
					Intent intent1 = new Intent(Approval_Xiujia_Activity.this,Xiujia_activity.class);
					person_01 = list01.get(childPosition);
					person_01.getBillid();
				
					intent1.putExtra("id",person_01.getBillid());
					startActivity(intent1);
					break;
				case 1:
					Intent intent2 = new Intent(Approval_Xiujia_Activity.this,Xiujia_activity.class);
					person_02 = list02.get(childPosition);
					person_02.getBillid();
					
					intent2.putExtra("id",person_02.getBillid());
					startActivity(intent2);	
					break;
				case 2:
					
					Intent intent3 = new Intent(Approval_Xiujia_Activity.this,Xiujia_activity.class);
					person_03 = list03.get(childPosition);
					person_03.getBillid();
					
					intent3.putExtra("id",person_03.getBillid());
					startActivity(intent3);
					break;
				}
				
				return true;
			}

		});
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		expListView.setAdapter(adapter);
		
	}
	
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	final int GROUP_SIZE = 3;
	final int CHILD_SIZE = 2;
	private Context _context;
	private List<Person02> list_01;
	private List<Person02> list_02;
	private List<Person02> list_03;

	public ExpandableListAdapter(Context context,
			List<Person02> list_01,List<Person02> list_02,List<Person02> list_03) {
		_context = context;
		this.list_01 = list_01;
		this.list_02 = list_02;
		this.list_03 = list_03;

	}

	/**
	 * Groups 0, 1 and 2 index into list01, list02 and list03 by row position.
	 */
	public Object getChild(int groupPosition, int childPosititon) {
		Object o = null;
		switch (groupPosition) {
		case 0:
			o = list01.get(childPosititon);
			break;
		case 1:
			o = list02.get(childPosititon);
			break;
		case 2:
			o = list03.get(childPosititon);
			break;
		default:
			o = "   出错了";
			break;
		}
		return o;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final Person02 child = (Person02) getChild(groupPosition,
				childPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.approval_child_list_item, null);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		tv.setText(child.getName());
		return convertView;
	}

	/**
	 * Sizes come from in1, in2 and in3 rather than from the lists, so a group shows no rows until
	 * its parsing loop has added one.
	 */
	public int getChildrenCount(int groupPosition) {
		int size = 0;
		switch (groupPosition) {
		case 0:
			size = in1;
			break;
		case 1:
			size = in2;
			break;
		case 2:
			size = in3;
			break;
		default:
			size = 3;
			break;
		}
		return size;
	}

	/**
	 * Until a response has been parsed, by this or an earlier instance, the counts read 0, as in
	 * Approval_Activity.
	 */
	public Object getGroup(int groupPosition) {
		String s = null;
		String jiluString;
		String tonggguoString;
		String bohuiString;

		jiluString = "休假记录[" + (jilu == null ? "0" : jilu) + "]";
		tonggguoString = "休假通过[" + (tongguo == null ? "0" : tongguo) + "]";
		bohuiString = "休假驳回[" + (bohui == null ? "0" : bohui) + "]";
		
		
		switch (groupPosition) {
		case 0:
			s = jiluString;
			break;
		case 1:
			s = tonggguoString;
			break;
		case 2:
			s = bohuiString;
			break;
		default:
			s = "   出错了";
			break;
		}
		return s;
	}

	public int getGroupCount() {

		return GROUP_SIZE;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		String g = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.approval_group_list_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv);// 获取对象
		tv.setText(g);
		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
/**
 * Same two-step fetch as Myth in Approval_Activity, but it posts to HandleVctAction/viewCount. An
 * exception in the post is only printed, and str keeps its previous value.
 */
class My_xiujia extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... arg0) {
		
		// compCode and stfid come from Pref, and the request URL is the ROOT value from Pref
		// followed by the action path.
		String comp = Pref.getString(Approval_Xiujia_Activity.this, "COMP", null);
		Pref.getString(Approval_Xiujia_Activity.this, "USERID", null);
		String stfid = Pref.getString(Approval_Xiujia_Activity.this, "STFID", null);
		System.out.println("stfid==============stfid==="+stfid);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("compCode", comp);
		map.put("stfid", stfid);
		String path = "HandleVctAction/viewCount";
		try {
			str = Http.http_post_denglu(Pref.getString(Approval_Xiujia_Activity.this, "ROOT", null) + path, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return str;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// New empty lists replace any earlier ones before parsing, so after onPostExecute the
		// three fields are non-null.
		list01 = new ArrayList<Person02>();
		 list02 = new ArrayList<Person02>();
		 list03 = new ArrayList<Person02>();
		
		try {
			// A null answer is turned into an empty string before parsing rather than being passed
			// to the parser as null.
			JSONObject jsonobject = new JSONObject(str == null ? "" : str);
			// The counts are first taken from the array lengths, then reset from the rows
			// actually read once parsing ends.
			JSONArray json01 = jsonobject.getJSONArray("app");
			int ik = json01.length();
			jilu = String.valueOf(ik);
			
			JSONArray json02 = jsonobject.getJSONArray("pass");
			int iu = json02.length();
			tongguo = String.valueOf(iu);
			
			JSONArray json03 = jsonobject.getJSONArray("reject");
			int ih = json03.length();
			bohui = String.valueOf(ih);
			
			if(json01.length()>0){
				
				for (int i = 0; i < json01.length(); i++) {
					
					person_01 = new Person02();
					JSONObject jsonobject01 = json01.getJSONObject(i);
					String billid = jsonobject01.getString("billid");
					
					String name = jsonobject01.getString("name");

					person_01.setBillid(billid);
					person_01.setName(name);

					list01.add(person_01);
					 // Set on each pass, so after the loop in1 equals the rows added. Example: 4
					 // app entries give in1 = 4, or 1 if the second entry lacks billid.
					 in1 = list01.size();
					
				}
				
			}
			if(json02.length()>0){
				
				for (int j = 0; j < json02.length(); j++) {
					
					person_02 = new Person02();
					JSONObject jsonobject02 = json02.getJSONObject(j);
					String billid = jsonobject02.getString("billid");
					
					String name = jsonobject02.getString("name");

					person_02.setBillid(billid);
					person_02.setName(name);

					list02.add(person_02);
					 in2 = list02.size();
					
				}
				
			}
			if(json03.length()>0){
				
				for (int k = 0; k < json03.length(); k++) {
					
					person_03 = new Person02();
					JSONObject jsonobject03 = json03.getJSONObject(k);
					String billid = jsonobject03.getString("billid");
					
					String name = jsonobject03.getString("name");

					person_03.setBillid(billid);
					person_03.setName(name);

					list03.add(person_03);
					 in3 = list03.size();
					
				}
				
			}
		} catch (JSONException e) {
			// Rows read before the failure stay in the lists and in the in counts, and the Toast
			// tells the user the fetch failed.
			e.printStackTrace();
			Toast.makeText(Approval_Xiujia_Activity.this, "网络出错", Toast.LENGTH_SHORT).show();
		}
		// Header counts are reset from the list sizes, which match in1, in2 and in3 for groups
		// that got at least one row.
		jilu = String.valueOf(list01.size());
		tongguo = String.valueOf(list02.size());
		bohui = String.valueOf(list03.size());
		// The adapter was attached before this answer came: redraw the counts and rows.
		adapter.notifyDataSetChanged();
		
	}
	
	
}


}

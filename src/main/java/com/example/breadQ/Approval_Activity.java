/*
 * Shows the signed-in staff member's overtime bills in three expandable groups (recorded, passed,
 * rejected) with their counts, and opens Person_01 for a tapped bill. onCreate starts the Myth
 * task, builds the adapter and listeners, and attaches the adapter. Myth posts the company and
 * staff codes from Pref to the server in the background. Then, on the main thread, it parses the
 * app, pass and reject arrays into data, data2 and data3 and sets the static counts. The adapter
 * reads those outer fields directly, so it sees the lists Myth assigns once notifyDataSetChanged
 * is called.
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

import com.quametec.domain.Person01;
import com.quametec.tools.Http;
import com.quametec.tools.Pref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class Approval_Activity extends Activity {
	/**
	 * Rows for group 0, filled from the app array. Myth replaces this list on each response,
	 * together with data2 (pass, group 1) and data3 (reject, group 2).
	 */
	private List<Person01> data = new ArrayList<Person01>();
	private List<Person01> data2 = new ArrayList<Person01>();
	private List<Person01> data3 = new ArrayList<Person01>();
	ExpandableListAdapter adapter;
	ExpandableListView expListView;
	/**
	 * Written by Myth.doInBackground and parsed in onPostExecute; it keeps its old value, null at
	 * first, when the request throws.
	 */
	String string;//申请加班的string
	/**
	 * Group counts as text, shown in the group headers. They are static and outlive this activity,
	 * so a new instance shows the previous counts until its own response is parsed.
	 */
	static String jilu;
	static String tongguo;
	static String bohui;
	
	/**
	 * Hold the last row picked by the click handler or built by the parsing loops.
	 */
	Person01 person01;
	Person01 person02;
	Person01 person03;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The task's onPostExecute runs on the main thread, so it cannot run before onCreate
		// returns, and adapter is assigned by then.
		new Myth().execute();//调用人事审批一系列的方法
		
		
		setContentView(R.layout.approval);
		
		
		// The adapter holds the lists passed here, but its methods read the outer data, data2 and
		// data3 fields, which Myth later replaces.
		adapter = new ExpandableListAdapter(Approval_Activity.this, data,data2,data3);
		expListView = (ExpandableListView) findViewById(R.id.lvExp);
		expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			// Keeps at most one group open: expanding a group collapses the one expanded before
			// it, and -1 means none yet.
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
				
				// The group position selects the list, and the tapped row's billid is handed to
				// Person_01 under the "id" extra; returning true marks the click as handled.
				switch (groupPosition) {
				
				case 0:
					System.out.println("111111111111111111111111111");
					Intent inten1 = new Intent(Approval_Activity.this,Person_01.class);
					person01 = data.get(childPosition);
					String stringbillid = person01.getBillid();
					
					System.out.println("stringbillid=============stringbillid====="+stringbillid);
					inten1.putExtra("id",person01.getBillid());
					startActivity(inten1);
					break;
				case 1:
					Intent inten2 = new Intent(Approval_Activity.this,Person_01.class);
					person02 = data2.get(childPosition);
					inten2.putExtra("id",person02.getBillid());
					startActivity(inten2);	
					break;
				case 2:
					
					Intent inten3 = new Intent(Approval_Activity.this,Person_01.class);
					person03 = data3.get(childPosition);
					inten3.putExtra("id",person03.getBillid());
					startActivity(inten3);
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

		private List<Person01> data_1;
		private List<Person01> data_2;
		private List<Person01> data_3;

		public ExpandableListAdapter(Context context,
				List<Person01> data_1,List<Person01> data_2,List<Person01> data_3) {
			_context = context;
			this.data_1 = data_1;
			this.data_2 = data_2;
			this.data_3 = data_3;

		}

		/**
		 * Groups 0, 1 and 2 map to data, data2 and data3, and the row position indexes straight
		 * into that list.
		 */
		public Object getChild(int groupPosition, int childPosititon) {
			Object o = null;
			switch (groupPosition) {
			case 0:
				o = data.get(childPosititon);
				break;
			case 1:
				o = data2.get(childPosititon);
				break;
			case 2:
				o = data3.get(childPosititon);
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

			final Person01 child = (Person01) getChild(groupPosition,
					childPosition);
			// The list passes a recycled convertView when it has one, so the layout is inflated
			// only when it is missing and just the text is reset per row.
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
		 * Counts come from the list sizes at call time, so all three groups are empty until the
		 * response has been parsed.
		 */
		public int getChildrenCount(int groupPosition) {
			int size = 0;
			switch (groupPosition) {
			case 0:
				size = data.size();
				break;
			case 1:
				size = data2.size();
				break;
			case 2:
				size = data3.size();
				break;
			default:
				size = 3;
				break;
			}
			return size;
		}

		public Object getGroup(int groupPosition) {
			String s = null;
			String jiluString;
			String tonggguoString;
			String bohuiString;
	
			// A null count is written back as "0", so the static field itself changes here.
			// Example: after a response with 2 app rows, the group 0 header reads 加班记录[2].
			if(jilu==null){
				jilu = "0";
			}
			jiluString = "加班记录[" + jilu + "]";
			
			if(tongguo==null){
				tongguo = "0";
			}
			tonggguoString = "加班通过[" + tongguo + "]";
			
			if(bohui==null){
				bohui = "0";
			}
			bohuiString = "加班驳回[" + bohui + "]";
			
			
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
	 * doInBackground does the network post off the main thread, and onPostExecute parses on the
	 * main thread, where updating the adapter and showing a Toast are allowed.
	 */
	class Myth extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {

			// The company and staff codes saved in Pref become the compCode and stfid form fields,
			// and the ROOT value from Pref is prefixed to the action path to form the URL.
			String comp = Pref.getString(Approval_Activity.this, "COMP", null);// 公司码
			Pref.getString(Approval_Activity.this, "USERID",
					null);// 员号
			String stfid = Pref.getString(Approval_Activity.this, "STFID", null);// 人员码
			System.out.println("stfid==============stfid==="+stfid);

			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("compCode", comp);
			map1.put("stfid", stfid);
			String methodPath = "HandleOvtAction/viewCount";

			try {
				string = Http.http_post_denglu(Pref.getString(Approval_Activity.this, "ROOT", null) + methodPath, map1);
				System.out.println("str=============lllllllll=========str==" + string);
			} catch (Exception e) {

				e.printStackTrace();
			}

			return string;
		}

		@Override
		protected void onPostExecute(String result) {
			// Fresh lists are made before parsing, so an unparsable response leaves all three
			// groups empty rather than holding earlier rows.
			data = new ArrayList<Person01>();
			data2 = new ArrayList<Person01>();
			data3 = new ArrayList<Person01>();
			
			try {

				JSONObject json = new JSONObject(string);

				// The response must be a JSON object with app, pass and reject arrays whose
				// elements each carry billid and name strings; a missing key or field throws into
				// the catch below.
				JSONArray json01 = json.getJSONArray("app");
				int ik = json01.length();
				// The counts are first taken from the array lengths, then reset from the rows
				// actually read once parsing ends.
				jilu = String.valueOf(ik);
				System.out.println("st=================" + jilu);

				JSONArray json02 = json.getJSONArray("pass");
				int iu = json02.length();
				tongguo = String.valueOf(iu);

				JSONArray json03 = json.getJSONArray("reject");
				int ih = json03.length();
				bohui = String.valueOf(ih);
				
			if (json01.length() > 0) {
				for (int i = 0; i < json01.length(); i++) {
				
					person01 = new Person01();
					JSONObject jsonobject01 = json01.getJSONObject(i);
					String billid = jsonobject01.getString("billid");
					System.out.println("billid==============billid：" + billid);

					String name = jsonobject01.getString("name");

					person01.setBillid(billid);
					person01.setName(name);

					System.out.println("name============name：" + name);
					data.add(person01);
					System.out.println("data======大小是===" + data.size());
				}
			}
				
			if (json02.length()>0) {
				for (int j = 0; j < json02.length(); j++) {

					person02 = new Person01();
					JSONObject jsonobject02 = json02.getJSONObject(j);
					String billid = jsonobject02.getString("billid");
					System.out.println("billid==============billid：" + billid);

					String name = jsonobject02.getString("name");

					person02.setBillid(billid);
					person02.setName(name);

					System.out.println("name============name：" + name);
					data2.add(person02);
					System.out.println("data2===========的大小是===" + data2.size());
				}
			}
			
			if(json03.length()>0){
			
				for(int k=0;k<json03.length();k++){
					
					person03 = new Person01();
					JSONObject jsonobject03 = json03.getJSONObject(k);
					String billid = jsonobject03.getString("billid");
					System.out.println("billid==============billid：" + billid);

					String name = jsonobject03.getString("name");

					person03.setBillid(billid);
					person03.setName(name);

					System.out.println("name============name：" + name);
					data3.add(person03);
					System.out.println("data3========的大小是====" + data3.size());
				}
				
			}
				
				
			} catch (Exception e) {
				// Rows added before a failure are kept. Example: if app has 3 entries and the
				// second lacks name, data holds 1 row, pass and reject stay empty, and the counts
				// below become 1, 0 and 0.
				e.printStackTrace();
				Toast.makeText(Approval_Activity.this, "网络出错", Toast.LENGTH_SHORT).show();
			}
			// The counts are reset from the lists, so they match the rows shown whether parsing
			// finished or stopped early.
			jilu = String.valueOf(data.size());
			tongguo = String.valueOf(data2.size());
			bohui = String.valueOf(data3.size());
			// The adapter was attached before this answer came: redraw the counts and rows.
			adapter.notifyDataSetChanged();
		}

	}

	
	
}

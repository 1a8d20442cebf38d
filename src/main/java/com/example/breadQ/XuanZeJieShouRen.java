/*
 * Lets the user pick recipients from a server-supplied list shown as expandable groups, and
 * returns the picks to the calling activity. onCreate calls load, which posts the company code,
 * user id and staff id to the recipients endpoint. On success the reply passes through
 * Parser.parse, parse splits it into groups of Child entries, and paint builds the adapter and
 * expands the groups. Each Child's checked flag is the only selection state: the adapter's
 * checkbox listeners write it, and the menu handler reads it back through getSelectedPeople. Until
 * a reply has been painted, adapter stays null and the confirm action does nothing.
 */
package com.example.breadQ;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;

public class XuanZeJieShouRen extends Base {

	@Override
	protected String $getTitle() {
		return "选择接收人";
	}

	@Override
	protected int $getLayout() {
		return R.layout.exp_listview;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.xzjsr, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// For the confirm item, an empty selection finishes with RESULT_CANCELED. Otherwise
		// fastjson serializes the selected Child objects as a JSON array, which is returned under
		// the extra "json" with RESULT_OK. When the caller passed "single" as true and two or more
		// are checked, a toast is shown and the break returns false, so the activity stays open
		// for the user to adjust.
		switch (id) {
		case R.id.item1:
			if (adapter != null) {
				List<Child> selected = adapter.getSelectedPeople();
				if (selected.isEmpty()) {
					setResult(RESULT_CANCELED);
					finish();
				} else {
					boolean single = getIntent().getBooleanExtra("single",
							false);
					if (single) {
						if (selected.size() > 1) {
							toast("请选择一个人");
							break;
						}
					}
					String json = JSON.toJSONString(selected);
					setResult(RESULT_OK, new Intent().putExtra("json", json));
					finish();
				}
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return false;
	}

	ExpandableListAdapter adapter;
	ExpandableListView expListView;

	/**
	 * One selectable person, decoded by fastjson from the server reply. The checked flag starts
	 * false and is changed only by the row checkbox listener.
	 */
	public static class Child {
		public String id, name, code, pid, typ;
		public boolean checked = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		load();
	}

	/**
	 * Returns an empty list when the outer text is not a JSON array, so paint then shows no
	 * groups.
	 */
	private List<List<Child>> parse(String json) {
		List<List<Child>> l = new ArrayList<List<Child>>();
		JSONArray arr;
		try {
			arr = new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return l;
		}
		for (int i = 0; i < arr.length(); i++) {
			try {
				// Each element is turned back into text and decoded by fastjson as a list of
				// Child. A failing element stops the loop, but the groups already added are kept.
				// Example: [[A,B],[C]] yields two groups, of sizes 2 and 1.
				List<Child> l0 = JSON.parseArray(arr.get(i).toString(), Child.class);
				l.add(l0);
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			} catch (com.alibaba.fastjson.JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return l;
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.JIE_SHOU_REN;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String userid = Pref.getString(this, "USERID", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("user", userid);
		params.put("stfid", stfid);
		// The handler runs after onCreate has returned, so adapter is assigned later by paint. A
		// failure only shows a toast and leaves adapter null.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				List<List<Child>> list = parse(json);
				paint(list);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("网络出错");
			}
		});
	}

	private void paint(List<List<Child>> list) {
		expListView = (ExpandableListView) findViewById(R.id.exp_lv);
		adapter = new ExpandableListAdapter(this, list);
		expListView.setAdapter(adapter);
		// Every group is expanded once, right after the adapter is attached, so all recipients
		// show without tapping the headers.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			expListView.expandGroup(i);
		}
	}

	public class ExpandableListAdapter extends BaseExpandableListAdapter {
		private Context _context;
		private List<List<Child>> data;

		public ExpandableListAdapter(Context context, List<List<Child>> data) {
			this._context = context;
			this.data = data;
		}

		/**
		 * Collects checked children group by group, in list order. A person listed in two groups
		 * is a separate Child in each, so they come back once per checked entry.
		 */
		public List<Child> getSelectedPeople() {
			List<Child> l = new ArrayList<Child>();
			for (List<Child> group : data) {
				for (Child o : group) {
					if (o.checked) {
						l.add(o);
					}
				}
			}
			return l;
		}

		@Override
		public Object getChild(int groupPosition, int childPosititon) {
			return data.get(groupPosition).get(childPosititon);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are only positions within a group and repeat across groups, which is
			// consistent with hasStableIds returning false.
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			final Child c = (Child) getChild(groupPosition, childPosition);
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(
						R.layout.xzjsr_child_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			CheckBox box = (CheckBox) convertView.findViewById(R.id.box);
			tv.setText(c.name);
			// detach the listener of a recycled view so it does not update the wrong child
			box.setOnCheckedChangeListener(null);
			box.setChecked(c.checked);
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean bln) {
					// The lookup uses the positions captured when this row was bound. That is why
					// the listener is replaced on every bind rather than kept from an earlier one.
					data.get(groupPosition).get(childPosition).checked = bln;
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<Child> children = data.get(groupPosition);
			return children.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// The header text is the typ of the group's first child, so every group must hold at
			// least one child.
			return data.get(groupPosition).get(0).typ;
		}

		@Override
		public int getGroupCount() {
			return data.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String gName = (String) getGroup(groupPosition);
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(
						R.layout.xzjsr_group_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			tv.setText(gName);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	private static class ViewHolder {
		TextView tv1;
		TextView tv2;
	}

}

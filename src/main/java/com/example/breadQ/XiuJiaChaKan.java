/*
 * Fetches the signed-in staff member's leave bills from the server and shows them as three
 * expandable groups: records, passed and rejected, each with a count badge. Only one group stays
 * open at a time. Tapping a bill opens its detail screen by billid, and the menu's item1 opens a
 * leave request form. Both screens are started with CODE, and any non-cancelled return triggers a
 * fresh load. The adapter is built on the first successful load and later refilled with updateData
 * plus notifyDataSetChanged.
 */
package com.example.breadQ;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 休假管理查看
 * 显示三个大类：休假记录，休假通过，休假驳回，并显示通知的条数。
 * 若单击某个大类，则展开。
 * 右上角1个功能：添加
 */
public class XiuJiaChaKan extends Base {
	ExpandableListView expListView;
	/**
	 * Null until the first successful load, then reused for every later load.
	 */
	ExpandableListAdapter adapter;

	@Override
	protected String $getTitle() {
		return "休假管理";
	}

	@Override
	protected int $getLayout() {
		return R.layout.approval;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.shang_ji_tong_zhi, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent it;
		switch (item.getItemId()) {
		case R.id.item1:
			it = new Intent(this, Work_ask_for_activity.class);
			startActivityForResult(it, CODE);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		expListView = (ExpandableListView) findViewById(R.id.lvExp);
		expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			// 记录之前展开的group
			int previousGroup = -1;

			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses the previously open group so at most one stays expanded. Re-expanding
				// the same group skips the collapse.
				if (groupPosition != previousGroup)
					expListView.collapseGroup(previousGroup);
				previousGroup = groupPosition;
			}
		});
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				ExpandableListAdapter listAdapter = (ExpandableListAdapter) parent.getExpandableListAdapter();
				// Read from the adapter's current data, so the billid matches the row on screen.
				Res.Item item = (Res.Item) listAdapter.getChild(groupPosition, childPosition);
				String billid = item.billid;
				// Started with CODE so that returning from the detail screen can reload the lists.
				startActivityForResult(new Intent(XiuJiaChaKan.this, XiuJiaMingXi.class).putExtra("billid", billid), CODE);
				return true;
			}
		});

		load();
	}

	/**
	 * Shared by the add screen and the detail screen; onActivityResult does not tell them apart.
	 */
	private final int CODE = 100;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Back or cancel leaves the lists as they are; any other result code reloads from the
		// server.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case CODE:
			load();
			break;
		}
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();

		String root = Pref.getString(this, "ROOT", null);
		// The path is appended directly to ROOT with no separator added.
		String url = root + "HandleVctAction/viewCount";
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String userid = Pref.getString(this, "USERID", null);
		String stfid = Pref.getString(this, "STFID", null);

		// userid must be present, but only compCode and stfid are posted.
		if (TextUtils.isEmpty(comp) || TextUtils.isEmpty(userid)
				|| TextUtils.isEmpty(stfid)) {
			toast("没有用户信息，应该是个bug");
			return;
		}

		params.put("compCode", comp);
		params.put("stfid", stfid);
		// Dismissed in both the success and failure callbacks, so the dialog never outlives the
		// request.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				dlg.dismiss();
				String json = Parser.parse(response);
				// The raw response goes through Parser before being mapped onto Res.
				Res r = JSON.parseObject(json, Res.class);
				// ok() needs all three lists present, so a reply missing any one of them shows the
				// failure toast instead of painting.
				if (r.ok()) {
					paint(r);
				} else {
					toast("获取数据失败");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}

	private void paint(Res r) {
		if (adapter == null) {
			adapter = new ExpandableListAdapter(this, r);
			expListView.setAdapter(adapter);
		} else {
			adapter.updateData(r);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The adapter maps group 0, 1 and 2 to app, pass and reject. getGroupCount counts this class's
	 * public fields, so adding one changes the number of groups.
	 */
	public static class Res {
		public List<Item> app; // 休假记录
		public List<Item> pass; // 休假通过
		public List<Item> reject; // 休假驳回
		public boolean ok() {
			return app != null && pass != null && reject != null;
		}

		
		public static class Item {
			public String billid;
			
			public String name;
		}
	}

	/**
	 * Built fresh on each getGroup call, with count taken from the matching list's size.
	 */
	private static class Group {
		public String name;
		public int count;

		public Group(String n, int c) {
			name = n;
			count = c;
		}
	}

	public class ExpandableListAdapter extends BaseExpandableListAdapter {
		private Context _context;
		private Res data;

		public ExpandableListAdapter(Context context, Res data) {
			_context = context;
			this.data = data;
		}

		// 更新数据。update后一定要`notifyDataSetChanged()`
		public void updateData(Res data) {
			this.data = data;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public Object getChild(int groupPosition, int childPosititon) {
			Object o = null;
			switch (groupPosition) {
			case 0:
				o = data.app.get(childPosititon);
				break;
			case 1:
				o = data.pass.get(childPosititon);
				break;
			case 2:
				o = data.reject.get(childPosititon);
				break;
			}
			return o;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are just positions, consistent with hasStableIds returning false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			Res.Item item = (Res.Item) getChild(groupPosition, childPosition);
			// Recycled views are reused as is; a layout is inflated only when none is supplied.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) _context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.approval_child_list_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			tv.setText(item.name);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			switch (groupPosition) {
			case 0:
				count = data.app.size();
				break;
			case 1:
				count = data.pass.size();
				break;
			case 2:
				count = data.reject.size();
				break;
			}
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			Group g = null;
			// The badge number is the list size; for example, a pass list of 3 bills shows "休假通过"
			// with 3.
			int c = getChildrenCount(groupPosition);
			switch (groupPosition) {
			case 0:
				g = new Group("休假记录", c);
				break;
			case 1:
				g = new Group("休假通过", c);
				break;
			case 2:
				g = new Group("休假驳回", c);
				break;
			}
			return g;
		}

		@Override
		public int getGroupCount() {
			// Reflection gives 3 here, since Res has exactly three public fields: app, pass and
			// reject. Any extra public field would add a group for which getGroup returns null.
			return data.getClass().getFields().length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			Group g = (Group) getGroup(groupPosition);
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) _context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.approval_group_list_item2, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			TextView dot = (TextView) convertView.findViewById(R.id.dot);
			tv.setText(g.name);
			dot.setText(g.count + "");
			// Groups with no bills hide the badge rather than showing 0.
			dot.setVisibility(g.count > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}

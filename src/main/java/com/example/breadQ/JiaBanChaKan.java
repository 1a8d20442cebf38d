/*
 * Shows overtime requests in an expandable list with three groups (records, approved, rejected),
 * each filled from one list of the server reply. onCreate wires the list listeners and calls load.
 * load posts the company code and staff id to the viewCount endpoint and hands the parsed Res to
 * paint. paint builds the adapter once and later only swaps its data. The menu item opens the
 * application form and a child tap opens its detail, both with request code CODE, so coming back
 * from either with a non-cancelled result reloads the list.
 */
package com.example.breadQ;

import android.app.Activity;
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

public class JiaBanChaKan extends Base {
	ExpandableListView expListView;
	ExpandableListAdapter adapter;
	/**
	 * Shared request code for both the application screen and the detail screen; onActivityResult
	 * reloads only for this code.
	 */
	private final int CODE = 100;

	@Override
	protected int $getLayout() {
		return R.layout.approval;
	}

	@Override
	protected String $getTitle() {
		return "加班管理";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.shang_ji_tong_zhi, menu);
		return true;
	}

	/**
	 * Item item1 starts the overtime application; any other item goes to the superclass and its
	 * result is returned.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		int id = item.getItemId();
		switch (id) {
		case R.id.item1:
			startActivityForResult(new Intent(this, JiaBanShenQing.class), CODE);
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}

		return flag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		expListView = (ExpandableListView) findViewById(R.id.lvExp);

		// keep only one group expanded at a time
		expListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					// Starts at -1 before any group has opened; after expanding group 0 and then
					// group 2, group 0 is collapsed and this becomes 2.
					int previousGroup = -1;

					@Override
					public void onGroupExpand(int groupPosition) {
						if (groupPosition != previousGroup)
							expListView.collapseGroup(previousGroup);
						previousGroup = groupPosition;
					}
				});

		expListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition, long id) {
						ExpandableListAdapter adapter = (ExpandableListAdapter) parent
								.getExpandableListAdapter();
						// Children are Res.Item objects, so the billid of the tapped row is what
						// the detail screen receives.
						Res.Item item = (Res.Item) adapter.getChild(
								groupPosition, childPosition);
						String billid = item.billid;
						startActivityForResult(
								new Intent(JiaBanChaKan.this,
										JiaBanMingXi.class).putExtra("billid",
										billid), CODE);
						return true;
					}
				});

		load();
	}

	/**
	 * Any result other than RESULT_CANCELED for CODE fetches the list again, whichever of the two
	 * screens returned it.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case CODE:
				load();
				break;
			default:
				break;
			}
		}
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + "HandleOvtAction/viewCount";
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String userid = Pref.getString(this, "USERID", null);
		String stfid = Pref.getString(this, "STFID", null);

		// All three stored values must be non-empty before a request is made; otherwise only a
		// toast appears and the list keeps its current contents.
		if (TextUtils.isEmpty(comp) || TextUtils.isEmpty(userid)
				|| TextUtils.isEmpty(stfid))
			toast("没有用户信息，应该是个bug");
		else {
			params.put("compCode", comp);
			params.put("stfid", stfid);

			// The dialog is dismissed first in both onSuccess and onFailure, so it closes however
			// the request ends.
			final ProgressDialog dlg = ProgressDialog.show(this, "", "稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					dlg.dismiss();

					String json = Parser.parse(response);

					Res r = JSON.parseObject(json, Res.class);
					// ok() requires app, pass and reject to be non-null; the adapter calls size()
					// on each, so a reply lacking any list is reported rather than painted.
					if (r.ok())
						paint(r);
					else
						toast("获取数据失败");
				}

				@Override
				public void onFailure(Throwable error, String content) {
					dlg.dismiss();
					toast("网络出错");
				}
			});
		}
	}

	/**
	 * The first successful load creates and attaches the adapter; later loads replace its Res and
	 * notify, keeping the same adapter on the list.
	 */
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
	 * Groups 0, 1 and 2 map to the app, pass and reject lists of the current Res, which updateData
	 * replaces on reload.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter {
		private Context _context;
		private Res data;

		public ExpandableListAdapter(Context context, Res r) {
			_context = context;
			this.data = r;
		}

		public void updateData(Res r) {
			this.data = r;
		}

		@Override
		public Object getChild(int groupPosition, int childPosititon) {
			Object object = null;
			switch (groupPosition) {
			case 0:
				object = data.app.get(childPosititon);
				break;
			case 1:
				object = data.pass.get(childPosititon);
				break;
			case 2:
				object = data.reject.get(childPosititon);
				break;
			}

			return object;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			Res.Item item = (Res.Item) getChild(groupPosition, childPosition);
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(
						R.layout.approval_child_list_item, null);
			}

			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			tv.setText(item.name);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int size = 0;
			switch (groupPosition) {
			case 0:
				size = data.app.size();
				break;
			case 1:
				size = data.pass.size();
				break;
			case 2:
				size = data.reject.size();
				break;
			}
			return size;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// A new Group is built on every call from a fixed title and the live child count; two
			// rejected items, for example, give the third group a count of 2.
			Group group = null;
			int size = getChildrenCount(groupPosition);
			switch (groupPosition) {
			case 0:
				group = new Group("加班记录", size);
				break;
			case 1:
				group = new Group("加班通过", size);
				break;
			case 2:
				group = new Group("加班驳回", size);
				break;
			}
			return group;
		}

		// one group per public list field of Res
		@Override
		public int getGroupCount() {
			// Res declares three public fields (app, pass and reject) and Object adds none, so
			// this returns 3, matching the three cases in getChild and getGroup.
			return data.getClass().getFields().length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			Group group = (Group) getGroup(groupPosition);
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(
						R.layout.approval_group_list_item2, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			TextView dot = (TextView) convertView.findViewById(R.id.dot);
			tv.setText(group.name);
			dot.setText("" + group.count);
			// The badge shows the count only when it is positive, so an empty group shows its
			// title alone.
			dot.setVisibility(group.count > 0 ? View.VISIBLE : View.GONE);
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
	};

	/**
	 * Title and child count for one group header, built fresh by getGroup on each call.
	 */
	private static class Group {
		public String name;
		public int count;

		public Group(String name, int count) {
			this.name = name;
			this.count = count;
		}
	}

	/**
	 * fastjson target for the viewCount reply; its public fields also decide the group count.
	 */
	public static class Res {
		public List<Item> app;
		public List<Item> pass;
		public List<Item> reject;

		public boolean ok() {
			return app != null && pass != null && reject != null;
		}

		/**
		 * One request row: billid identifies it for the detail screen and name is the text shown.
		 */
		public static class Item {
			public String billid;
			public String name;
		}
	}
}

/*
 * Shows two expandable groups of items awaiting approval, fetched from the server as two lists,
 * and opens Approve for the tapped item. load posts the stored company, user and staff ids, parses
 * the reply into Res and passes it to paint. paint toggles a badge on the action bar's third tab
 * and creates or refreshes the adapter. Reloads happen on creation, whenever the fragment becomes
 * visible, when Approve returns without cancelling, and every ten minutes through an AlarmManager
 * broadcast that Receiver catches. The receiver and alarm registered in onCreate are removed in
 * onDestroy.
 */
package com.quametec.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Approve;
import com.example.breadQ.R;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.List;

public class Approval extends Fragment {

	/**
	 * Null until onCreateView runs.
	 */
	ExpandableListView expListView;

	PendingIntent alarmIntent;

	/**
	 * 刷新广播接收器
	 */
	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Triggered by the repeating "refresh" broadcast set up in setAlarmToAutoRefresh.
			load();
		}
	}

	/**
	 * Created on the first successful load and then kept; later loads swap its data instead of
	 * replacing it.
	 */
	ExpandableListAdapter adapter;
	/**
	 * Request code used by both child-click launches and checked in onActivityResult.
	 */
	private final int CODE = 100;
	/**
	 * One client per fragment, so cancelRequests in load can drop this fragment's pending request.
	 */
	private final AsyncHttpClient httpClient = new AsyncHttpClient();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the receiver and alarm before the first fetch; onDestroy undoes both.
		setAlarmToAutoRefresh();
		load();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final ListView v = (ListView) inflater.inflate(R.layout.approval,
				container, false);

		expListView = (ExpandableListView) v.findViewById(R.id.lvExp);
		// The adapter outlives the view, so a recreated view shows the data already loaded.
		if (null != adapter)
			expListView.setAdapter(adapter);
		expListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					// -1 means no group has been opened yet.
					int previousGroup = -1;

					@Override
					public void onGroupExpand(int groupPosition) {
						// Keeps at most one group open: expanding group 1 while group 0 is open
						// collapses group 0. Expanding the same group again collapses nothing.
						if (groupPosition != previousGroup)
							expListView.collapseGroup(previousGroup);
						previousGroup = groupPosition;
					}
				});
		expListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						ExpandableListAdapter expAdapter = (ExpandableListAdapter) parent
								.getExpandableListAdapter();
						Res.Item item = (Res.Item) expAdapter.getChild(
								groupPosition, childPosition);
						final String billid = item.billid;

						// Group 0 is the vct list and launches with type 1; group 1 is the ovt
						// list and launches with type 2. Both pass the tapped item's billid.
						if (0 == groupPosition) {
							startActivityForResult(
									new Intent(getActivity(), Approve.class)
											.putExtra("type", 1).putExtra(
													"billid", billid), CODE);
						} else {
							startActivityForResult(
									new Intent(getActivity(), Approve.class)
											.putExtra("type", 2).putExtra(
													"billid", billid), CODE);
						}
						// Returning true marks the click as handled.
						return true;
					}
				});
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled: nothing was approved, so the list is not reloaded.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		// Only results for CODE trigger a reload.
		switch (requestCode) {
		case CODE:
			load();
			break;
		default:
			break;
		}
	}

	private void toast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Refreshes each time the fragment's page becomes visible, in addition to the load in
		// onCreate.
		if (isVisibleToUser)
			load();
	}

	/**
	 * 10分钟自动刷新
	 */
	private void setAlarmToAutoRefresh() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh");
		receiver = new Receiver();
		getActivity().registerReceiver(receiver, filter);

		AlarmManager alarmMgr = (AlarmManager) getActivity()
				.getSystemService(Context.ALARM_SERVICE);
		final Intent intent = new Intent();
		intent.setAction("refresh");
		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same broadcast before
		// creating this one.
		alarmIntent = PendingIntent.getBroadcast(getActivity(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		final long now = Calendar.getInstance().getTimeInMillis();
		// 10 * 60 * 1000 = 600000 ms, i.e. ten minutes. The first broadcast fires one interval
		// after now, not at once.
		final long interval = 10 * 60 * 1000;
		// RTC uses wall-clock time and does not wake the device, so a broadcast due during sleep
		// is delivered after the device wakes.
		alarmMgr.setRepeating(AlarmManager.RTC, now + interval, interval,
				alarmIntent);
	}

	private void delAlarm() {
		// Pairs with registerReceiver in setAlarmToAutoRefresh; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(receiver);
		AlarmManager alarmMgr = (AlarmManager) getActivity()
				.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(alarmIntent);
	}

	@Override
	public void onDestroy() {
		// Runs before super.onDestroy, while getActivity() still returns the activity.
		delAlarm();
		super.onDestroy();
	}

	/**
	 * 从服务器获取数据
	 */
	private void load() {
		AsyncHttpClient client = httpClient;
		final String root = Pref.getString(getActivity(), "ROOT", null);
		// The path is appended to ROOT as is, so ROOT must supply any trailing slash.
		final String url = root + "ViewCount/view";
		RequestParams params = new RequestParams();
		final String comp = Pref.getString(getActivity(), "COMP", null);
		final String userid = Pref.getString(getActivity(), "USERID", null);
		final String stfid = Pref.getString(getActivity(), "STFID", null);
		// All three ids are required; if any one is empty, no request is sent.
		if (TextUtils.isEmpty(comp) || TextUtils.isEmpty(userid)
				|| TextUtils.isEmpty(stfid)) {
			toast("没有用户信息，应该是个bug");
			return;
		}
		params.put("compCode", comp);
		params.put("userid", userid);
		params.put("stfid", stfid);
		// Cancels any request still running for this activity, so an older reply cannot overwrite
		// a newer one.
		client.cancelRequests(getActivity(), true);
		client.post(getActivity(), url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// The raw reply goes through Parser before fastjson decodes it into Res.
				final String json = Parser.parse(response);
				final Res r = JSON.parseObject(json, Res.class);
				// ok() is false when either list is missing from the reply.
				if (r.ok()) {
					paint(r);
				} else {
					toast("获取数据失败");
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// The fragment may have left its activity by the time the request fails, so the
				// toast is skipped in that case.
				if (null != getActivity())
					toast("获取数据失败");
			}
		});
	}

	/**
	 * 刷新UI
	 */
	private void paint(Res r) {
		// Replies can arrive after the fragment has left its activity.
		if (null == getActivity())
			return;
		// The icon in tab index 2 shows when either list has entries.
		getActivity().getActionBar().getTabAt(2).getCustomView()
				.findViewById(R.id.icon).setVisibility(
						r.hasTask() ? View.VISIBLE : View.GONE);

		if (null == adapter) {
			adapter = new ExpandableListAdapter(getActivity(), r);
			expListView.setAdapter(adapter);
		} else {
			adapter.updateData(r);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 数据结构
	 */
	public static class Res {
		public List<Item> vct;
		public List<Item> ovt;

		public boolean ok() {
			// Both lists must be present; an empty list still counts as ok.
			return null != vct && null != ovt;
		}

		public boolean hasTask() {
			// Example: vct empty and ovt holding one item gives true.
			return ok() && (vct.size() > 0 || ovt.size() > 0);
		}

		public static class Item {
			public String name;
			public String billid;
		}
	}

	public class ExpandableListAdapter extends BaseExpandableListAdapter {

		private Context _context;
		private Res data;

		public ExpandableListAdapter(Context context, Res data) {
			_context = context;
			this.data = data;
		}

		public void updateData(Res data) {
			this.data = data;
		}

		@Override
		public Object getChild(int groupPosition, int childPosititon) {
			switch (groupPosition) {
			case 0:
				// Group 0 maps to vct and group 1 to ovt, the same mapping used by
				// getChildrenCount and getGroup.
				return data.vct.get(childPosititon);
			case 1:
				return data.ovt.get(childPosititon);
			default:
				return null;
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are just positions, which is why hasStableIds returns false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final Res.Item item = (Res.Item) getChild(groupPosition,
					childPosition);
			// Reuses a recycled row and inflates only when none is given.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) _context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(
						R.layout.approval_child_list_item, null);
			}
			final TextView tv = (TextView) convertView.findViewById(R.id.tv);
			tv.setText(item.name);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			switch (groupPosition) {
			case 0:
				return data.vct.size();
			case 1:
				return data.ovt.size();
			default:
				return 0;
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			// The child count becomes the number shown in the group header's badge.
			int count = getChildrenCount(groupPosition);
			switch (groupPosition) {
			case 0:
				return new Group("休假审批", count);
			case 1:
				return new Group("加班审批", count);
			default:
				return null;
			}
		}

		@Override
		public int getGroupCount() {
			// Counts Res's public fields by reflection. With vct and ovt that gives 2, so adding a
			// public field to Res changes the number of groups.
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
				LayoutInflater infalInflater = (LayoutInflater) _context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater
						.inflate(R.layout.approval_group_list_item2, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			TextView dot = (TextView) convertView.findViewById(R.id.dot);
			tv.setText(g.name);
			dot.setText(g.count + "");
			// Example: a count of 0 hides the badge, and a count of 3 shows "3".
			dot.setVisibility(g.count > 0 ? View.VISIBLE : View.GONE);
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

	/**
	 * Header value built on each getGroup call from a label and the number of children.
	 */
	private static class Group {
		public String name;
		public int count;

		public Group(String n, int c) {
			name = n;
			count = c;
		}
	}

	/**
	 * Set in setAlarmToAutoRefresh and unregistered in delAlarm.
	 */
	Receiver receiver;
}

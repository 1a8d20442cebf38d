/*
 * ChaKanRenWu1.java loads the list and opens entries from it. load posts the company and staff ids
 * to ROOT + getFunc() behind a progress dialog and parses the reply as an array of
 * ChaKanRenWu.Item. paint binds that array to a fresh adapter whose tap handler serialises the
 * tapped item to JSON and opens getDetail() with request code 100. When that screen returns
 * RESULT_OK, onActivityResult passes the result upward and reloads. Subclasses change the title,
 * getFunc and getDetail to reuse the whole flow.
 */
package com.example.breadQ;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.constant.Const;
import com.quametec.fragment.ChaKanRenWu;
import com.quametec.tools.DateUtil;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks waiting for the logged-in staff member. A tap opens the task, where it is accepted or
 * rejected; an answered task reloads the list and tells RenWuGuanLi to recount.
 * ChaKanFanKui1 lists the feedback on one's own tasks the same way.
 */
public class ChaKanRenWu1 extends Base {

	@Override
	protected String $getTitle() {
		return "查看任务";
	}

	@Override
	protected int $getLayout() {
		return R.layout.listview;
	}

	/**
	 * The server path of the list.
	 */
	protected String getFunc() {
		// Subclasses return their own path. The request parameters stay the company and staff ids.
		return Const.CHA_KAN_REN_WU;
	}

	/**
	 * The screen that opens one entry.
	 */
	protected Class<?> getDetail() {
		return RenWuXiangQing.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is fetched once on creation; later fetches happen only after a detail screen
		// reports a change.
		load();
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + getFunc();
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		// Both callbacks dismiss this dialog first, so every reply path closes it.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				dlg.dismiss();
				String json = Parser.parse(response);
				List<ChaKanRenWu.Item> list = JSON.parseArray(json, ChaKanRenWu.Item.class);
				// A reply that does not parse as an array becomes an empty list, so the screen
				// shows no rows instead of keeping old ones.
				if (list == null) {
					list = new ArrayList<ChaKanRenWu.Item>();
				}
				paint(list);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}

	private void paint(List<ChaKanRenWu.Item> list) {
		ListView lv = (ListView) findViewById(R.id.lv);
		// Each load builds a new adapter and listener, replacing the previous list as a whole.
		MyListAdapter adapter = new MyListAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				ChaKanRenWu.Item item = (ChaKanRenWu.Item) parent.getItemAtPosition(pos);
				// getDetail is called at tap time, so a subclass's override decides which screen
				// opens.
				Intent intent = new Intent(ChaKanRenWu1.this, getDetail());
				// The detail screen reads the whole entry back from this extra.
				intent.putExtra("json", JSON.toJSONString(item));
				// The request code 100 must match the case handled in onActivityResult.
				startActivityForResult(intent, 100);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Backing out of the detail screen without an answer leaves the list as it is.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 100:
			// Passes the change one level further up before reloading, so this screen's own caller
			// also sees RESULT_OK when it closes.
			parentShouldUpdateNum();
			load();
			break;
		}
	}

	/**
	 * Holds the list it is given without copying it, and uses the position as the row id.
	 */
	protected class MyListAdapter extends BaseAdapter {
		Context mContext;
		List<ChaKanRenWu.Item> data;

		MyListAdapter(Context context, List<ChaKanRenWu.Item> list) {
			mContext = context;
			data = list;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChaKanRenWu.Item item = (ChaKanRenWu.Item) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				// Inflated without a parent; the holder is attached as the tag so recycled rows
				// skip the view lookups.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sjtz_item, null);
				holder = new ViewHolder();
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv1.setText(item.title);
			// The second line is the sender's name and the time, reformatted from a pattern with
			// seconds to one without, so the seconds are dropped.
			holder.tv2.setText(item.fromname + "  "
					+ DateUtil.format(item.time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
			return convertView;
		}
	}

	/**
	 * Caches a row's two text views between getView calls.
	 */
	private static class ViewHolder {
		TextView tv1, tv2;
	}
}

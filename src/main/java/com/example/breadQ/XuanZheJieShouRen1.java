/*
 * A flat-list variant of the recipient picker. It sends the same request parameters to a different
 * endpoint and decodes the reply straight into a list of Item rows shown with checkboxes. load
 * posts the request, and on success the reply passes through Parser.parse and fastjson. paint
 * attaches a MyListAdapter only when that list is non-empty. Selection lives in each Item's
 * checked field; row checkboxes set it and the confirm menu action reads it, returning the checked
 * items as JSON or cancelling when none are checked.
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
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

public class XuanZheJieShouRen1 extends Base {

	@Override
	protected String $getTitle() {
		return "选择接收人";
	}

	@Override
	protected int $getLayout() {
		return R.layout.cal_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		load();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.xzjsr, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// When adapter is still null, the confirm item falls through to return false without
		// finishing. In single mode, two or more checks show a toast and keep the screen open.
		switch (id) {
		case R.id.item1:
			if (adapter != null) {
				List<Item> selected = adapter.getSelectedPeople();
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

	MyListAdapter adapter;

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.JIE_SHOU_REN1;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String userid = Pref.getString(this, "USERID", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("user", userid);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				List<Item> list = JSON.parseArray(json, Item.class);
				// A null or empty decoded list leaves adapter null, so the menu's confirm action
				// then does nothing.
				if (list != null && !list.isEmpty()) {
					paint(list);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("网络出错");
			}
		});
	}

	private void paint(List<Item> list) {
		ListView lv = (ListView) findViewById(R.id.lv);
		adapter = new MyListAdapter(this, list);
		lv.setAdapter(adapter);
	}

	public static class Item {
		public String id, name, code, pid, typ;
		public boolean checked = false;
	}

	protected class MyListAdapter extends BaseAdapter {

		Context mContext;
		List<Item> data;

		MyListAdapter(Context context, List<Item> data) {
			this.mContext = context;
			this.data = data;
		}

		/**
		 * Returns checked items in list order. An empty result makes the menu action finish with
		 * RESULT_CANCELED.
		 */
		public List<Item> getSelectedPeople() {
			List<Item> l = new ArrayList<Item>();
			for (Item o : data) {
				if (o.checked)
					l.add(o);
			}
			return l;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Item item = (Item) getItem(position);

			ViewHolder holder;
			// Only freshly inflated rows get a ViewHolder as their tag. Recycled rows reuse it,
			// which saves the two findViewById lookups on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.xzjsr_child_item, null);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				holder.box = (CheckBox) convertView.findViewById(R.id.box);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// bind on every call so recycled rows show the current item
			holder.tv.setText(item.name);
			// Clearing the old listener first keeps setChecked from writing this item's state into
			// the item the recycled row showed before.
			holder.box.setOnCheckedChangeListener(null);
			holder.box.setChecked(item.checked);
			holder.box
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean bln) {
							// Writes through the captured position, so data must keep its order
							// while rows are on screen.
							data.get(position).checked = bln;
						}
					});

			return convertView;
		}

	}

	private static class ViewHolder {
		CheckBox box;
		TextView tv;
	}

}

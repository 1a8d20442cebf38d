/*
 * Base screen that posts $getParam() to the ROOT preference plus $getFunc(). It passes the
 * response through Parser.parse and shows each top-level key with its value as a two-column row in
 * R.id.lv. Subclasses choose only the endpoint and parameters. load is started in onCreate right
 * after the parent's onCreate returns, and paint looks up the list view only once the response
 * arrives.
 */
package com.example.breadQ;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public abstract class ListBase extends Base {
	/**
	 * One list row: a top-level JSON key and its value as text.
	 */
	private static class Item {
		public String key;
		public String val;
		public Item(String k, String v) {
			key = k;
			val = v;
		}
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

	/**
	 * Turns a flat JSON object into rows, one per key, in the order keys() yields them;
	 * {"a":"1","b":"2"} gives the rows (a,1) and (b,2).
	 */
	private List<Item> parse(String json) {
		List<Item> result = new ArrayList<Item>();
		JSONObject obj;
		try {
			obj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			// Unparseable input yields an empty list, so the screen shows no rows.
			return result;
		}
		Iterator<String> ite = obj.keys();
		while (ite.hasNext()) {
			String key = ite.next();
			String val;
			try {
				val = obj.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
				// Stops at the first key whose value cannot be read and keeps the rows collected
				// so far.
				break;
			}
			result.add(new Item(key, val));
		}
		return result;
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + $getFunc();
		RequestParams params = $getParam();
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				List<Item> list = parse(json);
				paint(list);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// On failure no adapter is set and only a toast is shown.
				toast("网络出错");
			}
		});
	}

	/**
	 * Holds a row's two TextViews in its tag so that recycled rows skip findViewById.
	 */
	private static class ViewHolder{
		TextView tv1,tv2;
	}

	protected class MyListAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data;

		MyListAdapter(Context context, List<Item> list) {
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
			// The position serves as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = (Item) getItem(position);
			ViewHolder holder;
			// Inflates a row only when the list gives no recycled view to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.att_list_item, null);
				holder = new ViewHolder();
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv1.setText(item.key);
			holder.tv2.setText(item.val);
			return convertView;
		}
	}

	/**
	 * Each call sets a new adapter that wraps the given list directly.
	 */
	private void paint(List<Item> list) {
		ListView lv = (ListView) findViewById(R.id.lv);
		MyListAdapter adapter = new MyListAdapter(this, list);
		lv.setAdapter(adapter);
	}

	protected abstract String $getFunc();

	protected abstract RequestParams $getParam();
}

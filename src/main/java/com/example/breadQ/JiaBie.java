/*
 * JiaBie.java is a category picker. load posts the stored company code to the subclass's $getUrl
 * and reads the "type" array of id/name pairs from the reply. paint lists the names, and a tap
 * returns RESULT_OK with that item's id and name as extras, then finishes. Leaving without a tap
 * sets no result.
 */
package com.example.breadQ;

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
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 类别选择：列出$getUrl返回的类别，点选一项后把它的"id"和"name"交回给调用的申请页面。
 * 子类给出标题和请求地址。
 */
public abstract class JiaBie extends Base {

	/**
	 * 完整的请求地址（根地址 + 路径）
	 */
	protected abstract String $getUrl();

	@Override
	protected int $getLayout() {
		return R.layout.listview;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The categories are fetched once per creation; the screen has no reload.
		load();
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		params.put("compCode", comp);
		client.post($getUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Res r = JSON.parseObject(json, Res.class);
				// A reply without a "type" array is shown as a failure instead of an empty list.
				if (r != null && r.type != null)
					paint(r.type);
				else
					toast("获取数据失败");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("网络出错");
			}
		});
	}

	private void paint(List<Res.Item> list) {
		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(new MyListAdapter(this, list));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Res.Item item = (Res.Item) parent.getItemAtPosition(pos);
				setResult(RESULT_OK, new Intent().putExtra("id", item.id).putExtra("name", item.name));
				// Finishing right after setting the result means one open of the screen gives at
				// most one choice.
				finish();
			}
		});
	}

	/**
	 * Maps a reply whose "type" field holds the category array.
	 */
	public static class Res {
		public List<Item> type;

		public static class Item {
			public String id;
			public String name;
		}
	}

	private static class ViewHolder {
		TextView tv1;
	}

	protected class MyListAdapter extends BaseAdapter {
		Context mContext;
		List<Res.Item> data;

		MyListAdapter(Context context, List<Res.Item> list) {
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
			Res.Item item = (Res.Item) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				// Reuses the notice row layout; only its tv1 is filled, with the category name.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.notice_list_item, null);
				holder = new ViewHolder();
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv1.setText(item.name);
			return convertView;
		}
	}
}

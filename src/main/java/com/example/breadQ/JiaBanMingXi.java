/*
 * Shows one overtime bill, picked by the billid extra, as a two-column key/value list. onCreate
 * calls load, which posts the parameters from $getParam to ROOT plus $getFunc. The reply is parsed
 * into Res, flattened by cook and handed to paint. $getFunc and $getParam are protected, so a
 * subclass can point the same screen at another endpoint or parameter set. No progress dialog is
 * shown, and a network failure only raises a toast.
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

import com.alibaba.fastjson.JSON;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class JiaBanMingXi extends Base {
	@Override
	protected int $getLayout() {
		return R.layout.cal_detail;
	}

	@Override
	protected String $getTitle() {
		return "加班明细";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		load();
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
				Res r = JSON.parseObject(json, Res.class);

				List<Item2> list = r.cook();
				paint(list);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("网络出错");
			}
		});
	}

	private void paint(List<Item2> list) {
		ListView lv = (ListView) findViewById(R.id.lv);
		// A new adapter is built on each paint rather than an existing one being updated.
		MyListAdapter adapter = new MyListAdapter(this, list);
		lv.setAdapter(adapter);
	}

	protected String $getFunc() {
		return "HandleOvtAction/getOvtDetails";
	}

	protected RequestParams $getParam() {
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String billid = getIntent().getStringExtra("billid");
		params.put("compCode", comp);
		params.put("billid", billid);
		params.put("style", "2");
		return params;
	}

	private static class Res {
		public List<Item> detail;

		// flattens the details into key/value rows for the list
		public List<Item2> cook() {
			// Two details produce 17 rows: the 表单1 header, seven fields, a blank spacer, the 表单2
			// header and seven more fields.
			List<Item2> result = new ArrayList<Item2>();

			int count = 0;

			// The first header is added before the loop, so an empty detail list still yields one
			// row.
			result.add(new Item2("表单1", ""));
			for (Item i : detail) {
				// count tells the first record apart from the rest and numbers each form.
				if (count > 0) {
					result.add(new Item2("", ""));
					result.add(new Item2("表单" + (count + 1), ""));
				}

				result.add(new Item2("员工姓名", i.name));
				result.add(new Item2("加班类型", i.type));
				result.add(new Item2("申请时间", i.date));
				result.add(new Item2("开始时间", i.sdate));
				result.add(new Item2("结束时间", i.edate));
				result.add(new Item2("加班时数", i.days));
				result.add(new Item2("批注", i.desc));

				count++;
			}

			return result;
		}

		/**
		 * Fields mirror the reply keys; cook reads only name, type, date, sdate, edate, days and
		 * desc.
		 */
		public static class Item {
			public String billcode;
			public String date;
			public String days;
			public String desc;
			public String edate;
			public String funid;
			public String name;
			public String note;
			public String revid;
			public String sdate;
			public String type;
		}
	}

	/**
	 * Stored in each row's tag so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView tv1, tv2;
	}

	/**
	 * One displayed row: key goes to tv1 and val to tv2, and two empty strings make a spacer row.
	 */
	public static class Item2 {
		public String key;
		public String val;

		public Item2(String key, String val) {
			this.key = key;
			this.val = val;
		}
	}

	protected class MyListAdapter extends BaseAdapter {
		Context mContext;
		List<Item2> data;

		MyListAdapter(Context c, List<Item2> data) {
			mContext = c;
			this.data = data;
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
			ViewHolder holder;
			Item2 item = (Item2) getItem(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.att_list_item, null);
				holder = new ViewHolder();
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.tv1.setText(item.key);
			holder.tv2.setText(item.val);

			return convertView;
		}
	}
}

/*
 * Loads one leave bill's details from the server and lists them as label/value rows. load posts to
 * ROOT plus $getFunc() with the parameters from $getParam(), maps the reply onto Res, and flattens
 * it with cook. paint then sets a new adapter on the list. Subclasses can change the function
 * path, parameters and title.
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

/**
 * 查看休假明细
 */
public class XiuJiaMingXi extends Base {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		load();
	}

	// 获取数据，然后显示
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();

		String root = Pref.getString(this, "ROOT", null);
		String url = root + $getFunc();
		RequestParams params = $getParam();
		// No progress dialog is shown here; a failure only shows a toast.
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

	// 显示明细数据
	private void paint(List<Item2> list) {
		ListView lv = (ListView) findViewById(R.id.lv);
		// Each paint builds a fresh adapter rather than updating an existing one.
		MyListAdapter adapter = new MyListAdapter(this, list);
		lv.setAdapter(adapter);
	}

	/**
	 * 获取方法名，默认是明细，子类可以重写
	 * 
	 * @return
	 */
	protected String $getFunc() {
		return "HandleVctAction/getVctDetails";
	}

	protected RequestParams $getParam() {
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		// The billid comes from the extra set by the leave list screen when a row is tapped.
		String billid = getIntent().getStringExtra("billid");
		params.put("compCode", comp);
		params.put("billid", billid);
		params.put("style", "1");

		return params;
	}

	/**
	 * 获取title名，默认是"休假明细"，子类可以重写
	 * 
	 * @return
	 */
	@Override
	protected String $getTitle() {
		return "休假明细";
	}

  @Override
  protected int $getLayout() {
    return R.layout.cal_detail;
  }

	private static class Res {
		public List<Item> detail;

		public static class Item {
			public String funid;
			public String billcode;
			public String name;
			public String type;
			public String date;
			public String sdate;
			public String edate;
			public String days;
			public String desc;
			public String revid;
			public String note;
		}

		// 把数据处理下，准备显示
		public List<Item2> cook() {
			List<Item2> result = new ArrayList<Item2>();
			int idx = 0;
			result.add(new Item2("表单1", ""));

			for (Item i : detail) {
				if (idx > 0) {
					result.add(new Item2("", ""));
					result.add(new Item2("表单2", ""));
				}
				result.add(new Item2("员工姓名", i.name));
				result.add(new Item2("休假类型", i.type));
				result.add(new Item2("申请时间", i.date));
				result.add(new Item2("开始时间", i.sdate));
				result.add(new Item2("结束时间", i.edate));
				result.add(new Item2("休假时数", i.days));
				result.add(new Item2("批注", i.desc));
				idx++;
			}
			return result;
		}
	}

	// 显示的key-value
	public static class Item2 {
		public String key;
		public String val;

		public Item2(String key, String val) {
			this.key = key;
			this.val = val;
		}
	}

	/**
	 * Stored in each row view's tag so the two TextViews are looked up only once per inflated
	 * view.
	 */
	private static class ViewHolder {
		TextView tv1, tv2;
	}

	protected static class MyListAdapter extends BaseAdapter {
		List<Item2> data;
		Context mContext;

		MyListAdapter(Context context, List<Item2> list) {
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
			Item2 item = (Item2) getItem(position);
			ViewHolder holder;
			// A new view gets its holder attached as a tag; a recycled view reads the holder back
			// from its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.att_list_item, null);
				holder = new ViewHolder();
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv1.setText(item.key);
			holder.tv2.setText(item.val);
			return convertView;
		}
	}
}

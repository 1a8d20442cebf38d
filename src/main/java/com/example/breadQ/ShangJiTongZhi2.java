/*
 * Shows a list of notices for the period picked by the launching intent's "flag" extra, which also
 * selects the screen title. onCreate calls load, which posts the company code and staff id stored
 * in preferences, plus the flag, to the stored root URL plus the notice endpoint. On success the
 * response goes through Parser.parse, fastjson turns it into a list of Item, and the list is
 * handed to YeWu.add2Read and parentShouldUpdateNum before paint binds it to the ListView. Tapping
 * a row serializes that Item to JSON and opens ShangJiTongZhiXiangQing with it under the "json"
 * extra.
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
import com.quametec.constant.Const;
import com.quametec.fragment.YeWu;
import com.quametec.tools.DateUtil;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class ShangJiTongZhi2 extends Base
{
	@Override
	protected String $getTitle()
	{
		// Only flags 1, 2 and 3 have titles; a missing extra (-1) or any other value leaves the
		// title empty.
		int flag = getIntent().getIntExtra("flag", -1);
		String s = "";
		switch (flag)
		{
			case 1:
				s = "本周通知";
				break;
			case 2:
				s = "本月通知";
				break;
			case 3:
				s = "更多通知";
				break;
		}
		return s;
	}

	@Override
	protected int $getLayout()
	{
		return R.layout.listview;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		load();
	}

	private void load()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.SHANG_JI_TONG_ZHI;

		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		// The same flag is read again here; -1 means the extra was absent, so the request is never
		// sent and the list stays unpainted.
		int flag = getIntent().getIntExtra("flag", -1);
		if (-1 == flag)
		{
			toast("flag must be wrong");
			return;
		}

		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("flag", String.valueOf(flag));
		client.post(url, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(String response)
			{
				String json = Parser.parse(response);
				// Each object in the parsed array is mapped onto Item by matching field names.
				List<Item> list = JSON.parseArray(json, Item.class);
				// Both calls run before paint, so they see the full list even if drawing it fails.
				YeWu.add2Read(ShangJiTongZhi2.this, list);
				parentShouldUpdateNum();
				paint(list);
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				toast("网络出错");
			}
		});
	}

	private void paint(List<Item> list)
	{
		ListView lv = (ListView) findViewById(R.id.lv);
		// A new adapter is built on every call, so each successful load replaces the whole list.
		MyListAdapter adapter = new MyListAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent i = new Intent(ShangJiTongZhi2.this, ShangJiTongZhiXiangQing.class);
				// getItemAtPosition goes through MyListAdapter.getItem, so this is the Item from
				// the loaded list.
				Item item = (Item) parent.getItemAtPosition(position);
				// The item travels as a JSON string, which the detail screen parses back into the
				// same Item class.
				String json = JSON.toJSONString(item);
				i.putExtra("json", json);
				startActivity(i);

			}
		});
	}

	/**
	 * Plain holder for one notice, filled by fastjson from the server's keys and written back out
	 * to JSON for the detail screen.
	 */
	public static class Item
	{
		public String id;
		public String fromname;
		public String recvid;
		public String toname;
		public String content;
		public String time;
		public String theme;
	}

	protected class MyListAdapter extends BaseAdapter
	{
		Context mContext;
		List<Item> data;

		MyListAdapter(Context context, List<Item> list)
		{
			mContext = context;
			data = list;
		}

		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public Object getItem(int position)
		{
			return data.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are just positions, so they are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Item item = (Item) getItem(position);
			ViewHolder holder;
			// Rows are inflated only when the ListView has no recycled view to offer; recycled
			// rows reuse the holder stored in their tag.
			if (null == convertView)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sjtz_item,null);
				holder = new ViewHolder();
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Row text is the theme; the body content appears only on the detail screen.
			holder.tv1.setText(item.theme);
			// Drops the seconds from the server time (24-hour HH in both patterns).
			holder.tv2.setText(DateUtil.format(item.time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
			return convertView;
		}

	}

	/**
	 * Caches a row's two TextViews so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	private static class ViewHolder
	{
		public TextView tv1;
		public TextView tv2;
	}
}

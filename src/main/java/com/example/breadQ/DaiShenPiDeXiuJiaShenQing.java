/*
 * An activity that fetches pending entries from the server, lists each entry's name, and opens
 * Approve for the entry tapped. load reads ROOT, COMP, USERID and STFID from Pref and posts them
 * with getType to ROOT + "ViewCount/view". It then maps the parsed response to Item objects and
 * hands them to paint. paint binds the list and starts Approve with request code 100; a
 * non-cancelled return reloads the list and sets refreshParent, so Home later reports RESULT_OK to
 * the caller.
 */
package com.example.breadQ;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

public class DaiShenPiDeXiuJiaShenQing extends Base {

	@Override
	protected String $getTitle() {
		return "待审批";
	}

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
		load();
	}
	
	/**
	 * Set once an Approve screen returns a non-cancelled result and never reset, so Home tells the
	 * caller to refresh as well.
	 */
	boolean refreshParent = false;
	/**
	 * One client per activity, so load can cancel this activity's earlier request before posting a
	 * new one.
	 */
	private final AsyncHttpClient httpClient = new AsyncHttpClient();
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0 is RESULT_CANCELED: nothing changed, so there is no reload.
		if (0 == resultCode)
			return;
		switch (requestCode) {
		// Matches the request code paint uses when opening Approve.
		case 100:
			refreshParent = true;
			load();
			break;
		default:
				break;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (refreshParent)
				setResult(RESULT_OK);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * 自定义数据实体 
	 */
		private static class Item {
			/**
			 * fastjson fills these by field name: name is shown in the row, and billid is passed
			 * to Approve.
			 */
			public String name, billid;
		}

		/**
		 * Sent as "typ"; being protected, a subclass can override it to request a different list.
		 */
		protected String getType() {
			return "1";
		}
		
		private void load() {
			AsyncHttpClient client = httpClient;
			String url;
			{
				String root = Pref.getString(this, "ROOT", null);
				url = root + "ViewCount/view";
			}
			RequestParams params = new RequestParams();
			{
				String comp = Pref.getString(this, "COMP", null);
				String userid = Pref.getString(this, "USERID", null);
				String stfid = Pref.getString(this, "STFID", null);
				// All three ids are required; if any is missing or empty, a toast shows, no
				// request is sent and the current list stays.
				if (TextUtils.isEmpty(comp) || TextUtils.isEmpty(userid)
				   || TextUtils.isEmpty(stfid))
				{
					toast("没有用户信息，应该是个bug");
					return;
				}
		
				params.put("compCode", comp);
				params.put("userid", userid);
				params.put("stfid", stfid);
				params.put("typ", getType());
			}
			// Drops any in-flight request for this context, so a reload cannot be overwritten by
			// an older response arriving later.
			client.cancelRequests(this, true);
			client.post(this, url, params, new AsyncHttpResponseHandler() {
		
				public void onSuccess(final String responseString) {
					String validJSON = Parser.parse(responseString);
					List<Item> list = JSON.parseArray(validJSON, Item.class);
					paint(list);
				}
		
				public void onFailure(Throwable e, String responseString) {
					toast("网络出错");
				}
		
			});
		}
		
		private void paint(List<Item> list) {
			// A null result returns before the adapter is set; an empty one shows an empty list.
			if (null == list)
				return;
			ListView lv = (ListView) findViewById(R.id.lv);
			// Every paint builds a new adapter, so a reload replaces the whole list rather than
			// merging into it.
			MyListAdapter adapter = new MyListAdapter(this, list);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int pos, long id) {
					Item item = (Item) adapter.getItemAtPosition(pos);
					// Request code 100 routes the result back to the reload in onActivityResult.
					startActivityForResult(new Intent(DaiShenPiDeXiuJiaShenQing.this, Approve.class)
							.putExtra("type", getTypeForNextPage())
							.putExtra("billid", item.billid), 100);
				}
				
			});
		}
		
		/**
		 * 自定义一个 listview 适配器
		 */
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
				return position;
			}
		
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Item item = (Item) getItem(position);
				ViewHolder holder;
				// Rows are inflated only once and tv1 is kept in the tag; recycled rows reuse the
				// stored holder instead of calling findViewById again.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.notice_list_item, null);
					holder = new ViewHolder();
					holder.tv1 = (TextView) convertView.findViewById(R.id.tv1); // 标题
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.tv1.setText(item.name);
				return convertView;
			}
			
		}
		
		private static class ViewHolder {
			TextView tv1;
		}
		
		/**
		 * Passed as the int extra "type" to Approve, separate from the string getType sends to the
		 * server.
		 */
		protected int getTypeForNextPage() {
			return 1;
		}
}

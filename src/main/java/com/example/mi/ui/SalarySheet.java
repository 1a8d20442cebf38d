/*
 * Lists pay periods for the current employee. onCreate starts an asynchronous post to ROOT plus
 * "HRM_HandlePayList/getPayPeriod", with the stored HRMEMPID sent as stfid. When the reply
 * arrives, it is parsed into key/value Items, one per JSON property, and shown in the ListView
 * through ListAdapter. Tapping a row opens SalarySheetInfoActivity with the key as "perid" and the
 * value as "date".
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.breadQ.Base;
import com.example.breadQ.R;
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

public class SalarySheet extends Base {

	private ListView mLV;
	private ListAdapter adapter;
	private List<Item> initListnew=new ArrayList<Item>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// load only sends the request; paint looks up the ListView itself when the response
		// arrives, so it does not depend on initView having run.
		load();
		initView();
	}

	/**
	 * Keeps the last parsed response text.
	 */
	String json;
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url=root+"HRM_HandlePayList"+"/getPayPeriod";
		RequestParams params = new RequestParams();
		String  empid = Pref.getString(this,"HRMEMPID", null);
		params.put("stfid", empid);
		client.post(url, params, new AsyncHttpResponseHandler(){
		@Override
		public void onSuccess(String data) { // 请求成功
			json =Parser.parse(data);
			initListnew=parse(json);
			paint(initListnew);
		}

		public void onFailure(Throwable arg0, String arg) {
			toast("未获取后台系统数据");
		}
	});
	}
	private void paint(List<Item> list) {
		mLV =(ListView) findViewById(R.id.contact_addhy_LV);
		adapter=new ListAdapter(SalarySheet.this,list);
		mLV.setAdapter(adapter);
	}
	 /**
	  * Each top-level property becomes Item(key, value as string); for example {"7":"period A"}
	  * yields one Item with key "7" and val "period A". Items follow the order of obj.keys().
	  * Unparseable text shows a toast and returns an empty list. A value that cannot be read ends
	  * the loop, keeping the items added so far.
	  */
	 private List<Item> parse(String json) {
	            List<Item> result = new ArrayList<Item>();
	            JSONObject obj;
				try {
					obj = new JSONObject(json);
				} catch (JSONException e) {
					e.printStackTrace();
					toast("未获取后台系统数据");
					return result;
				}
	            Iterator<?> ite = obj.keys();
	            while (ite.hasNext()) {
	                String key = (String) ite.next();
	                String val;
					try {
						val = obj.getString(key);
					} catch (JSONException e) {
						e.printStackTrace();
						break;
					}
	                result.add(new Item(key, val));
	            }
	            return result;
	        }
	 
	 private static class Item{
	        public String key;
	        public String val;

	        public Item(String k, String v) {
	            key = k;
	            val = v;
	        }
	    }
	 
	 /**
	  * Binds each Item's val to a salarysheet_item row; update swaps in a new list and redraws the
	  * rows.
	  */
	 public class ListAdapter extends BaseAdapter {

			List<Item> data;
			Context mContext;

			ListAdapter(Context context, List<Item> list) {
				mContext = context;
				data = list;
			}

			public void update(List<Item> uplist) {
				data = uplist;
				notifyDataSetChanged();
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
				ViewHolder vh = null;
				final Item titem=(Item) getItem(position);
				// New rows store their ViewHolder in the tag, and recycled rows reuse it, which
				// avoids repeated findViewById calls.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.salarysheet_item, null);
					vh = new ViewHolder();
					vh.TxtData = (TextView) convertView
							.findViewById(R.id.salarysheet_item_TV);
					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}
				vh.TxtData .setText(titem.val);
				// The listener is reset on every bind, so a recycled row opens the item it
				// currently shows rather than the one it showed before.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jump(titem);
					}
				});
				return convertView;
			}

		}
	/**
	 * Passes the row's key as "perid" and its value as "date" to the detail screen.
	 */
	protected void jump(Item item) {
		Intent in=new Intent(this, SalarySheetInfoActivity.class);
		String date=item.val;
		String perid=item.key;
		in.putExtra("perid", perid);
		in.putExtra("date", date);
		startActivity(in);
	}
	private static class ViewHolder {
		TextView TxtData;
	}
	private void initView() {
		mLV=(ListView) findViewById(R.id.contact_addhy_LV);
		
	}
	@Override
	protected boolean needTitle() {
		return true;
	}
	@Override
	protected String $getTitle() {
		return "工资单";
	}
	@Override
	protected int $getLayout() {
		return R.layout.contacts_addhy;
	}

}

/*
 * Loads the profile for the stored company and staff ids and lists every field of the reply as a
 * key and value row. onCreate calls load, which posts compCode and stfid from Pref to ROOT plus
 * "HRM_HandleStf/getInfo". On success the body goes through Parser.parse, then parse turns each
 * top-level JSON key into an Item. Finally, paint binds those items to the ListView through
 * MyListAdapter.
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

public class Profile extends Base {
	/**
	 * One row: a top-level JSON key and its value as a string.
	 */
	private static class Item
	{
		public String key;
		public String val;
		public Item(String k,String v)
		{
			this.key=k;
			this.val=v;
		}
	}
	/**
	 * Caches the two row TextViews in a recycled row's tag so that getView skips findViewById on
	 * reuse.
	 */
	private static class ViewHolder
	{
		TextView tv1;
		TextView tv2;
	}
	/**
	 * Read-only adapter over the list that paint passes in. Positions double as ids.
	 */
	protected class MyListAdapter extends BaseAdapter 
	{
		Context mContext;
		List<Item> data;
		MyListAdapter(Context context,List<Item> list)
		{
			mContext=context;
			data=list;
		}
		public int getCount() {
			return data.size();
		}
		public Object getItem(int position) {
			return data.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			Item item=(Item) getItem(position);
			ViewHolder h=null;
			// Rows are inflated only when the ListView has none to recycle; otherwise the holder
			// saved in the tag is reused.
			if(convertView==null)
			{
				convertView=LayoutInflater.from(mContext).inflate(R.layout.att_list_item, null);
				h=new ViewHolder();
				h.tv1=(TextView) convertView.findViewById(R.id.tv1);
				h.tv2=(TextView) convertView.findViewById(R.id.tv2);
				convertView.setTag(h);
			}
			else 
			{
				h=(ViewHolder) convertView.getTag();
			}
		
			h.tv1.setText(item.key);
			h.tv2.setText(item.val);
			return convertView;
		}
}
	@Override
	protected String $getTitle() {
		return "个人信息";
	}

	@Override
	protected int $getLayout() {
		return R.layout.cal_detail;
	}
	@Override
	protected boolean needTitle() 
	{
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		load();		
	}
	private List<Item> parse(String json)
	{
		// A reply that is not valid JSON yields an empty list, so paint shows no rows.
		List<Item> result=new ArrayList<Item>();
		JSONObject obj=null;
		try {
			obj=new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return result;
		}
		// Rows follow whatever order obj.keys() yields.
		Iterator<String> ite=obj.keys();
		while(ite.hasNext())
		{
			String key=ite.next();
			String val=null;
			try {
				val=obj.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
				// If reading a value fails, the loop stops and keeps the items gathered so far.
				break;
			}
			result.add(new Item(key, val));
		}
		return result;
	}
	private void load() 
	{
		// A new client is made per call; load runs once, from onCreate.
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url=root+"HRM_HandleStf/getInfo";
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() 
		{
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				List<Item>list=parse(json);
				// Each success builds and attaches a new adapter rather than updating an existing
				// one.
				paint(list);
			}
			public void onFailure(Throwable e, String response) {
				toast("网络出错");
			}
		});
	}


	private void paint(List<Item> list) {
		ListView lv=(ListView) findViewById(R.id.lv);
		MyListAdapter a=new MyListAdapter(this, list);
		lv.setAdapter(a);
		
	}

}

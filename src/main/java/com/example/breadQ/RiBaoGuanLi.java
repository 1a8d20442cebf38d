/*
 * Shows a report menu that starts with one fixed entry and then grows by the entries the server
 * returns. onCreate finds the list view, paintFixedItems builds the adapter around the fixed
 * entry, and load appends the server's entries to that same list once they arrive. Tapping a row
 * passes it to jump, which picks a screen by the row's code; unknown codes are ignored.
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
import android.widget.ImageView;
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

public class RiBaoGuanLi extends Base {

	ListView lv;
	MyListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// lv must be set before paintFixedItems, and the adapter must exist before load's reply
		// reaches append.
		lv = (ListView) findViewById(R.id.lv);
		paintFixedItems();
		load();
	}

	/**
	 * load data from server
	 */
	protected void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.RI_BAO_GUAN_LI;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		
		params.put("compCode", comp);
		params.put("stfid", stfid);
		
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String json) {
				json = Parser.parse(json);
				// Each array element becomes an Item through its code and name fields.
				List<Item> list = JSON.parseArray(json, Item.class);
				append(list);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}

	protected void paintFixedItems() {
		List<Item> list = new ArrayList<Item>();
		list.add(new Item("wdrb", "我的日报"));
		
		adapter = new MyListAdapter(this,list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			 @Override  
			public void onItemClick(AdapterView<?> adapter, View view,int pos, long id) {  
				Item item = (Item) adapter.getItemAtPosition(pos);  
				jump(item);
			}
		});
	}
	
	protected void append(List<Item> more) {
		adapter.append(more);
	}
	
	protected class MyListAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data ;
		int icon = R.drawable.contact_list_owner_bandage;
		
		MyListAdapter(Context context,List<Item> data){
 			mContext = context;
 			this.data = data;
 		}
		
		public void append(List<Item> more){
			// Adds to the same list that holds the fixed entry, so that entry stays first. Two
			// entries from the server make three rows.
			data.addAll(more);
			this.notifyDataSetChanged();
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
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.manager_list_item,null);
				holder = new ViewHolder();
				holder.iv = (ImageView)convertView.findViewById(R.id.iv);
				holder.tv = (TextView)convertView.findViewById(R.id.tv);
 				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
 			}
 			
			// Only the name is set; the row's image is left as the layout has it.
			holder.tv.setText(item.name);
			
 			return convertView;
		}
		
	}
	
	private static class ViewHolder {
		ImageView iv;
		TextView tv;
	}

	protected void jump(Item item) {

		Intent intent = new Intent();
 		// wdrb is the fixed entry; the other codes can only come from the server's list.
 		if (item.code.equals("wdrb")) {
			intent.setClass(this, WoDeRiBao.class);
		} else if (item.code.equals("p_xiaol")) {
			intent.setClass(this, XiaoLiangGuanLi.class);
		} else if (item.code.equals("p_kuc")) {
			intent.setClass(this, KuCunGuanLi.class);
		} else if (item.code.equals("p_Jinp")) {
			intent.setClass(this, JingPinGuanLi.class);
		} else if (item.code.equals("p_Chenl")) {
			intent.setClass(this, ChenLieGuanLi.class);
		}else {
			return;
		}
 
		// Started without a result, so returning from these screens reloads nothing.
		startActivity(intent);
	}

	@Override
	protected String $getTitle() {
		return "日报管理";
	}

	@Override
	protected int $getLayout() {
		return R.layout.listview;
	}
	private static class Item{
		public String code;
		public String name;
		/**
		 * No-argument constructor for the JSON parser, which fills code and name from the
		 * response.
		 */
		public Item(){}
		public Item(String code,String name){
			this.code = code;
			this.name = name;
		}
	}
	
	private void jum(Item item) {
	}

}

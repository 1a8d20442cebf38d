/*
 * Fetches one pay period's salary entries for the stored employee id and shows them as name/value
 * rows in a list, with a header showing the value held in realityPay. onCreate starts the request
 * and then looks up the list view, and the response handler's callbacks are delivered on the main
 * thread after onCreate returns, so mLV is set by the time paint runs. The success callback fills
 * list and realityPay, then paint builds the adapter and header from them.
 */
package com.example.mi.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class SalarySheetInfoActivity extends Base{
	private List<Item> list = null;
	private ListView mLV;
	String json;
	private ListAdapter adapter;
	private TextView mTxt;
	/**
	 * Stays "0" in the header when no entry named 实发工资 comes back.
	 */
	String realityPay = "0";
	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return getIntent().getStringExtra("date");
	}

	@Override
	protected int $getLayout() {
		return R.layout.contacts_addhy;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		load();
		initView();
	}
	private void load(){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root+"HRM_HandlePayList/getPayList";
		RequestParams params = new RequestParams();
		String stfid = Pref.getString(this, "HRMEMPID", null);
		String perid = getIntent().getStringExtra("perid");
		params.put("stfid", stfid);
		params.put("perid", perid);
		// Dismissed in both the success and the failure callback, so the spinner never outlives
		// the request.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler(){ 
			public void onSuccess(String response){
				dlg.dismiss();
				// Parser.parse turns the raw response into JSON text, which fastjson maps onto
				// Item objects by the keys name and val.
				String json = Parser.parse(response);
				list = JSON.parseArray(json,Item.class);
				// the header shows the net pay entry
				for (int i = 0; i < list.size(); i++) {
					if ("实发工资".equals(list.get(i).name)) {
						realityPay = list.get(i).val;
					}
				}
				paint(list);
			};
			public void onFailure(Throwable e, String response){
				dlg.dismiss();
				toast("未获取后台系统数据");
			};
		});
		
	}
	private void paint(List<Item> list){
		adapter = new ListAdapter(this, list);

		// The header is added before setAdapter, the order ListView has long required for header
		// views to be accepted.
		View vHeader = getLayoutInflater().inflate(R.layout.salarysheet_info_head, null);
		mTxt = (TextView) vHeader.findViewById(R.id.salarysheet_info_head_Txt);
		mLV.addHeaderView(vHeader);
		mLV.setAdapter(adapter);
		mTxt.setText(realityPay);
	}
	private void initView(){
		mLV = (ListView) findViewById(R.id.contact_addhy_LV);
	}
	/**
	 * One salary line as delivered by the server, filled by fastjson through its public fields.
	 */
	public static class Item{
		public String name;
		public String val;
	}
	/**
	 * Holds the list it is given by reference; update swaps in a new list and calls
	 * notifyDataSetChanged so the ListView redraws.
	 */
	public class ListAdapter extends BaseAdapter{
		Context mContext;
		List<Item> data;
		ListAdapter(Context context, List<Item> list)
		{ 
			this.mContext = context; 
			this.data = list;
		}
		public void update(List<Item> uplist){
			this.data = uplist;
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
			// Row ids are just positions, so they carry no stable identity across updates.
			return position;   
		}  
		@Override  
		public View getView(int position, View convertView, ViewGroup parent) {  
			Item titem = (Item) getItem(position); 
			ViewHolder vh;
			// A new row is inflated only when ListView has no recycled view to hand over;
			// otherwise the cached ViewHolder from the tag avoids repeating findViewById.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.salarysheet_info_item, null);
				vh = new ViewHolder();
				vh.TxtTitle = (TextView) convertView.findViewById(R.id.salarysheet_info_item_TxtTiele);
				vh.TxtSal = (TextView) convertView.findViewById(R.id.salarysheet_info_item_TxtSal);
				convertView.setTag(vh);
			 }else{
				vh = (ViewHolder) convertView.getTag();
			 }
			vh.TxtTitle.setText(titem.name);
			vh.TxtSal.setText(titem.val);
			return convertView;  
		} 
	}
	
	/**
	 * Caches the two text views of a row so recycled rows can be rebound without lookups.
	 */
	private static class ViewHolder{
		TextView TxtTitle,TxtSal;
	}
	
}

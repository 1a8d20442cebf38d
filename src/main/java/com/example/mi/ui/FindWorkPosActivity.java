/*
 * Lists the job positions the current user has applied for. On creation it posts the company code
 * and staff id kept in preferences, parses the reply into Nominate_Item objects and binds them to
 * the list view through WorkAdapter. Each row shows the position name, a full- or part-time label
 * with the matching pay label, the pay range, the company, the bonus and the time, and reuses row
 * views through ViewHolder. Tapping a row turns its item back into JSON and opens
 * NominateItemActivity with it and the stored user id. The three overrides at the end give the
 * Base superclass its title, title-bar flag and layout.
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

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class FindWorkPosActivity extends Base {
	private ListView mLV;
	private WorkAdapter adapter;
	/**
	 * Holds the last parsed server reply and is null until a request succeeds; the adapter reads
	 * this same list object.
	 */
	private List<Fragment_Nominate.Nominate_Item> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because paint, reached later from the asynchronous reply, sets
		// the adapter on mLV.
		initView();
		LoadWork();
	}
	private void initView(){
		mLV = (ListView) findViewById(R.id.findwork_pos_LV);
	}
	/**
	 * 读取信息
	 */
	private void LoadWork() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(FindWorkPosActivity.this, "ROOT", null);
		String url = root+Const.LOAD_SELFJOB;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(FindWorkPosActivity.this, "COMP", null);
		String stfid = Pref.getString(FindWorkPosActivity.this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		// The callback runs after onCreate has returned, so the list view has no adapter until a
		// reply has been parsed.
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				list = JSON.parseArray(json, Fragment_Nominate.Nominate_Item.class);
				paint(list);
			}

			@Override
			public void onFailure(Throwable error, String content) {

			}

		});
	}

	/**
	 * 为listview添加适配器
	 * 
	 */
	private void paint(final List<Fragment_Nominate.Nominate_Item> list) {
		// A new adapter is built on every call rather than updating the old one, so each reply
		// replaces the whole list.
		adapter = new WorkAdapter(FindWorkPosActivity.this,list);
		mLV.setAdapter(adapter);
	}
	
	private class WorkAdapter extends BaseAdapter {
		Context mContext;
		List<Fragment_Nominate.Nominate_Item> data;
		WorkAdapter(Context context,List<Fragment_Nominate.Nominate_Item> list){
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
			// Rows have no stable id of their own, so the position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			final Fragment_Nominate.Nominate_Item mItem = (Fragment_Nominate.Nominate_Item) getItem(position);
			ViewHolder vh;
			// A recycled row already carries its ViewHolder as its tag, so the nine view lookups
			// run only when a row is first inflated.
			if(convertView == null){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.my_apply_posi_item, null);
				
				vh.posiName = (TextView) convertView.findViewById(R.id.posi_name_tv);
				vh.posiType = (TextView) convertView.findViewById(R.id.posi_type_tv);
				vh.payType = (TextView) convertView.findViewById(R.id.posi_payflag_tv);
				vh.pay = (TextView) convertView.findViewById(R.id.posi_pay_tv);
				vh.compName = (TextView) convertView.findViewById(R.id.posi_comp_tv);
				vh.bonus = (TextView) convertView.findViewById(R.id.posi_bonus_tv);
				vh.bounsState = (TextView) convertView.findViewById(R.id.posi_bonus_state_tv);
				vh.time = (TextView) convertView.findViewById(R.id.posi_time_tv);
				vh.posiState = (TextView) convertView.findViewById(R.id.posi_state_tv);
				
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			vh.posiName.setText(mItem.name);
			// Only the exact style "月薪" (monthly pay) gives the monthly label and the full-time
			// type; any other value, null included, gives the daily label and part-time.
			if("月薪".equals(mItem.style)){
				vh.payType.setText("月薪:");
				vh.posiType.setText("全职");
			}else{
				vh.payType.setText("日薪:");
				vh.posiType.setText("兼职");
			}
			// Turns every "@" into "-", e.g. "3000@5000" shows as "3000-5000".
			String pay = mItem.pay.replace("@", "-");
			vh.pay.setText(pay);
			vh.compName.setText(mItem.rzcomp);
			// Drops ".00" wherever it appears, e.g. "500.00" shows as "500".
			String tjpay = mItem.tjpay.replace(".00", "");
			vh.bonus.setText(tjpay);
			vh.time.setText(mItem.rtime);
			// A fresh listener is attached on every bind, so a recycled row opens the item it now
			// shows, captured as the final mItem.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(FindWorkPosActivity.this,NominateItemActivity.class);
					String json = JSON.toJSONString(mItem);
					intent.putExtra("json", json);
					String mName = Pref.getString(FindWorkPosActivity.this, "USERID", null);
					intent.putExtra("userName", mName);
					startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
	
	private class ViewHolder{
		TextView posiName;
		TextView posiType;
		TextView payType;
		TextView pay;
		TextView compName;
		TextView bonus;
		TextView bounsState;
		TextView time;
		TextView posiState;
		
	}
	@Override
	protected String $getTitle() {
		// The title reads "My applied positions".
		return "我申请的职位";
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected int $getLayout() {
		return R.layout.findwork_pos;
	}

}

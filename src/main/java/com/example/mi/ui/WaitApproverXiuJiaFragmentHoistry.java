/*
 * Loads the records for the current approver and lists them, colouring each row by its state.
 * LoadXiuJiaHoistry posts the HRMEMPID preference to root + "HRM_HandleAttVct/viewPsd" and hands
 * the parsed array to the adapter, which swaps its whole list. A broadcast with action
 * "action.refreshXiujia" triggers the same load again, going through the Handler. Tapping a row
 * serializes that item to JSON and passes it as the "json" extra to
 * WaitApproverXiuJiaHoistryActivity.
 */
package com.example.mi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class WaitApproverXiuJiaFragmentHoistry extends Fragment{
	private ListView mList;
	XJHoistryAdapter xjadapter;
	List<XiuJiaHoistryItem> list;
	
	
	
	/**
	 * Any message triggers a full reload; its fields, including arg1, are not read.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LoadXiuJiaHoistry();
			super.handleMessage(msg);
		}
		
	};
	
	//刷新广播接收器
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This string must stay identical to the action added to the filter in onCreateView,
			// or refreshes never arrive.
			if (intent.getAction().equals("action.refreshXiujia")) {
				Message msg = new Message();
				msg.arg1=1;
				handler.sendMessage(msg);
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.wait_approve_list, container,false);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshXiujia");
		// The receiver is registered on the host activity each time the view is created and
		// unregistered only in onDestroy.
		getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		initView(view);
		LoadXiuJiaHoistry();
		return view;
	}
	private void initView(View view){
		mList = (ListView) view.findViewById(R.id.wait_xiujia_list);
		// The adapter starts with an empty list, so getCount returns 0 until the first response
		// arrives, instead of calling size() on null.
		xjadapter = new XJHoistryAdapter(getActivity(),new ArrayList<XiuJiaHoistryItem>());
		mList.setAdapter(xjadapter);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				Intent inxiujia = new Intent(getActivity(),WaitApproverXiuJiaHoistryActivity.class);
				// The list has no header, so the clicked position maps straight to an index in the
				// adapter's data.
				XiuJiaHoistryItem xiujiaItem = (XiuJiaHoistryItem) arg0.getItemAtPosition(arg2);
				// The whole item is serialized, but the detail screen reads back only pkvl from
				// it.
				String json = JSON.toJSONString(xiujiaItem);
				inxiujia.putExtra("json", json);
				startActivity(inxiujia);
			}
			
		});
		
	}
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
	}
	//加载历史请假数据
	private void LoadXiuJiaHoistry(){
		AsyncHttpClient client = new AsyncHttpClient();
		// The ROOT preference is a prefix, and the endpoint path is appended with no separator
		// added.
		String root= Pref.getString(getActivity(), "ROOT", null);
		String Url = root + "HRM_HandleAttVct/viewPsd";
		RequestParams params = new RequestParams();
		String stfid = Pref.getString(getActivity(), "HRMEMPID", null);		
		params.put("approver",stfid );
		client.post(Url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				// The adapter keeps this same list reference, so each response fully replaces the
				// previous rows.
				list =  JSON.parseArray(json, XiuJiaHoistryItem.class);
				xjadapter.update(list);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// A failure that arrives after the fragment has detached has no activity to show a
				// Toast on, so it is dropped.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}
			
		});
		
	}
	private class XJHoistryAdapter extends BaseAdapter{
		Context mContext;
		List<XiuJiaHoistryItem> data;
		
		/**
		 * Replaces the reference without copying, then notifies the ListView to redraw every row
		 * from the new list.
		 */
		public void update(List<XiuJiaHoistryItem> list){
			this.data = list;
			notifyDataSetChanged();
		}
		
		XJHoistryAdapter(Context context,List<XiuJiaHoistryItem> list){
			this.mContext = context;
			this.data = list;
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
			XiuJiaHoistryItem xiujia = (XiuJiaHoistryItem) getItem(position);
			ViewHolder vh;
	    	
			// Rows are inflated once and their TextViews are cached in a ViewHolder through
			// setTag; recycled rows reuse that holder.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.wait_approver_xiujia_hositry, null);
				vh = new ViewHolder();
				vh.Name = (TextView) convertView.findViewById(R.id.wait_approver_xiujia_hoistry_name);
				vh.JiaBie = (TextView) convertView.findViewById(R.id.wait_approver_xiujia_hoistry_leibie);
				vh.Time = (TextView) convertView.findViewById(R.id.wait_approver_xiujia_hoistry_time);
				vh.Pass = (TextView) convertView.findViewById(R.id.wait_approver_xiujia_hoistry_pass);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			vh.Name.setText(xiujia.name);
			vh.JiaBie.setText(xiujia.type);
			vh.Time.setText(xiujia.time);
			// Both branches set the text colour because a recycled row would otherwise keep the
			// colour of its previous item; only the literal 不通过 is drawn orange.
			if(xiujia.state.equals("不通过")){
				vh.Pass.setText(xiujia.state);
				vh.Pass.setTextColor(mContext.getResources().getColor(R.color.orange));
			}else{
				vh.Pass.setTextColor(mContext.getResources().getColor(R.color.green));
				vh.Pass.setText(xiujia.state);
			}
			
			return convertView;
		}
		
	}
	/**
	 * Holds the four TextViews of one row, so getView skips findViewById on recycled rows.
	 */
	private class ViewHolder{
		TextView Name;
		TextView JiaBie;
		TextView Time;
		TextView Pass;
	}
	//请假历史对象
		public static class XiuJiaHoistryItem{
			/**
			 * Public fields named to match the response keys, so fastjson maps them both ways;
			 * pkvl is the key that the detail screen sends to the server.
			 */
			public String pkvl;
			public String type;
			public String time;
			public String state;
			public String name;
			public String days;
		}
}

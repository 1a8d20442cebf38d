/*
 * Shows the overtime approval history for the employee id stored under HRMEMPID as a list, and
 * opens a detail screen for a tapped row. On view creation it registers a receiver for the
 * action.refreshJiaBan broadcast, builds the list with an empty adapter, then posts the approver
 * id to the viewPsd endpoint. The JSON array in the response replaces the adapter's data. A
 * matching broadcast reaches the handler, which repeats the same load, and the receiver is removed
 * in onDestroyView. Tapping a row serializes its JiaBanHoistryItem to JSON and hands it to
 * WaitApproverJiaBanHoistryActivity, which reads pkvl from it.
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

//加班审批历史列表
public class WaitApproverJiaBanFragmentHoistry extends Fragment{
	private ListView mList;
	/**
	 * Last list parsed from the server; the adapter is given this same reference on each
	 * successful load.
	 */
	private List<JiaBanHoistryItem> list;
	JBHoistryAdapter jbadapter;
	/**
	 * Reloads the whole list for every message the broadcast receiver sends; the message fields
	 * are not inspected.
	 */
	private Handler handler = new Handler() {  
		  
        public void handleMessage(Message msg) {  
        	LoadJiaBanHoistry();
            super.handleMessage(msg);  
      
        }  
          
    }; 
    
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            // Only the refresh action is acted on, matching the single action the filter in
            // onCreateView registers.
            if(action.equals("action.refreshJiaBan")){  
                Message msg = new Message();  
                msg.arg1 = 1;  
                handler.sendMessage(msg);  
            }   
        }  
    };  
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.wait_approve_list, container, false);
		IntentFilter intentFilter = new IntentFilter();  
	    intentFilter.addAction("action.refreshJiaBan"); 
		// Registered each time the view is created and unregistered in onDestroyView, so the two
		// stay paired when the view is recreated.
		getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter); 
		// initView must run before the first load, because the response callback writes into
		// jbadapter.
		initView(view);
		LoadJiaBanHoistry();
		return view;
	}
	
	private void initView(View view){
		mList = (ListView) view.findViewById(R.id.wait_xiujia_list);
		// Starts with an empty list, so getCount returns 0 and the list stays blank until the
		// first response arrives.
		jbadapter = new JBHoistryAdapter(getActivity(), new ArrayList<JiaBanHoistryItem>());
		mList.setAdapter(jbadapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {
				Intent intnet = new Intent(getActivity(),WaitApproverJiaBanHoistryActivity.class);
				// The list has no header view, so pos indexes the adapter data directly.
				JiaBanHoistryItem jiaban = (JiaBanHoistryItem)adapter.getItemAtPosition(pos);
				// The whole item, pkvl included, travels as JSON under the key json; the detail
				// activity parses it back into this same class.
				String json = JSON.toJSONString(jiaban);
				intnet.putExtra("json", json);
				startActivity(intnet);				
			}
			
		});
	}
	
	//获取审批列表数据
	private void LoadJiaBanHoistry(){
		// The URL is the ROOT preference followed by a fixed path, and the stored HRMEMPID is sent
		// as the approver parameter.
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + "HRM_HandleAttOvt/viewPsd";		
		RequestParams params = new RequestParams();
		String stfid = Pref.getString(getActivity(), "HRMEMPID", null);
		params.put("approver", stfid);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				
				String json = Parser.parse(response);
				// The parsed list replaces the adapter data wholesale; rows are not merged with
				// earlier results.
				list = JSON.parseArray(json, JiaBanHoistryItem.class);
				jbadapter.update(list);
				
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// The request can finish after the fragment is detached; with no activity there is
				// no context for the toast, so it returns quietly.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView(); 
		// Undoes the registration from onCreateView so refresh broadcasts stop triggering loads
		// for a destroyed view.
		getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
	}

	/**
	 * Adapter over JiaBanHoistryItem rows that reuses row views through a ViewHolder kept in each
	 * view's tag.
	 */
	private class JBHoistryAdapter extends BaseAdapter{
		private class ViewHolder{
			TextView Name;
			TextView JiaBie;
			TextView Time;
			TextView Pass;
		}
		
		Context mContext;
		List<JiaBanHoistryItem> data;

		JBHoistryAdapter(Context context, List<JiaBanHoistryItem> list){
			
			this.mContext = context;
			this.data = list;
		}
		
		/**
		 * Swaps in the new list reference and asks the ListView to redraw.
		 */
		public void update(List<JiaBanHoistryItem> list){
			data = list;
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
			
			// Row ids are plain positions, so row 2 has id 2, and ids do not follow an item across
			// reloads.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			JiaBanHoistryItem jiaban = (JiaBanHoistryItem)getItem(position);
			
			if (convertView == null) {//缓存view是否为空，convertView为一条listview控件，调用缓存对象，如果缓存对象为空，则新建一个。															
				convertView = LayoutInflater.from(mContext).inflate(R.layout.wait_approver_jiaban_hositry, null);
				vh = new ViewHolder();
				vh.Name = (TextView) convertView.findViewById(R.id.wait_approver_jiaban_hoistry_name);
				vh.JiaBie = (TextView) convertView.findViewById(R.id.wait_approver_jiaban_hoistry_leibie);
				vh.Time = (TextView) convertView.findViewById(R.id.wait_approver_jiaban_hoistry_time);
				vh.Pass = (TextView) convertView.findViewById(R.id.wait_approver_jiaban_hoistry_pass);
								
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}		
			vh.Name.setText(jiaban.name);
			vh.JiaBie.setText(jiaban.type);
			vh.Time.setText(jiaban.time);
			
			// State 不通过 is drawn in orange and any other state in green; both branches set the
			// color because a recycled row keeps its previous color.
			if(jiaban.state.equals("不通过")){
				vh.Pass.setText(jiaban.state);
				vh.Pass.setTextColor(mContext.getResources().getColor(R.color.orange));
			}else{
				vh.Pass.setTextColor(mContext.getResources().getColor(R.color.green));
				vh.Pass.setText(jiaban.state);
			}
			return convertView;
		}		
	}
	
	/**
	 * JSON model for one history row; fastjson fills the public fields by name, and pkvl is the
	 * key the detail screen sends to the server.
	 */
	public static class JiaBanHoistryItem{
		public String name;
		public String type;
		public String time;
		public String hours;
		public String state;
		public String pkvl;
	}
	
		
}

/*
 * Lists outing approval requests for the employee id stored under HRMEMPID and opens a detail
 * screen for a tapped row. onCreateView registers a receiver for action.refreshWaichu, sets up an
 * empty adapter, and posts the approver id to the viewValid endpoint. The JSON array in the
 * response replaces the adapter data. A matching broadcast reaches the handler, which runs the
 * same load again. The receiver is registered in onCreateView and removed in onDestroy.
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

//外出审批列表
public class WaitApproverWaiChuFragment extends Fragment{
	WaiChuAdapter waichuAdapter;
	private List<WaiChuItem> list;
	private ListView mList;
	/**
	 * Reloads the whole list for each message the receiver sends; no field of the message is read.
	 */
	private Handler handler = new Handler() {  
		  
        public void handleMessage(Message msg) {  
            WaiChuLoad();
            super.handleMessage(msg);  
      
        }  
          
    }; 
    
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            // Refresh requests arrive as this action, the only one onCreateView registers the
            // receiver for.
            if(action.equals("action.refreshWaichu")){  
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
	    intentFilter.addAction("action.refreshWaichu"); 
		getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter); 
		// The adapter must exist before WaiChuLoad runs, because the success callback calls
		// waichuAdapter.update.
		initView(view);
		WaiChuLoad();
		return view;
	}
	
	private void initView(View view){
		mList = (ListView) view.findViewById(R.id.wait_xiujia_list);
		waichuAdapter = new WaiChuAdapter(getActivity(), new ArrayList<WaiChuItem>());
		mList.setAdapter(waichuAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {
				Intent waichu = new Intent(getActivity(),WaitWaichuApproverCountActivity.class);
				// No header is added, so pos maps straight to the adapter data.
				WaiChuItem jitem = (WaiChuItem)adapter.getItemAtPosition(pos);
				String json = JSON.toJSONString(jitem);
				// The row, pkvl included, is passed as JSON under the key json to
				// WaitWaichuApproverCountActivity.
				waichu.putExtra("json", json);
				startActivity(waichu);				
			}
			
		});
	}
	
	//获取外出审批列表数据
	private void WaiChuLoad(){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		// The URL is the ROOT preference followed by a fixed path; the stored HRMEMPID is sent as
		// the approver parameter.
		String url = root + "HRM_HandleAttOut/viewValid";		
		RequestParams params = new RequestParams();
		String stfid = Pref.getString(getActivity(), "HRMEMPID", null);
		params.put("approver", stfid);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {

				String json = Parser.parse(response);
				// Replaces the adapter's whole list with the parsed rows, so a refresh shows only
				// the latest server result.
				list = JSON.parseArray(json, WaiChuItem.class);
				waichuAdapter.update(list);
				
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// Returns without a toast when the fragment is no longer attached, since there is
				// no context to show it with.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy(); 
		// Removes the receiver so refresh broadcasts stop reaching the handler.
		getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
	}

		
	public class WaiChuAdapter extends BaseAdapter{
		private class ViewHolder{
			TextView wName;
			TextView wLieBie;
			TextView wTime;
			TextView wDate;
		}
		
		Context mContext;
		List<WaiChuItem> data;

		WaiChuAdapter(Context context, List<WaiChuItem> list){
			this.mContext = context;
			this.data = list;
		}
		
		/**
		 * Takes the new list reference as it is and triggers a redraw of the ListView.
		 */
		public void update(List<WaiChuItem> list){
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
			
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			WaiChuItem item = (WaiChuItem)getItem(position);
			if (convertView == null) {//缓存view是否为空，convertView为一条listview控件，调用缓存对象，如果缓存对象为空，则新建一个。															
				// A row view is inflated only when there is none to reuse; otherwise the recycled
				// view and the ViewHolder in its tag are used.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.wait_approve_waichu_list_item, null);
				vh = new ViewHolder();
				vh.wName = (TextView) convertView.findViewById(R.id.wait_xiujia_name);
				vh.wLieBie = (TextView) convertView.findViewById(R.id.wait_xiujia_jiabie);
				vh.wTime = (TextView) convertView.findViewById(R.id.wait_xiujia_time);
				vh.wDate = (TextView) convertView.findViewById(R.id.wait_xiujia_date);
								
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}		
			vh.wName.setText(item.name);
			// The category TextView displays the state field, not a type field.
			vh.wLieBie.setText(item.state);
			vh.wTime.setText(item.days);  //显示为多少天
			vh.wDate.setText(item.time);
			return convertView;
		}		
	}
	
	/**
	 * JSON model for one outing request; pkvl is the key passed on to the detail screen.
	 */
	public static class WaiChuItem{
		public String name;
		public String state;
		public String time;
		public String days;
		public String pkvl;
	}
	
		
}

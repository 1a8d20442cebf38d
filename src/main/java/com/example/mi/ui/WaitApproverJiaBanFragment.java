/*
 * Lists overtime requests waiting for the current user's approval. onCreateView registers a
 * receiver for "action.refreshJiaBan", installs an empty adapter and posts the stored HRMEMPID as
 * "approver", and the JSON array reply replaces the adapter's list. A matching broadcast is passed
 * through a Handler back to JiaBanLoad, so the list reloads. Tapping a row opens the detail
 * activity with that item serialized as JSON, and onDestroyView unregisters the receiver
 * registered in onCreateView.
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

public class WaitApproverJiaBanFragment extends Fragment {

	private ListView mList;
	private List<JiaBanItem> list;
	JiaBanAdapter jiabanAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view1 = inflater.inflate(R.layout.wait_approve_list,
				container, false);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshJiaBan");
		// Registration happens once per view creation and is paired with the unregister in
		// onDestroyView, so each view lifetime holds exactly one registration.
		getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		initView(view1);
		JiaBanLoad();
		return view1;
	}

	private void initView(View view) {
		mList=(ListView)view.findViewById(R.id.wait_xiujia_list);
		// The adapter starts with an empty list, so the ListView is valid before the reply
		// arrives.
		jiabanAdapter=new JiaBanAdapter(getActivity(), new ArrayList<JiaBanItem>());
		mList.setAdapter(jiabanAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent jiaban=new Intent(getActivity(),WaitJiaBanApproverCountActivity.class);
				// getItemAtPosition returns the adapter's getItem, which is the JiaBanItem itself.
				JiaBanItem jitem=(JiaBanItem)parent.getItemAtPosition(position);
				String json=JSON.toJSONString(jitem);
				jiaban.putExtra("json", json);
				startActivity(jiaban);
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
	}
	
	private void JiaBanLoad(){
		
		AsyncHttpClient client=new AsyncHttpClient();
		String root=Pref.getString(getActivity(), "ROOT", null);
		String url=root+"HRM_HandleAttOvt/viewValid";
		RequestParams params=new RequestParams();
		// The approver key is the HRMEMPID preference, not the STFID used by other screens.
		String stfid = Pref.getString(getActivity(), "HRMEMPID", null);
		params.put("approver", stfid);
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				String json=Parser.parse(response);
				// The field and the adapter end up sharing the same parsed list object.
				list=JSON.parseArray(json,JiaBanItem.class);
				jiabanAdapter.update(list);
			}
			
			@Override
			public void onFailure(Throwable e, String response) {
				// Once the fragment is detached there is no context for the toast, so the failure
				// is dropped.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private class JiaBanAdapter extends BaseAdapter {

		Context mContext;
		List<JiaBanItem> data;

		JiaBanAdapter(Context context, List<JiaBanItem> list) {
			mContext = context;
			data = list;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		/**
		 * The reference is replaced, not copied, and notifyDataSetChanged makes the ListView
		 * redraw its rows.
		 */
		private void update(List<JiaBanItem> list) {
			data = list;
			this.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, since items carry no numeric key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			JiaBanItem item=(JiaBanItem) getItem(position);
			ViewHolder vh = null;
			
			// New rows cache their four TextViews in a ViewHolder tag, and recycled rows reuse it
			// instead of calling findViewById again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext)
						.inflate(R.layout.wait_approve_jiaban_list_item, null);
				vh = new ViewHolder();
				vh.jName = (TextView) convertView.findViewById(R.id.wait_xiujia_name);
				vh.jJiaBie = (TextView) convertView.findViewById(R.id.wait_xiujia_jiabie);
				vh.jTime = (TextView) convertView.findViewById(R.id.wait_xiujia_time);
				vh.jDate = (TextView) convertView.findViewById(R.id.wait_xiujia_date);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			vh.jName.setText(item.name);
			vh.jJiaBie.setText(item.type);
			// The days value goes into the jTime view and the time value into the jDate view.
			vh.jTime.setText(item.days);
			vh.jDate.setText(item.time);
			
			return convertView;
		}
	}
	
	private class ViewHolder {
		TextView jName,jJiaBie,jTime,jDate;
	}

	public static class JiaBanItem{
		/**
		 * fastjson maps these public fields by name, both when parsing the reply and when
		 * serializing an item for the detail screen.
		 */
		public String pkvl,type,name,days,time,state;
	}
	
	/**
	 * Created on the thread that builds the fragment, this Handler runs the reload there instead
	 * of inside the receiver's onReceive.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			JiaBanLoad();
			super.handleMessage(msg);
		};
	};
	
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// The registered filter matches only this action, so this check repeats it before
			// posting the reload message.
			if (intent.getAction().equals("action.refreshJiaBan")) {
				Message msg = new Message();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		}
	};
}

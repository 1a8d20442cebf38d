/*
 * Shows the staff member's leave list with the annual-leave figure above it, fetched from the
 * server each time the page becomes visible. onCreateView finds the views and loads at once if the
 * page is already visible. setUserVisibleHint loads when the page becomes visible after the view
 * exists, which covers either order of the two calls. loadYear fills the hour text and load
 * replaces the list, each with one POST carrying HRMEMPID as stfid.
 */
package com.example.mi.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class Fragment_XiuJiaLieBiao extends Fragment{
	private ListAdapter adapter;
	private TextView mTxtHour;
	private ListView mLV;
	private View mV;
	/**
	 * Latest list from load; replaced wholesale on each successful reply.
	 */
	private List<Item> init=new ArrayList<Item>();
	  
    /**
     * Reply of getAnnual; only annual is read.
     */
    public static class Year_Item {
      	public String annual;
    }

	@Override
	public View onCreateView(LayoutInflater inflater,
            ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.shen_qing_lie_biao, container,false);
        initView(view);
        // Skips the fetch when the page is created off-screen; setUserVisibleHint then loads once
        // it is shown.
        if (getUserVisibleHint()) {
            loadYear();
            load();
        }
        return view;
    }
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // getView() is null before onCreateView, when mTxtHour and mLV are not yet set, so loading
	    // then would fail; the check leaves that case to onCreateView.
	    if (isVisibleToUser && getView() != null) {
	    	loadYear();
	    	load();
	    }
    }
	
	private void loadYear(){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root+ "HRM_HandleAttVct/getAnnual";
		RequestParams params = new RequestParams();
		String stfid=Pref.getString(getActivity(),"HRMEMPID", null);
		params.put("stfid",stfid);

		client.post(url, params, new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(String response) {
            	String json = Parser.parse(response);
            	Year_Item item =JSON.parseObject(json, Year_Item.class);
            	// The annual value is shown exactly as returned, without formatting.
            	mTxtHour.setText(item.annual);
            }
            @Override
            public void onFailure(Throwable e, String response) {
            	Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
            }
        });
	}
	
	private void load(){
		
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root+ "HRM_HandleAttVct/viewTitle";
		RequestParams params = new RequestParams();
		String stfid=Pref.getString(getActivity(),"HRMEMPID", null);
		params.put("stfid",stfid);

		client.post(url, params, new AsyncHttpResponseHandler(){
	        
            @Override
            public void onSuccess(String response) {
            	String loadjson = Parser.parse(response);
            	// Each reply becomes a new list and a new adapter in paint, so previous rows are
            	// dropped, not merged.
            	init =JSON.parseArray(loadjson, Item.class);		
            	paint(init);
            }
            @Override
            public void onFailure(Throwable e, String response) {
            	Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
            }
        });
	}
	
	
	private void paint(List<Item> init){
		adapter=new ListAdapter(getActivity(),init);
		mLV.setAdapter(adapter);
	}
	private void initView(View view){
		 mTxtHour= (TextView) view.findViewById(R.id.shenqingliebiao_hour);
		 mLV= (ListView) view.findViewById(R.id.shenqingliebiao_LV);				
		 mV= view.findViewById(R.id.shenqingliebiao_V);	
	}

	/**
	 * One leave record as the server sends it, with every field a string.
	 */
	public static class Item {
		public String time;
		public String type;
		public String days;
		public String state;

	}
	public class  ListAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data;
		 
		ListAdapter(Context context,List<Item> data1) {
			mContext = context;
			data=data1;
		}
	
		/**
		 * Swaps in a new list and redraws without recreating the adapter.
		 */
		public void update(List<Item> uplist) {
			data=uplist;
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
	    public long getItemId(int arg0) {
	        return arg0;
	    }
	    
		@Override
	    public View getView(int arg0, View arg1, ViewGroup arg2) {
	    	Item titem = (Item) getItem(arg0);
	        ViewHolder vh;
	        if (arg1 == null) {
	            arg1 = LayoutInflater.from(mContext).inflate(R.layout.shenqingliebiao_item, null);
	            vh = new ViewHolder();
	            vh.TxtTime = (TextView)arg1.findViewById(R.id.shenqingliebiao_item_TxtTime);
	            vh.TxtType = (TextView)arg1.findViewById(R.id.shenqingliebiao_item_TxtType);
	            vh.TxtDays = (TextView)arg1.findViewById(R.id.shenqingliebiao_item_TxtDays);
	            vh.TxtState = (TextView)arg1.findViewById(R.id.shenqingliebiao_item_TxtState);
	            arg1.setTag(vh);
	        } else {
	                vh = (ViewHolder) arg1.getTag();
	        }
	        vh.TxtTime.setText(titem.time);
	        vh.TxtType.setText(titem.type);
	        vh.TxtDays.setText(titem.days);
	        // The approved state gets one text colour, and every other state, null included, gets
	        // another.
	        if("已审批".equals(titem.state)){
	        	vh.TxtState.setTextColor(0xFFFF9844);
	        	vh.TxtState.setText(titem.state);
	        
	        }else{
	           	vh.TxtState.setTextColor(0xFF3CB927);
	        	vh.TxtState.setText(titem.state);   
	        }
	        return arg1;
	    }
	}
	
	private static class ViewHolder {

		TextView TxtTime;
		TextView TxtType;
		TextView TxtDays;
		TextView TxtState; 
	}
}

/*
 * Lists records fetched by posting compCode and stfid to ROOT + MBQ_TIXIAN, shown through
 * TiXianAdapter. The my_purse_recharge view starts MyPurseRechargeActivity with request code 800.
 * A "success" result from it reloads the list and sets needRefresh. While needRefresh is set,
 * leaving through back(View) or the back key sets RESULT_OK with result "success". MyPurseActivity
 * reads that result for its request 801 and reloads its own data.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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

import java.util.ArrayList;
import java.util.List;

public class MyPurseTiXianActivity extends Base implements View.OnClickListener{
	private List<TiXianItem> list;
	private TiXianAdapter adapter;
	private ListView listView;
	private boolean needRefresh=false;// 是否需要刷选账户余额
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		Load();
	}
	
	private void init(){
		listView=(ListView) findViewById(R.id.listView);
		// Starts empty, so no rows show before the first response.
		adapter =new TiXianAdapter(MyPurseTiXianActivity.this, new ArrayList<TiXianItem>());
		listView.setAdapter(adapter);
		
		findViewById(R.id.my_purse_recharge).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_purse_recharge:
			Intent chongzhi =new Intent(this,MyPurseRechargeActivity.class);
			// 800 must match the case in onActivityResult.
			startActivityForResult(chongzhi, 800);
			break;

		default:
			break;
		}
	}
	
	private void Load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.MBQ_TIXIAN;
		RequestParams params = new RequestParams();
	    String comp = Pref.getString(this, "COMP", null);
	    String stfid = Pref.getString(this, "STFID", null);
	    params.put("compCode", comp);
	    params.put("stfid", stfid);
	    client.post(url, params, new AsyncHttpResponseHandler() {
	    	@Override
	    	public void onSuccess(String resp) {
	    		String s = Parser.parse(resp);
	    		// The JSON keys must be fs, time, pay and phone to fill TiXianItem.
	    		list = JSON.parseArray(s, TiXianItem.class);
	    		adapter.update(list);
	    	}
	    	
	    	@Override
	    	public void onFailure(Throwable e, String errMsg) {
	    		// The list keeps its earlier rows on failure.
	    		toast("加载失败");
	    	}
	    });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 800:
			// Only the "result" extra is checked, not resultCode.
			if(data!=null&&"success".equals(data.getStringExtra("result"))){
				Load ();
				// Once set, needRefresh stays true for the rest of this screen's life.
				needRefresh=true;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void back(View v) {
		// The result is set before super.back runs, so it is in place when this screen closes.
		if(needRefresh){
			Intent result = new Intent();
			result.putExtra("result", "success");
			setResult(RESULT_OK, result);
		}
		super.back(v);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Gives the hardware back key the same result as back(View).
		if(keyCode == KeyEvent.KEYCODE_BACK && needRefresh){
			Intent result = new Intent();
			result.putExtra("result", "success");
			setResult(RESULT_OK, result);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected String $getTitle() {
		return "消费";
	}
	@Override
	protected int $getLayout() {
		return R.layout.my_purse_recharge;
	}
	@Override
	protected boolean needTitle() {
		return true;
	}
	
	/**
	 * Every value is a String; pay is parsed only when shown.
	 */
	public static class TiXianItem{
		public String fs;
	       public String time;
	       public String pay;
	       public String phone;
	}
	
	private class TiXianAdapter extends BaseAdapter{
		Context mContext;
		List<TiXianItem> data;

		TiXianAdapter(Context context, List<TiXianItem> list) {
			this.mContext = context;
			this.data = list;
		}

		public void update(List<TiXianItem> list) {
			data = list;
			notifyDataSetChanged();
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

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			TiXianItem mItem = (TiXianItem) getItem(position);
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.tixian_item, null);
				vh.typeName = (TextView) convertView.findViewById(R.id.typeName);
				vh.time = (TextView) convertView.findViewById(R.id.time);
				vh.content = (TextView) convertView.findViewById(R.id.content);
				vh.money = (TextView) convertView.findViewById(R.id.money);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// fs goes to the type label and phone to the content line.
			vh.typeName.setText(mItem.fs);
			vh.time.setText(mItem.time);
			vh.content.setText(mItem.phone);
			// pay must hold a decimal number; "30" shows as "30.0".
			float money = Float.valueOf(mItem.pay);
			vh.money.setText(String.valueOf(money));
			
			return convertView;
		}
		
	}
	
	private static class ViewHolder {
		TextView typeName;
		TextView time;
		TextView money;
		TextView content;
	}
}

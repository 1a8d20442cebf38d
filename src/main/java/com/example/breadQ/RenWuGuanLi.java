/*
 * Shows a two-row task menu, one row for viewing tasks and one for viewing feedback, each with a
 * badge for its pending count. paint builds the rows and the adapter, then checkNum asks the
 * server for the counts and hands them to the adapter through updateNum. Tapping a row, or the
 * publish item in the options menu, opens another screen with request code 100. When that screen
 * returns with anything but a cancel, onActivityResult notifies the parent and fetches the counts
 * again.
 */
package com.example.breadQ;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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

public class RenWuGuanLi extends Base {

	ListView lv;
	MyListAdapter adapter;
	/**
	 * One shared client, so checkNum can cancel its own earlier count request before it starts
	 * another.
	 */
	private final AsyncHttpClient httpClient = new AsyncHttpClient();
	@Override
	protected int $getLayout() {
		return R.layout.listview;
	}
	@Override
	protected String $getTitle() {
		return "任务管理";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// paint must run first, because updateNum drops the counts while the adapter is still
		// null.
		paint();
		checkNum();
	}

	
	private void checkNum(){
		AsyncHttpClient client = httpClient;
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.REN_WU_SHU_LIANG;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		// Without a company code and a staff id, no request is sent and both badges stay hidden at
		// zero.
		if(TextUtils.isEmpty(comp)||TextUtils.isEmpty(stfid))return;
		
		params.put("compCode", comp);
		params.put("stfid", stfid);
		
		// Cancels any count request still running for this screen. After repeated returns from
		// child screens, only the latest answer updates the badges.
		client.cancelRequests(this, true);
		client.post(this, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String json) {
				// The raw body goes through Parser.parse before fastjson maps its renwu and fankui
				// fields onto Res.
				json = Parser.parse(json);
				Res r = JSON.parseObject(json, Res.class);
				updateNum(r);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}
	
	private void updateNum(Res r){
		if(adapter!=null){
			adapter.updateNum(r.renwu, r.fankui);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Pending counts from the server: renwu drives the badge on row 0, and fankui the badge on row
	 * 1.
	 */
	public static class Res{
		public int renwu;
		public int fankui;
	}
	
	private static class Item{
		public String code;
		public String name;
		public Item(){}
		public Item(String code,String name){
			this.code = code;
			this.name = name;
		}
	}
	
	private void paint() {
		List<Item> list = new ArrayList<Item>();
		list.add(new Item("ckrw","查看任务"));
		list.add(new Item("ckfk","查看反馈"));
		
		lv = (ListView) findViewById(R.id.lv);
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
	protected class MyListAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data ;
		int icon = R.drawable.contact_list_owner_bandage;
		int renwu = 0;
		int fankui = 0;
		MyListAdapter(Context context,List<Item> data){
 			mContext = context;
 			this.data = data;
 		}
		
		/**
		 * 更新代办的任务数
		 */
 		public void updateNum(int renwu,int fankui){
 			this.renwu = renwu;
 			this.fankui = fankui;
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
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sjtz_itemh,
						null);
				holder = new ViewHolder();
				holder.tv1 = (ImageView) convertView.findViewById(R.id.tv1);
				holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
				holder.unread = (TextView)convertView.findViewById(R.id.unread);
 				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
 			}
			
			
			holder.tv2.setText(item.name);
			
			// Badges are tied to position, not to the item code. With renwu 3 and fankui 0, row 0
			// shows "3" and row 1 hides its badge. The GONE branch also clears a badge left behind
			// on a recycled row.
			if(position==0&&renwu>0){
				holder.unread.setText(String.valueOf(renwu));
				holder.unread.setVisibility(View.VISIBLE);
			}else if(1==position&&fankui>0){
				holder.unread.setText(String.valueOf(fankui));
				holder.unread.setVisibility(View.VISIBLE);
			}else{
				holder.unread.setVisibility(View.GONE);
			}
			 
 			return convertView;
		}
		 
	}
	
	private static class ViewHolder {
		ImageView tv1;
		TextView tv2;
		TextView unread;
	}
	
	protected void jump(Item item) {
		Intent intent = new Intent();
 		// Codes other than the two built in paint start nothing.
 		if (item.code.equals("ckrw")) {
			intent.setClass(this, ChaKanRenWu1.class);
		} else if (item.code.equals("ckfk")){
			intent.setClass(this,ChaKanFanKui1.class);
		}else{
			return;
		}
 		// Request code 100 is what onActivityResult checks before refreshing the counts.
 		startActivityForResult(intent, 100);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child screen changes nothing, so no refresh is done.
		if(resultCode==Activity.RESULT_CANCELED)return;
		switch(requestCode){
		case 100:
			this.parentShouldUpdateNum();
			checkNum();
			break;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ren_wu_guan_li, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = false;
   		switch (item.getItemId()) {
		case R.id.item1:
			// Publishing a task also uses request code 100, so a finished publish refreshes the
			// badges too.
			Intent intent = new Intent(this,FaBuRenWu.class);
			startActivityForResult(intent, 100);
			break;
 			default:
			// The publish case returns false, since b is set only in this default branch.
			b = super.onOptionsItemSelected(item);
		}
 		return b;
	}
}

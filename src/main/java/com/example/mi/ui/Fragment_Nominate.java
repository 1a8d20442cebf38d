/*
 * Shows the signed-in staff member's job nominations with a total bonus header and an
 * auto-scrolling bonus ticker. onCreateView registers a receiver for "refresh_nominate", inflates
 * the layout and calls load. load posts the company code and staff id from Pref, parses the reply
 * into Nominate_Item objects and hands them to paint. paint rebuilds the whole content area each
 * time. A "refresh_nominate" broadcast reaches load through the Handler, so a reload runs on the
 * main thread. mTimer is shared across paint calls and is cancelled both on repaint and in
 * onDestroy.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.tools.TimerTaskForListViewRolling;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class Fragment_Nominate extends Fragment{
	private LinearLayout fragment;
	private TextView title_common;
	/**
	 * Last parsed nomination list; it is replaced on every successful load.
	 */
	private List<Nominate_Item> list;
	String json;
	/**
	 * Current user's USERID, set in paint before the adapter is built; getView compares each row's
	 * first name part against it.
	 */
	String mName="";
	/**
	 * Drives the bonus ticker; only one is kept, so paint cancels the previous one before
	 * scheduling a new one.
	 */
	private Timer mTimer;
	/**
	 * Runs load on the thread that created the Handler, so broadcast-triggered refreshes touch
	 * views from that thread; msg.arg1 is never read.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			load();
			super.handleMessage(msg);
		}
	};
	private BroadcastReceiver mBroadcastRevever = new BroadcastReceiver(){  
        @Override  
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();  
            if("refresh_nominate".equals(action)){  
            	Message msg=new Message();
            	msg.arg1=1;
            	handler.sendMessage(msg);
            }  
        }
    };      
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Registered before the first load so a refresh broadcast sent during the first request
		// still triggers a reload; onDestroy unregisters it.
		registerBoradcastReceiver();
		View view=inflater.inflate(R.layout.nominate_fragment, null);
		initView(view);
		load();
		return view;
	}
	private void initView(View view){
		title_common=(TextView) view.findViewById(R.id.title_id);
		title_common.setText("推荐");
		fragment=(LinearLayout) view.findViewById(R.id.content);
	}
	private void load(){
		AsyncHttpClient client=new AsyncHttpClient();
		// ROOT, COMP and STFID are read fresh on each call, so values changed in Pref take effect
		// on the next refresh.
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root +Const.VIEW_JOBHY;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(),"COMP", null);
		String stfid=Pref.getString(getActivity(), "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		
		client.post(url,params,new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(String result) {
				// The reply can arrive after the fragment has detached, when getActivity is null
				// and no views may be built.
				if(getActivity()==null) return;
				// Parser.parse turns the raw reply into the JSON array text that fastjson maps
				// onto Nominate_Item fields by name.
				json=Parser.parse(result);
				list=JSON.parseArray(json, Nominate_Item.class);//字符串转换为list
				paint(list);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				if(getActivity()==null) return;
				Toast.makeText(getActivity(), "网络出错", Toast.LENGTH_SHORT).show();
			}
		});

	}	
		
	private void paint(List<Nominate_Item> list){
			
			// Each paint starts from an empty container, so repeated refreshes replace the old
			// layout instead of stacking a new one under it.
			fragment.removeAllViews();
			if(mTimer!=null) mTimer.cancel();
			
			// Fixed lines fed to TimerTaskForListViewRolling for the scrolling bonus ticker; they
			// do not come from the server list.
			ArrayList<String> mList=new ArrayList<String>();
			mList.add("xxx1获得推荐金10000块");
			mList.add("xxx2获得推荐金20000块");
			mList.add("xxx3获得推荐金30000块");
			mList.add("xxx4获得推荐金40000块");
			mList.add("xxx5获得推荐金50000块");
			mList.add("xxx6获得推荐金60000块");
			mList.add("xxx7获得推荐金70000块");
			mList.add("xxx8获得推荐金80000块");
		
			//头部，显示总推荐金额
			View head=LayoutInflater.from(this.getActivity()).inflate(R.layout.nominate_head, null);
			TextView headBonusTV=(TextView) head.findViewById(R.id.nominmate_bonus_tv);
			
			// Null (unparsable reply) and empty lists both get the no-nomination layout with a
			// total of 0.
			if (list==null||list.isEmpty()){
				headBonusTV.setText("0");
				
				View view=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_nomi_not_msg, null);
				LinearLayout headLL=(LinearLayout) view.findViewById(R.id.nomi_head);
				TextView mCheckPosi=(TextView) view.findViewById(R.id.no_nomi_tv);
				ListView bonusLV=(ListView) view.findViewById(R.id.bonusListView);

				//屏蔽手动滑动，只自动滚动
				bonusLV.setOnTouchListener(new View.OnTouchListener() {	
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning true consumes every touch, so the list cannot be dragged by
						// hand and moves only through the timer task.
						return true;
					}
				});
				mCheckPosi.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.setClass(getActivity(), BreadQActivity.class);
						startActivity(intent);
						// Opens a new BreadQActivity and then finishes the instance held in
						// BreadQActivity.instance.
						BreadQActivity.instance.finish();
					}
				});
				headLL.addView(head);
				mTimer=new Timer();
				// First run after 100 ms, then every 100 ms until cancelled by the next paint or
				// onDestroy.
				mTimer.schedule(new TimerTaskForListViewRolling(bonusLV,getActivity(),mList),100,100);
				fragment.addView(view);
				return;
			}
		
			mName = Pref.getString(getActivity(), "USERID", null);
			
			//计算总推荐费
			int bonusMoney = 0;
			// Sums tjpay after dropping ".00": "3000.00" and "500" add up to 3500.
			for(Nominate_Item item : list){
				String money = item.tjpay.replace(".00", "");
				bonusMoney += Integer.valueOf(money);
			}
			headBonusTV.setText(new StringBuilder().append(bonusMoney).toString());
		
			
			View view=LayoutInflater.from(this.getActivity()).inflate(R.layout.fragment_nomi_have_msg, null);
			ListView nominateLV=(ListView) view.findViewById(R.id.nominateListView);
			ListView bonusLV=(ListView) view.findViewById(R.id.bonusListView);
			//屏蔽手动滑动，只自动滚动
			bonusLV.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			// The total-bonus head becomes the list's first row, so it scrolls with the
			// nominations.
			nominateLV.addHeaderView(head);
			FragmentTalkAdapter adapter=new FragmentTalkAdapter(getActivity(),list);
			nominateLV.setAdapter(adapter);
			
			mTimer=new Timer();
			mTimer.schedule(new TimerTaskForListViewRolling(bonusLV,getActivity(),mList),100,100);
			fragment.addView(view);
		}

	 public void registerBoradcastReceiver(){  
		    IntentFilter myIntentFilter = new IntentFilter();  
	        myIntentFilter.addAction("refresh_nominate");    
	        //注册广播        
	        getActivity().registerReceiver(mBroadcastRevever, myIntentFilter);  
	    }  
	 @Override
	public void onDestroy() {
		// 注销广播  
		 getActivity().unregisterReceiver(mBroadcastRevever);  
		if(mTimer!=null) mTimer.cancel();
		super.onDestroy();
	}
	/**
	 * Binds Nominate_Item rows to nominate_item views through a ViewHolder cached in each row's
	 * tag.
	 */
	public class FragmentTalkAdapter extends BaseAdapter{
		Context mContext;
		List<Nominate_Item> data;
		

		FragmentTalkAdapter(Context context,List<Nominate_Item> list){
			mContext=context;
			data=list;
		}
		
		/**
		 * Replaces the backing list and redraws.
		 */
		public void update(List<Nominate_Item> uplist){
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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			final Nominate_Item titem=(Nominate_Item) getItem(position);
			if(convertView==null){	
				convertView=LayoutInflater.from(mContext).inflate(R.layout.nominate_item, null);
				vh=new ViewHolder();
				vh.TxtName=(TextView) convertView.findViewById(R.id.nominate_item_name_tv);
				vh.TxtNomiName=(TextView) convertView.findViewById(R.id.nominate_item_nomi_tv);
				vh.TxtComp=(TextView) convertView.findViewById(R.id.nominate_item_comp_tv);
				vh.TxtPosition=(TextView) convertView.findViewById(R.id.nominate_item_pos_tv);
				vh.TxtPosSty=(TextView) convertView.findViewById(R.id.nominate_item_possty_tv);
				vh.TxtPay=(TextView) convertView.findViewById(R.id.nominate_item_pay_tv);
				vh.TxtPayFlag=(TextView) convertView.findViewById(R.id.nominate_item_payflag_tv);
				vh.TxtState=(TextView) convertView.findViewById(R.id.nominate_item_state_tv);
				vh.TxtBonus=(TextView) convertView.findViewById(R.id.nominate_item_bonus_tv);
				vh.TxtTime=(TextView) convertView.findViewById(R.id.nominate_item_time_tv);
				vh.BtnLL=(LinearLayout) convertView.findViewById(R.id.nominate_item_btnll_ll);
				vh.BtnAccept=(Button) convertView.findViewById(R.id.nominate_item_accept_bt);
				vh.BtnReject=(Button) convertView.findViewById(R.id.nominate_item_reject_bt);
				
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder) convertView.getTag();
			}
			// userName holds the name and the recommender joined by "@": "Li@Wang" shows "Li" with
			// "(推荐人: Wang)", while "Li@Li" or "Li" hides the recommender line.
			String[] name=titem.userName.split("@");
			
			if(name==null||name.length<2||name[0].equals(name[1]))
			{
				vh.TxtNomiName.setVisibility(View.GONE);
				vh.TxtName.setText(name[0]);
			}
			else
			{
				vh.TxtNomiName.setVisibility(View.VISIBLE);
				vh.TxtName.setText(name[0]);
				vh.TxtNomiName.setText("(推荐人: "+name[1]+")");
			}
			
			// flag "1" means applied and waiting; for flag "2" the accept/reject buttons appear
			// only when the row's name equals mName; any other flag shows the unknown-status text.
			if("1".equals(titem.flag)){
				vh.TxtState.setText("申请成功，等待面试邀请");
				vh.BtnLL.setVisibility(View.GONE);
			}else if("2".equals(titem.flag)){
				if(name[0].equals(mName)){
					vh.TxtState.setText("邀请您面试");
					vh.BtnLL.setVisibility(View.VISIBLE);
				}else{
					vh.TxtState.setText("邀请您面试");
					vh.BtnLL.setVisibility(View.GONE);
				}
			}else{
				vh.TxtState.setText("具体流程未知");
				vh.BtnLL.setVisibility(View.GONE);
			}
	
			vh.TxtComp.setText(titem.rzcomp);
			vh.TxtPosition.setText(titem.name);
			// Only the style "月薪" counts as full-time; every other style is shown as not
			// full-time.
			if(titem.style.equals("月薪"))
				vh.TxtPosSty.setText("全职");
			else
				vh.TxtPosSty.setText("非全职");
			vh.TxtPayFlag.setText(titem.style+":");
			// pay stores a range with "@": "3000@5000" is shown as "3000-5000".
			vh.TxtPay.setText(titem.pay.replace("@", "-"));
			vh.TxtBonus.setText(titem.tjpay.replace(".00", ""));
			vh.TxtTime.setText(titem.rtime);
			// Listeners are set again on every bind because rows are recycled, so each click acts
			// on the item currently shown.
			vh.BtnAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					acceptInvite();
				}
			});
			vh.BtnReject.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rejectIncite();
				}
			});
			// titem is final so the click handler opens the item this row was bound to.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jump(titem);
					
				}
			});
			return convertView;
		}
		
	}
	private static class ViewHolder{
		TextView TxtName;
		TextView TxtNomiName;
		TextView TxtComp;
		TextView TxtPosition;
		TextView TxtPosSty;
		TextView TxtPay;
		TextView TxtPayFlag;
		TextView TxtState;
		TextView TxtBonus;
		TextView TxtTime;
		LinearLayout BtnLL;
		Button BtnAccept;
		Button BtnReject;		
	}
	
	/**
	 * Field names match the JSON keys, which fastjson needs both for parsing and for jump's
	 * serialization.
	 */
	public static class Nominate_Item{
		public String age;
		public String allow;
		public String compid;
		public String edu;
		public String flag;
		public String id;
		public String img;
		public String intime;
		public String jbid;
		public String jobexp;
		public String name;
		public String note;
		public String pay;
		public String person;
		public String rcid;
		public String rtime;
		public String rzcomp;
		public String sex;
		public String style;
		public String tjpay;
		public String userName; //姓名@推荐人
		public String week;
		public String workloc;
		public String zpcomp;
		public String zpxy;

	}
	
	
	private void acceptInvite(){
		Toast.makeText(getActivity(), "接受邀请",Toast.LENGTH_SHORT).show();
	}
	private void rejectIncite(){
		Toast.makeText(getActivity(), "拒绝邀请",Toast.LENGTH_SHORT).show();
	}
	private void jump(Nominate_Item itemlist){
		Intent intent=new Intent(getActivity(),NominateItemActivity.class);
		// The item goes to NominateItemActivity as a JSON string in the "json" extra, not as a
		// Parcelable.
		String json=JSON.toJSONString(itemlist); //对象转换成字符串
		intent.putExtra("json", json);
		startActivity(intent);
	}
}

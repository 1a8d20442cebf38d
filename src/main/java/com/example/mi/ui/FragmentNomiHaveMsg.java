/*
 * Lists the user's referral applications under a header of counts, beside a second list of reward
 * lines scrolled by a timer. The item list comes from the "json" fragment argument and is decoded
 * before the views are built, because the adapter is created in initView. initBonus must follow
 * initView, since its timer task drives bonusLV. The timer is cancelled in onDestroyView so it
 * stops with the views. Each row shows the application's current step, and only step 2 shows the
 * accept and reject buttons.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.quametec.tools.Pref;
import com.quametec.tools.TimerTaskForListViewRolling;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class FragmentNomiHaveMsg extends Fragment {
	private ListView nominateLV, bonusLV;
	private TextView headIngCountTV, headBonusTV;
	/**
	 * Decoded in initDate and handed to the adapter by reference.
	 */
	private List<Fragment_Nominate.Nominate_Item> list;
	FragmentTalkAdapter adapter;
	/**
	 * USERID preference shown as the name in every row and passed on to the detail screen.
	 */
	private String mName = "";
	private ImageView mHelp;
	/**
	 * Drives the reward list; created in initBonus and cancelled with the views.
	 */
	private Timer menuTimer;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// 初始化布局
		View contentView = inflater.inflate(R.layout.fragment_nomi_have_msg,
				null);
		// 获取数据相关信息传过来
		initDate();
		// 控件相关
		initView(contentView);
		// 字符串相关
		initBonus();
		return contentView;
	}

	@Override
	public void onDestroyView() {
		if (menuTimer != null) {
			menuTimer.cancel();
			menuTimer = null;
		}
		super.onDestroyView();
	}

	// 控件相关
	private void initView(View view) {
		nominateLV = (ListView) view.findViewById(R.id.nominateListView);
		bonusLV = (ListView) view.findViewById(R.id.bonusListView);
		// 用于禁止滚动
		bonusLV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		View head = LayoutInflater.from(getActivity()).inflate(R.layout.nominate_head, null);
		headBonusTV = (TextView) head.findViewById(R.id.nominmate_bonus_tv);
		headIngCountTV = (TextView) head.findViewById(R.id.nominate_ing_count_tv);
		mHelp = (ImageView) head.findViewById(R.id.nominate_help_iv);
		// The header counts are fixed values, not taken from the data.
		headIngCountTV.setText("10");
		headBonusTV.setText("3000");
		
		nominateLV.addHeaderView(head);
		
		//帮助信息
		mHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "帮助信息", Toast.LENGTH_SHORT).show();
			}
		});
		
		// list must be decoded by now, or getCount would meet a null list.
		adapter = new FragmentTalkAdapter(getActivity(), list);
		nominateLV.setAdapter(adapter);
	}

	// 获取数据相关信息传过来
	private void initDate() {
		String json = getArguments().getString("json");
		// 获取姓名
		mName = Pref.getString(getActivity(), "USERID", null);
		list = JSON.parseArray(json, Fragment_Nominate.Nominate_Item.class);
	}

	// 初始化滚动字符串
	private void initBonus() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("xxx1获得推荐金10000块");
		list.add("xxx2获得推荐金20000块");
		list.add("xxx3获得推荐金30000块");
		list.add("xxx4获得推荐金40000块");
		list.add("xxx5获得推荐金50000块");
		list.add("xxx6获得推荐金60000块");
		list.add("xxx7获得推荐金70000块");
		list.add("xxx8获得推荐金80000块");
		menuTimer = new Timer();
		// First run after 100 ms, then every 100 ms, on the timer's own thread.
		menuTimer.schedule(new TimerTaskForListViewRolling(bonusLV,
				getActivity(), list), 100, 100);
		
	}
	
	
	/**
	 * listview适配器
	 * 
	 */
	public class FragmentTalkAdapter extends BaseAdapter{
		
		Context mContext;
		List<Fragment_Nominate.Nominate_Item> data;
		FragmentTalkAdapter(Context c ,List<Fragment_Nominate.Nominate_Item>data){
			this.mContext = c;
			this.data = data;
		}
		
		public void update(List<Fragment_Nominate.Nominate_Item> uplist){
			this.data = uplist;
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
			// The position doubles as the id; positions count from the first item, not from the
			// list header.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Fragment_Nominate.Nominate_Item titem = (Fragment_Nominate.Nominate_Item)getItem(position);
			ViewHolder vh;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.nominate_item, null);
				vh = new ViewHolder();
				
				vh.TxtName = (TextView) convertView.findViewById(R.id.nominate_item_name_tv);
				vh.TxtComp = (TextView) convertView.findViewById(R.id.nominate_item_comp_tv);
				vh.TxtPosition = (TextView) convertView.findViewById(R.id.nominate_item_pos_tv);
				vh.TxtPosSty = (TextView) convertView.findViewById(R.id.nominate_item_possty_tv);
				vh.TxtPay = (TextView) convertView.findViewById(R.id.nominate_item_pay_tv);
				vh.TxtPayFlag = (TextView) convertView.findViewById(R.id.nominate_item_payflag_tv);
				vh.TxtState = (TextView) convertView.findViewById(R.id.nominate_item_state_tv);
				vh.TxtBonus = (TextView) convertView.findViewById(R.id.nominate_item_bonus_tv);
				vh.TxtTime = (TextView) convertView.findViewById(R.id.nominate_item_time_tv);
				vh.BtnLL = (LinearLayout) convertView.findViewById(R.id.nominate_item_btnll_ll);
				vh.BtnAccept = (Button) convertView.findViewById(R.id.nominate_item_accept_bt);
				vh.BtnReject = (Button) convertView.findViewById(R.id.nominate_item_reject_bt);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			
			// 根据状态显示进度和按钮
			// A flag "<head>&&<code>#<time>@..." counts by its last step's code; a plain code as it is.
			String[] steps = titem.flag.split("&&");
			// Example: "a&&1#t1@2#t2" gives last step "1#t1@2#t2", last "@" part "2#t2", code "2".
			// A plain "3" stays "3".
			String[] state = steps[steps.length - 1].split("@");
			String flag = state[state.length - 1].split("#")[0];
			 // Only code 2, an interview invitation, shows the accept and reject buttons; any
			 // unknown code shows the generic label.
			 if("1".equals(flag))
		       {
				 vh.TxtState.setText("申请成功，等待面试邀请");
		    	 vh.BtnLL.setVisibility(View.GONE);
		       }
		        else if("2".equals(flag))
		       {
		        	vh.TxtState.setText("邀请您面试");
		        	vh.BtnLL.setVisibility(View.VISIBLE);
		       }
		        else if("3".equals(flag))
		       {
		        	vh.TxtState.setText("参加面试");
		        	vh.BtnLL.setVisibility(View.GONE);
		       }
		        else if("4".equals(flag))
		       {
		        	vh.TxtState.setText("企业入职");
		        	vh.BtnLL.setVisibility(View.GONE);
		       }
		        else
		       {
		        	vh.TxtState.setText("流程");
		        	vh.BtnLL.setVisibility(View.GONE);
		       }
			 
			 vh.TxtName.setText(mName);
			 vh.TxtComp.setText(titem.rzcomp);
			 vh.TxtPosition.setText(titem.name);
	            // A monthly pay type means full-time; every other type is shown as part-time.
	            if(titem.style.equals("月薪"))
		       {
	            	vh.TxtPosSty.setText("全职");
		       }
		       else
		       {
		    	   vh.TxtPosSty.setText("非全职");
		       }
	            
			 vh.TxtPayFlag.setText(titem.style+":");
			 vh.TxtPay.setText(titem.pay.replace("@", "-"));
			 vh.TxtBonus.setText(titem.tjpay.replace(".00", ""));
			 vh.TxtTime.setText(titem.rtime);
			 
			 // Listeners are set again on each bind because a recycled row may have held another
			 // item.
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
			 
			 convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jump(titem);
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * 接受邀请
	 */
	private void acceptInvite() {
		Toast.makeText(getActivity(), "接受邀请", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 拒绝邀请
	 */
	private void rejectIncite() {
		Toast.makeText(getActivity(), "拒绝邀请", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 跳转
	 * @param itemlist
	 */
	private void jump(Fragment_Nominate.Nominate_Item itemlist) {
		// Sends the whole item as JSON, with the user name, to the detail activity.
		Intent intent = new Intent(getActivity(),NominateItemActivity.class);
		String json = JSON.toJSONString(itemlist);
		intent.putExtra("json", json);
		intent.putExtra("userName", mName);
		startActivity(intent);
		
	}
	
	/**
	 * Caches one row's views so recycled rows skip findViewById.
	 */
	private static class ViewHolder{
		TextView TxtName , TxtComp ,TxtPosition ,TxtPosSty,
		         TxtPay, TxtPayFlag, TxtState, TxtBonus, TxtTime;
		LinearLayout BtnLL;
		Button BtnAccept, BtnReject;
	}

}

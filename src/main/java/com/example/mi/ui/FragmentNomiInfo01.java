/*
 * Shows one recommendation record as a ListView with a header holding the job details, one row per
 * progress step and a 20 px transparent footer. initData parses the "json" argument and builds
 * posiList from the flag string: reached steps first, then steps not yet reached, up to code 7.
 * initView then fills the header and attaches MyListAdapter over that list. Rows alternate sides
 * by position and are coloured by StateItem.isDone. getPosiState parses the code as an integer
 * before mapping it to a label.
 */
package com.example.mi.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.quametec.tools.Pref;

import java.util.ArrayList;

public class FragmentNomiInfo01 extends Fragment {

	private ListView stateLV;
	Fragment_Nominate.Nominate_Item mItem = new Fragment_Nominate.Nominate_Item();
	/**
	 * Steps in display order, filled once in initData and read by the adapter.
	 */
	private ArrayList<StateItem> posiList = new ArrayList<StateItem>();
	String mName = "";
	
	/**
	 * One timeline row: isDone marks a reached step, state holds its label, and time is empty for
	 * pending steps.
	 */
	public class StateItem{
		
		public boolean isDone;
		public String state;
		public String time;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.nomi_info_fragment01, container,
				false);
		// initData must run before initView, because the adapter is built over the posiList it
		// fills.
		initData();
		initView(view);
		return view;
	}

	private void initData() {
		String json = getArguments().getString("json");
		mItem = JSON.parseObject(json, Fragment_Nominate.Nominate_Item.class);
		mName = Pref.getString(getActivity(), "USERID", null);
		
		
		// Reached steps are "code#time" joined by "@" in the second "&&" segment; e.g.
		// "x&&0#t0@3#t3" gives position 3, the code of the last entry. A missing segment or a
		// non-numeric code throws.
		String[] state = mItem.flag.split("&&")[1].split("@");
		int position = Integer.valueOf(state[state.length - 1].split("#")[0]);
		//初始化状态为成功的流程步骤
		for(String s : state) {
			String[] content = s.split("#");
			// Entries without a time part are skipped here instead of throwing, though position
			// above is still taken from the last entry.
			if(content != null && content.length >= 2) {
				StateItem item = new StateItem();
				item.isDone = true;
				item.state = getPosiState(content[0]);
				item.time = content[1];
				posiList.add(item);
			}
		}
		// 初始化接下来不会走到的流程步骤
		if (position >= 0 && position < 7) {
			// Adds codes position+1 through 7; e.g. position 3 adds 4, 5, 6 and 7, while -1, 7,
			// 100 or 999 add none.
			for (int j = position + 1; j <= 7; j++) {
				StateItem item = new StateItem();
				item.isDone = false;
				item.state = getPosiState(String.valueOf(j));
				item.time = "";
				posiList.add(item);
			}
		}
	}

	private void initView(View view) {
		stateLV = (ListView) view.findViewById(R.id.step_list);
		View head = LinearLayout.inflate(getActivity(), R.layout.nomi_info_frag_head, null);
		TextView mUserName = (TextView) head.findViewById(R.id.nomi_info_name_tv);
		TextView mNomiName = (TextView) head.findViewById(R.id.nomi_info_nomi_tv);
		TextView mCompName = (TextView) head.findViewById(R.id.nomi_info_comp_tv);
		TextView mPosiName = (TextView) head.findViewById(R.id.nomi_info_pos_tv);
		TextView mPaySty = (TextView) head.findViewById(R.id.nomi_info_payflag_tv);
		TextView mPay = (TextView) head.findViewById(R.id.nomi_info_pay_tv);
		TextView mTime = (TextView) head.findViewById(R.id.nomi_info_time_tv);
		TextView mBonus = (TextView) head.findViewById(R.id.nomi_info_bonus_tv);
		TextView mTJTime = (TextView) head.findViewById(R.id.nomi_info_tjtime_tv);

		// The recommender shows only when the two "@" parts differ and the second is not the
		// current user.
		String[] name = mItem.userName.split("@");
		if (name != null && name.length >= 2 && !name[0].equals(name[1])
				&& !name[1].equals(mName)) {
			mNomiName.setVisibility(View.VISIBLE);
			mUserName.setText(name[0]);
			mNomiName.setText("(推荐人: " + name[1] + ")");
		} else {
			mNomiName.setVisibility(View.GONE);
			mUserName.setText(name[0]);
		}
		mCompName.setText(mItem.rzcomp);
		mPosiName.setText(mItem.name);
		mTJTime.setText(mItem.week + "周");
		if ("月薪".equals(mItem.style)) {
			mPaySty.setText("元/月");
		} else if ("日薪".equals(mItem.style)) {
			mPaySty.setText("元/日");
		} else if ("时薪".equals(mItem.style)) {
			mPaySty.setText("元/小时");
		} else if ("年薪".equals(mItem.style)) {
			mPaySty.setText("元/年");
		} else {
			mPaySty.setText("元/月");
		}
		mPay.setText(mItem.pay.replace("@", "-"));
		mTime.setText(mItem.rtime);
		mBonus.setText(mItem.tjpay.replace(".00", ""));
		
		// Header and footer are added before setAdapter, as older Android versions require.
		// ListView then wraps the adapter, so getView positions start at the first step, not at
		// the header.
		stateLV.addHeaderView(head);
		View foot = new View(getActivity());
		foot.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 20));
		foot.setBackgroundColor(Color.TRANSPARENT);
		stateLV.addFooterView(foot);
		
		MyListAdapter adapter = new MyListAdapter(getActivity(), posiList);
		stateLV.setAdapter(adapter);
	}
	
	/**
	 * Adapter over the StateItem rows; getView reads the fragment's posiList, the same list that
	 * initView passes in as data.
	 */
	public class MyListAdapter extends BaseAdapter{
		
		Context mContext;
		ArrayList<StateItem> data;
		
		MyListAdapter(Context context, ArrayList<StateItem> list){
			mContext = context;
			data = list;
		}
		
		public void update(ArrayList<StateItem> uplist){
			data = uplist;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position serves as its id.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			StateItem item = posiList.get(arg0);
			ViewHolder holder;
			// Recycled rows carry their ViewHolder in the tag, so views are looked up only when a
			// row is first inflated.
			if(arg1 == null){
				holder = new ViewHolder();
				arg1 = LayoutInflater.from(mContext).inflate(R.layout.nomi_info_step_list_item, null);
				holder.textLeft = (LinearLayout) arg1.findViewById(R.id.content_left);
				holder.textRight = (LinearLayout) arg1.findViewById(R.id.content_right);
				holder.stateLeft = (TextView) arg1.findViewById(R.id.text_left);
				holder.timeLeft = (TextView) arg1.findViewById(R.id.time_left);
				holder.upProgress =  (ImageView) arg1.findViewById(R.id.progress_up);
				holder.downProgress = (ImageView) arg1.findViewById(R.id.progress_down);
				holder.stateRight = (TextView) arg1.findViewById(R.id.text_right);
				holder.timeRight = (TextView) arg1.findViewById(R.id.time_right);
				holder.step = (ImageView) arg1.findViewById(R.id.step_img_ll);
				arg1.setTag(holder);
			}else{
				holder = (ViewHolder) arg1.getTag();
			}
			// Both branches set every colour, image and time visibility, because a recycled row
			// may still show the other state.
			if(item.isDone){
				holder.step.setImageResource(R.drawable.step_img);
				holder.timeLeft.setVisibility(View.VISIBLE);
				holder.timeRight.setVisibility(View.VISIBLE);
				holder.upProgress.setImageResource(R.drawable.progress_img);
				holder.stateLeft.setTextColor(0xFF3CB927);
				holder.stateRight.setTextColor(0xFF3CB927);
				holder.downProgress.setImageResource(R.drawable.progress_img);
			}else{
				holder.step.setImageResource(R.drawable.no_step_img);
				holder.timeLeft.setVisibility(View.GONE);
				holder.timeRight.setVisibility(View.GONE);
				holder.stateLeft.setTextColor(0xFFA6A6A6);
				holder.stateRight.setTextColor(0xFFA6A6A6);
				holder.upProgress.setImageResource(R.drawable.no_progress_img);
				holder.downProgress.setImageResource(R.drawable.no_progress_img);
			}
			// Even positions show the left block and odd positions the right, giving the zigzag;
			// e.g. position 2 is on the left.
			if(arg0 % 2 == 0){
				holder.textRight.setVisibility(View.GONE);
				holder.textLeft.setVisibility(View.VISIBLE);
				holder.stateLeft.setText(item.state);
				holder.timeLeft.setText(item.time);
			}else{
				holder.textLeft.setVisibility(View.GONE);
				holder.textRight.setVisibility(View.VISIBLE);
				holder.stateRight.setText(item.state);
				holder.timeRight.setText(item.time);
			}
			// The first row hides its upper connector and the last row its lower one; a single row
			// hides both.
			if(arg0 == 0){
				holder.upProgress.setVisibility(View.GONE);
			}else{
				holder.upProgress.setVisibility(View.VISIBLE);
			}
			if(arg0 == posiList.size()-1){
				holder.downProgress.setVisibility(View.GONE);
			}else{
				holder.downProgress.setVisibility(View.VISIBLE);
			}
			return arg1;
		}
		
	}
	
	/**
	 * Caches one row's views between getView calls.
	 */
	private static class ViewHolder{
		LinearLayout textLeft;
		LinearLayout textRight;
		TextView stateLeft,timeLeft,stateRight,timeRight;
		ImageView upProgress,downProgress,step;
	}

	/**
	 * Trims and parses the code, so " 3" maps like "3", but a non-numeric or null flag throws
	 * instead of giving 状态未知.
	 */
	public static String getPosiState(String flag) {
		
		int f = Integer.valueOf(flag.trim());
		String name = null;
		switch(f){
		case -1:
			name = "对方拒绝推荐";
			break;
		case 0:
			name = "收到推荐";
			break;
		case 1:
			name = "已投递简历";
			break;
		case 2:
			name = "收到面试邀请";
			break;
		case 3:
			name = "面试中";
			break;
		case 4:
			name = "收到入职邀请";
			break;
		case 5:
			name = "入职办理中";
			break;
		case 6:
			name = "确认入职";
			break;
		case 7:
			name = "已结算推荐金";
			break;
		case 100:
			name = "应聘不成功";
			break;
		case 999:
			name = "申诉处理";
			break;
		default:
			name = "状态未知";
			break;
		}
		return name;
	}
}

/*
 * Lists nomination entries of type "1" for the current staff member. onCreateView registers a
 * "refresh_nominate" receiver, reads USERID, binds the views and posts the request. The response
 * becomes a Nominate_Item list, painted either into the ListView or into an empty-state panel. A
 * matching broadcast sends a Handler message whose handling calls load again. onDestroyView
 * unregisters the receiver and drops queued messages. Tapping a row passes that item as JSON to
 * NominateItemActivity.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.mi.ui.Fragment_Nominate.Nominate_Item;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class Fragment_Nomi_Posi01 extends Fragment {
	private TextView mNoList;
	private LinearLayout mNoListLL;
	private ListView mList;
	/**
	 * Compared with the part of userName before "@" to decide whether the accept/reject buttons
	 * appear.
	 */
	String mName = "";
	String json;
	private List<Nominate_Item> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.posi_list_lv, null);
		// The receiver registered here must be unregistered in onDestroyView, or the activity
		// keeps a reference to it.
		registerBoradcastReceiver();
		initDate();
		initView(view);
		load();
		return view;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mBroadcastRevever);
		// Passing null removes every pending message, so no queued reload runs after the view is
		// gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	private void initDate() {
		mName = Pref.getString(getActivity(), "USERID", null);
	}

	private void initView(View view) {
		mNoList=(TextView) view.findViewById(R.id.no_nomi_tv);
		mList = (ListView) view.findViewById(R.id.nomiListView);
		mNoListLL = (LinearLayout) view.findViewById(R.id.nomi_ll);
	}
	
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.VIEW_JOBHY;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		String stfid = Pref.getString(getActivity(), "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		// typ "1" selects the kind of entries this list shows.
		params.put("typ", "1");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				json = Parser.parse(response);
				list = JSON.parseArray(json, Nominate_Item.class);
				paint(list);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				Toast.makeText(getActivity(), "网络出错", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	private void paint(final List<Nominate_Item> list) {
		// A null or empty result shows the empty panel, whose text starts BreadQActivity and then
		// finishes the instance held in BreadQActivity.instance.
		if(list == null || list.isEmpty()){
			mNoListLL.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
			mNoList.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent();
				intent.setClass(getActivity(), BreadQActivity.class);
				startActivity(intent);
				BreadQActivity.instance.finish();
			}});
		}else{
			mNoListLL.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			// A non-empty result builds a fresh adapter over the new list on every paint.
			FragmentTalkAdapter adapter = new FragmentTalkAdapter(getActivity(),
					list);
			mList.setAdapter(adapter);
		}
	}

	public class FragmentTalkAdapter extends BaseAdapter {
		Context mContext;
		List<Nominate_Item> data;

		FragmentTalkAdapter(Context context, List<Nominate_Item> list) {
			mContext = context;
			data = list;
		}

		/**
		 * Swaps in a new list and asks the ListView to redraw.
		 */
		public void update(List<Nominate_Item> uplist) {
			data = uplist;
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
			final Nominate_Item titem = (Nominate_Item) getItem(arg0);
			ViewHolder vh;
			// Inflates and tags a ViewHolder only for new rows, and recycled rows reuse the holder
			// from the tag.
			if (arg1 == null) {
				arg1 = LayoutInflater.from(mContext).inflate(
						R.layout.nominate_item, null);
				vh = new ViewHolder();
				vh.TxtName = (TextView) arg1
						.findViewById(R.id.nominate_item_name_tv);
				vh.TxtNomiName = (TextView) arg1
						.findViewById(R.id.nominate_item_nomi_tv);
				vh.TxtComp = (TextView) arg1
						.findViewById(R.id.nominate_item_comp_tv);
				vh.TxtPosition = (TextView) arg1
						.findViewById(R.id.nominate_item_pos_tv);
				vh.TxtPosSty = (TextView) arg1
						.findViewById(R.id.nominate_item_possty_tv);
				vh.TxtPay = (TextView) arg1
						.findViewById(R.id.nominate_item_pay_tv);
				vh.TxtPayFlag = (TextView) arg1
						.findViewById(R.id.nominate_item_payflag_tv);
				vh.TxtState = (TextView) arg1
						.findViewById(R.id.nominate_item_state_tv);
				vh.TxtBonus = (TextView) arg1
						.findViewById(R.id.nominate_item_bonus_tv);
				vh.TxtTime = (TextView) arg1
						.findViewById(R.id.nominate_item_time_tv);
				vh.BtnLL = (LinearLayout) arg1
						.findViewById(R.id.nominate_item_btnll_ll);
				vh.BtnAccept = (Button) arg1
						.findViewById(R.id.nominate_item_accept_bt);
				vh.BtnReject = (Button) arg1
						.findViewById(R.id.nominate_item_reject_bt);
				arg1.setTag(vh);
			} else {
				vh = (ViewHolder) arg1.getTag();
			}
			// name[0] is the text before the first "@", e.g. "user01@x" gives "user01", and a name
			// without "@" stays whole.
			String[] name = titem.userName.split("@");
			vh.TxtNomiName.setVisibility(View.GONE);
			vh.TxtName.setText(name[0]);
			// Flag "1" shows the applied state with buttons hidden. Flag "2" shows the invite
			// text, with buttons only when name[0] equals mName. Any other flag shows fallback
			// text.
			if ("1".equals(titem.flag)) {
				vh.TxtState.setText("申请成功，等待面试邀请");
				vh.BtnLL.setVisibility(View.GONE);
			} else if ("2".equals(titem.flag)) {
				if (name[0].equals(mName)) {
					vh.TxtState.setText("邀请您面试");
					vh.BtnLL.setVisibility(View.VISIBLE);
				} else {
					vh.TxtState.setText("邀请您面试");
					vh.BtnLL.setVisibility(View.GONE);
				}
			} else {
				vh.TxtState.setText("具体流程未知");
				vh.BtnLL.setVisibility(View.GONE);
			}
			vh.TxtComp.setText(titem.rzcomp);
			vh.TxtPosition.setText(titem.name);
			// Style "月薪" is labelled "全职", and every other style "非全职".
			if (titem.style.equals("月薪")) {
				vh.TxtPosSty.setText("全职");
			} else {
				vh.TxtPosSty.setText("非全职");
			}
			vh.TxtPayFlag.setText(titem.style + ":");
			// For example, pay "3000@5000" becomes "3000-5000" and bonus "500.00" becomes "500".
			vh.TxtPay.setText(titem.pay.replace("@", "-"));
			vh.TxtBonus.setText(titem.tjpay.replace(".00", ""));
			vh.TxtTime.setText(titem.rtime);
			// Listeners are set on every call because recycled rows must act for the item now
			// bound, and the row click captures this position's titem.
			vh.BtnAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					acceptInvite();
				}
			});
			vh.BtnReject.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					rejectIncite();
				}
			});
			arg1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					jump(titem);
				}
			});
			return arg1;
		}
	}

	private static class ViewHolder {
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

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("refresh_nominate");
		getActivity().registerReceiver(mBroadcastRevever, myIntentFilter);
	}

	/**
	 * Reacts only to "refresh_nominate", and the message's arg1 is not read by the handler.
	 */
	private BroadcastReceiver mBroadcastRevever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			if ("refresh_nominate".equals(action)) {
				Message msg = new Message();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		}
	};
	/**
	 * Runs on the looper of the thread that created the fragment and reloads for any message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			load();
			super.handleMessage(msg);
		}

	};

	private void acceptInvite() {
		Toast.makeText(getActivity(), "接受邀请", Toast.LENGTH_SHORT).show();

	}

	private void rejectIncite() {
		Toast.makeText(getActivity(), "拒绝邀请", Toast.LENGTH_SHORT).show();
	}

	/**
	 * fastjson serialises the whole item into the "json" extra for the detail screen.
	 */
	private void jump(Nominate_Item itemlist) {
		Intent intent = new Intent(getActivity(), NominateItemActivity.class);
		String json = JSON.toJSONString(itemlist);
		intent.putExtra("json", json);
		startActivity(intent);
	}
}

/*
 * Lists the positions the current staff member has applied for and reloads that list whenever a
 * "refresh_apply" broadcast arrives. load posts the company and staff ids from preferences and
 * hands the parsed array to paint, which shows either the list or an empty-state panel. The
 * receiver is registered on the activity in onCreateView and unregistered in onDestroyView, so
 * each view creation adds exactly one registration. FragmentTalkAdapter builds each row, and
 * tapping a row passes the item to NominateItemActivity as JSON.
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
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class Fragment_Apply_Posi01 extends Fragment {

	private List<Fragment_Nominate.Nominate_Item> list;
	String json;
	private ListView mList;
	private LinearLayout mNoListLL;
	private TextView mNoList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.posi_list_lv, null);
		// Registration happens before load so that a broadcast sent during the first request still
		// triggers a reload.
		registerBoradcastReceiver();
		initDate();
		initView(view);
		load();
		return view;
	}

	/**
	 * This holds the USERID preference. The adapter compares it with the applicant name to decide
	 * whether the accept and reject buttons appear.
	 */
	String mName = "";

	private void initDate() {
		mName = Pref.getString(getActivity(), "USERID", null);
	}

	private void initView(View view) {
		mNoList = (TextView) view.findViewById(R.id.no_nomi_tv);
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
		// The fixed "2" is what the server receives as typ. The company and staff ids come from
		// the COMP and STFID preferences.
		params.put("typ", "2");

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				json = Parser.parse(response);
				list = JSON.parseArray(json, Fragment_Nominate.Nominate_Item.class);
				paint(list);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				Toast.makeText(getActivity(), "网络出错", Toast.LENGTH_SHORT).show();
			}
		});

	}

	private void paint(List<Fragment_Nominate.Nominate_Item> list) {
		// A null result from parseArray and an empty list are treated the same way and both show
		// the empty panel.
		if (list == null || list.isEmpty()) {
			mNoListLL.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
			mNoList.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), BreadQActivity.class);
					startActivity(intent);
					// Starts a new BreadQActivity and finishes the one held in
					// BreadQActivity.instance.
					BreadQActivity.instance.finish();
				}
			});
		} else {
			mNoListLL.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			FragmentTalkAdapter adapter = new FragmentTalkAdapter(getActivity(),
					list);
			mList.setAdapter(adapter);
		}

	}

	private BroadcastReceiver mBroadcastRevever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The reload goes through the handler, so load runs on the handler's thread rather
			// than inside onReceive.
			if ("refresh_apply".equals(action)) {
				Message msg = new Message();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			load();
			super.handleMessage(msg);
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("refresh_apply");
		getActivity().registerReceiver(mBroadcastRevever, myIntentFilter);
	}

	@Override
	public void onDestroyView() {
		// This must match the register call in onCreateView. It also clears pending reload
		// messages so that load cannot run after the view is gone.
		getActivity().unregisterReceiver(mBroadcastRevever);
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	public class FragmentTalkAdapter extends BaseAdapter {
		Context mContext;
		List<Fragment_Nominate.Nominate_Item> data;

		FragmentTalkAdapter(Context context, List<Fragment_Nominate.Nominate_Item> list) {
			mContext = context;
			data = list;
		}

		public void update(List<Fragment_Nominate.Nominate_Item> uplist) {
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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Fragment_Nominate.Nominate_Item titem = (Fragment_Nominate.Nominate_Item) getItem(position);
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.nominate_item, null);
				vh = new ViewHolder();
				vh.TxtName = (TextView) convertView
						.findViewById(R.id.nominate_item_name_tv);
				vh.TxtNomiName = (TextView) convertView
						.findViewById(R.id.nominate_item_nomi_tv);
				vh.TxtComp = (TextView) convertView
						.findViewById(R.id.nominate_item_comp_tv);
				vh.TxtPosition = (TextView) convertView
						.findViewById(R.id.nominate_item_pos_tv);
				vh.TxtPosSty = (TextView) convertView
						.findViewById(R.id.nominate_item_possty_tv);
				vh.TxtPay = (TextView) convertView
						.findViewById(R.id.nominate_item_pay_tv);
				vh.TxtPayFlag = (TextView) convertView
						.findViewById(R.id.nominate_item_payflag_tv);
				vh.TxtState = (TextView) convertView
						.findViewById(R.id.nominate_item_state_tv);
				vh.TxtBonus = (TextView) convertView
						.findViewById(R.id.nominate_item_bonus_tv);
				vh.TxtTime = (TextView) convertView
						.findViewById(R.id.nominate_item_time_tv);

				vh.BtnLL = (LinearLayout) convertView
						.findViewById(R.id.nominate_item_btnll_ll);
				vh.BtnAccept = (Button) convertView
						.findViewById(R.id.nominate_item_accept_bt);
				vh.BtnReject = (Button) convertView
						.findViewById(R.id.nominate_item_reject_bt);

				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// userName holds the applicant and the referrer joined by '@'. For "Li@Wang" the row
			// shows Li with "(推荐人: Wang)". For "Li" or "Li@Li" the referrer line is hidden.
			String[] name = titem.userName.split("@");
			if (name == null || name.length < 2 || name[0].equals(name[1])) {
				vh.TxtNomiName.setVisibility(View.GONE);
				vh.TxtName.setText(name[0]);
			} else {
				vh.TxtNomiName.setVisibility(View.VISIBLE);
				vh.TxtName.setText(name[0]);
				vh.TxtNomiName.setText("(推荐人: " + name[1] + ")");
			}

			// Flag "1" means the application was sent. Flag "2" is an interview invitation, and
			// the buttons show only when the applicant is the logged-in user from mName. Any other
			// flag shows an unknown-process message.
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

			// Only "月薪" counts as full-time. Every other style is labelled part-time, and the raw
			// style is shown as the pay label.
			if (titem.style.equals("月薪")) {

				vh.TxtPosSty.setText("全职");
			} else {
				vh.TxtPosSty.setText("非全职");
			}
			vh.TxtPayFlag.setText(titem.style + ":");

			vh.TxtPay.setText(titem.pay.replace("@", "-"));
			vh.TxtBonus.setText(titem.tjpay.replace(".00", ""));
			vh.TxtTime.setText(titem.rtime);

			// Listeners are set again on every bind because recycled row views would otherwise
			// keep the previous item's handlers.
			vh.BtnAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					acceptInvite();
				}
			});

			vh.BtnReject.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					rejectIncite();
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					jump(titem);
				}
			});

			return convertView;
		}

	}

	private void acceptInvite() {
		Toast.makeText(getActivity(), "接受邀请", Toast.LENGTH_SHORT).show();
	}

	private void rejectIncite() {
		Toast.makeText(getActivity(), "拒绝邀请", Toast.LENGTH_SHORT).show();
	}

	private void jump(Fragment_Nominate.Nominate_Item itemlist) {
		Intent intent = new Intent(getActivity(), NominateItemActivity.class);
		// This uses the same "json" extra key that FragmentNominatePsoInfo.initData reads.
		String json = JSON.toJSONString(itemlist);
		intent.putExtra("json", json);
		startActivity(intent);
	}

	/**
	 * Caches each row's child views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		Button BtnAccept;
		Button BtnReject;
		TextView TxtName;
		TextView TxtNomiName;
		TextView TxtComp;
		TextView TxtPosition;
		TextView TxtPosSty;
		TextView TxtPayFlag;
		TextView TxtPay;
		TextView TxtState;
		TextView TxtBonus;
		TextView TxtTime;
		LinearLayout BtnLL;
	}

}

/*
 * Lists the job postings the signed-in user has applied for or recommended others to. Load reads
 * the server root, company code, staff id and user id from Pref, posts the request, parses the
 * reply into Nominate_Item objects and hands them to paint. paint either shows an empty-state
 * panel or binds a new FragmentTalkAdapter to the ListView. A "refresh_myposi" broadcast posts a
 * message to the handler, whose handleMessage calls Load again. The receiver is registered in
 * onCreate and unregistered in onDestroy, and tapping a row opens NominateItemActivity with that
 * row's item as JSON.
 */
package com.example.mi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.mi.ui.Fragment_Nominate.Nominate_Item;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class MyAllPosiListActivity extends Base {

	private ListView nominateLV;
	private List<Nominate_Item> list;
	private FragmentTalkAdapter adapter;
	private LinearLayout noPosiLL;
	private TextView noPosiTV;
	String json;
	String mName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered before the first load, so a refresh broadcast sent while the
		// request is in flight still triggers another load.
		registerBoradcastReceiver();
		
		nominateLV = (ListView) findViewById(R.id.findwork_pos_LV);
		noPosiLL = (LinearLayout) findViewById(R.id.no_posi_ll);
		Load();
	}

	//注册广播接收者
	public void registerBoradcastReceiver() {

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("refresh_myposi");

		registerReceiver(mBroadcastRevever, myIntentFilter);
	}
	
	//广播接收者
	private BroadcastReceiver mBroadcastRevever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {

			String s = intent.getAction();
			if ("refresh_myposi".equals(s)) {
				// arg1 is never read in handleMessage, so any message delivered to the handler
				// triggers a reload.
				Message msg = new Message();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		}
	};
	/**
	 * Created along with the activity, so it is bound to the main looper; the reload runs on a
	 * later turn of that looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Load();
			super.handleMessage(msg);
		}
	};
	
	private void Load() {
		// Read again on every load because getView compares each row's first name part against it.
		mName = Pref.getString(this, "USERID", null);
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		// The endpoint is the stored root followed by Const.VIEW_JOBHY.
		String url = root + Const.VIEW_JOBHY;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		// The company code and staff id from preferences select whose postings the server returns.
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			// 返回String类型
			@Override
			public void onSuccess(String response) {
				// The reply goes through Parser.parse, and its result is read as a JSON array of
				// Nominate_Item and kept in the list field.
				json = Parser.parse(response);
				list = JSON.parseArray(json, Nominate_Item.class);
				paint(list);
			}

			// On failure nothing changes, so the rows from the previous load stay on screen.
			@Override
			public void onFailure(Throwable arg0, String arg1) {

			}
		});
	}

	private void paint(List<Nominate_Item> list) {
		// A null or empty result shows the empty panel and removes the adapter so that stale rows
		// disappear.
		if (list == null || list.isEmpty()) {
			noPosiLL.setVisibility(View.VISIBLE);
			nominateLV.setAdapter(null);
			// The message view is created only once and then reused, so repeated empty loads do
			// not stack duplicate texts in the panel.
			if (noPosiTV == null) {
				noPosiTV = new TextView(this);
				noPosiTV.setText("你现在还没有内容");
				noPosiLL.addView(noPosiTV);
			}
		} else {
			noPosiLL.setVisibility(View.GONE);
			// Each load builds a fresh adapter instead of calling update on the old one.
			adapter = new FragmentTalkAdapter(this,list);
			nominateLV.setAdapter(adapter);
		}
	}

	public class FragmentTalkAdapter extends BaseAdapter {
		Context mContext = null;
		List<Nominate_Item> data;

		FragmentTalkAdapter(Context mContext, List<Nominate_Item> data) {
			this.mContext = mContext;
			this.data = data;
		}

		public void update(List<Nominate_Item> uplist) {
			this.data = uplist;
			this.notifyDataSetChanged();
		}

		public int getCount() {
			// data must be non-null here; paint only builds an adapter from a non-empty list.
			return this.data.size();
		}

		public Object getItem(int index) {
			return data.get(index);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Nominate_Item titem = (Nominate_Item) getItem(position);
			ViewHolder vh = null;
			// Child views are looked up only when a row is first inflated; recycled rows get them
			// back from the tag.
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

			// userName holds two names joined by "@". For "a@b", the row shows a plus "(推荐人: b)".
			// For "a@a" or a plain "a", the recommender line is hidden.
			String[] name = titem.userName.split("@");
			if (name == null || name.length < 2 || name[0].equals(name[1])) {
				vh.TxtNomiName.setVisibility(View.GONE);
				vh.TxtName.setText(name[0]);
			} else {
				vh.TxtNomiName.setVisibility(View.VISIBLE);
				vh.TxtName.setText(name[0]);
				vh.TxtNomiName.setText("(推荐人: " + name[1] + ")");
			}
			
			// Flag "1" means the application succeeded and is waiting for an invitation. For "2",
			// the accept and reject buttons show only when the first name part equals the stored
			// user id. Any other flag shows an unknown-state text.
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
			// Only the style "月薪" is labelled full-time; every other style is labelled
			// non-full-time.
			if (titem.style.equals("月薪")) {
				vh.TxtPosSty.setText("全职");
			} else {
				vh.TxtPosSty.setText("非全职");
			}
			
			vh.TxtPayFlag.setText(titem.style + ":");
			// For example, a pay of "3000@5000" shows as "3000-5000", and a bonus of "200.00"
			// shows as "200".
			vh.TxtPay.setText(titem.pay.replace("@", "-"));
			vh.TxtBonus.setText(titem.tjpay.replace(".00", ""));
			vh.TxtTime.setText(titem.rtime);
			// Listeners are set again on every bind because a recycled view would otherwise keep
			// the handlers from its earlier row.
			vh.BtnAccept.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					acceptInvite();
				}
			});
			vh.BtnReject.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rejectIncite();
				}
			});
			// titem is final, so each row's click handler opens the item that was bound to it.
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					jump(titem);
				}
			});

			return convertView;
		}

	}

	// 接受面试邀请
	private void acceptInvite() {
		toast("接受邀请");
	}

	// 拒绝面试邀请
	private void rejectIncite() {
		toast("拒绝邀请");
	}

	private void jump(Nominate_Item itemlist) {
		Intent intent = new Intent(MyAllPosiListActivity.this,
				NominateItemActivity.class);
		// The whole item travels as a JSON string in the "json" extra.
		String json = JSON.toJSONString(itemlist);
		intent.putExtra("json", json);
		startActivity(intent);
	}

	/**
	 * Static, so a holder keeps no reference to the activity; one holder is attached to each
	 * inflated row.
	 */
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

	public void onDestroy() {
		// Pairs with the registration made in onCreate.
		unregisterReceiver(mBroadcastRevever);
		super.onDestroy();
	}

	@Override
	protected String $getTitle() {
		return "我推荐/申请的职位";
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected int $getLayout() {
		return R.layout.findwork_pos;
	}
}

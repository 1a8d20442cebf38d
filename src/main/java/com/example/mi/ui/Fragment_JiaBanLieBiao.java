/*
 * Fetches the current staff member's overtime request list from the server and shows it in a
 * ListView. Loading is tied to visibility: onCreateView loads if the page is already visible, and
 * setUserVisibleHint loads again whenever the page becomes visible after its view exists. Each
 * time, load posts the stored staff id and turns the response into Item objects with Parser.parse
 * and fastjson. paint then puts a new ListAdapter on the list, and the adapter binds each Item's
 * time, type, days and state into a recycled row.
 */
package com.example.mi.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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

public class Fragment_JiaBanLieBiao extends Fragment {
	public static class Item {
		public String state;
		public String time;
		public String type;
		public String days;
	}

	private List<Item> initListnew = new ArrayList<Item>();
	private ListView mLV;
	private ListAdapter adapter;
	private LinearLayout mLL;
	private View mV;
	private TextView mTxtHour;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.shen_qing_lie_biao, container,
				false);
		initView(view);
		// setUserVisibleHint can arrive before this view exists, so a page that is already visible
		// is loaded here, once mLV has been found.
		if (getUserVisibleHint()) {
			load();
		}
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before onCreateView, getView() is null and mLV is unset, so this skips the load and
		// leaves it to onCreateView.
		if (isVisibleToUser && getView() != null) {
			load();
		}
	}

	private void load() {
		AsyncHttpClient mClient = new AsyncHttpClient();

		// 请求服务器获取数据
		String root = Pref.getString(getActivity(), "ROOT", null);
		String mUrl = root + "HRM_HandleAttOvt/viewTitle";
		RequestParams mPara = new RequestParams();
		String stfid = Pref.getString(getActivity(), "HRMEMPID", null);
		mPara.put("stfid", stfid);

		mClient.post(mUrl, mPara, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				String json = Parser.parse(content);
				// The parsed array replaces the field, so each load drops the earlier rows instead
				// of appending to them.
				initListnew = JSON.parseArray(json, Item.class);
				paint(initListnew);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(getActivity(), "未获取后台系统数据",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void paint(List<Item> list) {
		// A new adapter is built on every load, over the field that onSuccess has just replaced.
		adapter = new ListAdapter(getActivity(), initListnew);
		mLV.setAdapter(adapter);
	}

	private void initView(View view) {
		mLL = (LinearLayout) view.findViewById(R.id.shenqingliebiao_LL);
		mLL.setVisibility(View.GONE);
		mV = view.findViewById(R.id.shenqingliebiao_V);
		mV.setVisibility(View.GONE);
		mTxtHour = (TextView) view.findViewById(R.id.shenqingliebiao_hour);
		mLV = (ListView) view.findViewById(R.id.shenqingliebiao_LV);
	}

	public class ListAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data;

		ListAdapter(Context context, List<Item> list) {
			this.mContext = context;
			this.data = list;
		}

		/**
		 * Swaps the backing list and redraws the rows while keeping the same adapter on the
		 * ListView.
		 */
		public void update(List<Item> uplist) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item titem = (Item) getItem(position);
			ViewHolder vh;
			// Rows are inflated once and their TextViews cached in a ViewHolder tag. Recycled rows
			// reuse that holder, so every field must be set on each call or old values would show.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.shenqingliebiao_item, null);
				vh = new ViewHolder();
				vh.TxtTime = (TextView) convertView
						.findViewById(R.id.shenqingliebiao_item_TxtTime);
				vh.TxtType = (TextView) convertView
						.findViewById(R.id.shenqingliebiao_item_TxtType);
				vh.TxtDays = (TextView) convertView
						.findViewById(R.id.shenqingliebiao_item_TxtDays);
				vh.TxtState = (TextView) convertView
						.findViewById(R.id.shenqingliebiao_item_TxtState);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.TxtTime.setText(titem.time);
			vh.TxtType.setText(titem.type);
			vh.TxtDays.setText(titem.days);
			// Only an exact match with this state text selects the first colour; any other state
			// takes the second, and state must be non-null here.
			if (titem.state.equals("已审批")) {
				// 橙色
				vh.TxtState.setTextColor(0xffff9844);
				vh.TxtState.setText(titem.state);
			} else {
				// 绿色
				vh.TxtState.setTextColor(0xff3cb927);
				vh.TxtState.setText(titem.state);
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView TxtDays;
		TextView TxtTime;
		TextView TxtType;
		TextView TxtState;
	}
}

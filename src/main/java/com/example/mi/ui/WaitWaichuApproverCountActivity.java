/*
 * Shows one pending outing request so an approver can pass or reject it; the request is identified
 * by the pkvl field of the "json" intent extra. onCreate builds the list with its header and
 * footer, then starts two independent asynchronous POSTs. One fills the header text views with the
 * request details, and the other fills the list with the approval history through paint and
 * WaiChuAdapter. Both button handlers re-read the extra, require a network connection and a
 * non-empty opinion, and post to an approve or invalid endpoint. On result "1" they broadcast
 * "action.refreshWaichu" and finish the activity. The server root and the approver id come from
 * the Pref keys "ROOT" and "HRMEMPID".
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.util.CheckNetworkConnectState;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class WaitWaichuApproverCountActivity extends Base implements
		android.view.View.OnClickListener {
	private TextView mName;
	private TextView mStart;
	private TextView mEnd;
	private TextView mCount;
	private TextView mReason;
	private TextView mText;
	private TextView mTime;
	private ListView mList;
	
	private EditText mNote;
	private Button mNo;
	private Button mYes;

	/**
	 * Replaced by each viewProcess response and handed to paint; it is null until that response
	 * arrives.
	 */
	List<WaiChu> wlist;
	/**
	 * Stays null until paint runs, so the list has no adapter of its own before the history is
	 * loaded.
	 */
	WaiChuAdapter waichuAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Load and WaiChuLoad run concurrently and write to disjoint views, so either response may
		// arrive first.
		Load();
		WaiChuLoad();
	}

	@Override
	protected String $getTitle() {
		return "待审批外出";
	}

	@Override
	protected int $getLayout() {
		return R.layout.wait_xiujia_approve_pass_list;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	private void initView() {
		mList = (ListView) findViewById(R.id.wait_xiujia_count_list);
		View headerView = getLayoutInflater().inflate(
				R.layout.wait_waichu_approver_count, null);
		// The header and footer are added before any adapter is set on the list.
		mList.addHeaderView(headerView);
		View footview = getLayoutInflater().inflate(
				R.layout.wait_xiujia_approve_count_foot, null);
		mList.addFooterView(footview);
		// waichuAdapter is still null at this point, so the list shows only the header and footer
		// until paint installs a real adapter.
		mList.setAdapter(waichuAdapter);

		mName = (TextView) findViewById(R.id.wait_waichu_count_name);
		mStart = (TextView) findViewById(R.id.wait_waichu_count_sdate);
		mEnd = (TextView) findViewById(R.id.wait_waichu_count_edate);
		mCount = (TextView) findViewById(R.id.wait_waichu_count_time);
		mReason = (TextView) findViewById(R.id.wait_waichu_count_reason);
		mText = (TextView) findViewById(R.id.wait_waichu_count_text);
		mTime = (TextView) findViewById(R.id.wait_waichu_count_time_date);
		
		mNote=(EditText) findViewById(R.id.wait_xiujia_count_note);
		mNo=(Button) findViewById(R.id.wait_xiujia_count_no_pass);
		mYes=(Button) findViewById(R.id.wait_xiujia_count_yes_pass);
		
		mNo.setOnClickListener(this);
		mYes.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wait_xiujia_count_no_pass:
			NoPassNote();
			break;
		case R.id.wait_xiujia_count_yes_pass:
			PassNote();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Rejects the request by posting to HRM_HandleAttOut/invalid; apart from the URL it is
	 * identical to PassNote.
	 */
	private void NoPassNote(){
		String json=getIntent().getStringExtra("json");
		 // The extra is parsed before the connectivity check, so pkvl is available for the request
		 // body.
		 WaitApproverWaiChuFragment.WaiChuItem waiChuItem=JSON.parseObject(json, WaitApproverWaiChuFragment.WaiChuItem.class);
		if (!new CheckNetworkConnectState().isNetworkConnected(this)) {
			toast("未连接网络,请检查！");
		}else {
		String root=Pref.getString(this, "ROOT", null);
		final String note=mNote.getText().toString();
		// An empty opinion stops here with a toast and sends no request; whitespace-only text is
		// not treated as empty.
		if (TextUtils.isEmpty(note)) {
			toast("请输入审批意见！");
		}else {
		String stfid=Pref.getString(this, "HRMEMPID", null);
		AsyncHttpClient client=new AsyncHttpClient();
		String url=root+"HRM_HandleAttOut/invalid";
		RequestParams params=new RequestParams();
		params.put("pkvl", waiChuItem.pkvl);
		params.put("approver", stfid);
		params.put("opinion", note);
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				String json=Parser.parse(content);
				Response response=JSON.parseObject(json,Response.class);
				// Only the string "1" counts as success; any other result value shows the failure
				// toast and keeps the screen open.
				if (response.result.equals("1")) {
					toast("审批成功！");
					Intent intent=new Intent();
					// The broadcast lets listeners reload their pending list, and finish then
					// closes this screen.
					intent.setAction("action.refreshWaichu");
					WaitWaichuApproverCountActivity.this.sendBroadcast(intent);
					finish();
				}else {
					toast("审批失败！");
				}
			}
			@Override
			public void onFailure(Throwable error) {
				toast("审批失败！");
				
			}});
		}
		}
	}
	/**
	 * Approves the request by posting the same pkvl, approver and opinion fields to
	 * HRM_HandleAttOut/approve.
	 */
	private void PassNote(){
		String json=getIntent().getStringExtra("json");
		 WaitApproverWaiChuFragment.WaiChuItem waiChuItem=JSON.parseObject(json, WaitApproverWaiChuFragment.WaiChuItem.class);
		if (!new CheckNetworkConnectState().isNetworkConnected(this)) {
			toast("未连接网络,请检查！");
		}else {
		String root=Pref.getString(this, "ROOT", null);
		final String note=mNote.getText().toString();
		if (TextUtils.isEmpty(note)) {
			toast("请输入审批意见！");
		}else {
		String stfid=Pref.getString(this, "HRMEMPID", null);
		AsyncHttpClient client=new AsyncHttpClient();
		String url=root+"HRM_HandleAttOut/approve";
		RequestParams params=new RequestParams();
		params.put("pkvl", waiChuItem.pkvl);
		params.put("approver", stfid);
		params.put("opinion", note);
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				String json=Parser.parse(content);
				Response response=JSON.parseObject(json,Response.class);
				if (response.result.equals("1")) {
					toast("审批成功！");
					Intent intent=new Intent();
					intent.setAction("action.refreshWaichu");
					WaitWaichuApproverCountActivity.this.sendBroadcast(intent);
					finish();
				}else {
					toast("审批失败！");
				}
			}
			@Override
			public void onFailure(Throwable error) {
				toast("审批失败！");
				
			}});
		}
		}
	}
	/**
	 * Fetches the request details from viewDetail and writes them into the header views once the
	 * response arrives.
	 */
	private void Load() {
		String json=getIntent().getStringExtra("json");
		WaitApproverWaiChuFragment.WaiChuItem waiChuItem=JSON.parseObject(json, WaitApproverWaiChuFragment.WaiChuItem.class);
		AsyncHttpClient client=new AsyncHttpClient();
		String root=Pref.getString(this, "ROOT", null);
		String url=root+"HRM_HandleAttOut/viewDetail";
		RequestParams params=new RequestParams();
		params.put("pkvl", waiChuItem.pkvl);
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				String json=Parser.parse(content);
				// The response is parsed into this activity's own WaiChuItem, not the fragment's
				// class of the same name.
				WaiChuItem Item=JSON.parseObject(json, WaiChuItem.class);
				mName.setText(Item.name);
				mStart.setText(Item.sdate);
				mEnd.setText(Item.edate);
				// The days value is shown with an hours suffix, so a response value of "3" is
				// displayed as "3小时".
				mCount.setText(Item.days+"小时");
				mReason.setText(Item.reason);
				mText.setText(Item.note);
				mTime.setText(Item.adate);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取后台系统数据");
			}});
	}

	/**
	 * Fetches the approval history from viewProcess as a JSON array, where each element becomes
	 * one WaiChu row.
	 */
	private void WaiChuLoad() {
		String json=getIntent().getStringExtra("json");
		WaitApproverWaiChuFragment.WaiChuItem waiChuItem=JSON.parseObject(json, WaitApproverWaiChuFragment.WaiChuItem.class);
		AsyncHttpClient client=new AsyncHttpClient();
		String root=Pref.getString(this, "ROOT", null);
		String url=root+"HRM_HandleAttOut/viewProcess";
		RequestParams params=new RequestParams();
		params.put("pkvl", waiChuItem.pkvl);
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				String json=Parser.parse(content);
				wlist=JSON.parseArray(json, WaiChu.class);
				paint(wlist);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取后台系统数据");
			}});
	}

	/**
	 * Builds a fresh adapter on every call instead of notifying an existing one, so the list
	 * always reflects the latest response.
	 */
	private void paint(List<WaiChu> wlist) {
		waichuAdapter = new WaiChuAdapter(this, wlist);
		mList.setAdapter(waichuAdapter);

	}

	/**
	 * Adapter positions index directly into data, and getItemId returns the position itself.
	 */
	public class WaiChuAdapter extends BaseAdapter {
		Context mContext;

		List<WaiChu> data;

		WaiChuAdapter(Context c, List<WaiChu> apps) {
			this.mContext = c;
			this.data = apps;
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
			ViewHolder vh = null;
			WaiChu item = (WaiChu) getItem(position);
			// A recycled row reuses the ViewHolder stored in its tag, which avoids repeated
			// findViewById lookups.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.wait_xiujia_approve_poss_list_item, null);
				vh.Tname = (TextView) convertView.findViewById(R.id.wait_name);
				vh.Tdate = (TextView) convertView.findViewById(R.id.wait_date);
				vh.Tpass = (TextView) convertView.findViewById(R.id.wait_pass);
				vh.Tnote = (TextView) convertView.findViewById(R.id.wait_note);
				vh.viewline = (View) convertView.findViewById(R.id.wait_line);
				vh.layout = (LinearLayout) convertView
						.findViewById(R.id.wait_layout);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.Tname.setText(item.name);
			vh.Tdate.setText(item.atime);
			// A result of exactly "不通过" is shown in orange; every other result is shown in green.
			if(item.res.equals("不通过")){
				vh.Tpass.setText(item.res);
				vh.Tpass.setTextColor(mContext.getResources().getColor(R.color.orange));
			}else{
				vh.Tpass.setTextColor(mContext.getResources().getColor(
						R.color.green));
				vh.Tpass.setText(item.res);
			}
			vh.Tnote.setText(item.opinion);

			// Visibility is set in both branches because a recycled row may still carry the state
			// of its previous item. For example, a row first used for an item with an opinion and
			// then for one without must be hidden again.
			if (item.opinion.equals("")) {
				vh.layout.setVisibility(View.GONE);
			} else {
				vh.layout.setVisibility(View.VISIBLE);
				vh.Tnote.setText(item.opinion);
				vh.viewline.setBackgroundColor(getResources().getColor(
						R.color.work_gridview_line));
			}
			return convertView;
		}

	}

	/**
	 * Holds the child views of one list row and is stored as that row's tag.
	 */
	private static class ViewHolder {
		TextView Tname;
		TextView Tdate;
		TextView Tpass;
		TextView Tnote;
		View viewline;
		LinearLayout layout;
	}

	/**
	 * Request details from viewDetail, filled field by field from the JSON keys of the same names.
	 */
	public static class WaiChuItem {
		public String name;
		public String sdate;
		public String edate;
		public String days;
		public String reason;
		public String note;
		public String adate;
	}

	/**
	 * One step of the approval history from viewProcess; rng is parsed but not read in this
	 * activity.
	 */
	public static class WaiChu {
		public String name;
		public String atime;
		public String res;
		public String opinion;
		public String rng;
	}
}

/*
 * Shows counts of pending overtime, leave and outing approvals for the current approver, and opens
 * the matching pending list on tap. onCreate registers a receiver for three refresh actions, then
 * binds the views and requests the counts. Each matching broadcast posts a message to the handler,
 * which re-runs the request on the main thread. A count of "0" hides that row's image; any other
 * count is shown as text. The sum of the three counts is kept in flag and returned with RESULT_OK
 * on either back path.
 */
package com.example.mi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

/*
 * 单据审批
 * */
public class DanJuApproveActivity extends Base implements View.OnClickListener {
	/**
	 * Caption labels, filled from string resources in initView.
	 */
	private TextView jiaban,xiujia,waichu;
	
	List<ApproverCountItem> list;
	
	private ImageView mJb;
	private TextView mTjb;
	
	private ImageView mXj;
	private TextView mTxj;
	
	private ImageView mWc;
	private TextView mTwc;
	
	/**
	 * Total of the three pending counts; it stays 0 until the first successful reply and is
	 * returned to the caller on leaving.
	 */
	int flag = 0;
	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "单据审批";
	}

	@Override
	protected int $getLayout() {
		return R.layout.count_approve;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDate();
		initView();
	}

	private void initDate() {
		// Registered here and unregistered in onDestroy, so refreshes still arrive while one of
		// the pending lists is in front.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshJiaBan");
		intentFilter.addAction("action.refreshXiujia");
		intentFilter.addAction("action.refreshWaichu");
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);
	}
	
	private void initView() {
		jiaban = (TextView) findViewById(R.id.jiaban_note);
		jiaban.setText(R.string.jiabanshenpi);
		xiujia = (TextView) findViewById(R.id.xiujia_note);
		xiujia.setText(R.string.xiujiashenpi);
		waichu = (TextView) findViewById(R.id.waichu_note);
		waichu.setText(R.string.waichushenpi);
		
		mJb=(ImageView) findViewById(R.id.jiaban_img);
		mTjb=(TextView) findViewById(R.id.jiaban_text);
		
		mXj=(ImageView) findViewById(R.id.xiujia_img);
		mTxj=(TextView) findViewById(R.id.xiujia_text);
		
		mWc=(ImageView) findViewById(R.id.waichu_img);
		mTwc=(TextView) findViewById(R.id.waichu_text);
		
		findViewById(R.id.approve_01).setOnClickListener(this);
		findViewById(R.id.approve_02).setOnClickListener(this);
		findViewById(R.id.approve_03).setOnClickListener(this);
		
		ApproverCount();
	}
	
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// All three actions trigger the same full reload, because one request returns all
			// three counts.
			if (action.equals("action.refreshJiaBan")||action.equals("action.refreshXiujia")||action.equals("action.refreshWaichu")) {
				Message msg = new Message();
				msg.arg1 = 1;
				// Goes through the handler instead of calling ApproverCount directly, so the
				// reload runs on the handler's thread.
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there;
	 * every message triggers a recount whatever it contains.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ApproverCount();
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshBroadcastReceiver);
	}
	
	private void ApproverCount() {
		AsyncHttpClient client = new AsyncHttpClient();
		     // The "ROOT" preference the other screens read.
		     String root = Pref.getString(this, "ROOT", null);
			 // This endpoint path is written inline rather than taken from Const.
			 String url = root + "HRM_HandleAttVct/viewSum";
				RequestParams params = new RequestParams();
				// The approver is identified by the HRMEMPID preference, not STFID as on the other
				// screens.
				String stfid = Pref.getString(DanJuApproveActivity.this, "HRMEMPID", null);
				params.put("approver", stfid);
				client.post(url, params,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						String json = Parser.parse(response);
						// The counts arrive as strings; ovt, vct and out must match the JSON keys.
						ApproverCountItem Item = JSON.parseObject(json, ApproverCountItem.class);
						// Only the exact string "0" hides the image; "0".equals also returns false
						// instead of throwing when the field is null.
						if ("0".equals(Item.ovt)) {
							mJb.setVisibility(View.GONE);
						}else {
							mJb.setVisibility(View.VISIBLE);
							mTjb.setText(Item.ovt);
						}
						if ("0".equals(Item.vct)) {
							mXj.setVisibility(View.GONE);
						}else {
							mXj.setVisibility(View.VISIBLE);
							mTxj.setText(Item.vct);
						}
						if ("0".equals(Item.out)) {
							mWc.setVisibility(View.GONE);
						}else {
							mWc.setVisibility(View.VISIBLE);
							mTwc.setText(Item.out);
						}
						// For example, ovt "2", vct "0" and out "1" give flag 3. A non-numeric
						// count throws here, after the views have already been updated, so flag
						// keeps its previous value.
						flag = Integer.parseInt(Item.ovt)+Integer.parseInt(Item.out)+Integer.parseInt(Item.vct);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						toast("未获取后台系统数据");
					}
				});
		
	}
	
	@Override
	public void onClick(View v) {
		// Each row opens its list with startActivity rather than for a result, so the counts
		// refresh only through the broadcasts.
		switch (v.getId()) {
		case R.id.approve_01:
			Intent jiaban = new Intent(DanJuApproveActivity.this,WaitJiaBanApproveActivity.class);
			startActivity(jiaban);
			break;
			
		case R.id.approve_02:
			Intent xiujia = new Intent(DanJuApproveActivity.this,WaitApproveXiuJiaActivity.class);
			startActivity(xiujia);
			break;
			
		case R.id.approve_03:
			Intent waichu = new Intent(DanJuApproveActivity.this,WaitWaiChuApproveActivity.class);
			startActivity(waichu);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void back(View v) {
		// Returns the latest total as the "flag" extra and finishes directly instead of calling
		// super.back.
		Intent result = new Intent();
		result.putExtra("flag", flag);
		setResult(RESULT_OK, result);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Does the same as back, so both exits deliver the total.
		Intent result = new Intent();
		result.putExtra("flag", flag);
		setResult(RESULT_OK, result);
		finish();
	}
	
	public static class ApproverCountItem {
		public String ovt;
		public String vct;
		public String out;
	}
}

/*
 * Shows one pending overtime request so an approver can pass or reject it. Every request reads the
 * intent's "json" extra as a fragment JiaBanItem and sends its pkvl to a path under the "ROOT"
 * preference. On creation, viewDetail fills the header fields and viewProcess fills the list with
 * earlier approval steps. A button then posts the approver id ("HRMEMPID") and the typed opinion
 * to approve or invalid. A result of "1" broadcasts "action.refreshJiaBan" and closes the screen.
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

/**
 * 待审批加班
 *
 */

public class WaitJiaBanApproverCountActivity extends Base implements View.OnClickListener {

	/**
	 * Looked up in initView and written only by the Load callback once the detail reply arrives.
	 */
	private TextView Tname,TLeiBie,mStart,mEnd,mCount,mReason,mText,mTime;
	private Button No,Yes;
	private ListView mList;
	private EditText mNote;
	/**
	 * Stays null until the viewProcess reply is parsed in JiaBanLoad.
	 */
	List<JiaBan> jlist;
	JiaBanAdapter jiabanAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initView has to run first, because the callbacks of both requests write into these views
		// and into mList. The two requests run at the same time, and their replies may arrive in
		// either order.
		initView();
		Load();
		JiaBanLoad();
	}
	
	private void initView(){
		mList=(ListView) findViewById(R.id.wait_xiujia_count_list);
		// Header and footer are added here, before paint sets any adapter, which older ListView
		// versions require.
		View headerView = getLayoutInflater().inflate(R.layout.wait_jiaban_approver_count, null);
		mList.addHeaderView(headerView);
		View footview=getLayoutInflater().inflate(R.layout.wait_xiujia_approve_count_foot, null);
		mList.addFooterView(footview);
		Tname=(TextView) findViewById(R.id.wait_jiaban_count_name);
		TLeiBie=(TextView) findViewById(R.id.wait_jiaban_count_leibie);
		mStart=(TextView) findViewById(R.id.wait_jiaban_count_sdate);
		mEnd=(TextView) findViewById(R.id.wait_jiaban_count_edate);
		mCount=(TextView) findViewById(R.id.wait_jiaban_count_time);
		mReason=(TextView) findViewById(R.id.wait_jiaban_count_reason);
		mText=(TextView) findViewById(R.id.wait_jiaban_count_text);
		mTime=(TextView) findViewById(R.id.wait_jiaban_count_time_date);
		mNote=(EditText) findViewById(R.id.wait_xiujia_count_note);
		No=(Button) findViewById(R.id.wait_xiujia_count_no_pass);
		Yes=(Button) findViewById(R.id.wait_xiujia_count_yes_pass);
		
		No.setOnClickListener(this);
		Yes.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id are ignored.
		switch(v.getId()){
		case R.id.wait_xiujia_count_no_pass:
			NoPassNote();
			break;
		case R.id.wait_xiujia_count_yes_pass:
			PassNote();
			break;
		}
		
	}
	
	/**
	 * Rejects the request through HRM_HandleAttOvt/invalid. Without a network, or with an empty
	 * opinion, it only shows a toast and sends nothing, so the user can fix the input and tap
	 * again.
	 */
	private void NoPassNote(){
		String json= getIntent().getStringExtra("json");
		// Parsed again on each click rather than kept in a field; Load and JiaBanLoad also parse
		// it themselves.
		WaitApproverJiaBanFragment.JiaBanItem Item=JSON.parseObject(json, WaitApproverJiaBanFragment.JiaBanItem.class);
		boolean b=new CheckNetworkConnectState().isNetworkConnected(this);
		if(!b)
			toast("未连接网络,请检查！");
		else{
			String root=Pref.getString(this, "ROOT", null);
			String opinion=mNote.getText().toString();
			// TextUtils.isEmpty treats "" as missing, but a single space counts as an opinion and
			// is sent.
			if(TextUtils.isEmpty(opinion)){
				toast("请输入审批意见！");
			}else{
				String stfid=Pref.getString(this, "HRMEMPID", null);
				
				AsyncHttpClient client=new AsyncHttpClient();
				String url=root+"HRM_HandleAttOvt/invalid";
				
				RequestParams p=new RequestParams();
				p.put("pkvl",Item.pkvl);
				p.put("approver", stfid);
				p.put("opinion",opinion);
				
				client.post(url, p, new AsyncHttpResponseHandler(){
	
					@Override
					public void onSuccess(String response) {
						String json=Parser.parse(response);
						Response r =JSON.parseObject(json, Response.class);
						// Only the exact string "1" counts as success. Any other value keeps the
						// screen open with a failure toast so the user can retry.
						if(r.result.equals("1")){
							toast("审批成功！");
							
							// A receiver registered for this action can reload its list before
							// this screen closes.
							Intent intent = new Intent();
							intent.setAction("action.refreshJiaBan");
							sendBroadcast(intent);

							finish();
						}else{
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
	 * Same flow as NoPassNote, except that it posts to HRM_HandleAttOvt/approve.
	 */
	private void PassNote(){
		String json= getIntent().getStringExtra("json");
		WaitApproverJiaBanFragment.JiaBanItem Item=JSON.parseObject(json, WaitApproverJiaBanFragment.JiaBanItem.class);
		boolean b=new CheckNetworkConnectState().isNetworkConnected(this);
		if(!b)
			toast("未连接网络,请检查！");
		else{
			String root=Pref.getString(this, "ROOT", null);
			String opinion=mNote.getText().toString();
			if(TextUtils.isEmpty(opinion)){
				toast("请输入审批意见！");
			}else{
				String stfid=Pref.getString(this, "HRMEMPID", null);
				
				AsyncHttpClient client=new AsyncHttpClient();
				String url=root+"HRM_HandleAttOvt/approve";
				
				RequestParams p=new RequestParams();
				p.put("pkvl",Item.pkvl);
				p.put("approver", stfid);
				p.put("opinion",opinion);
				
				client.post(url, p, new AsyncHttpResponseHandler(){
	
					@Override
					public void onSuccess(String response) {
						String json=Parser.parse(response);
						Response r =JSON.parseObject(json, Response.class);
						if(r.result.equals("1")){
							toast("审批成功！");
							
							Intent intent = new Intent();
							intent.setAction("action.refreshJiaBan");
							sendBroadcast(intent);

							finish();
						}else{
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
	 * Fetches the request's full detail by pkvl and copies each field into the header views.
	 */
	private void Load(){
		String json= getIntent().getStringExtra("json");
		WaitApproverJiaBanFragment.JiaBanItem Item=JSON.parseObject(json, WaitApproverJiaBanFragment.JiaBanItem.class);
		final AsyncHttpClient client=new AsyncHttpClient();
		
		String root=Pref.getString(this, "ROOT", null);
		String url=root+"HRM_HandleAttOvt/viewDetail";
		
		RequestParams p=new RequestParams();
		p.put("pkvl",Item.pkvl);
		client.post(url, p, new AsyncHttpResponseHandler(){
				
			@Override
			public void onSuccess(String response) {
				String json=Parser.parse(response);
				// This JiaBanItem is the activity's own nested class, not the fragment's class
				// used to read the intent extra. The two types have different fields.
				JiaBanItem Item=JSON.parseObject(json, JiaBanItem.class);
				Tname.setText(Item.name);
				TLeiBie.setText(Item.otype);
				mStart.setText(Item.sdate);
				mEnd.setText(Item.edate);
				// The hours string is shown with a unit suffix, so "2.5" becomes "2.5小时".
				mCount.setText(Item.hours+"小时");
				mReason.setText(Item.reason);
				mText.setText(Item.note);
				mTime.setText(Item.adate);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取后台系统数据");
			}
		});
	}

	
	/**
	 * Fetches the approval history as a JSON array of JiaBan, stores it in jlist and hands it to
	 * paint.
	 */
	private void JiaBanLoad(){
		String json= getIntent().getStringExtra("json");
		WaitApproverJiaBanFragment.JiaBanItem Item=JSON.parseObject(json, WaitApproverJiaBanFragment.JiaBanItem.class);
		final AsyncHttpClient client=new AsyncHttpClient();
		
		String root=Pref.getString(this, "ROOT", null);
		String url=root+"HRM_HandleAttOvt/viewProcess";
		
		RequestParams p=new RequestParams();
		p.put("pkvl",Item.pkvl);
		client.post(url, p, new AsyncHttpResponseHandler(){
				
			@Override
			public void onSuccess(String response) {
				String json=Parser.parse(response);
				jlist=JSON.parseArray(json,JiaBan.class);
				paint(jlist);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取后台系统数据");
			}
		});
	}
	
	/**
	 * Each call builds a new adapter around the given list object itself.
	 */
	private void paint(List<JiaBan> jlist){
		jiabanAdapter=new JiaBanAdapter(WaitJiaBanApproverCountActivity.this, jlist);
		mList.setAdapter(jiabanAdapter);
	}
	

	
	/**
	 * Overrides of Base that supply the screen title, the content layout and the title flag.
	 */
	@Override
	protected String $getTitle() {
		return "待审批加班";
	}

	@Override
	protected int $getLayout() {
		return R.layout.wait_xiujia_approve_pass_list;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}
	
	
	/**
	 * One step in the approval history. The adapter shows name, atime, res and opinion.
	 */
	public static class JiaBan{
		public String name;
		public String res;
		public String atime;
		public String opinion;
		public String rng;
	}
	
	/**
	 * Row ids are just positions, since the JiaBan entries carry no id field.
	 */
	public class JiaBanAdapter  extends BaseAdapter{
		Context mContext;
		List<JiaBan> data;
		JiaBanAdapter(Context context,List<JiaBan> list){
			mContext=context;
			data=list;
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
			
			JiaBan item=(JiaBan) getItem(position);
			ViewHolder vh;
			// New rows are inflated once and keep their views in a ViewHolder tag; recycled rows
			// reuse it.
			if(convertView==null){
				vh=new ViewHolder();
				convertView=LayoutInflater.from(mContext).inflate(R.layout.wait_xiujia_approve_poss_list_item,null);
				vh.Tname=(TextView) convertView.findViewById(R.id.wait_name);
				vh.Tdate=(TextView) convertView.findViewById(R.id.wait_date);
				vh.Tpass=(TextView) convertView.findViewById(R.id.wait_pass);
				vh.Tnote=(TextView) convertView.findViewById(R.id.wait_note);
				vh.viewline=convertView.findViewById(R.id.wait_line);
				vh.ll=(LinearLayout) convertView.findViewById(R.id.wait_layout);
				convertView.setTag(vh);
			}else
				vh=(ViewHolder) convertView.getTag();
			
			vh.Tname.setText(item.name);
			vh.Tdate.setText(item.atime);
			// A res of exactly "不通过" is shown in orange, and any other value, null included, in
			// green. Both branches must set the colour because recycled rows keep the previous
			// one.
			if("不通过".equals(item.res)){
				vh.Tpass.setText(item.res);
				vh.Tpass.setTextColor(mContext.getResources().getColor(R.color.orange));
			}else{
				vh.Tpass.setTextColor(mContext.getResources().getColor(R.color.green));
				vh.Tpass.setText(item.res);
			}
			vh.Tpass.setText(item.res);
			vh.Tnote.setText(item.opinion);
			
			// A null or empty opinion hides the whole opinion layout. Visibility is set in both
			// branches for the same recycling reason.
			if(TextUtils.isEmpty(item.opinion)){
				vh.ll.setVisibility(View.GONE);
			}else{
				vh.ll.setVisibility(View.VISIBLE);
				vh.Tnote.setText(item.opinion);
				vh.viewline.setBackgroundColor(getResources().getColor(R.color.work_gridview_line));
			}
			
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches one row's child views so getView skips findViewById on reused rows.
	 */
	private  static class ViewHolder{
		TextView Tname, Tdate, Tpass, Tnote;
		View viewline;
		LinearLayout ll;
	}
	
	
	/**
	 * Detail of one request as returned by viewDetail. Every field is a string and is copied into
	 * the header as is.
	 */
	public static class JiaBanItem {
		public String name;
		public String otype;
		public String sdate;
		public String edate;  
		public String hours;  
		public String reason; 
		public String note;
		public String adate;
	}

}

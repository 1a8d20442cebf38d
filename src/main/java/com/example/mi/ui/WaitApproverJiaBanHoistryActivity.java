/*
 * Shows one overtime request's details and its approval steps. It reads the JSON row that the
 * history fragment passed under the key json and takes its pkvl. It then sends two independent
 * requests: viewDetail fills the header fields and the title, and viewProcess fills the list of
 * approval steps below that header. The responses can arrive in either order, because each one
 * writes only its own views. Only the detail request shows a progress dialog, which is dismissed
 * on both success and failure.
 */
package com.example.mi.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import java.util.List;

public class WaitApproverJiaBanHoistryActivity extends Activity implements View.OnClickListener{
	private ListView mList;
	private TextView mName,mLeiBie,mStart,mEnd,mCount,mReason,mText,title,mTime;	
	JiaBanHoistryAdapter jbhoistryAdapter;
	/**
	 * Approval steps from the last viewProcess response.
	 */
	private List<JiaBanHoistry> jlist;
	private LinearLayout back;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_approver_hiostry);
		// initView must come first, because both loaders write into the views it looks up.
		initView();
		LoadHoistry();  //加班审批信息
		JiaBanLoad(); //审批流程
	}
	
	private void initView(){
		mList = (ListView) findViewById(R.id.wait_approver_hoistry_list);
		// The detail fields sit in a header row of the list so they scroll with the approval
		// steps; they are looked up on this inflated header, not on the activity layout.
		View headerView = getLayoutInflater().inflate(R.layout.wait_jiaban_approver_count, null);
		// Added before paint calls setAdapter, an order that older platform versions require for
		// header views.
		mList.addHeaderView(headerView);	
		back =  (LinearLayout) findViewById(R.id.wait_approver_hoistry_back);
		title = (TextView) findViewById(R.id.wait_approver_hoistry_title);
		
		mName = (TextView) headerView.findViewById(R.id.wait_jiaban_count_name); //姓名
		mLeiBie = (TextView) headerView.findViewById(R.id.wait_jiaban_count_leibie);//加班类别
		mStart = (TextView) headerView.findViewById(R.id.wait_jiaban_count_sdate);//开始时间
		mEnd = (TextView) headerView.findViewById(R.id.wait_jiaban_count_edate);//结束时间
		mCount = (TextView) headerView.findViewById(R.id.wait_jiaban_count_time);//加班时间
		mReason = (TextView) headerView.findViewById(R.id.wait_jiaban_count_reason);//加班原因
		mText = (TextView) headerView.findViewById(R.id.wait_jiaban_count_text);//备注
		mTime = (TextView) headerView.findViewById(R.id.wait_jiaban_count_time_date);
		back.setOnClickListener(this);
		title.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// Only the back area is handled; the title shares this listener, but no case matches its
		// id, so tapping it does nothing.
		switch(view.getId()){
		case R.id.wait_approver_hoistry_back:
			finish();
			break;
		
		}
	}
	
	//加班信息数据提取
	private void LoadHoistry(){
		Intent intent = getIntent();  
        String json = intent.getStringExtra("json");  
        // Rebuilds the row item sent by WaitApproverJiaBanFragmentHoistry to recover pkvl, the
        // only field sent to the server.
        final WaitApproverJiaBanFragmentHoistry.JiaBanHoistryItem item = JSON.parseObject(json, WaitApproverJiaBanFragmentHoistry.JiaBanHoistryItem.class);    
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + "HRM_HandleAttOvt/viewDetail";		
		RequestParams params = new RequestParams();
		params.put("pkvl", item.pkvl);
		
        // Blocks the screen until the detail response arrives; both callbacks dismiss it before
        // doing anything else.
        final ProgressDialog dlg = ProgressDialog.show(WaitApproverJiaBanHoistryActivity.this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(String response) {
				dlg.dismiss();
				String json = Parser.parse(response);				
				JBHoistryItem Item = JSON.parseObject(json, JBHoistryItem.class);				
				mName.setText(Item.name);
				mLeiBie.setText(Item.otype);
				mStart.setText(Item.sdate);
				mEnd.setText(Item.edate);
				// The 小时 unit is appended to the hours value, so hours 3 shows as 3小时.
				mCount.setText(Item.hours + "小时");
				mReason.setText(Item.reason);
				mText.setText(Item.note);	
				mTime.setText(Item.adate);
				// The title joins name and overtime type; for example, name A and type B give
				// A-B申请审批.
				title.setText(Item.name + "-" + Item.otype + "申请审批");
			}

			@Override
			public void onFailure(Throwable e, String response) {
				dlg.dismiss();
				Toast.makeText(WaitApproverJiaBanHoistryActivity.this, "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	//加班审批过程信息
	private void JiaBanLoad(){
		Intent intent = getIntent();  
        String json = intent.getStringExtra("json");  
        // Parses the same extra again, separately from LoadHoistry, so the two requests do not
        // depend on each other.
        final WaitApproverJiaBanFragmentHoistry.JiaBanHoistryItem item = JSON.parseObject(json, WaitApproverJiaBanFragmentHoistry.JiaBanHoistryItem.class);    
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + "HRM_HandleAttOvt/viewProcess";		
		RequestParams params = new RequestParams();
		params.put("pkvl", item.pkvl);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {

				String json = Parser.parse(response);
				// Stored in jlist and handed to paint, which builds a fresh adapter for every
				// successful response.
				jlist = JSON.parseArray(json, JiaBanHoistry.class);
				paint(jlist);
				
			}

			@Override
			public void onFailure(Throwable e, String response) {
				Toast.makeText(WaitApproverJiaBanHoistryActivity.this, "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	//显示加班审批过程
	private void paint(List<JiaBanHoistry> jlist){
		
		// A new adapter replaces any earlier one instead of updating it; the header row stays
		// because it belongs to the ListView.
		jbhoistryAdapter = new JiaBanHoistryAdapter(this, jlist);
		mList.setAdapter(jbhoistryAdapter);
	}
	
	public class JiaBanHoistryAdapter extends BaseAdapter{
		
		
		Context mContext;
		List<JiaBanHoistry> data;
		
		JiaBanHoistryAdapter(Context context, List<JiaBanHoistry> list){
			this.mContext = context;
			this.data = list;
			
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
			JiaBanHoistry item = (JiaBanHoistry) getItem(position);
			
			if (convertView == null) {
				vh = new ViewHolder();				
				convertView = LayoutInflater.from(mContext).inflate(R.layout.wait_xiujia_approve_poss_list_item, null);
				vh.Tname = (TextView) convertView.findViewById(R.id.wait_name);
				vh.Tdate = (TextView) convertView.findViewById(R.id.wait_date);
				vh.Tpass = (TextView) convertView.findViewById(R.id.wait_pass);
				vh.Tnote = (TextView) convertView.findViewById(R.id.wait_note);
				vh.ll = (LinearLayout) convertView.findViewById(R.id.wait_layout);
				vh.viewline = (View) convertView.findViewById(R.id.wait_line);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder)convertView.getTag();
			}
						
			vh.Tname.setText(item.name);
			vh.Tdate.setText(item.atime);
			// Result 不通过 is shown in orange and any other result in green; both branches set the
			// color because rows are recycled.
			if(item.res.equals("不通过")){
				vh.Tpass.setText(item.res);
				vh.Tpass.setTextColor(mContext.getResources().getColor(R.color.orange));
			}else{
				vh.Tpass.setTextColor(mContext.getResources().getColor(R.color.green));			
				vh.Tpass.setText(item.res);
			}
			vh.Tnote.setText(item.opinion);
			// An empty opinion hides the whole note layout, and the other branch makes it visible
			// again, since a recycled row may have been hidden before.
			if(item.opinion.equals("")){
				vh.ll.setVisibility(View.GONE);
			}else{
				vh.ll.setVisibility(View.VISIBLE);
				vh.Tnote.setText(item.opinion);
				// The separator color is applied only on rows that show a note.
				vh.viewline.setBackgroundColor(getResources().getColor(R.color.work_gridview_line));
			}

			return convertView;
		}
		
	}
	
	/**
	 * Holds a row's views in the view tag so getView can skip findViewById on recycled rows.
	 */
	private static class ViewHolder{
		LinearLayout ll;
		TextView Tname;
		TextView Tdate;
		TextView Tpass;
		TextView Tnote;
		View viewline;
	}
	
	/**
	 * One approval step from viewProcess, with fields filled by name from the JSON.
	 */
	public static class JiaBanHoistry{
		public String rng;
		public String name;
		public String atime;
		public String res;
		public String opinion;
	}	
	
	/**
	 * Detail record from viewDetail; each field feeds one header TextView or the title.
	 */
	public static class JBHoistryItem{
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

/*
 * Shows one record passed in as the "json" extra, then its approval steps. Both loaders parse that
 * extra to get pkvl and post it to their own endpoint. The two requests run independently and may
 * finish in either order. viewDetail fills the header views under a progress dialog. viewProcess
 * builds a new adapter for the step rows beneath the header. The back layout closes the screen.
 */
package com.example.mi.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

public class WaitApproverXiuJiaHoistryActivity extends Activity implements View.OnClickListener{
	private LinearLayout back;
	private TextView title;
	private TextView mName;
	private TextView mLeiBie;
	private TextView mStart;
	private TextView mEnd;
	private TextView mCount;
	private TextView mText;
	private TextView mYear;
	private TextView mSTime;
	private ListView mList;
	private View line;
	private LinearLayout layout;
	private List<XiuJiaHoistry> list;
	XiuJiaHoistryAdapter xjhoistryadapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_approver_hiostry);
		mList = (ListView) findViewById(R.id.wait_approver_hoistry_list);
		// The header is inflated with no parent, so its fields are looked up in the header view
		// rather than in the activity layout.
		View view= getLayoutInflater().inflate(R.layout.wait_xiujia_approve_count, null);
		// The header is added here, before paint sets the adapter; older ListView versions require
		// that order.
		mList.addHeaderView(view);
		back = (LinearLayout) findViewById(R.id.wait_approver_hoistry_back);
		title = (TextView) findViewById(R.id.wait_approver_hoistry_title);
		mName = (TextView) view.findViewById(R.id.wait_xiujia_count_name);
		mLeiBie = (TextView) view.findViewById(R.id.wait_xiujia_count_leibie);
		mStart = (TextView) view.findViewById(R.id.wait_xiujia_count_sdate);
		mEnd = (TextView) view.findViewById(R.id.wait_xiujia_count_edate);
		mCount = (TextView) view.findViewById(R.id.wait_xiujia_count_number);
		mText = (TextView) view.findViewById(R.id.wait_xiujia_count_text);
		mYear = (TextView) view.findViewById(R.id.wait_xiujia_count_time);
		mSTime = (TextView) view.findViewById(R.id.wait_xiujia_count_time_date);
		line = view.findViewById(R.id.view_06);
		layout = (LinearLayout) view.findViewById(R.id.wait_xiujia_07);
		LoadHoistry();

		// Runs right after LoadHoistry without waiting for it; neither request depends on the
		// other's result.
		XiuJiaHoistryLoad();
		
		back.setOnClickListener(this);
		// Title clicks reach onClick but fall to the default branch; only the back id acts.
		title.setOnClickListener(this);
		
		
		
	}

	@Override
	public void onClick(View arg0) {
		
		switch (arg0.getId()) {
		case R.id.wait_approver_hoistry_back:
			this.finish();
			break;
		default:
			break;
		}
		
	}
	private void LoadHoistry(){
		String json = getIntent().getStringExtra("json");
		// The extra is read as the list screen's item type, and only its pkvl field is used.
		final WaitApproverXiuJiaFragmentHoistry.XiuJiaHoistryItem item =  JSON.parseObject(json, WaitApproverXiuJiaFragmentHoistry.XiuJiaHoistryItem.class);
		AsyncHttpClient client = new AsyncHttpClient();
		String root= Pref.getString(this, "ROOT", null);
		String Url = root + "HRM_HandleAttVct/viewDetail";	
		RequestParams params = new RequestParams();		
		params.put("pkvl", item.pkvl);
		// The dialog covers only the detail request and is dismissed in both the success and the
		// failure callbacks.
		final ProgressDialog dlg = ProgressDialog.show(this,"","请稍等");
		client.post(Url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				dlg.dismiss();
				String json = Parser.parse(response);
				XJHoistryItem Item = JSON.parseObject(json, XJHoistryItem.class);		
				mName.setText(Item.name);		
				mLeiBie.setText(Item.vtype);
				mStart.setText(Item.sdate);
				mEnd.setText(Item.edate);
				// The unit is appended to the raw string; for example "3" is shown as "3天".
				mCount.setText(Item.days+"天");
				mText.setText(Item.note);
				// The annual row and its divider appear only when the trimmed vtype equals 年假.
				// Otherwise both are set to GONE, so they take no space in the header.
				if(Item.vtype.toString().trim().equals("年假")){
					line.setVisibility(View.VISIBLE);
					layout.setVisibility(View.VISIBLE);
					mYear.setText(Item.annual);
				}else{
					line.setVisibility(View.GONE);
					layout.setVisibility(View.GONE);
				}
				
				mSTime.setText(Item.adate);
				// The title is built as name + "-" + vtype + "申请审批", so it updates only after the
				// detail response arrives.
				title.setText(Item.name+"-"+Item.vtype+"申请审批");
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				dlg.dismiss();
				Toast.makeText(WaitApproverXiuJiaHoistryActivity.this, "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	private void XiuJiaHoistryLoad(){
		String json = getIntent().getStringExtra("json");
		final WaitApproverXiuJiaFragmentHoistry.XiuJiaHoistryItem item =  JSON.parseObject(json, WaitApproverXiuJiaFragmentHoistry.XiuJiaHoistryItem.class);
		AsyncHttpClient client = new AsyncHttpClient();
		String root= Pref.getString(this, "ROOT", null);
		String Url = root + "HRM_HandleAttVct/viewProcess";	
		RequestParams params = new RequestParams();		
		params.put("pkvl", item.pkvl);
		client.post(Url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				// The parsed steps are kept in the list field and drawn through paint.
				list =  JSON.parseArray(json, XiuJiaHoistry.class);
				paint(list);
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(WaitApproverXiuJiaHoistryActivity.this, "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	private void paint(List<XiuJiaHoistry> xjlist){
		// Each success creates a new adapter rather than updating an existing one. The ListView
		// wraps it with the header, so this adapter's positions start at 0 for the first step.
		xjhoistryadapter = new XiuJiaHoistryAdapter(this,xjlist);
		mList.setAdapter(xjhoistryadapter);
	}
	public class XiuJiaHoistryAdapter extends BaseAdapter{
		Context mContext;
		List<XiuJiaHoistry> data;
		
		XiuJiaHoistryAdapter(Context context,List<XiuJiaHoistry> info){
			this.mContext = context;
			this.data= info;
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
			XiuJiaHoistry item = (XiuJiaHoistry) getItem(position);
			ViewHolder vh;
	  	
			if(convertView==null){
				vh = new ViewHolder();
		    	convertView = LayoutInflater.from(mContext).inflate(R.layout.wait_xiujia_approve_poss_list_item, null);
				vh.mTPerson = (TextView) convertView.findViewById(R.id.wait_name);
				vh.mTTime = (TextView) convertView.findViewById(R.id.wait_date);
				vh.mResult = (TextView) convertView.findViewById(R.id.wait_pass);
				vh.mTx = (TextView) convertView.findViewById(R.id.wait_note);
				vh.ll = (LinearLayout) convertView.findViewById(R.id.wait_layout);
				vh.viewline = convertView.findViewById(R.id.wait_line);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			vh.mTPerson.setText(item.name);
			vh.mTTime.setText(item.atime);
			// As in the list screen, both branches set the colour so that recycled rows do not
			// keep a stale one.
			if(item.res.equals("不通过")){
				vh.mResult.setText(item.res);
				vh.mResult.setTextColor(mContext.getResources().getColor(R.color.orange));
			}else{
				vh.mResult.setTextColor(mContext.getResources().getColor(R.color.green));
				vh.mResult.setText(item.res);
			}
			vh.mTx.setText(item.opinion);
	    	// An empty opinion hides the whole note layout. A non-empty one shows it and paints
	    	// the divider with work_gridview_line.
	    	if(item.opinion.equals("")){
	    		vh.ll.setVisibility(View.GONE);
	    	}else{
	    		vh.ll.setVisibility(View.VISIBLE);
				vh.mTx.setText(item.opinion);
	    		// This resolves colours through the enclosing activity's getResources, which is
	    		// the same activity that paint passes in as mContext.
	    		vh.viewline.setBackgroundColor(getResources().getColor(R.color.work_gridview_line));
	    	}
			
	    	return convertView;
		}
		
	}
	/**
	 * A static nested holder for one step row, cached on the row through setTag.
	 */
	private static class ViewHolder{
		TextView mTPerson;
		TextView mTTime;
		TextView mResult;
		TextView mTx;
		LinearLayout ll;
		View viewline;
	}
	/**
	 * One approval step, with fields named to match the viewProcess response keys.
	 */
	public static class XiuJiaHoistry{
		public String name;
		public String atime;
		public String opinion;
		public String res;
		public String rng;
		
	}
	/**
	 * The detail record, with fields named to match the viewDetail response keys; days, annual and
	 * adate arrive as strings and are shown unchanged.
	 */
	public static class XJHoistryItem{
		public String name;
		public String vtype;
		public String sdate;
		public String edate;
		public String days;
		public String note;
		public String annual;
		public String adate;
		
	}

}

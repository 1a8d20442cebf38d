/*
 * Shows one company's description and up to ten of its open postings, starting from the job
 * posting passed in the host activity's "json" extra. Nothing is fetched when the view is created.
 * The first time the fragment becomes visible, it requests the company description and then the
 * job list, and a flag stops later visibility changes from repeating them. The name, address and
 * description fill a list header and the jobs fill the rows. Tapping the header opens check-in for
 * that address, and tapping a row opens that posting's details and closes the current screen.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.mi.ui.Fragment_FindWork.FindWork_Item;
import com.quametec.constant.Const;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class FragmentFindworkCompInfo extends Fragment implements OnClickListener{
	private ListView mLV;
	private TextView mTxtComp;
	private TextView mTxtWorkloc;
	private TextView mTxtCompNote;
	private LinearLayout mLLLoc;
	/**
	 * Full list from the last load response; paint shows only part of it.
	 */
	private List<FindWork_Item> list = null;
	/**
	 * Backing list handed to the adapter; paint clears and refills it with at most ten items.
	 */
	private List<FindWork_Item> initListnew = new ArrayList<FindWork_Item>();

	FindWork_Item Item;
	String json;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_findwork_comp_info01,
				container, false);
		
		
		initView(view);
		return view;
	}

	/**
	 * True until the first visible hint, then cleared, so the two requests go out only on that
	 * first hint.
	 */
	boolean typ = true;

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {// 首次可见时加载数据
			if (typ) {
				// loadCompInfo must run first: it parses Item from the intent before posting, and
				// load reads Item.zpcomp and Item.id as soon as it is called.
				loadCompInfo();
				load();
			}
			typ = false;
		}
	}
	
	/**
	 * This request uses the saved "ROOT" preference, like load(). It sends rzcomp as compName.
	 */
	private void loadCompInfo(){
		json = getActivity().getIntent().getStringExtra("json");
		Item = JSON.parseObject(json, FindWork_Item.class);
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root+"HRM_HandleRcuCompany/getCompInfo";
		RequestParams params = new RequestParams();
		params.put("compName", Item.rzcomp);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				content = Parser.parse(content);
				CompInfoItem comoItem = new CompInfoItem();
				comoItem = JSON.parseObject(content, CompInfoItem.class);
				// Name and address come from the intent's posting; only the description is taken
				// from the response.
				mTxtComp.setText(Item.rzcomp);
				mTxtWorkloc.setText(Item.workloc);
				mTxtCompNote.setText(comoItem.desc);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				// On failure the header texts are not set and only a toast is shown.
				Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	private void initView(View view) {
		mLV = (ListView) view.findViewById(R.id.fragment_findwork_comp_info_LV);
        // The header's text views are looked up in the inflated header view, not in the fragment's
        // layout, and both header and footer are added before any adapter is set.
        View vHeader=getActivity().getLayoutInflater().inflate(
        		R.layout.fragment_findwork_comp_info_head, null);
        View vFooter=getActivity().getLayoutInflater().inflate(
        		R.layout.view, null);
        mLV.addHeaderView(vHeader);
        mLV.addFooterView(vFooter);
        mTxtComp = (TextView) vHeader.findViewById(R.id.findwork_comp_info_Head_TxtComp);
        mTxtWorkloc = (TextView) vHeader.findViewById(R.id.findwork_comp_info_Head_TxtAddr);
        mTxtCompNote = (TextView) vHeader.findViewById(R.id.findwork_comp_info_Head_TxtCompInfo);
        mLLLoc = (LinearLayout) vHeader.findViewById(R.id.findwork_comp_info_Head_LL);
        mLLLoc.setOnClickListener(this);
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root+Const.LOAD_COMPJOB;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		params.put("compCode", comp);
		// Sends the hiring company (zpcomp) and the current posting id along with the COMP
		// preference; the response is read as a JSON array of postings.
		params.put("comp", Item.zpcomp);
		params.put("id",Item.id);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				content = Parser.parse(content);
				list = JSON.parseArray(content, FindWork_Item.class);
				paint(list);
			}
			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}
	
	private void paint(List<FindWork_Item> list){
		initListnew.clear();
		// Copies at most the first ten items: 14 results show 10, and 3 results show all 3.
		for(int i=0;i<10;i++){
			if(i < list.size()){
				initListnew.add(list.get(i));
			}
		}
		// A new adapter is set on each call instead of notifying an existing one.
		FragmentTalkAdapter aadapter = new FragmentTalkAdapter(getActivity(), initListnew);
		mLV.setAdapter(aadapter);
	}
	
	public class FragmentTalkAdapter extends BaseAdapter implements OnClickListener{
		Context mContext;
		List<FindWork_Item> data;
	
		// 构造函数
		FragmentTalkAdapter(Context context, List<FindWork_Item> list) {
			mContext = context;
			data = list;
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
			// Captured as final so the row's click listener opens this row's posting even after
			// the view is recycled for another position.
			final FindWork_Item titem = (FindWork_Item) getItem(position);
	
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.findwork_item,
						null);
	
				vh = new ViewHolder();
				vh.TxtName = (TextView) convertView.findViewById(R.id.findwork_item_post);
				vh.TxtRtime = (TextView) convertView.findViewById(R.id.findwork_item_time);
				vh.TxtPay = (TextView) convertView.findViewById(R.id.findwork_item_sal);
				vh.TxtJobexp = (TextView) convertView.findViewById(R.id.findwork_item_ex);
				vh.TxtEdu = (TextView) convertView.findViewById(R.id.findwork_item_edu);
				vh.TxtSex = (TextView) convertView.findViewById(R.id.findwork_item_sex);
				vh.TxtAge = (TextView) convertView.findViewById(R.id.findwork_item_age);
				vh.TxtRzcomp = (TextView) convertView.findViewById(R.id.findwork_item_entry);
				vh.TxtTjPay = (TextView) convertView.findViewById(R.id.findwork_item_rewardsal);
				vh.TxtStype = (TextView) convertView.findViewById(R.id.findwork_item_type);
				vh.TxtSalType = (TextView) convertView.findViewById(R.id.findwork_item_sal_type);
				vh.LLPosiLab = (LinearLayout)convertView.findViewById(R.id.findwork_lab_ll);
				
				// The holder rides in the view's tag, so a recycled row skips the findViewById
				// lookups.
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Names longer than 15 characters are cut: a 20-character name shows its first 15
			// characters followed by "…".
			if(titem.name.length()>15){
				vh.TxtName.setText(titem.name.substring(0, 15)+"…");
			}else{
				vh.TxtName.setText(titem.name);
			}
			vh.TxtRtime.setText(titem.rtime);
			vh.TxtPay.setText(titem.pay.replace("@", "-"));
			// The placeholder 不限 gets a field prefix so it reads as no experience requirement; any
			// other value shows as stored.
			if(titem.jobexp.equals("不限")){
				vh.TxtJobexp.setText("经验"+titem.jobexp);
			}else{
				vh.TxtJobexp.setText(titem.jobexp);
			}
			if(titem.edu.equals("不限")){
				vh.TxtEdu.setText("学历"+titem.edu);
			}else{
				vh.TxtEdu.setText(titem.edu);
			}
			if(titem.edu.equals("不限")){
				vh.TxtEdu.setText("学历"+titem.edu);
			}else{
				vh.TxtEdu.setText(titem.edu);
			}
			// The unit follows stype: 月薪 gives per month, 日薪 per day, and any other value,
			// including null, per hour.
			if("月薪".equals(titem.stype)){
				vh.TxtSalType.setText(" 元/月");
			}else if("日薪".equals(titem.stype)){
				vh.TxtSalType.setText(" 元/日");
			}else{
				vh.TxtSalType.setText(" 元/小时");
			}
			vh.TxtStype.setText(titem.stype);
			if(titem.sex.equals("不限")){
				vh.TxtSex.setText("性别不限");
			}else{
				vh.TxtSex.setText(titem.sex);
			}
			// Unlike the fields above, an empty age also counts as no limit; a range "18@35" shows
			// as "18-35岁".
			if(titem.age.equals("不限")||titem.age.equals("")){
				vh.TxtAge.setText("年龄不限");
			}else{
				vh.TxtAge.setText(titem.age.replace("@", "-")+"岁");
			}
			vh.TxtRzcomp.setText(titem.rzcomp);
			vh.TxtTjPay.setText(titem.tjpay.replace(".00", ""));
			
			// Recycled rows still hold the previous item's labels, so those are removed before new
			// ones are inserted.
			vh.LLPosiLab.removeAllViews();
			if(titem.allow != null && titem.allow.trim().length() > 0){
				final int layoutId=R.layout.position_lable;
			AutoInsertLab.getPosiLable(getActivity(), vh.LLPosiLab, titem.allow,layoutId);
			}
			
            // The click is bound to the row view with its captured item, so the header's shift of
            // ListView positions by one never has to be mapped back to adapter positions.
            convertView.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				jump(titem);
    			}
    		});
	
			return convertView;
		}

		@Override
		public void onClick(View v) {
		}
	}
	/**
	 * Caches a row's child views; getView fills only some of these fields.
	 */
	private static class ViewHolder {
		TextView TxtName;// 招聘岗位
		TextView TxtRtime;// 发布时间
		TextView TxtPay;// 工资
		TextView TxtJobexp;// 工作经验
		TextView TxtEdu;// 学历
		TextView TxtSex;// 性别
		TextView TxtAge;// 年龄
		TextView TxtRzcomp;// 入职公司
		TextView TxtTjPay;// 推荐金额
		TextView TxtZpcomp;// 招聘公司
		TextView TxtWorkloc;// 工作地点
		TextView TxtAllow01;
		TextView TxtAllow02;
		TextView TxtAllow03;
		TextView TxtZpxy;
		TextView TxtStype;// 月薪类型
		TextView TxtSalType;// 元/月类型
		LinearLayout LLPosiLab;// 岗位标签
	}

	/**
	 * The item is sent back as JSON under "json", with its id as "workId" and its name as "title".
	 * This activity then finishes, so the new one replaces it rather than stacking on it.
	 */
	private void jump(FindWork_Item itemlist) {
		Intent intent = new Intent(FragmentFindworkCompInfo.this.getActivity(),
				FindworkPosInfoActivity.class);
		// The posting is serialized to JSON for the extra, and the id and title extras are read
		// from a copy parsed back from that JSON.
		String json =JSON.toJSONString(itemlist);
		FindWork_Item Item = JSON.parseObject(json, FindWork_Item.class);
		intent.putExtra("json", json);
		intent.putExtra("workId", Item.id);
		intent.putExtra("title", Item.name);
		startActivity(intent);
		FragmentFindworkCompInfo.this.getActivity().finish();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findwork_comp_info_Head_LL:
			Intent i = new Intent();
			i.setClass(getActivity(), Checkin.class);
			// Passes the header's shown address and company name, trimmed; these are whatever
			// loadCompInfo last wrote there.
			i.putExtra("loc", mTxtWorkloc.getText().toString().trim());
			i.putExtra("comp", mTxtComp.getText().toString().trim());
			startActivity(i);
			break;
		}
	}
	
	
	/**
	 * Target type for fastjson when reading the company-info response; only desc is shown here.
	 */
	public static class CompInfoItem {
		public String name;// 公司名
		public String position;// 公司地址
		public String desc;// 公司介绍
	}
	
}

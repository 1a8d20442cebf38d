/*
 * Shows the details of one saved job posting and lets the user remove it from the saved list.
 * onCreateView binds the views, attaches a slide-in animation to the saved-marker image, and then
 * fills the views from the JSON posting in the host activity's "json" extra. Binding must come
 * first because filling writes into those views. Tapping the image posts a removal request. On a
 * "1" result it hands a result back to the host and closes it, and two text links open the report
 * and agreement screens.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class FragmentCollectPosi extends Fragment implements OnClickListener {
	/**
	 * 取消收藏请求
	 */
	public static final int REQ_CODE_CANCEL_COLLECT = 100;

	private TextView mTxtName;// 岗位
	private TextView mTxtPay;// 月薪
	private TextView mTxtType;// 招人类别
	private TextView mTxtTime;// 任职时间
	private TextView mTxtPayType;// 月薪类型
	private TextView mTxtNum;// 招聘人数
	private TextView mTxtComp;// 入职企业
	private TextView mTxtZpComp;// 招聘企业
	private TextView mTxtAddr;// 工作地址
	private TextView mTxtNote;// 任职说明note
	private TextView mTxtReport;// 入职上报
	private TextView mTxtTreaty;// 委托协议
	private TextView mTxtYQ;// 招聘信息
	private TextView mTxtTjPay;// 推荐奖励
	private LinearLayout LLPosiLab;// 岗位标签
	private ImageView mImg;
	String json;
	/**
	 * Posting parsed in initData; onClick and cancelCollect read its rzcomp and id, so they rely
	 * on initData having run first.
	 */
	MyPositionOfActivity.Posttion_Item Item;
	/**
	 * Display strings for the requirement line, each replaced by a "...不限" phrase when the source
	 * field is empty or 不限.
	 */
	String exp, edu, sex, age;
	private TextView mTxtAllow;
	private View lableCut;

	public RequestParams params = new RequestParams();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(
				R.layout.fragment_findwork_pos_info, container, false);
		initView(view);
		// Y runs from one parent height above (-1.0 of the parent) down to the view's own position
		// while X stays fixed, so over 500 ms the image slides down into place.
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mHiddenAction.setDuration(500);
		mImg.setAnimation(mHiddenAction);
		initData();
		return view;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Expects the host to have been started with a "json" extra holding one posting; fastjson
		// maps its fields onto Posttion_Item.
		json = getActivity().getIntent().getStringExtra("json");
		Item = JSON.parseObject(json, MyPositionOfActivity.Posttion_Item.class);
		
		mImg.setImageResource(R.drawable.collect_02);
		mTxtName.setText(Item.name);
		mTxtType.setText(Item.style);
		// The pay-type label reuses the posting's style text with a colon appended.
		mTxtPayType.setText(Item.style + ":");
		mTxtTime.setText(Item.rtime);
		// Stored values carry their own markers: a reward "500.00" shows as "500", and a pay range
		// "3000@5000" shows as "3000-5000".
		mTxtTjPay.setText(Item.tjpay.replace(".00", ""));
		mTxtNum.setText(Item.person);
		mTxtPay.setText(Item.pay.replace("@", "-"));
		mTxtComp.setText(Item.rzcomp);
		mTxtAddr.setText(Item.workloc);
		// In the note, "#" becomes a space and "*" a line break, so "a#b*c" shows "a b" with "c"
		// on the next line.
		mTxtNote.setText(Item.note.replace("#", " ").replace("*", "\r\n"));
		mTxtZpComp.setText(Item.zpcomp);
		if (Item.jobexp.equals("不限") || Item.jobexp.equals("")) {
			exp = "经验不限";
		} else {
			exp = Item.jobexp;
		}
		if (Item.edu.equals("不限") || Item.edu.equals("")) {
			edu = "学历不限";
		} else {
			edu = Item.edu;
		}
		if (Item.sex.equals("不限") || Item.sex.equals("")) {
			sex = "性别不限";
		} else {
			sex = Item.sex;
		}
		if (Item.age.equals("不限") || Item.age.equals("")) {
			age = "年龄不限";
		} else {
			age = Item.age.replace("@", "-");
		}
		// The four parts are joined with two spaces, e.g. an empty jobexp makes the line start
		// with "经验不限  ".
		mTxtYQ.setText(exp + "  " + edu + "  " + sex + "  " + age);
		// Only a non-blank allow string gets label views inserted; otherwise the labels' caption
		// and divider are hidden so no empty section shows.
		if(Item.allow != null && Item.allow.trim().length() > 0){
		final int layoutId=R.layout.collect_posi_lab;
		AutoInsertLab.getPosiLable(getActivity(), LLPosiLab,
				Item.allow,layoutId);}else{
					mTxtAllow.setVisibility(View.GONE);
					lableCut.setVisibility(View.GONE);
				}
	}

	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		mTxtName = (TextView) view.findViewById(R.id.findwork_pos_info_TxtName);
		mTxtType = (TextView) view.findViewById(R.id.findwork_pos_info_TxtType);
		mTxtTime = (TextView) view.findViewById(R.id.findwork_pos_info_TxtTime);
		mTxtTjPay = (TextView) view
				.findViewById(R.id.findwork_pos_info_TxtTjPay);
		mTxtPay = (TextView) view.findViewById(R.id.findwork_pos_info_Txtpay);
		mTxtPayType = (TextView) view
				.findViewById(R.id.findwork_pos_info_Txtpay_Type);
		mTxtYQ = (TextView) view.findViewById(R.id.findwork_pos_info_TxtYQ);
		mTxtNum = (TextView) view.findViewById(R.id.findwork_pos_info_TxtNum);
		mTxtComp = (TextView) view.findViewById(R.id.findwork_pos_info_TxtComp);
		mTxtZpComp = (TextView) view.findViewById(R.id.findwork_pos_info_TxtZpComp);
		mTxtAddr = (TextView) view.findViewById(R.id.findwork_pos_info_TxtAddr);
		mTxtNote = (TextView) view
				.findViewById(R.id.findwork_pos_info_TxtJobInfo);
		mTxtTreaty = (TextView) view
				.findViewById(R.id.findwork_pos_info_TxtTreaty);
		mTxtTreaty.setOnClickListener(this);
		
		mImg = (ImageView) view.findViewById(R.id.findwork_pos_info_Img);
		mImg.setOnClickListener(this);
		LLPosiLab = (LinearLayout) view.findViewById(R.id.posi_lable_ll);
		mTxtAllow = (TextView) view.findViewById(R.id.findwork_pos_info_TxtAllow);
		lableCut=view.findViewById(R.id.lable_cut);
		mTxtReport = (TextView) view.findViewById(R.id.findwork_pos_info_TxtReport);
		mTxtReport.setOnClickListener(this);
	}

	/**
	 * Removes this posting from the user's saved list on the server, using the ROOT base URL and
	 * the COMP and STFID values kept in preferences, plus the posting id.
	 */
	private void cancelCollect(){
		//取消收藏
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root+Const.DEL_JOBCOLLC;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		String stfid = Pref.getString(getActivity(), "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("typ", "IN");
		params.put("id", Item.id);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// The body goes through Parser.parse before fastjson reads it into a Response.
				content = Parser.parse(content);
				Response result = JSON.parseObject(content, Response.class);
				// The callback can arrive after the fragment has left its activity; without this
				// check setResult and the toasts would run against a null activity.
				if (getActivity() == null) {
					return;
				}
				// Only the string "1" counts as success; any other result shows the failure toast
				// and leaves the screen open.
				if("1".equals(result.result)){
					Intent result1=new Intent();
					result1.putExtra("cancel", "");
					getActivity().setResult(REQ_CODE_CANCEL_COLLECT,result1);
					// The toast is built after finish(); finish only schedules the close, so the
					// activity still works as the toast context.
					getActivity().finish();
					Toast.makeText(getActivity(), "已取消收藏", Toast.LENGTH_SHORT).
					show();
				}else{
					Toast.makeText(getActivity(), "取消收藏失败", Toast.LENGTH_SHORT).
					show();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				// Network or HTTP errors show the same failure text, guarded against a detached
				// fragment.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "取消收藏失败", Toast.LENGTH_SHORT).
					show();
				}
				
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		// One Intent is shared by the cases; the image case does not use it.
		switch (v.getId()) {
		case R.id.findwork_pos_info_Img:
			cancelCollect();
			break;
		case R.id.findwork_pos_info_TxtReport:
			// 入职上报
			i.setClass(getActivity(), ReportCompActivity.class);
			// Both the company name and the company id extras receive the onboarding company name.
			i.putExtra("comp", Item.rzcomp);
			i.putExtra("compid", Item.rzcomp);
			startActivity(i);
			break;
		case R.id.findwork_pos_info_TxtTreaty:
			// 委托协议
			i.setClass(getActivity(), FindworkPosInfoTreaty.class);
			startActivity(i);
			break;
		}
	}

}

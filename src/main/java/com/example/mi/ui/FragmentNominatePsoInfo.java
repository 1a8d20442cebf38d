/*
 * Shows the full details of one recommended position, taken from a JSON string in the hosting
 * activity's "json" intent extra. onCreateView binds the views, then fills them from that JSON in
 * initData, then asks the server for the hiring company's description. The order matters: initData
 * sets Item, and loadCompInfo reads Item.rzcomp from it. Clicks on the treaty and report texts
 * open other screens.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

// 我推荐的职位详细界面
public class FragmentNominatePsoInfo extends Fragment implements View.OnClickListener {

	private TextView mTxtName;
	private TextView mTxtType;
	private TextView mTxtTime;
	private TextView mTxtTJTime;
	private TextView mTxtPay;
	private TextView mTxtPayType;
	private TextView mTxtNum;
	private TextView mTxtYQ;

	private TextView mTxtComp;
	private TextView mTxtAddr;
	private TextView mTxtNote;
	private TextView mTxtTjPay;

	private ImageView mImg;

	private TextView mTxtTreaty;

	String json;

	String age;
	String exp;
	String edu;
	String sex;
	private TextView mTxtZpComp;
	private TextView mTxtReport;

	/**
	 * Parsed from the "json" intent extra in initData. It stays null until then, so loadCompInfo
	 * and the report click depend on initData having run first.
	 */
	Fragment_Nominate.Nominate_Item Item;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater
				.inflate(R.layout.fragment_nomi_posi_info, container, false);
		initView(view);
		initData();
		loadCompInfo();
		return view;
	}

	/**
	 * Posts compName, taken from Item.rzcomp, to the ROOT preference plus
	 * "HRM_HandleRcuCompany/getCompInfo". It fills mTxtCompInfo with the desc of the returned
	 * CompInfoItem. The request is asynchronous, so the text arrives after the view has been
	 * returned.
	 */
	private void loadCompInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + "HRM_HandleRcuCompany/getCompInfo";

		RequestParams params = new RequestParams();

		params.put("compName", Item.rzcomp);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				FragmentFindworkCompInfo.CompInfoItem comoItem = new FragmentFindworkCompInfo.CompInfoItem();
				// This replaces the instance created on the line above with the result of the
				// parse.
				comoItem = JSON.parseObject(json, FragmentFindworkCompInfo.CompInfoItem.class);
				mTxtCompInfo.setText(comoItem.desc);
			}

			@Override
			public void onFailure(Throwable e, String response) {

			}
		});
	}

	private void initData() {
		json = getActivity().getIntent().getStringExtra("json");
		Item = JSON.parseObject(json, Fragment_Nominate.Nominate_Item.class);
		mTxtName.setText(Item.name);
		mTxtType.setText(Item.style);
		// Picks the unit shown after the pay from the pay style. For example "日薪" shows " 元/日",
		// and any style not listed, "月薪" included, falls back to "元/月".
		if ("时薪".equals(Item.style)) {
			mTxtPayType.setText("元/小时");
		} else if ("日薪".equals(Item.style)) {
			mTxtPayType.setText(" 元/日");
		} else if ("年薪".equals(Item.style)) {
			mTxtPayType.setText("元/年");
		} else {
			mTxtPayType.setText("元/月");
		}
		mTxtTJTime.setText(Item.week + "周");
		mTxtTime.setText(Item.rtime);

		// Removes ".00" so that a bonus of "200.00" displays as "200". A pay of "3000@5000"
		// becomes "3000-5000", because the server separates a range with '@'.
		mTxtTjPay.setText(Item.tjpay.replace(".00", ""));
		mTxtNum.setText(Item.person);
		mTxtPay.setText(Item.pay.replace("@", "-"));
		mTxtComp.setText(Item.rzcomp);
		mTxtAddr.setText(Item.workloc);
		// The note uses '#' for a space and '*' for a line break, so "a#b*c" shows as "a b"
		// followed by "c" on a new line.
		mTxtNote.setText(Item.note.replace("#", " ").replace("*", "\r\n"));
		mTxtZpComp.setText(Item.zpcomp);

		// Each requirement that is "不限" or empty is replaced by its own "…不限" phrase. Only age is
		// also checked for null.
		if (!Item.jobexp.equals("不限") && !Item.jobexp.equals("")) {
			exp = Item.jobexp;
		} else {
			exp = "经验不限";
		}

		if (!Item.edu.equals("不限") && !Item.edu.equals("")) {
			edu = Item.edu;
		} else {
			edu = "学历不限";
		}

		if (!Item.sex.equals("不限") && !Item.sex.equals("")) {
			sex = Item.sex;
		} else {
			sex = "性别不限";
		}

		if (Item.age != null && !Item.age.equals("不限") && !Item.age.equals("")) {
			age = Item.age.replace("@", "-");
		} else {
			age = "年龄不限";
		}
		// Joins the four requirements with two spaces, e.g. "经验不限  本科  性别不限  18-30".
		mTxtYQ.setText(new StringBuilder().append(exp).append("  ").append(edu)
				.append("  ").append(sex).append("  ").append(age).toString());

		// A blank or null allow string hides both mTxtAllaw and the lableCut view instead of
		// inserting labels into LLPosiLab.
		if (Item.allow != null && Item.allow.trim().length() > 0) {
			int layoutId = R.layout.collect_posi_lab;
			AutoInsertLab.getPosiLable(getActivity(), LLPosiLab, Item.allow,
					layoutId);
		} else {
			mTxtAllaw.setVisibility(View.GONE);
			lableCut.setVisibility(View.GONE);
		}
	}

	private View lableCut;
	private LinearLayout LLPosiLab;

	private TextView mTxtCompInfo;

	private TextView mTxtAllaw;

	private void initView(View view) {
		mTxtName = (TextView) view.findViewById(R.id.findwork_pos_info_TxtName);
		mTxtType = (TextView) view.findViewById(R.id.findwork_pos_info_TxtType);
		mTxtTime = (TextView) view.findViewById(R.id.findwork_pos_info_TxtTime);
		mTxtTJTime = (TextView) view
				.findViewById(R.id.findwork_pos_info_TxtWeek);
		mTxtTjPay = (TextView) view.findViewById(R.id.findwork_pos_info_TxtTjPay);
		mTxtPay = (TextView) view.findViewById(R.id.findwork_pos_info_Txtpay);
		mTxtPayType = (TextView) view
				.findViewById(R.id.findwork_pos_info_Txtpay_Type);
		mTxtYQ = (TextView) view.findViewById(R.id.findwork_pos_info_TxtYQ);
		mTxtNum = (TextView) view.findViewById(R.id.findwork_pos_info_TxtNum);
		mTxtComp = (TextView) view.findViewById(R.id.findwork_pos_info_TxtComp);
		mTxtZpComp = (TextView) view
				.findViewById(R.id.findwork_pos_info_TxtZpComp);
		mTxtAddr = (TextView) view.findViewById(R.id.findwork_pos_info_TxtAddr);
		mTxtNote = (TextView) view
				.findViewById(R.id.findwork_pos_info_TxtJobInfo);
		mTxtTreaty = (TextView) view
				.findViewById(R.id.findwork_pos_info_TxtTreaty);
		mTxtTreaty.setOnClickListener(this);

		mImg = (ImageView) view.findViewById(R.id.findwork_pos_info_Img);
		// The image view is always hidden on this screen.
		mImg.setVisibility(View.GONE);

		LLPosiLab = (LinearLayout) view.findViewById(R.id.posi_lable_ll);
		mTxtCompInfo = (TextView) view
				.findViewById(R.id.findwork_comp_info_TxtJobInfo);
		mTxtAllaw = (TextView) view.findViewById(R.id.findwork_pos_info_TxtAllow);
		lableCut = view.findViewById(R.id.lable_cut);

		mTxtReport = (TextView) view
				.findViewById(R.id.findwork_pos_info_TxtReport);
		mTxtReport.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.findwork_pos_info_TxtTreaty:
			intent.setClass(getActivity(), FindworkPosInfoTreaty.class);
			startActivity(intent);
			break;
		case R.id.findwork_pos_info_TxtReport:
			intent.setClass(getActivity(), ReportCompActivity.class);

			// Both "comp" and "compid" carry the company name taken from Item.rzcomp.
			intent.putExtra("comp", Item.rzcomp);
			intent.putExtra("compid", Item.rzcomp);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

}

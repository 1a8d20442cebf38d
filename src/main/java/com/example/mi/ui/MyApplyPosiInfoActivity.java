/*
 * Shows the details of one application. The item arrives as a JSON string in the "json" intent
 * extra. initData parses it into mItem, and initView then copies its fields onto the layout. The
 * item's style picks the job-type and pay labels, and its flag picks the status image.
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.mi.ui.Fragment_Nominate.Nominate_Item;

public class MyApplyPosiInfoActivity extends Base{

	Nominate_Item mItem = new Nominate_Item();
	private ImageView mImg;
	private TextView mPosiname;
	private TextView mPosiType;
	private TextView mPayType;
	private TextView mPay;
	private TextView mCompName;
	private TextView mBonus;
	private TextView mBonusState;
	private TextView mTime;
	private TextView mHondle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView reads mItem, so initData must run before it.
		initData();
		initView();
	}

	private void initData() {
		String json = getIntent().getStringExtra("json");
		// Replaces the default instance created at the field with the item sent by the caller.
		mItem = JSON.parseObject(json, Fragment_Nominate.Nominate_Item.class);
	}

	private void initView() {
		mImg = (ImageView) findViewById(R.id.posi_state_img_iv);
		mPosiname = (TextView) findViewById(R.id.posi_name_tv);
		mPosiType = (TextView) findViewById(R.id.posi_type_tv);
		mPayType = (TextView) findViewById(R.id.posi_payflag_tv);
		mPay = (TextView) findViewById(R.id.posi_pay_tv);
		mCompName = (TextView) findViewById(R.id.posi_comp_tv);
		mBonus = (TextView) findViewById(R.id.posi_bonus_tv);
		mBonusState = (TextView) findViewById(R.id.posi_bonus_state_tv);
		mTime = (TextView) findViewById(R.id.posi_time_tv);
		mHondle = (TextView) findViewById(R.id.posi_appeal_tv);

		mHondle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The appeal text only shows a wait message when tapped.
				toast("请耐心等待");
			}
		});

		mPosiname.setText(mItem.name);
		
		// The style "月薪" gives full-time with a monthly pay label; any other style gives part-time
		// with a daily pay label.
		if ("月薪".equals(mItem.style)) {
			mPosiType.setText("全职");
			mPayType.setText("月薪:");
		} else {
			mPosiType.setText("兼职");
			mPayType.setText("日薪:");
		}
		
		// For example, a bonus of "150.00" becomes "150", and a pay of "80@120" becomes "80-120".
		String tjpay = mItem.tjpay.replace(".00", "");
		mBonus.setText(tjpay);
		String pay = mItem.pay.replace("@", "-");
		mPay.setText(pay);
		mCompName.setText(mItem.rzcomp);
		mTime.setText(mItem.rtime);
		
		// Any flag other than "1" to "4" falls through to the default image.
		if ("1".equals(mItem.flag)) {
			mImg.setImageResource(R.drawable.a);
		} else if ("2".equals(mItem.flag)) {
			mImg.setImageResource(R.drawable.a1);
		} else if ("3".equals(mItem.flag)) {
			mImg.setImageResource(R.drawable.aaaa);
		} else if ("4".equals(mItem.flag)) {
			mImg.setImageResource(R.drawable.abc_ab_bottom_solid_dark_holo);
		} else {
			mImg.setImageResource(R.drawable.abc_ic_go);
		}
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "我申请的职位";
	}

	@Override
	protected int $getLayout() {
		return R.layout.my_apply_posi_activity;
	}
}

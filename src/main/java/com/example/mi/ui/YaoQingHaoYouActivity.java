/*
 * Invitation screen with four rows: three send the same invitation text through the system share
 * chooser, and the fourth opens ContactsAddHYActivity. Layout, title and title bar come from the
 * $getLayout, $getTitle and needTitle overrides consumed by Base.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.mi.adapter.MyListAdapter;

public class YaoQingHaoYouActivity extends Base implements OnClickListener {
	private LinearLayout yaoQingLL1, yaoQingLL2, yaoQingLL3, yaoQingLL4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The class never calls setContentView itself, so the rows can only be looked up after
		// super.onCreate has run.
		initView();
	}
	
	private void initView() {
		yaoQingLL1 = (LinearLayout) findViewById(R.id.yao_qing_ll_1);
		yaoQingLL2 = (LinearLayout) findViewById(R.id.yao_qing_ll_2);
		yaoQingLL3 = (LinearLayout) findViewById(R.id.yao_qing_ll_3);
		yaoQingLL4 = (LinearLayout) findViewById(R.id.yao_qing_ll_4);
		
		yaoQingLL1.setOnClickListener(this);
		yaoQingLL2.setOnClickListener(this);
		yaoQingLL3.setOnClickListener(this);
		yaoQingLL4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yao_qing_ll_1://发邀请到微信朋友圈
			faYaoQingDaoWeiXinPengYouQuan();
			break;
		case R.id.yao_qing_ll_2://邀请微信好友
			yaoQingWeiXinHaoYou();
			break;
		case R.id.yao_qing_ll_3://邀请QQ好友
			yaoQingQQHaoYou();
			break;
		case R.id.yao_qing_ll_4://邀请手机联系人
			yaoQingShouJiLianXiRen();
			break;
		}
	}

	private void faYaoQingDaoWeiXinPengYouQuan() {//发邀请到微信朋友圈
		share();
	}

	private void yaoQingWeiXinHaoYou() {//邀请微信好友
		share();
	}

	private void yaoQingQQHaoYou() {//邀请QQ好友
		share();
	}

	private void yaoQingShouJiLianXiRen() {//邀请手机联系人
		startActivity(new Intent(this, ContactsAddHYActivity.class));
	}

	/** 邀请文字交给系统的分享，由用户选择应用（微信、QQ…） */
	private void share() {
		// The message text comes from MyListAdapter.note, and the chooser reuses the screen title,
		// so all three share rows send identical content and differ only in the label tapped.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, MyListAdapter.note(this));
		startActivity(Intent.createChooser(send, $getTitle()));
	}
	
	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "邀请好友加入面包圈";
	}

	@Override
	protected int $getLayout() {
		return R.layout.yao_qing_hao_you_activity;
	}
}

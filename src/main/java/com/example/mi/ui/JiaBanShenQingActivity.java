package com.example.mi.ui;

import android.support.v4.app.Fragment;

/**
 * Overtime: the application form and the list of one's overtime applications.
 */
public class JiaBanShenQingActivity extends TwoTabActivity {

	@Override
	protected String $getTitle() {
		return "加班申请";
	}

	@Override
	protected String[] $getTabs() {
		return new String[] { "申请", "我的申请" };
	}

	@Override
	protected Fragment $getFragment(int position) {
		return position == 0 ? new Fragment_JiaBanShenQing() : new Fragment_JiaBanLieBiao();
	}
}

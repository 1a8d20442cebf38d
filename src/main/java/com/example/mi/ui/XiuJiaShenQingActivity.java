package com.example.mi.ui;

import android.support.v4.app.Fragment;

/**
 * Leave: the application form and the list of one's leave applications.
 */
public class XiuJiaShenQingActivity extends TwoTabActivity {

	@Override
	protected String $getTitle() {
		return "休假申请";
	}

	@Override
	protected String[] $getTabs() {
		return new String[] { "申请", "我的申请" };
	}

	@Override
	protected Fragment $getFragment(int position) {
		return position == 0 ? new Fragment_XiuJiaShenQing() : new Fragment_XiuJiaLieBiao();
	}
}

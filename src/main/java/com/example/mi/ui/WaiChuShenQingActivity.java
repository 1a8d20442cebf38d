package com.example.mi.ui;

import android.support.v4.app.Fragment;

/**
 * Going out: the application form and the list of one's going-out applications.
 */
public class WaiChuShenQingActivity extends TwoTabActivity {

	@Override
	protected String $getTitle() {
		return "外出申请";
	}

	@Override
	protected String[] $getTabs() {
		return new String[] { "申请", "我的申请" };
	}

	@Override
	protected Fragment $getFragment(int position) {
		return position == 0 ? new Fragment_WaiChuShenQing() : new Fragment_WaiChuLieBiao();
	}
}

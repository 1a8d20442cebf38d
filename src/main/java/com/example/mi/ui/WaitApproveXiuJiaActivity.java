package com.example.mi.ui;

import android.support.v4.app.Fragment;

/**
 * Leave requests waiting for this approver, and the ones already approved.
 */
public class WaitApproveXiuJiaActivity extends TwoTabActivity {

	@Override
	protected String $getTitle() {
		return "休假审批";
	}

	@Override
	protected String[] $getTabs() {
		return new String[] { "待审批", "已审批" };
	}

	@Override
	protected Fragment $getFragment(int position) {
		return position == 0 ? new WaitApproverXiuJiaFragment() : new WaitApproverXiuJiaFragmentHoistry();
	}
}

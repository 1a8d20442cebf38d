package com.example.mi.ui;

import android.support.v4.app.Fragment;

/**
 * Overtime requests waiting for this approver, and the ones already approved.
 */
public class WaitJiaBanApproveActivity extends TwoTabActivity {

	@Override
	protected String $getTitle() {
		return "加班审批";
	}

	@Override
	protected String[] $getTabs() {
		return new String[] { "待审批", "已审批" };
	}

	@Override
	protected Fragment $getFragment(int position) {
		return position == 0 ? new WaitApproverJiaBanFragment() : new WaitApproverJiaBanFragmentHoistry();
	}
}

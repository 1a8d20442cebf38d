package com.example.breadQ;

import com.quametec.constant.Const;

/**
 * The feedback on the tasks one published, waiting to be closed or sent back in FanKuiXiangQing.
 */
public class ChaKanFanKui1 extends ChaKanRenWu1 {

	@Override
	protected String $getTitle() {
		return "查看反馈";
	}

	@Override
	protected String getFunc() {
		return Const.CHA_KAN_FAN_KUI;
	}

	@Override
	protected Class<?> getDetail() {
		return FanKuiXiangQing.class;
	}
}

/*
 * Supplies the title, title-bar flag and layout id that its Base superclass asks for, to show the
 * user protection agreement; onCreate adds nothing beyond the superclass.
 */
package com.example.mi.ui;

import android.os.Bundle;

import com.example.breadQ.Base;
import com.example.breadQ.R;

public class FindworkPosInfoTreaty extends Base {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "用户保障协议";
	}

	@Override
	protected int $getLayout() {
		return R.layout.findwork_pos_info_treaty;
	}
}

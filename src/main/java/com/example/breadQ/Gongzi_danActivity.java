/*
 * Screen set up through the base activity: it supplies a title, a layout, and `needTitle` as true;
 * `onCreate` adds nothing more.
 */
package com.example.breadQ;

import android.os.Bundle;

public class Gongzi_danActivity extends Base {
	String path = "ViewSalary/view"; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String $getTitle() {
		return "工资单";
	}

	@Override
	protected int $getLayout() {
		return R.layout.gongzi_danactivity;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}
}

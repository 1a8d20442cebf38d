/*
 * Titled screen for the user's applied positions that only gives Base its title flag, title text
 * and layout.
 */
package com.example.mi.ui;

import com.example.breadQ.Base;
import com.example.breadQ.R;

public class MyApplyForPostActivity extends Base {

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
		return R.layout.apply_for_post;
	}

}

/*
 * Titled screen showing the recommend_for_post layout, with no behaviour beyond the three Base
 * hooks.
 */
package com.example.mi.ui;

import com.example.breadQ.Base;
import com.example.breadQ.R;

public class MyRecommenfPostActivity extends Base{

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "我推荐的职位";
	}

	@Override
	protected int $getLayout() {
		return R.layout.recommend_for_post;
	}

}

/*
 * A titled screen that only gives Base its fixed title and its layout; it has no other behaviour.
 */
package com.example.mi.ui;

import com.example.breadQ.Base;
import com.example.breadQ.R;

public class TalkCardInfoActivity extends Base{

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "话题";
	}

	@Override
	protected int $getLayout() {
		return R.layout.talk_card_info_activity;
	}

}

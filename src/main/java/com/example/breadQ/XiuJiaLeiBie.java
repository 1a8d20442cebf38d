/*
 * Leave-type screen that keeps JiaBie's behavior, only setting its own title and a URL built from
 * the stored ROOT.
 */
package com.example.breadQ;

import com.quametec.tools.Pref;

/**
 * 休假类别
 */
public class XiuJiaLeiBie extends JiaBie{

	@Override
	protected String $getTitle() {
		return "休假类别";
	}
	
	@Override
	protected String $getUrl() {
		String root = Pref.getString(this, "ROOT", null);
		return root + "HandleVctAction/viewVctType";
	}
}

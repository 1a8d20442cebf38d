package com.quametec.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;

/**
 * The main screen's pager. Its adapter tells it which page object sits at each position.
 */
public class MyJazzyViewPager extends ViewPager {

	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public MyJazzyViewPager(Context context) {
		super(context);
	}

	public MyJazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Records the page object (a Fragment) instantiated for a position. */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}
}

/*
 * Subclasses supply the title, two tab labels and a fragment for each position. onCreate wires two
 * label views and a ViewPager whose FragmentPagerAdapter asks $getFragment for pages. Tapping a
 * tab moves the pager, and every page change comes back through onPageSelected, which recolours
 * the labels. The home arrow finishes the activity.
 */
package com.example.mi.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.example.breadQ.R;

/**
 * Host for two fragments shown as two tabs over a ViewPager: an application form and the list
 * of one's applications, or the requests waiting for approval and the approved ones.
 */
public abstract class TwoTabActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * The array length fixes the tab count, and getCount and every loop follow it. $getTabs must
	 * therefore return at least two labels.
	 */
	private TextView[] mTabs = new TextView[2];
	private ViewPager mPager;

	protected abstract String $getTitle();

	/** The labels of the two tabs. */
	protected abstract String[] $getTabs();

	/** The fragment of tab 0 or 1. */
	protected abstract Fragment $getFragment(int position);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_tab_pager);
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setTitle($getTitle());
			bar.setDisplayHomeAsUpEnabled(true);
		}
		String[] tabs = $getTabs();
		mTabs[0] = (TextView) findViewById(R.id.two_tab_0);
		mTabs[1] = (TextView) findViewById(R.id.two_tab_1);
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setText(tabs[i]);
			mTabs[i].setOnClickListener(this);
		}
		mPager = (ViewPager) findViewById(R.id.two_tab_pager);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls this only when the fragment manager has no fragment
				// for that position yet, so returning a new fragment each time is expected.
				return $getFragment(position);
			}

			@Override
			public int getCount() {
				return mTabs.length;
			}
		});
		mPager.setOnPageChangeListener(this);
		// The page listener does not fire for the first page, so the first tab is highlighted here
		// by hand.
		onPageSelected(0);
	}

	@Override
	public void onClick(View v) {
		// Any view other than tab 1 goes to page 0.
		mPager.setCurrentItem(v == mTabs[1] ? 1 : 0);
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == position);
			// These are the same orange and grey as SearchMoreAdapter and MySideBar, written as
			// opaque ARGB values.
			mTabs[i].setTextColor(i == position ? 0xFFE8821E : 0xFF333333);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

package com.example.breadQ;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.quametec.fragment.TiXing;
import com.quametec.fragment.YeWu;

/**
 * The older module's main screen: the business menu, the leave application and the reminders as
 * action bar tabs. The fragments badge their tab's custom view (R.id.icon) by its index, so the
 * order stays YeWu (0), XiuJiaShenQing (1), TiXing (2); all three stay added so each keeps its badge.
 * As a pager would, the tabs tell their fragment when it is shown or hidden (setUserVisibleHint),
 * and a shown fragment recounts its badges.
 */
public class MainActivity extends FragmentActivity implements ActionBar.TabListener {
	private static final String[] NAMES = { "业务", "休假申请", "提醒" };
	private final Fragment[] tabs = { new YeWu(), new XiuJiaShenQing(), new TiXing() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabs);
		ActionBar bar = getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (String name : NAMES) {
			View v = getLayoutInflater().inflate(R.layout.tab_item, null);
			((TextView) v.findViewById(R.id.tab_name)).setText(name);
			bar.addTab(bar.newTab().setCustomView(v).setTabListener(this), false);
		}
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (restored != null) {
				tabs[i] = restored;
				t.hide(restored);
			} else {
				t.add(R.id.tab_content, tabs[i], "tab" + i).hide(tabs[i]);
			}
		}
		t.commit();
		getSupportFragmentManager().executePendingTransactions();
		bar.selectTab(bar.getTabAt(0));
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		getSupportFragmentManager().beginTransaction().show(tabs[tab.getPosition()]).commit();
		tabs[tab.getPosition()].setUserVisibleHint(true);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		getSupportFragmentManager().beginTransaction().hide(tabs[tab.getPosition()]).commit();
		tabs[tab.getPosition()].setUserVisibleHint(false);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
	}
}

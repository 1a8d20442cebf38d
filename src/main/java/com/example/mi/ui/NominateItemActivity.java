/*
 * Shows two fragment pages in a `ViewPager` kept in step with a two-button `RadioGroup`. The
 * "json" intent extra goes to the first fragment as an argument and is also forwarded to
 * `AppealActivity` from a tappable row. `initData` must run before `initView`, because the adapter
 * is built from `mFragmentList`. Swiping checks the matching button, and checking a button moves
 * to the matching page, so the two indices must stay 0 and 1 in that order.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.breadQ.R;
import com.example.mi.adapter.MyPagerAdapter;

import java.util.ArrayList;

public class NominateItemActivity extends FragmentActivity implements
		View.OnClickListener {

	private ViewPager mViewPager;// ViewPage
	private RadioGroup mRadioGroup;
	PagerAdapter adapter;
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nominate_item_activity);
		initData();
		initView();
	}

	private void initData() {
		
		// The same extra is read again in `onClick` rather than kept in a field.
		String json = getIntent().getStringExtra("json");
		Bundle bundle1 = new Bundle();
		bundle1.putString("json", json);

		// Clearing first means the list holds exactly the two pages whose indices match the radio
		// buttons.
		mFragmentList.clear();

		FragmentNomiInfo01 fragmentNomiInfo01 = new FragmentNomiInfo01();
		fragmentNomiInfo01.setArguments(bundle1);// 设置值

		// The second page gets no arguments.
		FragmentNominatePsoInfo FragmentNominatePsoInfo = new FragmentNominatePsoInfo();
		mFragmentList.add(fragmentNomiInfo01);
		mFragmentList.add(FragmentNominatePsoInfo);
	}

	private void initView() {
		findViewById(R.id.nomin_work_LL01).setOnClickListener(this);

		// The "line" view serves as a back control and simply closes the screen.
		findViewById(R.id.line).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title_id = (TextView) findViewById(R.id.title_id);
		title_id.setText("推荐/申请的职位");

		// 初始化ViewPager
		PagerAdapter adapter = new MyPagerAdapter(
				getSupportFragmentManager(), mFragmentList);
		mViewPager = (ViewPager) findViewById(R.id.nomin_work_VP);
		mViewPager.setCurrentItem(0);
		mViewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// `mRadioGroup` is assigned further down this method; this listener only runs on later
		// page changes, by which time it is set.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int index) {
				switch (index) {
				case 0:
					mRadioGroup.check(R.id.nomin_work_RBtn01);
					break;
				case 1:
					mRadioGroup.check(R.id.nomin_work_RBtn02);
					break;

				}
			}
		});

		/*
		 * 初始化RadioGroup
		 */
		mRadioGroup = (RadioGroup) findViewById(R.id.nomin_work_RG);
		// The first button is checked before its listener is attached, so no page change fires
		// here.
		mRadioGroup.check(R.id.nomin_work_RBtn01);
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						// Button ids map to page indices 0 and 1, the reverse of the page listener
						// above.
						switch (arg1) {
						case R.id.nomin_work_RBtn01:
							mViewPager.setCurrentItem(0);
							break;
						case R.id.nomin_work_RBtn02:
							mViewPager.setCurrentItem(1);
							break;
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		// Opens `AppealActivity` with the same "json" extra this screen received.
		case R.id.nomin_work_LL01:
			intent.setClass(this, AppealActivity.class);
			String json = getIntent().getStringExtra("json");
			intent.putExtra("json", json);
			startActivity(intent);
			break;

		}
	}

}

/*
 * Hosts three talk tabs (hot, new and local) in a ChildViewPager and keeps a RadioGroup in step
 * with it. initDate builds the child fragments before initView hands them to MyPagerAdapter. The
 * pager's page listener and the radio group's check listener each move the other, so a swipe and a
 * tap lead to the same state. Both start on the middle tab. The title's command area opens
 * TalkPostActivity, and its back area opens MyAcceptMsgActivity.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.breadQ.R;
import com.example.mi.adapter.MyPagerAdapter;
import com.quametec.view.ChildViewPager;

import java.util.ArrayList;

public class Fragment_Talk extends Fragment {
	private RadioGroup mRadioGroup;
	private ChildViewPager mViewPager;
	private TextView title_common;
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	PagerAdapter adapter;
	private LinearLayout title_cmd_ll;
	private LinearLayout title_back_ll;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.talk_fragment, null);
		initDate();
		initView(view);
		return view;
	}

	private void initDate() {
		// Cleared first because onCreateView can run again on the same instance, and it must not
		// add a second set of tabs.
		mFragmentList.clear();
		Fragment_Talk_Hot fragment01 = new Fragment_Talk_Hot();
		Fragment_Talk_New fragment02 = new Fragment_Talk_New();
		Fragment_Talk_locate fragment03 = new Fragment_Talk_locate();
		mFragmentList.add(fragment01);
		mFragmentList.add(fragment02);
		mFragmentList.add(fragment03);
	}

	private void initView(View view) {
		title_common=(TextView) view.findViewById(R.id.title_id);
		title_common.setText("社交");
		title_cmd_ll=(LinearLayout) view.findViewById(R.id.linec);
		title_cmd_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getActivity(),TalkPostActivity.class);
				startActivity(intent);
				
				
			}
		});
		title_back_ll=(LinearLayout) view.findViewById(R.id.line);
		title_back_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					Intent intent=new Intent(getActivity(),MyAcceptMsgActivity.class);
					getActivity().startActivity(intent);
				
			}
		});
		
		mViewPager = (ChildViewPager) view.findViewById(R.id.talk_main_VP);
		// The child fragment manager ties the tab fragments to this fragment's lifecycle.
		PagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(),mFragmentList);
		mViewPager.setAdapter(adapter);
		// Keeping all three pages alive means switching tabs never recreates a child fragment.
		mViewPager.setOffscreenPageLimit(mFragmentList.size());
		// Called before the page listener is set, so it fires no callback while mRadioGroup is
		// still unassigned.
		mViewPager.setCurrentItem(1);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Page index to radio id: 0, 1 and 2 map to buttons 01, 02 and 03, the same pairs
				// the check listener uses in reverse.
				switch (arg0) {
				case 0:
					mRadioGroup.check(R.id.talk_main_RBtn_01);
					break;
				case 1:
					mRadioGroup.check(R.id.talk_main_RBtn_02);
					break;
				case 2:
					mRadioGroup.check(R.id.talk_main_RBtn_03);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

		});
		mRadioGroup = (RadioGroup) view.findViewById(R.id.talk_main_RG);
		// Matches the pager's starting page 1, and the check listener is attached afterwards, so
		// this check moves nothing.
		mRadioGroup.check(R.id.talk_main_RBtn_02);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.talk_main_RBtn_01:
					mViewPager.setCurrentItem(0);
					break;
				case R.id.talk_main_RBtn_02:
					mViewPager.setCurrentItem(1);
					break;
				case R.id.talk_main_RBtn_03:
					mViewPager.setCurrentItem(2);
					break;
				default:
					break;
				}
			}
			
		});
	}
}

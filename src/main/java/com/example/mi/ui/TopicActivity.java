/*
 * Shows Fragment_Talk_Hot and Fragment_Talk_New as pages 0 and 1 of a ViewPager, kept in step with
 * a two-button RadioGroup. Swiping checks the matching button, and checking a button moves the
 * pager. onCreate sets the title and the back action, and then calls initDate before initView, so
 * the adapter receives both fragments.
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.breadQ.R;
import com.example.mi.adapter.MyPagerAdapter;

import java.util.ArrayList;

public class TopicActivity extends FragmentActivity{
	private LinearLayout bt;
	private TextView tv;
	
	private ViewPager mViewPager;
	private RadioButton mRBtn_01,mRBtn_02;
	private RadioGroup mRadioGroup;
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic);
		tv=(TextView) findViewById(R.id.title_id);
		tv.setText("我的话题");
		bt=(LinearLayout) findViewById(R.id.line);
		// Tapping this layout closes the screen.
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initDate();
		initView();
	}
	
	private void initDate() {
		// Clearing first keeps the list at exactly two pages if this runs again. The add order
		// sets the page indexes 0 and 1 that both listeners rely on.
		mFragmentList.clear();
		Fragment_Talk_Hot fragment01 = new Fragment_Talk_Hot();
		Fragment_Talk_New fragment02 = new Fragment_Talk_New();
		mFragmentList.add(fragment01);
		mFragmentList.add(fragment02);
	}
	
	private void initView() {
		mRBtn_01 = (RadioButton)findViewById(R.id.topic_RB_01);
		mRBtn_02 = (RadioButton)findViewById(R.id.topic_RB_02);
		mViewPager = (ViewPager)findViewById(R.id.topic_VP);
		mViewPager.setCurrentItem(0);//默认选择为（0，1）第几个
		PagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), mFragmentList);
		mViewPager.setAdapter(adapter);
		
		// mRadioGroup is assigned only below this point, but the listener runs only after a page
		// change, by which time the group has been looked up.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pageid) {
				switch (pageid) {
				case 0:
					mRadioGroup.check(R.id.topic_RB_01);
					break;
				case 1:
					mRadioGroup.check(R.id.topic_RB_02);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		//RadioGroup事件监听
		mRadioGroup = (RadioGroup)findViewById(R.id.topic_RG);
		// This check runs before the listener is set, so it does not call setCurrentItem; page 0
		// and the first button already agree.
		mRadioGroup.check(R.id.topic_RB_01);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(android.widget.RadioGroup group,
					int checkedId) {
				switch (checkedId) {
					case R.id.topic_RB_01:
						mViewPager.setCurrentItem(0);
						break;
					case R.id.topic_RB_02:
						mViewPager.setCurrentItem(1);
						break;
					default:
						break;
				}
			}
		});
		
	}
}

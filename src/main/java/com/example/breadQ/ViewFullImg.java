/*
 * Shows up to three full-size images in a ViewPager, with three indicator images that mark the
 * current page. The "url" extra is split on "#": the first piece is the first image path, and when
 * there are more than two pieces the last one is the 1-based index of the selected image and the
 * middle ones are further paths. initDate must run before initView, because it fills the fragment
 * list and the start index that initView hands to the pager. A page change marks the matching
 * indicator.
 */
package com.example.breadQ;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.example.mi.adapter.MyPagerAdapter;
import com.example.mi.ui.Fragment_Big_Image;

import java.util.ArrayList;

public class ViewFullImg extends FragmentActivity {
	private ViewPager mViewPager;
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	private ImageView mImg1, mImg2, mImg3;
	/**
	 * 1-based index of the image to show first; it stays 0 when the extra has fewer than three
	 * pieces.
	 */
	private int mCurrentImg = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_full_img);
		initDate();
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Applies the back animations as the screen is left.
		overridePendingTransition(R.anim.animations_back_in, R.anim.animations_back_out);
	}

	private void initDate() {
		// 获取传递过来来的图片链接地址
		String pathList[] = getIntent().getStringExtra("url").split("#");
		int length = pathList.length;

		mImg1 = (ImageView) findViewById(R.id.img1);
		mImg2 = (ImageView) findViewById(R.id.img2);
		mImg3 = (ImageView) findViewById(R.id.img3);

		// 清空原List
		mFragmentList.clear();

		Fragment_Big_Image fragment01 = new Fragment_Big_Image();
		Fragment_Big_Image fragment02 = new Fragment_Big_Image();
		Fragment_Big_Image fragment03 = new Fragment_Big_Image();

		// An empty first path adds no fragment, which shifts every later image down one page.
		if (pathList[0] != null && !"".equals(pathList[0])) {
			Bundle argu0 = new Bundle();
			argu0.putString("path", pathList[0]);
			fragment01.setArguments(argu0);
			mFragmentList.add(fragment01);

		}

		// With two pieces ("a#b") only "a" is shown and "b" is ignored, since nothing is read as
		// an index.
		if (length > 2) {
			// The last piece must parse as an integer; with "a#b#c#2" it gives 2.
			mCurrentImg = Integer.valueOf(pathList[pathList.length - 1]);

			// Four or more pieces read two more paths; with five or more, pieces between the third
			// and the last are ignored.
			if (length > 3) {
				if (pathList[1] != null && !"".equals(pathList[1])) {
					Bundle argu1 = new Bundle();
					argu1.putString("path", pathList[1]);
					fragment02.setArguments(argu1);
					mFragmentList.add(fragment02);

					mImg2.setVisibility(View.VISIBLE);
					mImg1.setVisibility(View.VISIBLE);
				}
				if (pathList[2] != null && !"".equals(pathList[2])) {
					Bundle argu2 = new Bundle();
					argu2.putString("path", pathList[2]);
					fragment03.setArguments(argu2);
					mFragmentList.add(fragment03);

					mImg3.setVisibility(View.VISIBLE);
				}
			} else {
				// Exactly three pieces ("a#b#2") give two images, a and b, with the second one
				// selected.
				if (length > 2) {
					if (pathList[1] != null && !"".equals(pathList[1])) {
						Bundle argu1 = new Bundle();
						argu1.putString("path", pathList[1]);
						fragment02.setArguments(argu1);
						mFragmentList.add(fragment02);

						mImg2.setVisibility(View.VISIBLE);
						mImg1.setVisibility(View.VISIBLE);
					}
				}
			}

			// 设置第几张图片被选中
			switch (mCurrentImg) {
			// Only the selected indicator's image is changed here; the others keep the layout's
			// default.
			case 1:
				mImg1.setImageResource(R.drawable.img_checked_flag);
				break;
			case 2:
				mImg2.setImageResource(R.drawable.img_checked_flag);
				break;
			case 3:
				mImg3.setImageResource(R.drawable.img_checked_flag);
				break;

			}
		}

	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.iv);
		PagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), mFragmentList);
		mViewPager.setAdapter(adapter);

		// 设置Viewpager预加载页数
		mViewPager.setOffscreenPageLimit(mFragmentList.size());
		// 设置要显示的页面
		mViewPager.setCurrentItem(mCurrentImg - 1);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				
				// 标记第几张照片被显示
				switch (position) {
				case 0:
					mImg1.setImageResource(R.drawable.img_checked_flag);
					mImg2.setImageResource(R.drawable.img_uncheck_flag);
					mImg3.setImageResource(R.drawable.img_uncheck_flag);
					break;
				case 1:
					mImg1.setImageResource(R.drawable.img_uncheck_flag);
					mImg2.setImageResource(R.drawable.img_checked_flag);
					mImg3.setImageResource(R.drawable.img_uncheck_flag);
					break;
				case 2:
					mImg1.setImageResource(R.drawable.img_uncheck_flag);
					mImg2.setImageResource(R.drawable.img_uncheck_flag);
					mImg3.setImageResource(R.drawable.img_checked_flag);
					break;
				}
				
			}

			/**
			 * position :当前页面，及你点击滑动的页面 offset:当前页面偏移的百分比 offsetPixels:当前页面偏移的像素位置
			 */
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}
}

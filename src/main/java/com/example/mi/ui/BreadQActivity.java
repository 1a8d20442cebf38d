/*
 * Main screen: onCreate builds the fragment list, hands it to MyPagerAdapter on the pager, picks
 * the start page, registers with the push service and asks UpdateApp to check for updates. The
 * HRMCHECK preference decides which fragments fill the first and third pages, the first tab's text
 * and the start page. The two listeners map positions 0 to 5 onto buttons 01 to 06 and back, so
 * swiping and tapping select the same page. The back key needs two presses within two seconds to
 * exit.
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.PushManager;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.adapter.MyPagerAdapter;
import com.example.mi.util.UpdateApp;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.view.MyJazzyViewPager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * Main screen with six tab fragments in a ViewPager, kept in step with the bottom RadioGroup.
 */
public class BreadQActivity extends FragmentActivity  {	
	private RadioGroup mRadioGroup;
	private RadioButton mRBtn01;
	/**
	 * Static, so the pager of the most recently created activity can be reached from other classes
	 * without a reference to it.
	 */
	public static MyJazzyViewPager mViewPager;
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	private long mExitTime = 0;
	public static final String TAG = BreadQActivity.class.getSimpleName();

	/**
	 * Set to each new instance in onCreate.
	 */
	public static BreadQActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		instance = this;
		// Must run before initView, which sizes and fills the pager from mFragmentList.
		initDate();
		initView();
		initWithApiKey();
		// 自动检测更新
		new UpdateApp().checkUpdate(this, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For example, a press at 10000 ms stores that time and shows the toast. A second
			// press at 11500 ms, 1500 ms later, finishes, while one at 12500 ms shows the toast
			// again and restarts the window.
			if ((System.currentTimeMillis() - mExitTime > 2000)) {
				Toast.makeText(this, "您再点一次将退出面包圈", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initWithApiKey() {
		
		PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
		// 读取已保存的user ID
		final String tuser = Pref.getString(this, "userId", null);
		final String tchan = Pref.getString(this, "channelId", null);
		// Runs only when a push userId was saved earlier, and sends userId and channelId with the
		// company and staff ids to ROOT plus Const.UPD_PUSHID.
		if (!TextUtils.isEmpty(tuser)) {
			
			
			AsyncHttpClient client = new AsyncHttpClient();
			String ROOT = Pref.getString(BreadQActivity.this, "ROOT", null);
			String url = ROOT + Const.UPD_PUSHID;
			
			RequestParams params = new RequestParams();
			String comp = Pref.getString(BreadQActivity.this, "COMP", null);
			String stfid = Pref.getString(BreadQActivity.this, "STFID", null);
			params.put("compCode", comp);
			params.put("stfid", stfid);
			params.put("tuser", tuser);
			params.put("tchan", tchan);
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					String json = Parser.parse(response);
					// The reply is parsed but not used; only a transport failure is shown to the
					// user.
					JSON.parseObject(json, Response.class);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					Toast.makeText(BreadQActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 创建6个Fragment，并依次加入到Fragmentlist中
	 */
	private void initDate() {
		// Cleared first so a second call does not append a further six fragments.
		mFragmentList.clear();
		Fragment fragment02 = new Fragment_Nominate03();
		Fragment fragment04 = new Fragment_Contacts();
		Fragment fragment05 = new Fragment_Me();
		// HRMCHECK "0" selects the alternate first and third fragments. Any other value, including
		// none, renames the first tab and uses the others. The list order must stay in step with
		// buttons 01 to 06 in both listeners below.
		if ("0".equals(Pref.getString(this, "HRMCHECK", null))) {
			Fragment fragment01 = new Fragment_FindWork02();
			mFragmentList.add(fragment01);
		} else {
			Fragment fragment01 = new Fragment_FindWork();
			mFragmentList.add(fragment01);
		}
		mFragmentList.add(fragment02);
		if ("0".equals(Pref.getString(this, "HRMCHECK", null))) {
			Fragment fragment03 = new FragmentWorkLogin();
			mFragmentList.add(fragment03);
		} else {
			mRBtn01 = (RadioButton) findViewById(R.id.main_RBtn_01);
			mRBtn01.setText("推荐");
			Fragment fragment03 = new Fragment_Work();
			mFragmentList.add(fragment03);	
		}
		mFragmentList.add(fragment04);
		mFragmentList.add(fragment05);
		mFragmentList.add(new Fragment_Talk());
	}

	/**
	 * 1.设置适配器,填充数据 2.设置默认加载第N个view 3.设置ViewPager和RadioGroup的联动方法
	 */
	private void initView() {
		mRadioGroup = (RadioGroup) findViewById(R.id.main_RG);
		mViewPager = (MyJazzyViewPager) findViewById(R.id.main_VP);

		PagerAdapter adapter = new MyPagerAdapter(
				getSupportFragmentManager(), mFragmentList,
				mViewPager);
		mViewPager.setAdapter(adapter);
		// The limit equals the page count (6), so every fragment stays loaded.
		mViewPager.setOffscreenPageLimit(mFragmentList.size());// 设置可以加载几个fragment，其他的fragment都会暂时清除缓存
		String hrmCheck = Pref.getString(this, "HRMCHECK", null);
		// HRMCHECK "1" takes the else branches in initDate and opens on page 2, which is
		// Fragment_Work; any other value opens on page 0. Both the pager and the group are set
		// here because the listeners below are registered only afterwards.
		if ("1".equals(hrmCheck)) {
			mViewPager.setCurrentItem(2);
			mRadioGroup.check(R.id.main_RBtn_03);
		} else {
			mViewPager.setCurrentItem(0);
			mRadioGroup.check(R.id.main_RBtn_01);
		}
		// Swiping checks the matching button, and that check also triggers the group listener
		// below, which asks the pager for the page it is already on.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						switch (position) {
						case 0:
							mRadioGroup.check(R.id.main_RBtn_01);
							break;
						case 1:
							mRadioGroup.check(R.id.main_RBtn_02);
							break;
						case 2:
							mRadioGroup.check(R.id.main_RBtn_03);
							break;
						case 3:
							mRadioGroup.check(R.id.main_RBtn_04);
							break;
						case 4:
							mRadioGroup.check(R.id.main_RBtn_05);
							break;
						case 5:
							mRadioGroup.check(R.id.main_RBtn_06);
							break;
						}
					}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
		mRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.main_RBtn_01:
							mViewPager.setCurrentItem(0,false);// 第二个参数false表示取消切换效果
							break;
						case R.id.main_RBtn_02:
							mViewPager.setCurrentItem(1,false);
							break;
						case R.id.main_RBtn_03:
							mViewPager.setCurrentItem(2,false);
							break;
						case R.id.main_RBtn_04:
							mViewPager.setCurrentItem(3,false);
							break;
						case R.id.main_RBtn_05:
							mViewPager.setCurrentItem(4,false);
							break;
						case R.id.main_RBtn_06:
							mViewPager.setCurrentItem(5,false);
							break;
						}
					}
				});
	}
	@Override
	public void onBackPressed() {
		// Finishes with result code 100 for whichever activity started this one for a result.
		setResult(100);
		finish();
	}
}

/*
 * Shows one job posting in two swipeable tabs, position info and company info, and lets the user
 * apply for it or recommend it to a friend. On creation it reads the posting from the intent's
 * JSON extra and starts three independent asynchronous loads, for the user's profile, work history
 * and education history, which fill message, workMsg and eduMsg. The apply click checks those
 * fields and, when all are present, runs a chain of four posts, each started only from the
 * previous one's success callback: create the resume, attach work history, attach education
 * history, then link the resume to the posting. A failed step shows a toast and stops the chain.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.adapter.MyPagerAdapter;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.tools.SendBroadcast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * 职位详情
 */
public class FindworkPosInfoActivity extends FragmentActivity implements View.OnClickListener {
    private LinearLayout mLLapply;
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
    PagerAdapter adapter;
    /**
     * Passed on unchanged to the friend-recommendation screen.
     */
    String workId = "";
    Fragment_FindWork.FindWork_Item mItem;
    /**
     * Null until loadMsg succeeds; the apply click refuses to go on while it is null.
     */
    MessageActivity.EmpInfo message;
    /**
     * workMsg and eduMsg hold JSON text whose keys have been renamed for the resume service; null
     * means that load has not yet succeeded, which also blocks applying.
     */
    private String workMsg;
    private String eduMsg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findwork_pos_info);
		// initData must run before initView, because the pager adapter built there takes
		// mFragmentList.
		initData();
		initView();
		
		// The three loads run in parallel with no order between them, so onClick checks each
		// result before using it.
		loadMsg();
		loadWorkExp();
		loadEduExp();
	}
	
	private void initData(){
		Intent myIntent = getIntent();
		workId = myIntent.getStringExtra("workId");
		String json = myIntent.getStringExtra("json");
		mItem = JSON.parseObject(json, Fragment_FindWork.FindWork_Item.class);
		// Cleared first so the list holds exactly these two fragments; their order, position info
		// at 0 and company info at 1, matches the radio button mapping in initView.
		mFragmentList.clear();
		FragmentFindworkPosInfo fragment01 = new FragmentFindworkPosInfo();
		FragmentFindworkCompInfo fragment02 = new FragmentFindworkCompInfo();
		mFragmentList.add(fragment01);
		mFragmentList.add(fragment02);
	}
	
	@SuppressWarnings("deprecation")
	private void initView() {
		mLLapply = (LinearLayout) findViewById(R.id.findwork_pos_info_LL02);
		mLLapply.setOnClickListener(this);
		findViewById(R.id.findwork_pos_info_LL03).setOnClickListener(this);
		
		// An account bound to a workbench (HRMCHECK "1") gets a grey apply button; onClick repeats
		// this check and refuses the application.
		if ("1".equals(Pref.getString(FindworkPosInfoActivity.this, "HRMCHECK", null))) {
			mLLapply.setBackgroundColor(0xffdedede);
		}
		
		findViewById(R.id.line).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		TextView TV = (TextView) findViewById(R.id.title_id);
		// Titles longer than 10 characters are cut, e.g. a 12-character title shows its first 10
		// characters followed by "…".
		if (getIntent().getStringExtra("title").length() > 10) {
			TV.setText(getIntent().getStringExtra("title")
					.substring(0, 10)
					+ "…");
		} else {
			TV.setText(getIntent().getStringExtra("title"));
		}

		PagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(),
				mFragmentList);
		mViewPager = (ViewPager) findViewById(R.id.findwork_pos_info_VP);
		mViewPager.setCurrentItem(0);
		mViewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// This page listener and the radio listener below mirror each other, so swiping and
		// tapping a tab stay in step. mRadioGroup is assigned after this listener is set, which
		// works because the listener reads it only when a page is selected later.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					mRadioGroup.check(R.id.findwork_pos_info_RBtn01);
					break;
				case 1:
					mRadioGroup.check(R.id.findwork_pos_info_RBtn02);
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
		mRadioGroup = (RadioGroup) findViewById(R.id.findwork_pos_info_RG);
		mRadioGroup.check(R.id.findwork_pos_info_RBtn01);
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.findwork_pos_info_RBtn01:
							mViewPager.setCurrentItem(0);
							break;
						case R.id.findwork_pos_info_RBtn02:
							mViewPager.setCurrentItem(1);
							break;
						}
					}
				});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.findwork_pos_info_LL02:// 投递简历
			// The checks run in order: the workbench binding first, then profile completeness
			// (profile loaded, name not equal to a fixed string, birth date present), then that
			// both history loads have returned.
			if ("1".equals(Pref.getString(FindworkPosInfoActivity.this, "HRMCHECK", null))) {
				Toast.makeText(FindworkPosInfoActivity.this, "已绑定工作台，不能投递简历", Toast.LENGTH_SHORT).show();
			}
			else if(message == null || message.name.equals("xC1dsVjawuc=") || message.birth==null || message.birth.length()==0){
				Toast.makeText(FindworkPosInfoActivity.this, "您的信息不完整，请完善个人资料的基本信息", Toast.LENGTH_SHORT).show();
			}else if(workMsg == null || eduMsg == null){
				Toast.makeText(FindworkPosInfoActivity.this, "未获取APP数据", Toast.LENGTH_SHORT).show();
			}else{
				putResume2server();
			}
			break;
		case R.id.findwork_pos_info_LL03:// 推荐职位给朋友

			// Recommending passes on only the workId from the intent, not the parsed posting.
			Intent intent_pos = new Intent(FindworkPosInfoActivity.this,
					ChooseFriendActivity.class);
			intent_pos.putExtra("workId", workId);
			startActivity(intent_pos);

			break;
		}
	}
	
	/**
	 * 加载个人信息
	 * 
	 */
	private void loadMsg() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(FindworkPosInfoActivity.this, "ROOT", null);
		String url = root + Const.VIEW_EMP_INFO;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(FindworkPosInfoActivity.this, "COMP", null);
		String stfid = Pref.getString(FindworkPosInfoActivity.this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {				
				String json = Parser.parse(response);
				// The parsed profile supplies the completeness check in onClick and the resume
				// fields in putResume2server.
				message = JSON.parseObject(json, MessageActivity.EmpInfo.class);
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}
	
	/**
	 * Last step of the chain. It links the resume id returned by addMain to this posting
	 * (mItem.id) under the user's company and staff id. On result "1" it confirms, broadcasts
	 * through SendBroadcast.sendBroadApply and closes the screen; any other result text is shown
	 * as the toast message.
	 */
	private void putResume(String id){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.SAVE_JOBSELF;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("postid", mItem.id);
		params.put("hrmrcid", id);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if("1".equals(r.result)){
					Toast.makeText(FindworkPosInfoActivity.this, "简历投递成功", Toast.LENGTH_SHORT).show();
					SendBroadcast.sendBroadApply(FindworkPosInfoActivity.this);
					FindworkPosInfoActivity.this.finish();
				}else{
					Toast.makeText(FindworkPosInfoActivity.this, r.result, Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(FindworkPosInfoActivity.this, "未获取APP数据", Toast.LENGTH_SHORT).show();
			}

			
		});
	}
	
	/**
	 * First step of the apply chain, reached only after onClick's checks pass. It creates a resume
	 * on the server from the posting's compid and rcid, the loaded profile and the stored phone
	 * number.
	 */
	private void putResume2server(){

		AsyncHttpClient client = new AsyncHttpClient();
		final String root = Pref.getString(this, "ROOT", null);
		final String url = root + "HRM_AddRcuResume/addMain";
		String phone = Pref.getString(this, "USERNAM", null);
		RequestParams params = new RequestParams();
		params.put("compid", mItem.compid);
		params.put("r_post", mItem.rcid);
		// A profile image whose path ends in "png" is replaced by a fixed default picture address;
		// any other path is sent as it is.
		if(message.imgfile.endsWith("png")){
			params.put("r_pic", "http://photo.jobs.example/photo/man.png");
		}else{
			params.put("r_pic", message.imgfile);
		}
		params.put("r_name", message.name);
		params.put("r_sex", message.sex);
		params.put("r_birth", message.birth);
		params.put("r_phone", phone);
		params.put("r_wyear", message.jobyear);
		params.put("r_hy", message.hy);
		params.put("r_ctype", message.zwlx);
		params.put("r_wplace", message.jobaddr);
		params.put("r_hometown", message.regaddress);
		params.put("r_address", message.address);
		params.put("r_hobby", message.perflag);
		params.put("r_recomend", "");
		params.put("r_source", "面包圈");
		params.put("r_iden", "");
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				// A result of "0", empty or null means failure, and "-1" means this resume was
				// already sent. Any other value is taken as the new resume id and handed on, e.g.
				// "57" leads to addSub01 with rsmid "57".
				if("0".equals(r.result) || "".equals(r.result) || (r.result==null)){
					Toast.makeText(FindworkPosInfoActivity.this, "投递简历失败", Toast.LENGTH_SHORT).show();
				}else if ("-1".equals(r.result)){
					Toast.makeText(FindworkPosInfoActivity.this, "请勿重复投递", Toast.LENGTH_SHORT).show();
				}else{
					putWork2Server(r.result);
				}
			};

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(FindworkPosInfoActivity.this, "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}

		});
	}
	
	/**
	 * Second step: attaches the work history text to the resume id, and only result "1" moves on
	 * to the education step.
	 */
	private void putWork2Server(final String rcid){
		AsyncHttpClient client = new AsyncHttpClient();
		final String root = Pref.getString(this, "ROOT", null);
		final String url = root + "HRM_AddRcuResume/addSub01";
		RequestParams params = new RequestParams();
		params.put("compid", mItem.compid);
		params.put("rsmid", rcid);
		params.put("list", workMsg);
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if("1".equals(r.result)){
					putEdu2Server(rcid);
				}else{
					Toast.makeText(FindworkPosInfoActivity.this, "发送工作经历失败", Toast.LENGTH_SHORT).show();
				}
			};

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(FindworkPosInfoActivity.this, "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}

		});
	}
	
	/**
	 * Third step: attaches the education history to the same resume id, and on result "1" hands
	 * that id to putResume for the final link.
	 */
	private void putEdu2Server(final String rcid){
		AsyncHttpClient client = new AsyncHttpClient();
		final String root = Pref.getString(this, "ROOT", null);
		final String url = root + "HRM_AddRcuResume/addSub02";
		RequestParams params = new RequestParams();
		params.put("compid", mItem.compid);
		params.put("rsmid", rcid);
		params.put("list", eduMsg);
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if("1".equals(r.result)){
					putResume(rcid);
				}else{
					Toast.makeText(FindworkPosInfoActivity.this, "发送工作经历失败", Toast.LENGTH_SHORT).show();
				}
			};

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(FindworkPosInfoActivity.this, "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}

		});
	}
	
	/**
	 * 加载工作经历
	 * 
	 */
	private void loadWorkExp() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(FindworkPosInfoActivity.this, "ROOT", null);
		String url = root + Const.GONG_ZUO_JING_YAN;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(FindworkPosInfoActivity.this, "COMP", null);
		String stfid = Pref.getString(FindworkPosInfoActivity.this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {				
				String json = Parser.parse(response);
				// The key lists line up by index, e.g. "comp" opposite "r_company" and "stime"
				// opposite "r_start"; the result becomes the list parameter of the addSub01 step.
				workMsg = Parser.renameKeys(json,
						new String[]{"comp", "job", "stime", "etime", "note"},
						new String[]{"r_company", "r_position", "r_start", "r_end", "r_desc"});
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A failed load leaves workMsg null, and nothing retries it, so applying stays
				// blocked until the screen is created again.
				Toast.makeText(FindworkPosInfoActivity.this, "未获取APP数据", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 加载教育经历
	 * 
	 */
	private void loadEduExp() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(FindworkPosInfoActivity.this, "ROOT", null);
		String url = root + Const.JIAO_YUE_JING_YAN;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(FindworkPosInfoActivity.this, "COMP", null);
		String stfid = Pref.getString(FindworkPosInfoActivity.this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {				
				String json = Parser.parse(response);
				// The education keys line up the same way, e.g. "edu" opposite "r_degree" and
				// "pro" opposite "r_major"; the result feeds the addSub02 step.
				eduMsg = Parser.renameKeys(json,
						new String[]{"school", "edu", "pro", "stime", "etime", "note"},
						new String[]{"r_school", "r_degree", "r_major", "r_start", "r_end", "r_desc"});
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(FindworkPosInfoActivity.this, "未获取APP数据", Toast.LENGTH_SHORT).show();
			}
		});
	}
}

/*
 * Shows a saved job position in a two-page pager and lets the user apply to it or pass it on to a
 * contact. onCreate reads the position JSON and workId from the launching intent and builds the
 * pager. It then fires three asynchronous posts that fill message, workMsg and eduMsg with the
 * user's profile, work history and education history. Applying runs a chain of four posts, each
 * started from the previous one's success callback: the resume header, the work list, the
 * education list, then the link between the resume and the job. Every request URL is the stored
 * ROOT preference plus a path.
 */
package com.example.mi.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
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

public class MyCollectionPositionInfoActivity extends FragmentActivity implements
		View.OnClickListener {

	private ViewPager mViewPager;
	private RadioGroup mRadioGroup;
	/**
	 * Position parsed from the intent's "json" extra; the apply chain sends its compid, rcid and
	 * jobid, so it must be set before any submit runs.
	 */
	MyPositionOfActivity.Posttion_Item mItem;
	/**
	 * Page order here decides the pager index: the position fragment is page 0 and the company
	 * fragment is page 1, matching the two radio buttons.
	 */
	private ArrayList<Fragment> mFragmentList=new ArrayList<Fragment>();
	PagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findwork_pos_info);
		initData();
		initView();
		load();
		loadWorkExp();
		loadEduExp();
	}

	/**
	 * Taken from the "workId" extra and only forwarded to the contact picker.
	 */
	String workId = "";

	/**
	 * Must run before initView, because the adapter built there is given mFragmentList, and the
	 * pager would otherwise start with no pages.
	 */
	private void initData() {
		Intent it = getIntent();
		workId = it.getStringExtra("workId");
		String json = it.getStringExtra("json");
		mItem = JSON.parseObject(json, MyPositionOfActivity.Posttion_Item.class);
		mFragmentList.clear();
		FragmentCollectPosi fragment01 = new FragmentCollectPosi();
		FragmentFindworkCompInfo fragment02=new FragmentFindworkCompInfo();
		mFragmentList.add(fragment01);
		mFragmentList.add(fragment02);
		
		
	}

	private void initView() {
		findViewById(R.id.findwork_pos_info_LL02).setOnClickListener(this);
		findViewById(R.id.findwork_pos_info_LL03).setOnClickListener(this);
		View v = findViewById(R.id.line);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyCollectionPositionInfoActivity.this.finish();
			}
		});
		TextView TV=(TextView)findViewById(R.id.title_id);
		TV.setText(getIntent().getStringExtra("title"));
		PagerAdapter adapter=new MyPagerAdapter(getSupportFragmentManager(), mFragmentList);
		mViewPager = (ViewPager) findViewById(R.id.findwork_pos_info_VP);
		mViewPager.setCurrentItem(0);
		mViewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Keeps the radio buttons in step when the user swipes: page 0 checks the first button,
		// page 1 the second, and any other position is ignored.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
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
		// The radio group's listener does the reverse of the page listener, so tapping a button
		// moves the pager to its page.
		mRadioGroup = (RadioGroup) findViewById(R.id.findwork_pos_info_RG);
		mRadioGroup.check(R.id.findwork_pos_info_RBtn01);
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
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

	/**
	 * The first view starts the apply chain; the second opens ChooseFriendActivity carrying
	 * workId.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findwork_pos_info_LL02:
			putResume2server();
			break;
		case R.id.findwork_pos_info_LL03:
			

			Intent intent=new Intent(this,ChooseFriendActivity.class);
			intent.putExtra("workId", workId);
			startActivity(intent);
			break;
		}
	}
	
	
	/**
	 * Fetches the user's profile into message, which putResume2server needs. A modal progress
	 * dialog covers the screen until either callback dismisses it. On failure message stays null,
	 * so a later apply tap does nothing.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.VIEW_EMP_INFO;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "\u8bf7\u7a0d\u7b49");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				dlg.dismiss();
				String json = Parser.parse(response);
				message = JSON.parseObject(json, MessageActivity.EmpInfo.class);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				dlg.dismiss();
			}
		});
	}
	
	/**
	 * Last step of the apply chain: links the resume id to the position's jobid. On result "1" it
	 * toasts, broadcasts through SendBroadcast.sendBroadApply and closes the activity; any other
	 * result string is shown as the toast text itself.
	 */
	private void putResume(String id) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.SAVE_JOBSELF;
		

		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("postid", mItem.jobid);
		params.put("hrmrcid", id);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if("1".equals(r.result)){
					Toast.makeText(MyCollectionPositionInfoActivity.this,"简历投递成功", Toast.LENGTH_SHORT).show();
					SendBroadcast.sendBroadApply(MyCollectionPositionInfoActivity.this);
					finish();
				}else{
					Toast.makeText(MyCollectionPositionInfoActivity.this,r.result, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(MyCollectionPositionInfoActivity.this,"未获取APP数据", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * First step of the apply chain. It needs all three loads to have succeeded, because it reads
	 * message here and the next two steps send workMsg and eduMsg.
	 */
	private void putResume2server(){
		// the employee info or the work or education history has not been loaded (yet)
		if (message == null || workMsg == null || eduMsg == null) {
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + "HRM_AddRcuResume/addMain";
		RequestParams params = new RequestParams();
		params.put("compid", mItem.compid);
		params.put("r_post", mItem.rcid);
		// An imgfile ending in "png" is sent as an empty r_pic; any other value is sent as it is.
		if (message.imgfile.endsWith("png")) {
			params.put("r_pic", "");
		} else {
			params.put("r_pic", message.imgfile);
		}
		params.put("r_name", message.name);
		params.put("r_sex", message.sex);
		params.put("r_birth", message.birth);
		params.put("r_phone", message.phone);
		params.put("r_wyear", message.jobyear);
		params.put("r_hy", message.hy);
		params.put("r_ctype", message.zwlx);
		params.put("r_wplace", message.jobaddr);
		params.put("r_hometown", message.regaddress);
		params.put("r_address", message.address);
		params.put("r_hobby", message.perflag);
		// Fixed values: no recommender and no id number are sent, and the source is always marked
		// as the app.
		params.put("r_recomend", "");
		params.put("r_source", "app");
		params.put("r_iden", "");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				// "0", empty or null mean failure, and "-1" means this resume was already sent.
				// All three checks are null-safe, since equals is called on the literals. Example:
				// a result of "57" skips both branches and is passed to putWork2Server as the
				// resume id.
				if ("0".equals(r.result) || "".equals(r.result)
						|| r.result == null) {
					Toast.makeText(MyCollectionPositionInfoActivity.this, "投递简历失败", Toast.LENGTH_SHORT)
							.show();
				} else if ("-1".equals(r.result)) {
					Toast.makeText(MyCollectionPositionInfoActivity.this, "请勿重复投递",
							Toast.LENGTH_SHORT).show();
				} else {
					// the result is the id of the new resume
					putWork2Server(r.result);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(MyCollectionPositionInfoActivity.this, "未获取后台系统数据", Toast.LENGTH_SHORT)
						.show();
			}
		});
		
	}
	
	/**
	 * Second step: sends the renamed work-history JSON as "list" under resume id rcid. Only on
	 * result "1" does it go on to the education step with the same id; rcid is final so that the
	 * callback can use it.
	 */
	private void putWork2Server(final String rcid){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + "HRM_AddRcuResume/addSub01";
		RequestParams params = new RequestParams();
		params.put("compid", mItem.compid);
		params.put("rsmid", rcid);
		params.put("list", workMsg);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if("1".equals(r.result)){
					putEdu2Server(rcid);
				}else{
					Toast.makeText(MyCollectionPositionInfoActivity.this, "发送工作经历失败", Toast.LENGTH_SHORT)
					.show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(MyCollectionPositionInfoActivity.this, "未获取后台系统数据", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
	
	/**
	 * Third step, with the same pattern for the education list. On result "1" it calls putResume
	 * with the same id, so for a resume id of "57" all three later posts carry 57.
	 */
	private void putEdu2Server(final String rcid){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + "HRM_AddRcuResume/addSub02";
		RequestParams params = new RequestParams();
		params.put("compid", mItem.compid);
		params.put("rsmid", rcid);
		params.put("list", eduMsg);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if("1".equals(r.result)){
					putResume(rcid);
				}else{
					Toast.makeText(MyCollectionPositionInfoActivity.this, "发送工作经历失败", Toast.LENGTH_SHORT)
					.show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(MyCollectionPositionInfoActivity.this, "未获取后台系统数据", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
	/**
	 * Filled by load(); it stays null until that post succeeds.
	 */
	MessageActivity.EmpInfo message;
	/**
	 * Filled by loadWorkExp with the keys already renamed, so it can be posted unchanged as the
	 * "list" parameter.
	 */
	private String workMsg;
	/**
	 * Loads the work history. Unlike load() it shows no progress dialog, and it toasts on failure,
	 * leaving workMsg null.
	 */
	private void loadWorkExp(){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.GONG_ZUO_JING_YAN;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// The two key arrays below pair by index, so "comp" maps to "r_company", "stime"
				// to "r_start" and "note" to "r_desc".
				String json = Parser.parse(response);
				// rename the keys to the field names of the resume service
				workMsg = Parser.renameKeys(json, new String[] { "comp", "job", "stime", "etime", "note" },
						new String[] { "r_company", "r_position", "r_start", "r_end", "r_desc" });
			}
			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(MyCollectionPositionInfoActivity.this,"未获取APP数据", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Filled by loadEduExp; it is null until that post succeeds, which keeps putResume2server from
	 * running.
	 */
	private String eduMsg;
	/**
	 * Same request pattern as loadWorkExp against a different path; its result feeds
	 * putEdu2Server.
	 */
	private void loadEduExp(){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.JIAO_YUE_JING_YAN;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				
				// Here six keys pair by index, for example "school" maps to "r_school", "edu" to
				// "r_degree" and "pro" to "r_major".
				String json = Parser.parse(response);
				// rename the keys to the field names of the resume service
				eduMsg = Parser.renameKeys(json, new String[] { "school", "edu", "pro", "stime", "etime", "note" },
						new String[] { "r_school", "r_degree", "r_major", "r_start", "r_end", "r_desc" });
			}
			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(MyCollectionPositionInfoActivity.this,"未获取APP数据", Toast.LENGTH_SHORT).show();
			}
		});
	}
}

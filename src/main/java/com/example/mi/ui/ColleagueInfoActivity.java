/*
 * Shows the profile of one colleague passed in as JSON and lets the user send that colleague a
 * friend request. onCreate runs three steps in order: initDate decodes the intent extra into item,
 * initView binds the widgets and reads item's flags, and load fills in the basic fields and then
 * asks the server for the full profile. When that reply arrives, paint fills in the constellation,
 * home, location, interest labels and work history. The avatar opens a full-size image screen, and
 * the add button posts a request and hides itself once the server accepts it.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.breadQ.ViewFullImg;
import com.example.clazz.Response;
import com.example.mi.util.CheckConstellation;
import com.quametec.constant.Const;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.view.MyScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for the avatar and the add button, and as the scroll view's
 * header-refresh listener.
 */
public class ColleagueInfoActivity extends Base implements View.OnClickListener,MyScrollView.OnHeaderRefreshListener{
	private ImageView mImg;//头像
	private ImageView mImgV;
	private TextView mName;//姓名
	private TextView mSex;//性别
	private TextView mConstellation;//星座
	private TextView mHome;//从x地来
	private Button mAccept;//添加好友
	private LinearLayout mEdu;//工作经历
	private TextView mEduText;//同上
	private LinearLayout mInterest;
	private TextView mLocation;
	private ImageView bkgImg;
	private MyScrollView scrollView;
	/**
	 * Usable content width in pixels, worked out once in initDate from the screen width.
	 */
	int width = 0;
	/**
	 * Colleague summary decoded from the "json" intent extra; initView, load, onClick and myAddTX
	 * all read it, so it must be set before any of them run.
	 */
	ContactsFindClassmateActivity.Classmate_Info_Item item = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView reads item.flag and load reads item's name, sex and image, so initDate has to
		// come first.
		initDate();
		initView();
		load();
	}
	
	private void initDate() {
		String json = getIntent().getStringExtra("json");
		// If the "json" extra is missing or does not parse, item stays null and the next step
		// fails on item.flag.
		item = JSON.parseObject(json, ContactsFindClassmateActivity.Classmate_Info_Item.class);
		
		DisplayMetrics dm=new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, on a 1080 px wide screen with density 2.0, dip2px(25) gives 50, so width =
		// 1080 - 50 - 20 = 1010.
		width=dm.widthPixels-dip2px(this, 25)-20;
	}

	private void initView() {
		mImg=(ImageView) findViewById(R.id.friend_info_head_iv);
		mImgV=(ImageView) findViewById(R.id.friend_info_imgV);
		mName=(TextView) findViewById(R.id.friend_info_name_tv);
		mSex=(TextView) findViewById(R.id.friend_info_sex_tv);
		mConstellation=(TextView) findViewById(R.id.friend_info_constellation_tv);
		mHome=(TextView) findViewById(R.id.friend_info_home_tv);
		mLocation=(TextView) findViewById(R.id.friend_info_location_tv);
		mAccept=(Button) findViewById(R.id.friend_info_accept_btn);
		mAccept.setText("添加");
		mEdu=(LinearLayout) findViewById(R.id.friend_info_edu);
		mEduText=(TextView) findViewById(R.id.friend_info_edu_text);
		mEduText.setText("工作经历");
		
		// A flag of "1" (case ignored) hides the add button, so no request can be sent for this
		// colleague.
		if(item.flag.equalsIgnoreCase("1")){
			mAccept.setVisibility(View.GONE);
		}
		// The mImgV badge shows only when valid is exactly "1"; a null valid leaves it at its
		// layout default.
		if("1".equals(item.valid)){
		    mImgV.setVisibility(View.VISIBLE);
	    }
		
		mAccept.setOnClickListener(this);
		mInterest=(LinearLayout) findViewById(R.id.friend_info_interest_ll);
		mImg.setOnClickListener(this);
		bkgImg=(ImageView) findViewById(R.id.personal_background_image);
		scrollView=(MyScrollView) findViewById(R.id.personal_scrollView);
		
		scrollView.setImageView(bkgImg);
		scrollView.setOnHeaderRefreshListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friend_info_head_iv:
			checkTouXiangDaTu(item.img);
			break;
		case R.id.friend_info_accept_btn:
			myAddTX();
		    break;
		}
	}

	/**
	 * Posts the company code and the current user's id from preferences, together with the
	 * colleague's empid, to the add-friend endpoint.
	 */
	private void myAddTX() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root=Pref.getString(this, "ROOT", null);
		String url = root+Const.ADD_HY;
		RequestParams params=new RequestParams();
		String comp=Pref.getString(this, "COMP", null);
		String stfid=Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("empid", item.empid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String t) {
				String json = Parser.parse(t);
				Response r = JSON.parseObject(json, Response.class);
				// Only a result of "1" counts as sent; the button is then hidden so the same
				// request cannot be sent twice from this screen.
				if (r.result.equals("1")) {
					toast("已发送请求,等待验证！");
					mAccept.setVisibility(View.GONE);
				}else {
					toast("发送验证失败！");
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				toast("网络出错");
			}
		});
		
	}
	
	/**
	 * Fills the fields already known from item right away, then asks for the colleague's full
	 * profile; those fields stay blank until paint runs.
	 */
	private void load() {
		mName.setText(item.name);
		mSex.setText(item.sex);
		// Only a sex of exactly "女" switches the header background; any other value keeps the
		// layout's default image.
		if("女".equals(item.sex)){
			bkgImg.setBackgroundResource(R.drawable.img_bg01);
		}
		
		// The avatar is scaled and center-cropped to 200x200 px before it is placed in mImg.
		Picasso.with(this).load(item.img).resize(200, 200).centerCrop().into(mImg);
		AsyncHttpClient client = new AsyncHttpClient();
    	String root=Pref.getString(this, "ROOT", null);
    	String comp=Pref.getString(this, "COMP", null);
    	String url = root+Const.SEARCH_TSIG;
    	RequestParams params=new RequestParams();
    	params.put("compCode", comp);
    	// stfid here carries the colleague's empid rather than the user's own id, so the query
    	// returns that colleague's profile.
    	params.put("stfid", item.empid);
    	params.put("typ", "1");
    	client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String t) {
				String json = Parser.parse(t);
				try {
					// A reply that fails to parse is caught and only printed, which leaves the
					// profile fields empty.
					mList = JSON.parseArray(json, TX_Info_Item.class);
					paint(mList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				toast("网络出错");
			}
    	});
	}
	
	/**
	 * Reads only the first record of the reply; an empty list throws inside the try, the error is
	 * printed, and no field changes.
	 */
	private void paint(List<TX_Info_Item> list) {
		try {
			ArrayList<TX_Info_Item> message=(ArrayList<TX_Info_Item>) list;
			// The birth string is turned into a constellation name by CheckConstellation; a null
			// birth clears the field.
			if(message.get(0).birth!=null){
				mConstellation.setText(new CheckConstellation().getConstellation(message.get(0).birth));
			}else{
				mConstellation.setText("");
			}
			if(message.get(0).regaddress!=null){
				// Every hyphen is removed, so "A-B" is shown as "AB".
				mHome.setText(message.get(0).regaddress.replace("-", ""));
			}else {
				mHome.setText("");
			}
			if(message.get(0).address!=null){
				// Only the part before the first hyphen is shown, so "A-B-C" becomes "A".
				String[] addre=message.get(0).address.split("-");
				mLocation.setText(addre[0]);
			}else {
				mLocation.setText("");
			}
			String interest=message.get(0).perflag;
			if(interest!=null && interest.length()>0){
				// A non-empty perflag string is handed to AutoInsertLab to build the interest
				// labels inside mInterest.
				AutoInsertLab.showPerLab(this, mInterest, interest);
			}
			List<TS_Work_Item> mEduItem=message.get(0).work;
			if(mEduItem!=null && !mEduItem.isEmpty()){
				addEduToLayout(mEduItem);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Inflates one row per work entry and appends it to mEdu in list order; a second call would
	 * append the rows again.
	 */
	private void addEduToLayout(List<TS_Work_Item> edu) {
		ArrayList<TS_Work_Item> mTXEdu=(ArrayList<TS_Work_Item>) edu;
		for(TS_Work_Item item:mTXEdu){
			View convertView = LayoutInflater.from(this).inflate(R.layout.friend_edu_or_work_item, null);
			TextView name=(TextView) convertView.findViewById(R.id.tx_edu_info_item_xx_tv);
			// An entry with comp "X" and job "Y" shows as "X(Y)".
			name.setText(item.comp+"("+item.job+")");
			TextView date=(TextView) convertView.findViewById(R.id.tx_edu_info_item_rq_tv);
			// Start and end are joined by "  至  ", so stime "2010" and etime "2012" show as "2010
			// 至  2012".
			date.setText(item.stime+"  至  "+item.etime);
			mEdu.addView(convertView);
		}
	}
	
	/**
	 * Profile record that fastjson fills from the profile reply; paint uses only the first one.
	 */
	public static class TX_Info_Item{
		public String name;
		public String sex;
		public String perflag;
		public String regaddress;
		public String img;
		public String address;
		public String birth;
		public List<TS_Work_Item> work;
	}
	JSONObject jsonObject;
	List<TX_Info_Item> mList;
	
	/**
	 * One work-history entry; all four strings are shown exactly as received.
	 */
	public static class TS_Work_Item{
		public String comp;
		public String job;
		public String stime;
		public String etime;
	}

	/**
	 * Opens ViewFullImg and passes the avatar address in the "url" extra.
	 */
	private void checkTouXiangDaTu(String url) {
		Intent intent =new Intent(this, ViewFullImg.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 25 dp at density 1.5 gives 37.5
	 * + 0.5 = 38.
	 */
	public int dip2px(Context context, float dipValue){ 
		final float scale = context.getResources().getDisplayMetrics().density; 
		return (int)(dipValue * scale + 0.5f); 
	} 

	/**
	 * Subtracts 0.5 before dividing by density: 100 px at density 2.0 gives 49.75.
	 */
	public float px2dip(Context context, int pxValue){ 
		final float scale = context.getResources().getDisplayMetrics().density; 
		float px = pxValue  - 0.5f;
		return px / scale; 
	}

	@Override
	public void onHeaderRefresh(MyScrollView view) {
		
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	/**
	 * Title text that Base shows when needTitle returns true.
	 */
	@Override
	protected String $getTitle() {
		return "详细信息";
	}

	@Override
	protected int $getLayout() {
		return R.layout.friend_info_activity01;
	}

}

/*
 * Shows a classmate's profile built from the "json" intent extra, parsed into
 * ContactsFindClassmateActivity.Classmate_Info_Item. onCreate parses that item first, then binds
 * views, which already read its flag and valid fields, then loads: name, sex and avatar come from
 * the item at once, while a request for detailed info fills constellation, home, location,
 * interest tags and education rows from the first element of the reply. The add button posts a
 * request to add this person and hides itself on success. Tapping the avatar opens the full-size
 * image screen with the avatar URL.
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
 * 同学信息
 */
public class ClassmateInfoActivity extends Base implements View.OnClickListener,MyScrollView.OnHeaderRefreshListener{

	private ImageView mImg,mImgV;
	private TextView mName, mSex, mConstellation, mHome,mLocation;
	private LinearLayout mInterest;
	private LinearLayout mEdu;
	private Button mAccept;
    /**
     * Set in initDate from the intent JSON and read by initView, onClick, myAddTX and load.
     */
    ContactsFindClassmateActivity.Classmate_Info_Item item;
    JSONObject jsonObject;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Must come before initView and load, since both read item.
    	initDate();
    	initView();
    	load();
    }
    
    private void initDate(){
    	Intent intent=getIntent();
    	String json=intent.getStringExtra("json");
    	item=JSON.parseObject(json, ContactsFindClassmateActivity.Classmate_Info_Item.class);
    	DisplayMetrics dm=new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	// Screen width less 25dp and 20px; e.g. 1080px at density 3 gives 1080 - 75 - 20 = 985.
    	width=dm.widthPixels-dip2px(this, 25)-20;
    }
    private void initView(){
    	mImg=(ImageView)findViewById(R.id.friend_info_head_iv);
    	mImgV=(ImageView)findViewById(R.id.friend_info_imgV);
    	mName=(TextView)findViewById(R.id.friend_info_name_tv);
    	mSex=(TextView)findViewById(R.id.friend_info_sex_tv);
    	mConstellation=(TextView)findViewById(R.id.friend_info_constellation_tv);
    	mHome=(TextView)findViewById(R.id.friend_info_home_tv);
    	mLocation=(TextView)findViewById(R.id.friend_info_location_tv);
    	mAccept=(Button)findViewById(R.id.friend_info_accept_btn);
    	mAccept.setText("添加");
    	mEdu=(LinearLayout)findViewById(R.id.friend_info_edu);
    	// A flag of "1" hides the add button for this person.
    	if(item.flag.equalsIgnoreCase("1")){
    		mAccept.setVisibility(View.GONE);
    	}
    	mAccept.setOnClickListener(this);
    	mInterest=(LinearLayout)findViewById(R.id.friend_info_interest_ll);
    	mImg.setOnClickListener(this);
    	// mImgV is shown only when valid is "1"; otherwise it keeps the layout's visibility.
    	if("1".equals(item.valid)){
    		mImgV.setVisibility(View.VISIBLE);
    	}
    	bkgImg = (ImageView) findViewById(R.id.personal_background_image);
    	scrollView = (MyScrollView) findViewById(R.id.personal_scrollView);
    	// MyScrollView receives the background image; the header-refresh listener is registered
    	// here but its handler has an empty body.
    	scrollView.setImageView(bkgImg);
    	scrollView.setOnHeaderRefreshListener(this);
    }
    
    @Override
    public void onClick(View v) {
    	switch(v.getId()){
    	case  R.id.friend_info_head_iv:
    		checkTouXiangDaTu(item.img);
    		break;
    	case R.id.friend_info_accept_btn:
    		myAddTX();
    		break;
    	default:
    		break;
    	}
    }
    
    private void myAddTX(){
    	AsyncHttpClient client = new AsyncHttpClient();
		String ROOT = Pref.getString(this, "ROOT", null);
		String url = ROOT + Const.ADD_HY;
		RequestParams params = new RequestParams();
		String compCode=Pref.getString(this, "COMP", null);
		String stfid=Pref.getString(this, "STFID", null);
		params.put("compCode", compCode);
		params.put("stfid", stfid);
		// The classmate's empid identifies whom to add, beside the user's own stored staff id.
		params.put("empid", item.empid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// 拿到后台返回的-已被解析过的-数据
				content = Parser.parse(content);
				Response r=JSON.parseObject(content, Response.class);
				// Result "1" hides the button so the request can't be resent from this screen; any
				// other result shows the failure toast.
				if(r.result.equals("1")){
					toast("已发送请求,等待验证！");
					mAccept.setVisibility(View.GONE);
				}else{
					toast("发送验证失败！");
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				toast("网络出错");
			}
		});
    }
    
    List<TX_Info_Item> mList;
    /**
	 * 加载同学
	 */
	private void load() {

		// Only the part before the first "-" is shown, e.g. "Li-Sales" shows "Li"; a name without
		// "-" is shown whole.
		String[] list=item.name.split("-");
		mName.setText(list[0]);
		mSex.setText(item.sex);
		// A sex of "女" switches the header background to img_bg01; otherwise the layout's
		// background stays.
		if("女".equals(item.sex)){
			bkgImg.setBackgroundResource(R.drawable.img_bg01);
		}
		// Picasso loads the avatar URL, scaled and center-cropped to 200 by 200 pixels.
		Picasso.with(this).load(item.img).resize(200, 200).centerCrop()
				.into(mImg);

		AsyncHttpClient client = new AsyncHttpClient();
		String ROOT = Pref.getString(this, "ROOT", null);
		String compCode = Pref.getString(this, "COMP", null);
		String url = ROOT + Const.SEARCH_TXSIG;
		RequestParams params = new RequestParams();
		params.put("compCode", compCode);
		// Unlike the other requests, "stfid" here is the classmate's empid, so the details
		// returned are the classmate's.
		params.put("stfid", item.empid);
		params.put("typ", "1");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				content = Parser.parse(content);
				// A reply that fastjson cannot parse is only printed, leaving the detail fields as
				// laid out.
				try {
					mList = JSON.parseArray(content, TX_Info_Item.class);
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
	private void paint(List<TX_Info_Item> list) {
		try {
			// Only the first element is used; an empty list throws at get(0), which the catch
			// below prints, so no detail field changes.
			ArrayList<TX_Info_Item> message = (ArrayList<ClassmateInfoActivity.TX_Info_Item>) list;
			if (null != message.get(0).birth) {
				mConstellation.setText(new CheckConstellation()
						.getConstellation(message.get(0).birth));
			} else {
				mConstellation.setText("");
			}
			if (null != message.get(0).regaddress) {
				// Every "-" is removed, e.g. "A-B-C" shows "ABC".
				mHome.setText(message.get(0).regaddress.replace("-", ""));
			} else {
				mHome.setText("");
			}
			if (null != message.get(0).address) {
				// Only the first segment is shown, e.g. "A-B" shows "A".
				String[] addre = message.get(0).address.split("-");
				mLocation.setText(addre[0]);
			} else {
				mLocation.setText("");
			}

			// 兴趣
			String interest = message.get(0).perflag;
			// A null or empty interest string adds no tags.
			if (null != interest && interest.length() > 0) {
				AutoInsertLab.showPerLab(ClassmateInfoActivity.this,
						mInterest, interest);
			}
			List<TX_Edu_Item> mEduItem = message.get(0).study;
			if (null != mEduItem && !mEduItem.isEmpty()) {
				addEduToLayout(mEduItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void addEduToLayout(List<TX_Edu_Item> edu) {
		ArrayList<TX_Edu_Item> mTXEdu = (ArrayList<ClassmateInfoActivity.TX_Edu_Item>) edu;
		// Adds one inflated row per entry in list order, e.g. school "X", edu "B", stime "2010",
		// etime "2014" give "X(B)" and "2010  至  2014".
		for (TX_Edu_Item item : mTXEdu) {
			View convertView = LayoutInflater.from(this).inflate(
					R.layout.friend_edu_or_work_item, null);
			TextView name = (TextView) convertView
					.findViewById(R.id.tx_edu_info_item_xx_tv);
			name.setText(item.school + "(" + item.edu + ")");
			TextView date = (TextView) convertView
					.findViewById(R.id.tx_edu_info_item_rq_tv);
			date.setText(item.stime + "  至  " + item.etime);
			mEdu.addView(convertView);
		}
	}
    
    /**
     * Education entries that fastjson fills from the "study" array of the details reply, matched
     * by field name.
     */
    public static class TX_Edu_Item {
		public String school;
		public String edu;
		public String stime;
		public String etime;

		public TX_Edu_Item() {
			super();
		}
	}
	
	/**
	 * 头像大图展示
	 * @param path
	 */
	private void checkTouXiangDaTu(String path){
		Intent intent=new Intent(this,ViewFullImg.class);
		intent.putExtra("url", path);
		startActivity(intent);
	}
	
	/**
	 * Details reply element; the shown code reads birth, address, regaddress, perflag and study,
	 * not img, name or sex.
	 */
	public static class TX_Info_Item {
		public String img;
		public String name;
		public String sex;
		public String birth;
		public String address;
		public String regaddress;
		public String perflag;
		public List<TX_Edu_Item> study;
	}
	public int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before the int cast so the result rounds; e.g. 25dp at density 2 gives 50.5,
		// truncated to 50.
		return (int) (dipValue * scale + 0.5f);
	}

	public float px2dip(Context context, int pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Reverses dip2px without rounding, e.g. 50px at density 2 gives 24.75.
		return (pxValue - 0.5f) / scale;
	}
	
	private MyScrollView scrollView;
	private ImageView bkgImg;
	int width=0;
	
	@Override
	public void onHeaderRefresh(MyScrollView view) {
	}

	/* (non-Javadoc)
	 * @see com.example.breadQ.Base#$getLayout()
	 */
	@Override
	protected int $getLayout() {
		return R.layout.friend_info_activity01;
	}

	/* (non-Javadoc)
	 * @see com.example.breadQ.Base#$getTitle()
	 */
	@Override
	protected String $getTitle() {
		return "详细信息";
	}

	/* (non-Javadoc)
	 * @see com.example.breadQ.Base#needTitle()
	 */
	@Override
	protected boolean needTitle() {
		return true;
	}
	
}

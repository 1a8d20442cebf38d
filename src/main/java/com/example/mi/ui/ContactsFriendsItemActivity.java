/*
 * Shows one contact's profile. load parses the ContactsFriendsActivity.Item passed in the json
 * extra and posts its id with the company code to Const.VIEW_EMP_INFO. From the returned object it
 * fills the text fields, avatar, interest labels and badge. The response is kept in jsonObject so
 * a tap on the avatar can later open its imgfile in full size. The work and education rows open
 * list screens with the contact id, the button opens chat, and the image button opens a menu to
 * remove, report or cancel. A successful removal returns RESULT_OK with pos and finishes.
 */
package com.example.mi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFriendsItemActivity extends Base implements	View.OnClickListener, MyScrollView.OnHeaderRefreshListener {
	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "详细资料";
	}

	@Override
	protected int $getLayout() {
		return R.layout.contacts_friends_item01;
	}
	
	/**
	 * Null until the profile request succeeds; the avatar click checks for this before reading
	 * imgfile.
	 */
	JSONObject jsonObject;
	String json;
	ContactsFriendsActivity.Item item;
	private Button mButton;
	private TextView mName,mSex,mBrithday,mConstellation,mHome,mLocation,mYears,mWorkDistrct,mIndustry;
	private ImageView mTopImg,mImgV,bkgImg;
	private LinearLayout mWorkList,mClassList,mLove;
	private ImageButton mImgBut;
	private String head;
	private String id;
	private MyScrollView scrollView;
	private String name;
	/**
	 * List position from the caller, sent back in the result intent after a successful removal.
	 */
	int pos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width left after 25 dip and 20 more pixels. On a 1080-pixel screen at density 3.0, 25
		// dip is 75 px, so width is 1080-75-20 = 985.
		width = dm.widthPixels-dip2px(this, 25)-20;
		initView();
		load();
	}
	
	private void initView() {
		mImgV = (ImageView) findViewById(R.id.friend_item_imgV);
		mTopImg = (ImageView) findViewById(R.id.friend_item_img);
		mName = (TextView) findViewById(R.id.friend_item_name);
		mSex = (TextView) findViewById(R.id.friend_item_sex);
		mBrithday = (TextView) findViewById(R.id.friend_item_birthday);
		mConstellation = (TextView) findViewById(R.id.friend_item_constellation);
		mHome = (TextView) findViewById(R.id.friend_item_home);
		mLocation= (TextView) findViewById(R.id.friend_item_location);
		mYears = (TextView) findViewById(R.id.friend_item_years);
		mWorkDistrct = (TextView) findViewById(R.id.friend_item_workdistrict);
		mIndustry = (TextView) findViewById(R.id.friend_item_industry);
		mLove = (LinearLayout) findViewById(R.id.friend_item_interest_love);
		mButton = (Button) findViewById(R.id.friend_item_btn1);
		mWorkList = (LinearLayout) findViewById(R.id.friend_item11);
		mClassList = (LinearLayout) findViewById(R.id.friend_item12);
		mImgBut = (ImageButton) findViewById(R.id.friend_item_but2);
		mTopImg.setOnClickListener(this);
		mButton.setOnClickListener(this);
		mImgBut.setOnClickListener(this);
		mWorkList.setOnClickListener(this);
		mClassList.setOnClickListener(this);
		
		bkgImg = (ImageView)findViewById(R.id.personal_background_image);
		scrollView = (MyScrollView)findViewById(R.id.personal_scrollView);
		// The scroll view gets the background image and this activity as its header refresh
		// listener.
		scrollView.setImageView(bkgImg);
		scrollView.setOnHeaderRefreshListener(this);
	}

	private void load() {
		json = getIntent().getStringExtra("json");
		pos = getIntent().getIntExtra("pos", 0);
		// item must be parsed before the request: its id becomes stfid, and its img and valid
		// fields are read in the success handler.
		item = JSON.parseObject(json, ContactsFriendsActivity.Item.class);
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String comp = Pref.getString(this, "COMP", null);
		String url = root + Const.VIEW_EMP_INFO;
		RequestParams params = new RequestParams();
		params.put("compCode", comp);
		id = item.id;
		params.put("stfid", id);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				try {
					jsonObject = new JSONObject(json);
					// head keeps the avatar URL for the chat screen. The image is loaded at 200 by
					// 200 and center-cropped.
					head = item.img;
					Picasso.with(ContactsFriendsItemActivity.this).load(item.img).resize(200, 200).centerCrop().into(mTopImg);
					if (jsonObject.getString("name") == null) {
						mName.setText("");
					} else {
						String tmp = jsonObject.getString("name");
						// When the name equals this fixed marker string, the phone number is shown
						// instead. That value is also what is passed to the chat screen as name.
						if(tmp.equals("xC1dsVjawuc=")){
							tmp = jsonObject.getString("phone");
						}
						name = tmp;
						mName.setText(name);
					}
					if (jsonObject.getString("sex") == null) {
						mSex.setText("");
					} else {
						mSex.setText(jsonObject.getString("sex"));
						// Only a sex value of 女 changes the header background; any other value
						// keeps the layout's default.
						if ("女".equals(jsonObject.getString("sex"))) {
							bkgImg.setBackgroundResource(R.drawable.img_bg01);
						}
					}
					if ((jsonObject.getString("birth") != null)&&( !"".equals(jsonObject.getString("birth")))) {
						// The first five characters are dropped, so a value such as 1990-05-12
						// shows as 05-12. The full value goes to CheckConstellation for the sign.
						mBrithday.setText(jsonObject.getString("birth").substring(5, jsonObject.getString("birth").length()));
					} else {
						mBrithday.setText("");
					}
					if (jsonObject.getString("birth") != null&&( !"".equals(jsonObject.getString("birth")))) {
						CheckConstellation cc = new CheckConstellation();
						mConstellation.setText(cc.getConstellation(jsonObject.getString("birth")));
					} else {
						mConstellation.setText("");
					}
					if (jsonObject.getString("regaddress") == null) {
						mHome.setText("");
					} else {
						// Hyphens are removed to join the address parts, so A-B shows as AB.
						mHome.setText(jsonObject.getString("regaddress").replace("-",""));
					}
					if (jsonObject.getString("address") == null) {
						mLocation.setText("");
					} else {
						// Only the part before the first hyphen is shown; with no hyphen, split
						// returns the whole string as its first element.
						String [] addre = jsonObject.getString("address").split("-");
						mLocation.setText(addre[0]);
					}
					if (jsonObject.getString("jobyear") == null) {
						mYears.setText("");
					} else {
						mYears.setText(jsonObject.getString("jobyear"));
					}
					if (jsonObject.getString("jobaddr") == null) {
						mWorkDistrct.setText("");
					} else {
						mWorkDistrct.setText(jsonObject.getString("jobaddr")
								.replace("-", ""));
					}
					if (jsonObject.getString("zwlx") == null) {
						mIndustry.setText("");
					} else {
						mIndustry.setText(jsonObject.getString("zwlx"));
					}
					String interest = jsonObject.getString("pervalue");
					// Interest labels are added to mLove only when pervalue is non-empty.
					if(interest != null&&(!"".equals(interest))){
						AutoInsertLab.showPerLab(ContactsFriendsItemActivity.this, mLove, interest);
					}
					// The badge is shown only when the item's valid field is "1", and this code
					// never hides it again.
					if("1".equals(item.valid)){
						mImgV.setVisibility(View.VISIBLE);
					}						
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("网络出错");
			}
		});
	}
	
	private void checkTouXiangDaTu(String path) {
		Intent intent = new Intent(this,ViewFullImg.class);
		intent.putExtra("url",path);
		startActivity(intent);
	}
	int width = 0;
	public int dip2px(Context context, float dipValue) 
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest value: 25 dip at density 1.5 gives
		// 37.5 + 0.5 = 38.
		return (int) (dipValue * scale + 0.5f);
	}
	public float px2dip(Context context,int pxValue){
		final float scale = context.getResources().getDisplayMetrics().density;
		// Approximate inverse of dip2px: it subtracts the rounding offset before dividing by
		// density.
		return (pxValue-0.5f)/scale;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friend_item_but2: {
			DialogBox();
			break;
		}
		case R.id.friend_item_btn1: {
			Intent intent = new Intent(this,ChatActivity.class);
			// name and head are set only after the profile loads, so a tap before then sends null
			// for them; id is already set in load before the request.
			intent.putExtra("name",name);
			intent.putExtra("empid",id);
			intent.putExtra("empidimg",head);
			startActivity(intent);
			break;
		}
		case R.id.friend_item11: {
			Intent intent2 = new Intent(this,ContactsFriendsWorkActivity.class);
			// The contact id goes in the json extra, which is what ContactsFriendsClassActivity
			// reads as stfid.
			intent2.putExtra("json", item.id);
			startActivity(intent2);
			break;
		}
		case R.id.friend_item12: {
			Intent intent3 = new Intent(this,ContactsFriendsClassActivity.class);
			intent3.putExtra("json", item.id);
			startActivity(intent3);
			break;
		}
		case R.id.friend_item_img: {
			try {
				// Skipped until the profile has loaded, because the full-size image URL comes from
				// the response.
				if (jsonObject != null) {
					checkTouXiangDaTu(jsonObject.getString("imgfile"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		default:
			break;
		}
	}

	private void DialogBox() {
		View view = View.inflate(this,R.layout.contacts_friends_dialog, null);
		TextView defriend = (TextView) view.findViewById(R.id.friend_dialog01);
		TextView refriend = (TextView) view.findViewById(R.id.friend_dialog02);
		TextView cafriend = (TextView) view.findViewById(R.id.friend_dialog03);
		// dialog1 is final so the nested listeners can close it.
		final Dialog dialog1 = new Dialog(this, R.style.friend_dialog);
		dialog1.setContentView(view);
		dialog1.show();
		defriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation is a second dialog shown on top of the menu, and either of its
				// buttons closes both dialogs.
				View view = View.inflate(ContactsFriendsItemActivity.this,R.layout.contacts_deletafriends_dialog, null);
				TextView txdelete = (TextView) view.findViewById(R.id.delete_friend_tx);
				txdelete.setText("确定与该联系人解除关系？");
				Button deBtu1 = (Button) view.findViewById(R.id.delete_friend_no);
				Button deBtu2 = (Button) view.findViewById(R.id.delete_friend_yes);
				final Dialog dialog2 = new Dialog(ContactsFriendsItemActivity.this,R.style.dialog);
				dialog2.setContentView(view);
				dialog2.show();
				deBtu1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog2.dismiss();
						dialog1.dismiss();
					}
				});
				deBtu2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both dialogs are closed here; on success the activity finishes,
						// which ends the page.
						dialog2.dismiss();
						dialog1.dismiss();
						deleteFriends();
					}
				});
			}
		});
		refriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent4 = new Intent(ContactsFriendsItemActivity.this,ContactsFriendsReportActivity.class);
				// Report opens a screen with the contact id and leaves the menu dialog open.
				intent4.putExtra("json", item.id);
				startActivity(intent4);
			}
		});
		cafriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.cancel();
			}
		});
	}
	
	/**
	 * 解除好友关系
	 */
	private void deleteFriends() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.DISADLE_USER;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		// The user's own id from Pref is sent as stfid, and the viewed contact's id as empid.
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("empid", id);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				// Only a result of "1" counts as success; pos goes back in the result intent
				// before finish.
				if (r.result.equals("1")) {
					toast("解除成功！");
					Intent result = new Intent();
					result.putExtra("pos", pos);
					setResult(RESULT_OK, result);
					finish();
				} else {
					toast("解除失败！");
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取APP数据");
			}
		});
	}

	/**
	 * Required by MyScrollView.OnHeaderRefreshListener; pulling the header does not reload
	 * anything.
	 */
	@Override
	public void onHeaderRefresh(MyScrollView view) {

	}
}

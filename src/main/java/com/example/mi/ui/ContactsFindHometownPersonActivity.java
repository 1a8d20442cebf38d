/*
 * Shows one colleague's profile, picked from ContactsFindHometownActivity, and lets the user send
 * that colleague a friend request. onCreate turns the "json" extra back into a Honetown_Item and
 * stores its empid and flag. It then builds the views and calls load, which posts to VIEW_EMP_INFO
 * and fills the text views from the reply. The parsed reply is kept in jsonObject, which a tap on
 * the head image later reads to open the full-size image. The add button calls AddHY, which posts
 * to ADD_HY and closes the screen on success.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import com.example.mi.entity.PhoneName;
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

public class ContactsFindHometownPersonActivity extends Base implements
		View.OnClickListener, MyScrollView.OnHeaderRefreshListener {
	private ImageView head;
	private TextView name;
	private TextView gender;
	private TextView constellation;
	private TextView hometown;
	private TextView address;
	private ImageView mImgV;
	Button btn;
	PhoneName item;
	String json;
	JSONObject jsonObject;
	String id;
	String flag;
	private LinearLayout mInterest;
	private LinearLayout mEdu;
	private ImageView bkgImg;
	private MyScrollView scrollView;
	/**
	 * Screen width less 25dp less 20px. For example, a 1080-px-wide screen at density 3 gives
	 * dip2px(25) = 75, so width = 1080 − 75 − 20 = 985.
	 */
	int width = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String str = this.getIntent().getStringExtra("json");
		ContactsFindHometownActivity.Honetown_Item item = JSON.parseObject(str,
				ContactsFindHometownActivity.Honetown_Item.class);
		// The colleague's empid is sent as stfid in load and as empid in AddHY.
		id = item.empid;
		flag = item.flag;
		String addV = item.valid;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels - dip2px(this, 25) - 20;
		// initView reads flag, so flag must already be set at this point.
		initView();
		if ("1".equals(addV)) {
			mImgV.setVisibility(View.VISIBLE);
		}
		load();
	}

	private void initView() {
		mImgV = (ImageView) findViewById(R.id.friend_info_imgV);
		name = (TextView) findViewById(R.id.friend_info_name_tv);
		gender = (TextView) findViewById(R.id.friend_info_sex_tv);
		constellation = (TextView) findViewById(R.id.friend_info_constellation_tv);
		hometown = (TextView) findViewById(R.id.friend_info_home_tv);
		address = (TextView) findViewById(R.id.friend_info_location_tv);
		head = (ImageView) findViewById(R.id.friend_info_head_iv);
		head.setOnClickListener(this);

		btn = (Button) findViewById(R.id.friend_info_accept_btn);
		btn.setText("添加好友");
		// A flag of "1" means a request was already sent, so the add button is hidden.
		if (flag.equalsIgnoreCase("1")) {
			btn.setVisibility(View.GONE);
		}
		btn.setOnClickListener(this);
		mInterest = (LinearLayout) findViewById(R.id.friend_info_interest_ll);
		mEdu = (LinearLayout) findViewById(R.id.friend_info_edu_ll);
		mEdu.setVisibility(View.GONE);
		bkgImg = (ImageView) findViewById(R.id.personal_background_image);
		scrollView = (MyScrollView) findViewById(R.id.personal_scrollView);
		scrollView.setImageView(bkgImg);
		scrollView.setOnHeaderRefreshListener(this);
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = new StringBuilder(String.valueOf(root)).append(Const.VIEW_EMP_INFO)
				.toString();
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		params.put("compCode", comp);
		// Here stfid is the viewed colleague's id, not the user's own STFID from preferences.
		params.put("stfid", id);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				try {
					jsonObject = new JSONObject(json);

					// getString throws JSONException when a key is missing. The catch below then
					// ends the handler, leaving any fields not yet filled unchanged.
					String imgfile = jsonObject.getString("imgfile");
					if (imgfile.length() > 0) {
						Picasso.with(ContactsFindHometownPersonActivity.this)
								.load(imgfile)
								.resize(200, 200).centerCrop().into(head);
					}
					// isNull is true both for a missing key and for a JSON null, and both cases
					// give empty text.
					if (jsonObject.isNull("name")) {
						name.setText("");
					} else {
						name.setText(jsonObject.getString("name"));
					}

					if (jsonObject.isNull("sex")) {
						gender.setText("");
					} else {
						gender.setText(jsonObject.getString("sex"));
						if ("女".equals(jsonObject.getString("sex"))) {
							bkgImg.setBackgroundResource(R.drawable.img_bg01);
						}
					}

					if (jsonObject.getString("sex") != null
							&& jsonObject.getString("sex").equals("女")) {
						bkgImg.setBackgroundResource(R.drawable.img_bg01);
					}

					// A blank birth value also clears the field; otherwise CheckConstellation maps
					// the birth string to the displayed text.
					if (jsonObject.isNull("birth")
							|| "".equals(jsonObject.getString("birth"))) {
						constellation.setText("");
					} else {
						constellation.setText(new CheckConstellation()
								.getConstellation(jsonObject.getString("birth")));
					}

					if (jsonObject.isNull("regaddress")) {
						hometown.setText("");
					} else {
						// Dashes are removed from regaddress, so "A-B" shows as "AB".
						hometown.setText(jsonObject.getString("regaddress")
								.replace("-", ""));
					}

					if (jsonObject.isNull("address")) {
						address.setText("");
					} else {
						// Only the part of address before the first dash is shown, so "A-B" shows
						// "A".
						String[] addre = jsonObject.getString("address").split(
								"-");
						address.setText(addre[0]);
					}
					String interest = jsonObject.getString("pervalue");
					// AutoInsertLab adds the interest labels into mInterest only when pervalue is
					// non-empty.
					if (interest != null && interest.length() > 0) {
						AutoInsertLab.showPerLab(
								ContactsFindHometownPersonActivity.this,
								mInterest, interest);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable e, String response) {

			}
		});
	}

	private void checkTouXiangDaTu(String path) {
		Intent intent = new Intent(this, ViewFullImg.class);
		intent.putExtra("url", path);
		startActivity(intent);
	}

	/**
	 * Converts dp to pixels, rounding by adding 0.5 before truncating. For example, 25dp at
	 * density 2.0 gives 50.5, which becomes 50.
	 */
	public int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Converts pixels back to dp, subtracting 0.5 before dividing. For example, 50px at density
	 * 2.0 gives 24.75.
	 */
	public float px2dip(Context context, int pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (pxValue - 0.5f) / scale;
	}

	@Override
	public void onHeaderRefresh(MyScrollView view) {

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.friend_info_head_iv:
			// jsonObject stays null until load's reply parses, so a tap on the head image before
			// then does nothing.
			if (jsonObject != null) {
				try {
					checkTouXiangDaTu(jsonObject.getString("imgfile"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.friend_info_accept_btn:
			AddHY();
			break;
		}
	}

	/**
	 * Sends the same ADD_HY request as the list screen's doAddLX, but closes this screen on
	 * success instead of restyling a button.
	 */
	private void AddHY() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = new StringBuilder(String.valueOf(root)).append(Const.ADD_HY).toString();
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("empid", id);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if (r.result.equals("1")) {
					toast("已发送请求,等待验证！");
					// Finishing returns to the list screen; that list's item is not updated here,
					// so its button still shows the add state until the list reloads.
					finish();
				} else {
					toast("添加失败！");
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("接口错误！");
			}
		});

	}

	@Override
	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.animations_back_in,
				R.anim.animations_back_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.animations_back_in,
				R.anim.animations_back_out);
	}

	@Override
	protected String $getTitle() {
		return "详细资料";
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected int $getLayout() {
		return R.layout.friend_info_activity01;
	}

	public static class Item {
		public String id;
		public String gender;
		public String hometown;
		public String address;
		public String name;
		public String hobby;
	}
}

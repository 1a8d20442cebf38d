/*
 * Shows one person's profile, passed in as a JSON string extra "json" with a list position "pos",
 * and lets the user accept them. onCreate must run initDate, initView and load in that order,
 * because initDate parses the item that the other two read. load fills the name, sex and avatar
 * from that item at once. It then posts to the VIEW_EMP_INFO endpoint and fills the constellation,
 * hometown, location and interest labels from the reply. The accept button posts to DEL_CHECK and,
 * on a "1" result, returns RESULT_OK with "flag" and "pos" to the caller and closes.
 */
package com.example.mi.ui;

import android.app.Activity;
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

public class FriendInfoActivity extends Base implements View.OnClickListener,
		MyScrollView.OnHeaderRefreshListener {
	private ImageView mImg, mImgV, bkgImg;
	private TextView mName, mSex, mConstellation, mHome, mLocation;
	private Button mAccept;
	private LinearLayout mEdu;
	/**
	 * Parsed from the "json" extra in initDate and null until then; initView, load, onClick and
	 * myAccept all read it.
	 */
	ContactsFriendValidateActivity.Friend_Info_Item item;
	/**
	 * Holds the last VIEW_EMP_INFO reply; it is only assigned inside load's success callback.
	 */
	JSONObject jsonObject;
	private LinearLayout mInterest;
	int width = 0;

	private MyScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		initDate();
		initView();
		load();

	}

	/**
	 * List index from the "pos" extra (0 if absent), handed back unchanged in the accept result so
	 * the caller can locate its row.
	 */
	int position;

	private void initDate() {
		String json = getIntent().getStringExtra("json");
		position = getIntent().getIntExtra("pos", 0);
		item = JSON.parseObject(json,
				ContactsFriendValidateActivity.Friend_Info_Item.class);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width less 25dp and a further 20px; e.g. 1080px at density 3: dip2px gives 75, so
		// 1080 - 75 - 20 = 985.
		width = dm.widthPixels - dip2px(FriendInfoActivity.this, 25f) - 20;

	}

	private void initView() {
		mImg = (ImageView) findViewById(R.id.friend_info_head_iv);
		mImgV = (ImageView) findViewById(R.id.friend_info_imgV);
		mName = (TextView) findViewById(R.id.friend_info_name_tv);
		mSex = (TextView) findViewById(R.id.friend_info_sex_tv);
		mConstellation = (TextView) findViewById(R.id.friend_info_constellation_tv);
		mHome = (TextView) findViewById(R.id.friend_info_home_tv);
		mLocation = (TextView) findViewById(R.id.friend_info_location_tv);
		mAccept = (Button) findViewById(R.id.friend_info_accept_btn);
		mEdu = (LinearLayout) findViewById(R.id.friend_info_edu_ll);
		mEdu.setVisibility(View.GONE);
		// A flag of "1" hides the accept button, so myAccept cannot be reached from this screen.
		if (item.flag.equalsIgnoreCase("1")) {
			mAccept.setVisibility(View.GONE);
		}
		mAccept.setOnClickListener(this);
		mInterest = (LinearLayout) findViewById(R.id.friend_info_interest_ll);

		mImg.setOnClickListener(this);
		findViewById(R.id.friend_info_edu_ll).setVisibility(View.GONE);
		// 设置背景图片

		bkgImg = (ImageView) findViewById(R.id.personal_background_image);
		// 如果是认证用户
		if ("1".equals(item.valid)) {
			mImgV.setVisibility(View.VISIBLE);
		}
		scrollView = (MyScrollView) findViewById(R.id.personal_scrollView);
		scrollView.setImageView(bkgImg);
		scrollView.setOnHeaderRefreshListener(this);
	}

	/**
	 * Pulling the header does nothing here beyond whatever MyScrollView itself does.
	 */
	@Override
	public void onHeaderRefresh(MyScrollView view) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.friend_info_head_iv:
			checkTouXiangDaTu(item.img);
			break;
		case R.id.friend_info_accept_btn:
			myAccept();
			break;
		default:
			break;
		}
	}

	private void myAccept() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(FriendInfoActivity.this, "ROOT", null);
		// An unset ROOT preference is null, and Java string concatenation turns it into the text
		// "null" before the path.
		String url = root + Const.DEL_CHECK;

		RequestParams params = new RequestParams();

		String comp = Pref.getString(FriendInfoActivity.this, "COMP", null);
		params.put("compCode", comp);
		params.put("keyid", item.keyid);
		params.put("typ", "0");

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				// Only a result of "1" counts as success, so the "flag" extra sent back is always
				// "1"; any other result toasts a failure and keeps the screen open.
				if (r.result.equals("1")) {
					toast("添加成功！");
					Intent result = new Intent();
					result.putExtra("flag", r.result);
					result.putExtra("pos", position);
					setResult(Activity.RESULT_OK, result);
					finish();
				} else
					toast("添加失败！");
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("网络出错");
			}
		});
	}

	private void load() {
		// Null name or sex are shown as empty text rather than being passed to setText.
		if (item.name == null) {
			mName.setText("");
		} else {
			mName.setText(item.name);
		}
		if (item.sex == null) {
			mSex.setText("");
		} else {
			mSex.setText(item.sex);
			// Only the value 女 swaps the header background to img_bg01; any other sex keeps the
			// layout's background.
			if ("女".equals(item.sex)) {
				bkgImg.setBackgroundResource(R.drawable.img_bg01);
			}
		}
		// The avatar is shown straight from the item, as a 200x200 centre crop, without waiting
		// for the network reply; onSuccess loads it again.
		Picasso.with(this).load(item.img).resize(200, 200).centerCrop()
				.into(mImg);

		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(FriendInfoActivity.this, "ROOT", null);
		String comp = Pref.getString(FriendInfoActivity.this, "COMP", null);
		String url = root + Const.VIEW_EMP_INFO;

		RequestParams params = new RequestParams();
		params.put("compCode", comp);
		params.put("stfid", item.id);

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				try {
					jsonObject = new JSONObject(json);
					Picasso.with(FriendInfoActivity.this).load(item.img)
							.resize(200, 200).centerCrop().into(mImg);

					// getString throws JSONException for a missing key, which jumps to the catch
					// and leaves every later label unset.
					if (jsonObject.getString("birth") != null
							&& !"".equals(jsonObject.getString("birth"))) {
						CheckConstellation ck = new CheckConstellation();
						mConstellation.setText(ck.getConstellation(jsonObject
								.getString("birth")));
					} else {
						mConstellation.setText("");
					}
					// The placeholder 请选择 is shown as empty; otherwise hyphens are removed, e.g.
					// "A-B" becomes "AB".
					if (jsonObject.getString("regaddress").equals("请选择")
							|| jsonObject.getString("regaddress") == null) {
						mHome.setText("");
					} else
						mHome.setText(jsonObject.getString("regaddress")
								.replace("-", ""));
					if (jsonObject.getString("address") == null
							|| jsonObject.getString("address").equals("请选择")) {
						mLocation.setText("");
					} else {
						// Only the text before the first hyphen is shown, e.g. "A-B-C" gives "A";
						// an empty address splits to one empty piece.
						String addre[] = jsonObject.getString("address").split(
								"-");
						mLocation.setText(addre[0]);
					}
					String interest = jsonObject.getString("pervalue");
					// Blank or whitespace-only interests add no labels to mInterest.
					if (interest != null && interest.trim().length() > 0) {
						AutoInsertLab.showPerLab(FriendInfoActivity.this,
								mInterest, interest);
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
		
		Intent intent = new Intent(FriendInfoActivity.this, ViewFullImg.class);
		intent.putExtra("url", path);
		startActivity(intent);
	}

	/**
	 * Rounds half up by adding 0.5 before truncating, e.g. 25dp at density 1.5 gives 37.5 + 0.5 =
	 * 38px.
	 */
	public int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Roughly reverses dip2px by subtracting the 0.5 first, e.g. 38px at density 1.5 gives 37.5 /
	 * 1.5 = 25.0.
	 */
	public float px2dip(Context context, int pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (pxValue - 0.5f) / scale;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected int $getLayout() {
		return R.layout.friend_info_activity01;
	}

	@Override
	protected String $getTitle() {
		return "详细信息";
	}
}

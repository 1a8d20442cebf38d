/*
 * Shows one job posting, decoded from the JSON string in the host activity's intent, and lets the
 * user collect or un-collect it with a flip animation on the star icon. On creation it fills the
 * text views, then asks the server whether this job is already collected and sets the icon and
 * mIsAdd from the answer. A tap on the icon flips mIsAdd at once and posts the collect or cancel
 * request. Only on a "1" reply does it run the two-half 3D rotation, whose second half reads
 * mIsAdd to pick the final image. mIsAdd and Item are the state shared by the click handler, the
 * HTTP callbacks and the animation classes.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class FragmentFindworkPosInfo extends Fragment implements View.OnClickListener {

	/**
	 * Views bound in initView and filled in initData; MTxtPayType holds the pay unit and is
	 * overwritten in initData.
	 */
	private TextView mTxtName, mTxtType, mTxtTime, mTxtTjPay, mTxtPay, mTxtYQ,
			 mTxtAllow, mTxtComp, mTxtZpComp, mTxtAddr,
			mTxtNote,mTxtReport,MTxtPayType, mTxtTreaty, mTxtNum, mTxtEdu, mTxtSex, mTxtExp,
			mTxtAllow02, mTxtAllow03, mTxtWeek;
	/**
	 * Frame that the two-half 3D rotation spins; its size at animation time gives the pivot.
	 */
	ViewGroup mContainer;
	/**
	 * Job decoded from the intent JSON in initData; its id keys every collect request, so initData
	 * must run before any of them.
	 */
	Fragment_FindWork.FindWork_Item Item;
	private ImageView mImg;
	private static final int IMAGE1 = R.drawable.collect_01;
	private static final int IMAGE2 = R.drawable.collect_02;
	private LinearLayout LLPosiLab;
	private View lableCut;
	/**
	 * Shared by every workCollect call, unlike the local params built in loadJudgeImg and
	 * cancelCollect.
	 */
	public RequestParams params = new RequestParams(); // 这是传参数的东西
	/**
	 * True means the next icon tap collects; false means it cancels.
	 */
	private boolean mIsAdd = true; // 判断是否需要收藏
	
	String json,age,exp,edu,sex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// 初始化布局
		View contentView = inflater.inflate(
				R.layout.fragment_findwork_pos_info, container, false);
		initView(contentView);
		// Slides the icon down from one parent height above into its place over 500 ms.
		TranslateAnimation myAnimationsmall01 = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0);
		myAnimationsmall01.setDuration(500);
		mImg.setAnimation(myAnimationsmall01);
		// initData must come before loadJudgeImg, which reads Item.id.
		initData();
		// 用于判断是否已经收藏 依此来改变图片
		loadJudgeImg();
		return contentView;
	}

	// 用于判断是否已经收藏 依此来改变图片
	private void loadJudgeImg() {
		// 用于请求网络使用
		AsyncHttpClient client = new AsyncHttpClient();
		// The endpoint is the stored ROOT preference with a path constant appended; COMP and STFID
		// name the portal and the staff member.
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.UNBIND_JOBTAG;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		String stfid = Pref.getString(getActivity(), "STFID", null);
		params.put("compCode", comp); // 门户编号
		params.put("stfid", stfid);
		params.put("jobid", Item.id);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String json) {
				json = Parser.parse(json);
				Response response = JSON.parseObject(json, Response.class);
				// A "1" reply means the job is already collected: show the filled image and make
				// the next tap cancel.
				if (response.result.equals("1")) {
					mImg.setImageResource(IMAGE2);
					mIsAdd = false;
				} 
				else {
					mImg.setImageResource(IMAGE1);
					mIsAdd = true;
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
			}
		});

	}

	/**
	 * Reads the intent's "json" extra into Item and formats each field for display; null fields
	 * other than allow are not guarded.
	 */
	private void initData() {
		json = getActivity().getIntent().getStringExtra("json");
		Item = JSON.parseObject(json, Fragment_FindWork.FindWork_Item.class);

		mTxtName.setText(Item.name);
		mTxtType.setText(Item.stype);
		mTxtTime.setText(Item.rtime);
		// Strips a ".00" suffix, e.g. "300.00" becomes "300".
		mTxtTjPay.setText(Item.tjpay.replace(".00", ""));
	    mTxtNum.setText(Item.person);
		
		// Ranges arrive as "low@high", e.g. "3000@5000" is shown as "3000-5000".
		mTxtPay.setText(Item.pay.replace("@", "-"));
		MTxtPayType.setText(Item.stype+":");
		
		mTxtComp.setText(Item.rzcomp);
		mTxtAddr.setText(Item.workloc);
		// In notes "#" stands for a space and "*" for a line break.
		mTxtNote.setText(Item.note.replace("#", " ").replace("*", "\r\n"));
		mTxtZpComp.setText(Item.zpcomp);
		mTxtWeek.setText(Item.week + "周");

		 // Picks the unit after the pay from the pay type: monthly, daily, and any other value is
		 // shown as hourly.
		 if("月薪".equals(Item.stype))
	        	MTxtPayType.setText(" 元/月");
	        else if("日薪".equals(Item.stype))
	        	MTxtPayType.setText(" 元/日");
	        else
	        	MTxtPayType.setText(" 元/小时");
		// 用于同一处理经验 、要求、性別、年长
		if(Item.jobexp.equals("不限") )
			exp="经验不限";
		else
			exp=Item.jobexp;
		if(Item.edu.equals("不限") )
			edu="学历不限";
		else
			edu=Item.edu;
		if (Item.sex.equals("不限") )
		     sex="性别不限";
		else
		     sex=Item.sex;
		// An empty age string also counts as no limit; "18@30" becomes "18-30岁".
		if(Item.age.equals( "不限") || Item.age.equals( ""))
			age="年龄不限";
		else
			age = Item.age.replace("@", "-")
		                  + "岁"; 
		// Joins experience, education, sex and age, each with a "no limit" wording where needed,
		// into one requirements line.
		mTxtYQ.setText(exp+"  "+edu+"  "+sex+"  "+age);
		
		// 标签
		if ( Item.allow == null || Item.allow.trim().length() <= 0) {
			mTxtAllow.setVisibility(View.GONE);
			lableCut.setVisibility(View.GONE);
		} 
		else {
			int layoutId = R.layout.collect_posi_lab;
			AutoInsertLab.getPosiLable(getActivity(), LLPosiLab, Item.allow, layoutId);
		}
	}

	private void initView(View contentView) {
		mTxtName = (TextView) contentView
				.findViewById(R.id.findwork_pos_info_TxtName);
		mTxtType = (TextView) contentView
				.findViewById(R.id.findwork_pos_info_TxtType);
		mTxtTime = (TextView) contentView
				.findViewById(R.id.findwork_pos_info_TxtTime);
		mTxtTjPay = (TextView) contentView
				.findViewById(R.id.findwork_pos_info_TxtTjPay);
		MTxtPayType = (TextView) contentView
				.findViewById(R.id.findwork_pos_info_Txtpay_Type);
		mTxtPay = (TextView) contentView
				.findViewById(R.id.findwork_pos_info_Txtpay);
		mTxtYQ = (TextView) contentView
				.findViewById(R.id.findwork_pos_info_TxtYQ);   
		mTxtNum = (TextView) contentView
				.findViewById(R.id.findwork_pos_info_TxtNum);
		mTxtComp = (TextView) contentView
				.findViewById(R.id.findwork_pos_info_TxtComp);
		mTxtZpComp = (TextView) contentView
				.findViewById(R.id.findwork_pos_info_TxtZpComp);
		mTxtAddr = (TextView) contentView
				.findViewById(R.id.findwork_pos_info_TxtAddr);
		mTxtNote = (TextView) contentView
				.findViewById(R.id.findwork_pos_info_TxtJobInfo);
		mTxtAllow = (TextView) contentView
				.findViewById(R.id.findwork_pos_info_TxtAllow);
		
		LLPosiLab = (LinearLayout) contentView.findViewById(R.id.posi_lable_ll);
		
		mTxtTreaty = (TextView) contentView
				.findViewById(R.id.findwork_pos_info_TxtTreaty);
		mTxtTreaty.setOnClickListener(this);

		mContainer = (ViewGroup) contentView
				.findViewById(R.id.findwork_pos_info_FL);

		mImg = (ImageView) contentView.findViewById(R.id.findwork_pos_info_Img);
		mImg.setOnClickListener(this);

		mTxtReport = (TextView) contentView
				.findViewById(R.id.findwork_pos_info_TxtReport);
		mTxtReport.setOnClickListener(this);
		mTxtWeek = (TextView) contentView
				.findViewById(R.id.findwork_pos_info_TxtWeek);
		lableCut=contentView.findViewById(R.id.lable_cut);
	}


	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.findwork_pos_info_Img:
			// The flag flips before the reply arrives; the callbacks reset it on failure, and the
			// animation end reads it to choose the final image.
			if (mIsAdd) {
				workCollect();
				mIsAdd = mIsAdd ? false : true;
			} else {
				cancelCollect();
				mIsAdd = mIsAdd ? false : true;
			}
			break;

		case R.id.findwork_pos_info_TxtTreaty:
			intent.setClass(getActivity(), FindworkPosInfoTreaty.class);
			startActivity(intent);
			break;

		case R.id.findwork_pos_info_TxtReport:
			intent.setClass(getActivity(), ReportCompActivity.class);
			// The company name goes in as both "comp" and "compid".
			intent.putExtra("comp", Item.rzcomp);
			intent.putExtra("compid", Item.rzcomp);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Setup a new 3D rotation on the container view.
	 * 
	 * @param position
	 *            not used
	 * @param start
	 *            the start angle at which the rotation must begin
	 * @param end
	 *            the end angle of the rotation
	 */
	private void applyRotation(int position, float start, float end) {
		// Find the center of the container
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3d rotation = new Rotate3d(start, end, centerX, centerY,
				310.0f, true);
		rotation.setDuration(250);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView());

		mContainer.startAnimation(rotation);
	}

	/**
	 * At the end of the first half it posts SwapViews and sets the image by mIsAdd: true gives the
	 * empty star and direction 0, false gives the filled star and direction 1.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			if (mIsAdd) {
				mContainer.post(new SwapViews(0));
				mImg.setImageResource(IMAGE1);
			} else {
				mContainer.post(new SwapViews(1));
				mImg.setImageResource(IMAGE2);
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Starts the second half of the animation.
	 */
	private final class SwapViews implements Runnable {
		private final int mdirection;

		public SwapViews(int direction) {
			mdirection = direction;
		}

		public void run() {
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3d rotation;

			if (mdirection == 0) {
				rotation = new Rotate3d(90, 0, centerX, centerY, 310.0f, false);
				mIsAdd = true;
			} else {
				rotation = new Rotate3d(-90, 0, centerX, centerY, 310.0f, false);
				mIsAdd = false;
			}

			rotation.setDuration(250);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			mContainer.startAnimation(rotation);
		}
	}

	// 收藏
	private void workCollect() {
		// 用于请求网络使用
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.LOAD_JOBTAG;
		String comp = Pref.getString(getActivity(), "COMP", null);
		String stfid = Pref.getString(getActivity(), "STFID", null);
		params.put("compCode", comp); // 门户编号
		params.put("stfid", stfid);
		params.put("id", Item.id);
		params.put("tag", "collection");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String json) {
				json = Parser.parse(json);
				Response response = JSON.parseObject(json, Response.class);
				// Stops once the fragment has left its activity, so no toast or animation is
				// started on a detached fragment.
				if (getActivity() == null) {
					return;
				}

				if ("1".equals(response.result)) {
					applyRotation(0, 0, -90);
					Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
				} 
				else if ("已收藏".equals(response.result)) {
					Toast.makeText(getActivity(), response.result, Toast.LENGTH_SHORT).show();
				}
				else {
					// Any other reply undoes the flip done in onClick, so the next tap tries to
					// collect again.
					mIsAdd = true;
					Toast.makeText(getActivity(), "收藏失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				mIsAdd = true;
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "未获取APP数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Posts the job id with typ "OUT" to the delete endpoint. On "1" it flips 0 to 90; since
	 * mIsAdd is now true, the flip ends on the empty image.
	 */
	private void cancelCollect() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.DEL_JOBCOLLC;
		RequestParams params = new RequestParams();
		String stfid = Pref.getString(getActivity(), "STFID", null);
		String comp = Pref.getString(getActivity(), "COMP", null);
		params.put("compCode", comp); // 门户编号
		params.put("stfid", stfid);
		params.put("typ", "OUT");
		params.put("id", Item.id);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String json) {
				json = Parser.parse(json);
				Response response = JSON.parseObject(json, Response.class);
				if (getActivity() == null) {
					return;
				}
				if ("1".equals(response.result)) {
					applyRotation(0, 0, 90);
					Toast.makeText(getActivity(), "已取消收藏", Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(getActivity(), "取消收藏失败", Toast.LENGTH_SHORT).show();
				}

			}

			// A network failure is silent; the icon and the flag stay collected.
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				mIsAdd = false;
			}
		});
	}
}

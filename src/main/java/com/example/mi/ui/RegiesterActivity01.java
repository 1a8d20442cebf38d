/*
 * Registration on one screen: a requested code, the code the user types back, a password, and
 * agreement to the terms. getCode validates the number and asks the service whether it is taken.
 * If not, it generates a code into mCodeNum, pins the number in mRegNum, starts a one-minute
 * lockout on the get-code button and sends the code by SMS. regiester then relies on those two
 * fields, checking them before posting the phone and password. On success it saves the account to
 * preferences and opens BreadQActivity. Leaving by back key or title back needs confirmation in a
 * dialog.
 */
package com.example.mi.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.NumberHelper;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.tools.StringUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class RegiesterActivity01 extends Base implements View.OnClickListener{
	private EditText mPhoneNum,mCode,mPassWord;
	private TextView mProtocol;
	private Button mGetCode,mRegiester;
	private CheckBox mAgree;
	/**
	 * Both stay null until a lookup reports the number free; regiester treats a missing mRegNum as
	 * "no code requested yet".
	 */
	private String mRegNum,mCodeNum;
	private String err1 = "该手机号已注册！";
	private String err2 = "请输入正确手机号！";

	private TimeCount time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	@Override
	protected void onDestroy() {
		// Stops pending ticks so the countdown does not touch the button after the activity is
		// destroyed.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
	private void initView() {
		// One timer with 60000 ms total and 1000 ms ticks is created once and started on each
		// successful lookup.
		time = new TimeCount(60000, 1000);
		
		mPhoneNum = (EditText) findViewById(R.id.phone_num);
		mGetCode = (Button) findViewById(R.id.get_code);
		mCode = (EditText) findViewById(R.id.code);
		mPassWord = (EditText) findViewById(R.id.password);
		mAgree = (CheckBox) findViewById(R.id.agree);
		// setFlags replaces every paint flag, so only underline is left set on the checkbox and on
		// the protocol text.
		mAgree.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mProtocol = (TextView) findViewById(R.id.protocol);
		mProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mRegiester = (Button) findViewById(R.id.regiester);
		
		
		mGetCode.setOnClickListener(this);
		mProtocol.setOnClickListener(this);
		mRegiester.setOnClickListener(this);
		mAgree.setOnClickListener(this);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.get_code:
			getCode();
			break;
		case R.id.agree:
			// Each click on the agreement box makes the register button's state and background
			// follow the box; before the first click, the layout decides them.
			if(mAgree.isChecked()){
				mRegiester.setEnabled(true);
				mRegiester.setBackgroundResource(R.drawable.btn_workstu_ck);
			}else{
				mRegiester.setEnabled(false);
				mRegiester.setBackgroundResource(R.drawable.pwd_background);
			}
			break;
		case R.id.protocol:
			Intent intent = new Intent(this,UserAgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.regiester:
			regiester();
			break;
		default:
			break;
		}
	}
	/**
	 * 注册
	 */
	private void regiester() {
		String uname = mPhoneNum.getText().toString().trim();
		// Checks run in order: a code was requested, the number is still the one it went to, the
		// code matches exactly (case-sensitive), and the trimmed password is 6 to 18 characters.
		// Each failure shows its own message.
		if(mRegNum!=null && !"".equals(mRegNum)){
			if (uname!=null && mRegNum.equals(uname)) {
				String code = mCode.getText().toString().trim();
				if(mCodeNum!=null && code!=null && mCodeNum.equals(code)){
					String Pwd = mPassWord.getText().toString().trim();
					// A 5-character "abc12" is rejected, while "abc123" or an 18-character
					// password is accepted.
					if(Pwd!=null && !Pwd.equals("") && Pwd.length()>=6 && Pwd.length()<=18){
						//注册
						AsyncHttpClient client = new AsyncHttpClient();
						String url = Pref.getString(this, "ROOT", "http://api.app.example/axis2/services/") + Const.REIGSTER;
						RequestParams params = new RequestParams();
						params.put("compCode", "BREAD");
						params.put("phone", uname);
						params.put("password", Pwd);
						params.put("ivcode", "ivcode");
						client.post(url, params, new AsyncHttpResponseHandler(){
							@Override
							public void onSuccess(String response) {
								String json = Parser.parse(response);
								RegiesterActivity01.Res r = JSON.parseObject(json, RegiesterActivity01.Res.class);
								// ok() is true only when result is exactly "succeed".
								if(r.ok()){
									toast("注册成功！");
									// ROOT is read again and written back, so when no ROOT was
									// stored, the default URL becomes the stored value.
									putUserInfo(Pref.getString(RegiesterActivity01.this, "ROOT", "http://api.app.example/axis2/services/"), "BREAD", uname, Pwd,r.stfid,r.userName);
									gotoMain();
								}else{
									toast("注册失败！");
								}
							}
							@Override
							public void onFailure(Throwable e, String response) {
								toast("网络出错");
							}
						});
					}else{
						toast("密码错误，请按规则输入密码！");
					}
				}else{
					toast("验证码不正确，请重新输入！");
				}
			}else{
				toast("您的手机号码与获取验证码手机不符，请重新输入!");
			}
		}else{
			toast("请先获取验证码!");
		}
		
	}
	/**
	 * Saves the account for the rest of the app: the phone number goes under USERNAM, the server's
	 * userName under USERID, and the server's stfid under STFID. HRMCHECK is reset to "0", and a
	 * default photo URL is set.
	 */
	private void  putUserInfo(String root,String comp,String uname,String pwd,String stfid,String name){
		Pref.putString(RegiesterActivity01.this, "ROOT",root);
		Pref.putString(RegiesterActivity01.this, "COMP", comp);
		Pref.putString(RegiesterActivity01.this,"USERNAM", uname);
		Pref.putString(RegiesterActivity01.this, "USERID",name);
		Pref.putString(RegiesterActivity01.this, "PWD", pwd);
		Pref.putString(RegiesterActivity01.this, "STFID",stfid);
		Pref.putString(this, "HRMCHECK", "0");
		Pref.putString(this,"STFIDIMG","http://api.app.example/photo/man.png");
	}
	private void gotoMain(){
		// Finishing keeps the back key on the main screen from returning to registration.
		startActivity(new Intent(this,BreadQActivity.class));
		finish();
	}
	/**
	 * 发送验证码
	 */
	private void getCode() {
		String mobiles = mPhoneNum.getText().toString().trim();
		toast(mobiles);
		if(StringUtil.isMobileNum(mobiles)){
			String root = Pref.getString(this, "ROOT", "http://api.app.example/axis2/services/");
			String comp = "BREAD";
			AsyncHttpClient client = new AsyncHttpClient();
			String url = root + Const.VIEW_PHONE;
			RequestParams params = new RequestParams();
			params.put("compCode", comp);
			params.put("phone", mobiles);
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					String json = Parser.parse(response);
					Response r = JSON.parseObject(json, Response.class);
					// As in the first registration step, "1" means the number is already
					// registered.
					if (r.result.equalsIgnoreCase("1")) {
						tip(err1);
					} else {
						// A new code replaces the previous one, so only the latest SMS code is
						// accepted. Pinning mRegNum here lets regiester catch a number edited
						// after the code was sent.
						mCodeNum = String.valueOf(NumberHelper.ranDomNum());
						mRegNum = mobiles;
						mGetCode.setEnabled(false);
						// The button stays disabled until TimeCount.onFinish, so another lookup
						// can only start after the minute runs out.
						mGetCode.setBackgroundResource(R.drawable.pwd_background);
						time.start();
						// smstouser reads mCodeNum, so that field must be set, as above, before
						// this call.
						smstouser(mobiles);
					}
				}
	
				@Override
				public void onFailure(Throwable e, String response) {
					toast("未获取APP数据");
				}
			});
		}else{
			tip(err2);
		}
	}
	private void smstouser(String phone) {
		String root = Pref.getString(this, "ROOT", "http://sms.service.example/axis2/services/");
		AsyncHttpClient client = new AsyncHttpClient();
		String url = root + Const.SMS_USER;
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("number", mCodeNum);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
			}
			// Only a failed SMS request is reported; the expected code is already held in
			// mCodeNum.
			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取APP数据");
			}
		});
	}
	/**
	 * 提示语
	 */
	private void tip(String errMsg){
		View view = View.inflate(this, R.layout.regiester_step1_dialog, null);
		TextView errString = (TextView) view.findViewById(R.id.reg_err_msg);
		errString.setText(errMsg);
		TextView OK = (TextView) view.findViewById(R.id.reg_press);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		OK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				dialog.dismiss();
			}
		});
	}
	@Override
	public void onBackPressed() {
		// Both the back key and the title back button go through the confirmation dialog instead
		// of closing at once.
		myReturn();
	}
	@Override
	public void back(View v) {
		myReturn();
	}
	/**
	 * Shows a confirmation dialog. OK dismisses it and finishes the activity, which drops any
	 * unsaved entries; Cancel only dismisses it.
	 */
	private void myReturn(){
		View view = View.inflate(this, R.layout.del_personal_lable_dialog, null);
		TextView errString = (TextView) view.findViewById(R.id.dialog_content);
		errString.setText("您还未完成注册，确定放弃吗？");
		Button OK = (Button) view.findViewById(R.id.del_per_dia_sure);
		Button Cancel = (Button) view.findViewById(R.id.del_per_dia_cancel);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		OK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				dialog.dismiss();
				finish();
			}
		});
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}
	@Override
	protected boolean needTitle() {
		return true;
	}
	@Override
	protected String $getTitle() {
		return "免费注册";
	}
	@Override
	protected int $getLayout() {
		return R.layout.regiester_activity01;
	}
	/**
	 * Reply to the registration request: result holds the outcome, and stfid and userName are
	 * saved by putUserInfo on success.
	 */
	private static class Res{
		public String result;
		public String stfid;
		public String userName;
		public boolean ok(){
			return result.equals("succeed");
		}
	}
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// After the minute, the button shows resend text and is enabled again with the active
			// background.
			mGetCode.setText("重新发送");
			mGetCode.setEnabled(true);
			mGetCode.setBackgroundResource(R.drawable.btn_workstu_ck);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 42999 ms shows 42 seconds.
			String msg = "重新发送（"+millisUntilFinished / 1000+"秒）";
			mGetCode.setText(msg);
		}
	}
}

/*
 * Shows the verification-code step of sign-up. It reads the phone number and the expected code
 * from the launching intent's extras, shows a sent-to message, and checks the typed code against
 * the expected one; on a match it opens SetPwdActivity with the phone number. A one-minute
 * countdown starts in onCreate and keeps the resend button disabled while showing the seconds
 * left. Change-phone hands a RESULT_OK back to the caller and closes, while the back key sends the
 * user to the home screen.
 */
package com.example.mi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.breadQ.Base;
import com.example.breadQ.R;

public class PhoneYanZheng extends Base implements View.OnClickListener {
	private TextView mMsg;
	private EditText mYanZhengMa;
	private Button mSend,mReSend,mChangePhone;
	private TimeCount time;
	/**
	 * mVaildCode is the code this screen accepts; msg_2 holds the latest countdown label.
	 */
	private String mVaildCode,msg_1,msg_2,mPhoneNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initDate must run before initView, because initView puts msg_1 into the text view and
		// onCreate starts the timer that initDate creates.
		initDate();
		initView();
		time.start();
	}
	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from updating the resend button after the activity
		// is destroyed.
		time.cancel();
		super.onDestroy();
	}
	private void initDate() {
		Intent intent = getIntent();
		if(intent!=null){
			Bundle bd = intent.getExtras();
			if(bd!=null){
				mPhoneNum = bd.getString("phone");
				mVaildCode = bd.getString("num");
				// msg_1 is only built when extras exist; without them it stays null, as do the
				// phone number and expected code.
				msg_1 = "短信验证码已发送到"+mPhoneNum+"，验证码在30分钟内有效。";
			}
		}
		// 60000 ms in total with a 1000 ms interval, so onTick runs about once a second and
		// onFinish runs after one minute.
		time = new TimeCount(60000, 1000);
	}
	private void initView() {
		mMsg = (TextView) findViewById(R.id.yan_zheng_msg);
		
		mYanZhengMa = (EditText) findViewById(R.id.yan_zheng_ma);
		
		mSend = (Button) findViewById(R.id.send_yan_zheng);
		mReSend = (Button) findViewById(R.id.resend_yan_zheng_code);
		mChangePhone = (Button) findViewById(R.id.change_phone_num);
		
		mMsg.setText(msg_1);
		// The resend button stays off until TimeCount.onFinish enables it.
		mReSend.setEnabled(false);
		mReSend.setClickable(false);
		mSend.setOnClickListener(this);
		mReSend.setOnClickListener(this);
		mChangePhone.setOnClickListener(this);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.send_yan_zheng:
			SendYZ();
			break;
		case R.id.resend_yan_zheng_code:
			reSendYZ();
			break;
		case R.id.change_phone_num:
			changePhoneNu();
			break;
		default:
			break;
		}
	}
	private void SendYZ() {
		String yanZhengMa = mYanZhengMa.getText().toString().trim();
		// Input is trimmed and compared ignoring case, so an expected "4821" accepts " 4821 ".
		// With no expected code (no extras), every input is rejected.
		if(mVaildCode != null && yanZhengMa.equalsIgnoreCase(mVaildCode)){
			Intent intent = new Intent(this,SetPwdActivity.class);
			intent.putExtra("phoneNum", mPhoneNum);
			startActivity(intent);
			// Finishing removes this screen, so going back from SetPwdActivity does not return
			// here.
			finish();
		}else{
			toast("验证码错误！");
		}
	}
	@Override
	public void onBackPressed() {
		// Back does not finish this activity; it launches the home screen in a new task and leaves
		// this one where it is.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			// A RESULT_OK for request 201 is passed on to this screen's caller, and then the
			// screen closes.
			case 201:
				setResult(Activity.RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}
	private void reSendYZ() {
		// Only shows a message; no new code is requested here.
		toast("需要重新发送验证码");
	}
	private void changePhoneNu() {
		Intent intent = new Intent(this,RegiesterActivity.class);
		intent.putExtra("need", "changePhoneNu");
		// The intent goes back as result data carrying need=changePhoneNu; it is not started as an
		// activity.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	@Override
	protected boolean needTitle() {
		return true;
	}
	@Override
	protected String $getTitle() {
		return "手机验证";
	}
	@Override
	protected int $getLayout() {
		return R.layout.phone_yan_zheng_activity;
	}
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			mReSend.setText("重新发送验证码");
			mReSend.setEnabled(true);
			mReSend.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 59400 ms shows 59 seconds.
			msg_2 = "重新发送验证码（"+millisUntilFinished / 1000+"秒）";
			mReSend.setText(msg_2);
		}
	}
}

/*
 * Resets a binding password in two steps that share state through fields. "Get code" checks the
 * phone and company code and asks the server for a bill id. It then locks the button for 60
 * seconds, generates a random code on the device, stores it in num and passes it to smstouser for
 * sending. "Sure" validates every field, compares the typed code with num, and posts billid with
 * the new password. The reset can only pass its code check after a successful code request,
 * because billid and num are set only there.
 */
package com.example.mi.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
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

public class ResetBindPwdActivity extends Base implements View.OnClickListener{

	private Button mGetCode,mSure;
	private EditText mCompCode,mPhone,mIDCode,mNewPwd,mRePwd;
	/**
	 * err1 to err3 are the dialog messages tip shows for an unregistered number, a malformed phone
	 * and a missing company code.
	 */
	private String err1 = "该号码未注册工作台!";
	private String err2 = "请输入正确手机号!";
	private String err3 = "请输入公司编码!";
	/**
	 * Holds the server's answer to the code request and is sent as billid on reset; it stays null
	 * until that request returns a non-"0" result.
	 */
	private String billid;
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		// 60000 ms in total, ticking every 1000 ms, so the button label counts down in whole
		// seconds.
		time = new TimeCount(60000, 1000);
		
		mCompCode=(EditText) findViewById(R.id.code0);
		mPhone=(EditText) findViewById(R.id.phone_num);
		mIDCode=(EditText) findViewById(R.id.code);
		mNewPwd=(EditText) findViewById(R.id.password);
		mRePwd=(EditText) findViewById(R.id.password2);
		mGetCode=(Button) findViewById(R.id.get_code);
		mSure=(Button) findViewById(R.id.sure);
		mGetCode.setOnClickListener(this);
		mSure.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code:
			sendReq();
			break;
		case R.id.sure:
			XiuGaiPass();
			break;
		}
	}
	private void sendReq() {
		final String mobiles= mPhone.getText().toString().trim();
		// The phone is checked before the company code, so a bad number shows err2 even when the
		// company code is also blank.
		if (StringUtil.isMobileNum(mobiles)) {
		final String comp = mCompCode.getText().toString().trim();
		// After trim the string is never null, so the length test is what rejects a blank company
		// code.
		if(comp!=null&&comp.length()>0){
		String root = Pref.getString(this, "ROOT", null);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = root + Const.CHONGZHI_BANGDING_MIMA_YANZHENG;
		RequestParams params = new RequestParams();
		params.put("compCode", comp);
		params.put("phone", mobiles);

		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(String data) { // 请求成功
				String str = Parser.parse(data);
				Response clazz = JSON.parseObject(str, Response.class);
				// "0" means the number has no workstation account; any other result is taken as
				// the bill id itself.
				if (clazz.result.equalsIgnoreCase("0")) {
					tip(err1);
					return;
				} else {
					billid=clazz.result;
					// The button stays disabled until TimeCount.onFinish re-enables it, which
					// blocks repeat requests for 60 seconds.
					time.start();// 开始计时
					mGetCode.setEnabled(false);
					mGetCode.setBackgroundResource(R.drawable.pwd_background);
					// Each successful request replaces num, so only the most recently sent code is
					// accepted by XiuGaiPass.
					num=String.valueOf(NumberHelper.ranDomNum());
					smstouser(mobiles,num);
				}
			}
		});
		} else {
			tip(err3);
		}
		} else {
			tip(err2);
		}
	}
	/**
	 * Builds a new dialog on each call, showing errMsg; its OK text cancels the dialog.
	 */
	private void tip(String errMsg) {
		View view = View.inflate(this, R.layout.regiester_step1_dialog, null);
		TextView errString = (TextView) view.findViewById(R.id.reg_err_msg);
		errString.setText(errMsg);
		TextView OK = (TextView) view.findViewById(R.id.reg_press);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Posts the phone and code to ROOT plus Const.SMS_USER; it toasts only on result "1" and stays
	 * silent for other results.
	 */
	private void smstouser(String phone,String number) {
		String root = Pref.getString(this, "ROOT", null);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = root + Const.SMS_USER;
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("number", number);
		client.post(url, params, new AsyncHttpResponseHandler() {
		public void onSuccess(String data) { // 请求成功
			String str = Parser.parse(data);
			Response clazz = JSON.parseObject(str, Response.class);
			if (clazz.result.equals("1")) {
				toast("发送成功,请等待");
			}
		}

		public void onFailure(Throwable arg0, String arg) {
			toast("未获取APP数据");
		}
		});
	}
	
	/**
	 * Checks run in order and stop at the first failure: company code, phone present, phone valid,
	 * code present, both passwords present, passwords equal, code equal to num. Only when every
	 * check passes are billid and the new password posted to HRM_BIND_RESET.
	 */
	private void XiuGaiPass() {
		if("".equals(mCompCode.getText().toString().trim())){
			toast("请输入公司编码");
			return;
		}
		if("".equals(mPhone.getText().toString().trim())){
			toast("请输入手机号码");
			return;
		}
		if(!StringUtil.isMobileNum(mPhone.getText().toString().trim())){
			toast("请输入正确手机号码");
			return;
		}
		if("".equals(mIDCode.getText().toString().trim())){
			toast("请输入验证码");
			return;
		}
		if("".equals(mNewPwd.getText().toString().trim())){
			toast("请输入新密码");
			return;
		}
		if("".equals(mRePwd.getText().toString().trim())){
			toast("请输入确认密码");
			return;
		}
		if(!mNewPwd.getText().toString().trim().equals(mRePwd.getText().toString().trim())){
			toast("新密码和确认密码不一致");
			return;
		}
		// When no code has been requested, num is null and equals returns false, so the reset
		// stops here.
		if(!mIDCode.getText().toString().trim().equals(num)){
			toast("验证码不正确");
			return;
		}
			AsyncHttpClient client = new AsyncHttpClient();
			String root = Pref.getString(this, "ROOT", null);
			String url = root + Const.HRM_BIND_RESET;
			RequestParams params = new RequestParams();
			params.put("billid",billid);
			params.put("pwd", mNewPwd.getText().toString().trim());
			client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(String data) { // 请求成功
				String str = Parser.parse(data);
				Response clazz = JSON.parseObject(str, Response.class);
				if (clazz.result.equals("1")) {
					toast("重置成功");
					finish();
				}else{
					toast("重置失败");
				}
				
				}
			public void onFailure(Throwable arg0, String arg) {
				toast("未获取APP数据");
				}
			});	
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling the timer stops onTick and onFinish from updating the button after the
		// activity is gone.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
	@Override
	protected boolean needTitle() {
		return true;
	}
	@Override
	protected String $getTitle() {
		return "重置绑定密码";
	}
	@Override
	protected int $getLayout() {
		return R.layout.reset_bind_pwd_activity;
	}
	
	/**
	 * Counts down on the code button and restores its text, enabled state and background when the
	 * time runs out.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mGetCode.setText("重新发送");
			mGetCode.setEnabled(true);
			mGetCode.setBackgroundResource(R.drawable.btn_workstu_ck);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops milliseconds: 45300 ms left shows 45 seconds.
			String s="重新发送（" + millisUntilFinished / 1000 + "秒）";
			mGetCode.setText(s);
		}
	}
	//发送给app的验证码
	String num;
}

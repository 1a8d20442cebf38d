/*
 * Resets a forgotten password by phone in two steps: request a code, then submit a new password.
 * sendReq validates the number and creates a random code with NumberHelper. It keeps that code and
 * the phone in num and codePhone, starts a 60-second TimeCount and asks the SMS endpoint to send
 * the code. The submit branch of onClick checks the fields in order and calls XiuGaiPass only if
 * the typed code equals num and the phone still equals codePhone, so a code must be requested
 * first. XiuGaiPass posts the phone and new password and closes the screen on result "1".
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPasswordActivity extends Base implements View.OnClickListener {
	private TextView TxtCode,tv;
	private Button BtnSubmit;
	private EditText EtPhone, EtCode,EtNewPassword01,EtNewPassword02;
	private String msg_2 ;
	private String err2 = "请输入正确手机号!";
	/**
	 * Stays null until a code is requested, which makes the submit check end with the wrong-code
	 * message.
	 */
	String num;
	/**
	 * Ties the code to the number it was sent to, so editing the phone field afterwards makes the
	 * code check fail.
	 */
	private String codePhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		tv = (TextView)findViewById(R.id.title_id);
		tv.setText("找回密码");
	}

	private void initView() {
		TxtCode = (TextView)findViewById(R.id.FindPassword_get);
		TxtCode.setOnClickListener(this);
		BtnSubmit = (Button)findViewById(R.id.FindWord_submit);
		EtPhone = (EditText)findViewById(R.id.FindPassword_name);
		EtCode = (EditText)findViewById(R.id.FindPassword_code);
		EtNewPassword01 = (EditText)findViewById(R.id.FindPassword_newpassword);
		EtNewPassword02 = (EditText)findViewById(R.id.FindPassword_repassword);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.FindPassword_get:
			//获取验证码
			sendReq();
			break;
		case R.id.FindWord_submit:
			// The checks stop at the first failure, so each click shows at most one toast. Fields
			// are trimmed first, so a password made only of spaces counts as empty.
			if ("".equals(EtPhone.getText().toString().trim())) {
				toast("请输入手机号码");
			}else if (!isMobileNO(EtPhone.getText().toString().trim())) {
				toast("请输入正确手机号码");
			}else if ("".equals(EtCode.getText().toString().trim())) {
				toast("请输入验证码");
			}else if ("".equals(EtNewPassword01.getText().toString().trim())) {
				toast("请输入新密码");
			}else if ("".equals(EtNewPassword02.getText().toString().trim())) {
				toast("请输入确认密码");
			}else if (!EtNewPassword01.getText().toString().trim().equals(EtNewPassword02.getText().toString().trim())) {
				toast("新密码和确认密码不一致");
			}else if (num == null || !num.equals(EtCode.getText().toString().trim())
					|| !EtPhone.getText().toString().trim().equals(codePhone)) {
				toast("验证码不正确");
			}else{
				//验证通过，可以修改
				XiuGaiPass();
			}
			break;
		}
	}
	/**
	 * 发送验证码请求
	 */
	private void sendReq() {
		String mobiles = EtPhone.getText().toString().trim();
		if (!isMobileNO(mobiles)) {
			tip(err2);
		} else {
			// While the countdown runs, each tick makes the label unclickable, which blocks repeat
			// requests from it until onFinish.
			time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
			time.start();
			// A new request overwrites any earlier code, so only the latest SMS code is accepted.
			num = String.valueOf(NumberHelper.ranDomNum());
			codePhone = mobiles;
			smstouser(mobiles,num);
		}
	}
	/*计时器*/
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			TxtCode.setText("重新发送验证码");
			TxtCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, so 59,800 ms left shows as 59 seconds.
			msg_2 = "重新发送验证码（" + millisUntilFinished / 1000+"秒）";
			TxtCode.setText(msg_2);
			TxtCode.setClickable(false);
		}
	}
	private void tip(String errMsg) {
		View view = View.inflate(this, R.layout.regiester_step1_dialog, null);
		TextView errString = (TextView) view.findViewById(R.id.reg_err_msg);
		errString.setText(errMsg);
		TextView OK = (TextView) view.findViewById(R.id.reg_press);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();

		OK.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	/*
	 * 手机号码验证
	 */
	private boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits that start with 13, 18, or 15 followed by any digit but 4. For
		// example, 13812345678 matches, while 15412345678 and 12345678901 do not.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	private  void smstouser(String phone,String number) {
		// Unlike the other requests, this one falls back to a fixed default root when ROOT is
		// unset.
		String root = Pref.getString(this, "ROOT", "http://www.sms-service.example/axis2/services/");
		AsyncHttpClient client = new AsyncHttpClient();
		String url = root + Const.SMS_USER;
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("number", number);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				response = Parser.parse(response);
				Response r = JSON.parseObject(response, Response.class);
				// Only result "1" is reported. Any other result shows nothing, and the countdown
				// keeps running either way.
				if (r.result.equals("1")) {
					toast("发送成功,请等待");
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取APP数据");
			}
		});
	}
	private TimeCount time;
	
	
	/*****************
	 * 修改密码
	 **********/
	private void XiuGaiPass() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.FORGET_PWD;
		RequestParams params = new RequestParams();
		params.put("compCode", "BREAD");
		params.put("phone", EtPhone.getText().toString().trim());
		params.put("pwd", EtNewPassword01.getText().toString().trim());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				response = Parser.parse(response);
				Response r = JSON.parseObject(response, Response.class);
				if (r.result.equals("1")) {
					toast("修改成功");
					finish();
				}else{
					toast("修改失败");
				}
			}  

			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取APP数据");
			}
		});
	}

	@Override
	protected String $getTitle() {
		return "找回密码";
	}

	@Override
	protected int $getLayout() {
		return R.layout.findpassword;
	}

	@Override
	protected void onDestroy() {
		// Stops the timer from updating TxtCode after the screen is destroyed; time is null if no
		// code was ever requested.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

}

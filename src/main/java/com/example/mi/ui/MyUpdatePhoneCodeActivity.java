/*
 * Confirms a phone-number change with an SMS code. The target phone and the expected code arrive
 * as intent extras. The user can ask for a fresh code, which is made on the device, posted to the
 * SMS endpoint, and locks the button for 60 seconds. Saving compares the typed text with the `num`
 * field, which `onClick` rewrites each time. On a match it posts the change, and a result of "1"
 * stores the phone, opens `BreadQActivity` and finishes with `RESULT_OK`.
 */
package com.example.mi.ui;

import android.content.Intent;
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

public class MyUpdatePhoneCodeActivity extends Base implements View.OnClickListener{

	TextView tv;
	EditText ed;
	String phone;
	String num;
	Button mCode;
	private TimeCount time;
	String number ;
	String newNum;
	/**
	 * 这个界面负责修改手机号码
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phone = getIntent().getStringExtra("phone");
		// `num` is the code the user must type; `onClick` replaces it on each request, so `save()`
		// always checks against the latest one.
		num = getIntent().getStringExtra("num");//电话号码的验证码
		tv = (TextView)findViewById(R.id.update_code_text);
		ed = (EditText)findViewById(R.id.update_code_tx01);
		tv.setText("验证码已发送到"+phone+"\n验证码30分钟内有效！");
		mCode= (Button)findViewById(R.id.update_new_code);
		mCode.setOnClickListener(this);
		inData();
	}
	
	private void inData(){
		 // 60000 ms in 1000 ms ticks gives a 60-second lockout; the timer is built once and
		 // restarted on each request, which lets `onDestroy` cancel it.
		 time = new TimeCount(60000, 1000);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_new_code:
			// The code is made here and sent along with the phone, so `save()` can check it
			// without asking the server.
			num = String.valueOf(NumberHelper.ranDomNum());
			smstouser(phone,num);
			// The first tick disables the button, so repeat sends are blocked until `onFinish`
			// enables it again.
			time.start();
			break;
		case R.id.update_code_save:
			save();
			break;
		default:
			break;
		}
	}
	
	private void smstouser(String phone,String newNum){
		// The base URL comes from the preference key "ROOT", and the endpoint path from `Const` is
		// appended to it.
		String root = Pref.getString(this, "ROOT", null);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = root+Const.SMS_USER;
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("number", newNum);
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String arg0) {
				String s = Parser.parse(arg0);
				Response r = JSON.parseObject(s, Response.class);
			}
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				toast("网络出错");
			}
		});
		
	}
	
	private void save(){
		String input = ed.getText().toString();
		// This is an exact, case-sensitive match; if no code came in the intent and none was
		// requested, `num` is null, `equals` returns false and the error toast shows.
		if(!input.equals(num)){//验证码输入错误
			toast("验证码错误！");
			return;
		}else{
			String root = Pref.getString(this, "ROOT", null);
			String comp = "BREAD";
			// The staff id comes from the preference key "STFID" and is null if it was never
			// stored.
			String stfid = Pref.getString(this, "STFID", null);
			AsyncHttpClient client = new AsyncHttpClient();
			String url = root+Const.SHIFT_PHONE;
			RequestParams params = new RequestParams();
			params.put("compCode", comp);
			params.put("stfid", stfid);
			params.put("phone", phone);
			client.post(url, params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String arg0) {
					String s= Parser.parse(arg0);
					Response r = JSON.parseObject(s, Response.class);
					// Only the result "1" counts as success; any other value shows the failure
					// toast.
					if(r.result.equals("1")){
						toast("更换成功！");
						gotoMain();
					}else{
						toast("更换失败！");
					}
				}

				@Override
				public void onFailure(Throwable arg0) {
					toast("网络错误");
				}
			});
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from touching `mCode` after the screen is gone.
		if(time != null){
			time.cancel();
		}
		super.onDestroy();
	}
	
	private void gotoMain() {
		startActivity(new Intent(this, BreadQActivity.class));
		// Stores the new phone under "USERNAM" so later screens read the changed number.
		Pref.putString(MyUpdatePhoneCodeActivity.this, "USERNAM",
				phone);
		// The result is set before `finish()` so the calling screen receives `RESULT_OK`.
		this.setResult(RESULT_OK);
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
		return R.layout.my_update_phone_code;
	}

	
	//每隔1秒更换一次按钮文字
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			
		}

		@Override
		public void onFinish() {
			// After 60 seconds the button gets back its resend label and is clickable again.
			mCode.setText("重新发送验证码");
			mCode.setClickable(true);
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mCode.setClickable(false);
			// Integer division truncates, so 59400 ms left shows 59 seconds.
			number = "重新发送验证码（"+millisUntilFinished/1000+"秒）";
			mCode.setText(number);
		}
		
	}
	

}

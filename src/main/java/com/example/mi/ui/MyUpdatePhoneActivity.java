/*
 * Starts a phone-number change and shows the current USERNAM preference. The button checks the
 * entered number's format and rejects it if it equals the stored one. It then posts compCode
 * "BREAD" and the phone to ROOT + CHANGE_PHONE. If the result is not "1", a random number is sent
 * through smstouser and MyUpdatePhoneCodeActivity opens with phone and num under request 108. When
 * that screen returns RESULT_OK with no intent, this screen also returns RESULT_OK and finishes.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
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

public class MyUpdatePhoneActivity extends Base {
	
	private EditText mUpdatePhone;
	private Button mCode;
	private TextView oldPhone;
	/**
	 * Messages for the three rejection cases shown by toast.
	 */
	private String err1="要更换的手机号与原号码相同！";
	private String err2="请输入正确的手机号！";
	private String err3="此手机号已注册！";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCode = (Button) findViewById(R.id.update_phone_number03);
		mUpdatePhone = (EditText) findViewById(R.id.update_phone_86);
		oldPhone=(TextView)findViewById(R.id.update_phone);
		oldPhone.setText("\n当前手机号为："+Pref.getString(this, "USERNAM", null));
		mCode.setOnClickListener(new View.OnClickListener() {

			@Override
			 public void onClick(View v) {
				 final String phone = mUpdatePhone.getText().toString();
				 	// The format is checked locally first, so the server is only asked about
				 	// well-formed numbers.
				 	if(!StringUtil.isMobileNum(phone)){
				 		toast(err2);
				 	}else{
				 		// The untrimmed text is compared with the stored number, so only an exact
				 		// match is rejected here.
				 		if (phone.equals(Pref.getString(MyUpdatePhoneActivity.this, "USERNAM", null))) {
				 			toast(err1);
				 		}else{
					         //再判断该手机号是否已注册

								String ROOT=Pref.getString(MyUpdatePhoneActivity.this, "ROOT", null);
								// A fixed company code is sent here instead of the COMP
								// preference.
								String COMP="BREAD";
								AsyncHttpClient client = new AsyncHttpClient();
								String url = ROOT + Const.CHANGE_PHONE;
								RequestParams params = new RequestParams();
								params.put("compCode",COMP);
								params.put("phone", phone);
								client.post(url, params, new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String resp) {
									 	String dd = Parser.parse(resp);
									 	Response rphone = JSON.parseObject(dd, Response.class);
									 	// A result of "1" in any letter case means the number is
									 	// taken; any other result continues.
									 	if(rphone.result.equalsIgnoreCase("1")){
									 		toast(err3);
									 	}else{
									 		// The same value is sent by SMS and passed on as the
									 		// num extra.
									 		String num = String.valueOf(NumberHelper.ranDomNum());
								            // The code screen opens without waiting for the SMS
								            // request's response.
								            smstouser(phone,num);
								            Intent intent = new Intent(MyUpdatePhoneActivity.this, MyUpdatePhoneCodeActivity.class);
								            intent.putExtra ("phone", phone);
								            intent.putExtra("num", num);
								            startActivityForResult(intent, 108);
									 	}
									 	
									}
									
									@Override
									public void onFailure(Throwable e) {
										toast("网络错误");
									}
								});
				 		}
				 	}
			}
				 
		});

	}
	
	private void smstouser(String phone,String number){
		String ROOT=Pref.getString(this, "ROOT", null);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = ROOT + Const.SMS_USER;
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("number", number);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String resp) {
			}
			
			@Override
			public void onFailure(Throwable e, String errMsg) {
				// An SMS request failure only shows a toast; the code screen is already open.
				toast("未获取APP数据");
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored.
		if(resultCode==RESULT_OK){
		switch (requestCode) {
		case 108:
			// Finishes only when the code screen returned no intent; if it returned an intent,
			// this screen stays open.
			if(data==null){
				setResult(RESULT_OK);
				finish();
			}
			break;

		default:
			break;
		}}
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "更换手机号码";
	}

	@Override
	protected int $getLayout() {
		return R.layout.my_update_phone;
	}
}

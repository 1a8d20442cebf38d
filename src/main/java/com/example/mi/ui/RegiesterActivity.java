/*
 * First registration step: takes a phone number and checks it locally by prefix and length. It
 * asks the service whether the number is registered. If the reply's result is "1", a dialog says
 * the number is taken. Otherwise it generates a random code, posts the phone and code to the SMS
 * service, and opens PhoneYanZheng with both as extras, finishing itself. Service base URLs come
 * from the "ROOT" preference with built-in defaults, and errors appear as a dialog from tip or as
 * a toast.
 */
package com.example.mi.ui;

import android.app.Activity;
import android.app.Dialog;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegiesterActivity extends Base implements View.OnClickListener {
	private EditText mPhoneNum;
	private Button mGetIdCode;
	/**
	 * err1 is shown when the service reports the number as registered, err2 when the local format
	 * check fails.
	 */
	private String err1 = "该手机号已注册！";
	private String err2 = "请输入正确手机号！";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	private void initView() {
		mPhoneNum = (EditText) findViewById(R.id.reg_phone_num);
		mGetIdCode = (Button) findViewById(R.id.reg_get_id_code);
		mGetIdCode.setOnClickListener(this);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.reg_get_id_code:
			sendReq();
			break;
		default:
			break;
		}
	}
	private void sendReq() {
		final String mobiles = mPhoneNum.getText().toString().trim();
		// The only local check is a leading "1" and exactly 11 characters: "13800000000" passes,
		// while "0138000000" or a 10-digit number goes to err2.
		if(null != mobiles && mobiles.startsWith("1") && mobiles.length()==11){
			// The stored ROOT preference wins; the default base URL is used only when none is
			// stored. Const.VIEW_PHONE is appended to form the lookup endpoint.
			String root = Pref.getString(this, "ROOT", "http://api.app.example/axis2/services/");
			String comp = "BREAD";
			AsyncHttpClient client = new AsyncHttpClient();
			String url = root + Const.VIEW_PHONE;
			RequestParams params = new RequestParams();
			params.put("compCode", comp);
			params.put("phone", mobiles);
			// The handler runs after sendReq has returned, once the server has answered or the
			// request has failed.
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					// The raw reply goes through Parser.parse first, and fastjson then maps the
					// resulting JSON into Response.
					String json = Parser.parse(response);
					Response r = JSON.parseObject(json, Response.class);
					// A result of "1" (case ignored) means the number already exists; any other
					// value continues registration.
					if(r.result.equalsIgnoreCase("1")){
						tip(err1);
					}else{
						// The same random code goes both to the SMS service and to PhoneYanZheng,
						// which compares the user's input against it.
						String num = String.valueOf(NumberHelper.ranDomNum());
						// The SMS request runs on its own; the next screen opens without waiting
						// for its outcome.
						smstouser(mobiles,num);
						Intent intent = new Intent(RegiesterActivity.this,PhoneYanZheng.class);
						intent.putExtra("phone", mobiles);
						intent.putExtra("num", num);
						startActivity(intent);
						finish();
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
	private void smstouser(String phone,String number) {
		// Reads the same ROOT preference as sendReq, so this different default applies only when
		// no ROOT is stored.
		String root = Pref.getString(this, "ROOT", "http://sms.service.example/axis2/services/");
		AsyncHttpClient client = new AsyncHttpClient();
		String url = root + Const.SMS_USER;
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("number", number);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
			}
			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取APP数据");
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// RESULT_OK for request 200 with no data is passed up, and the screen closes; with
			// data, control falls through to default and nothing happens.
			case 200:
				if (data == null) {
					setResult(Activity.RESULT_OK);
					finish();
					break;
				}
			default:
				break;
			}
		}
	}
	/**
	 * 提示语
	 */
	private void tip(String errMsg){
		// Fills the dialog layout's message view, shows it with the dialog style, and wires its OK
		// label to dismiss it.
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
	/**
	 * Matches 11 digits starting 13, 17 or 18 with any third digit, or 15 with any digit except 4.
	 * For example "15912345678" matches and "15412345678" does not.
	 */
	private boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^((13[0-9])|(17[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	/**
	 * Supplies the title flag, title text and layout to the hooks declared in Base.
	 */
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
		return R.layout.regiester_activity;
	}
}

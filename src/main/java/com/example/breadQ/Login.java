/*
 * Sign-in screen. On start it skips straight to BreadQActivity when ROOT, COMP, USERNAM, PWD,
 * USERID and STFID are all saved. Otherwise login posts the entered name and password with company
 * code "BREAD" to ROOT plus HandleLoginAction/login. When the response's result is "succeed",
 * putUserInfo saves its fields to preferences before moving on; any other result shows an error
 * toast. The register and find-password buttons open their own screens.
 */
package com.example.breadQ;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.mi.ui.BreadQActivity;
import com.example.mi.ui.FindPasswordActivity;
import com.example.mi.ui.RegiesterActivity01;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

public class Login extends Activity {

	/**
	 * Response shape read by fastjson, so the field names must match the JSON keys; ok() compares
	 * result to the exact string "succeed".
	 */
	private static class Res {
		public String result;
		public String stfid;
		public boolean ok() {
			return result.equals("succeed");
		}
		public String userImg;
		public String userName;
		public String hrmEmpid;
		public String hrmComp;
		public String hrmCompName;
		public String hrmCheck;
	}

	EditText vName;
	String root, comp, uname, pwd;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);

		vName = (EditText) findViewById(R.id.name);

		// 获取当前日期
		Calendar now = Calendar.getInstance();
		int yyyy = now.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so March gives 2+1=3, which is padded below to "03".
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DATE);

		String mm = String.valueOf(month);
		if (mm.length() < 2) {
			mm = "0" + mm;
		}
		String dd = String.valueOf(day);
		if (dd.length() < 2) {
			dd = "0" + dd;
		}

		// Formatted as yyyy-mm-dd with a two-digit month and day, so day 7 becomes "07".
		date = yyyy + "-" + mm + "-" + dd;
		// gotoMain finishes this activity, so a returning user never sees the login form.
		if (hasUserInfo()) {
			gotoMain();
		}
	}

	private boolean hasUserInfo() {
		String root = Pref.getString(this, "ROOT", null);
		String comp = Pref.getString(this, "COMP", null);
		String uname = Pref.getString(this, "USERNAM", null);
		String pwd = Pref.getString(this, "PWD", null);
		String userid = Pref.getString(this, "USERID", null);
		String stfid = Pref.getString(this, "STFID", null);
		// If any one of the six values is missing or empty, the result is false and the login form
		// stays.
		return !(TextUtils.isEmpty(root) || TextUtils.isEmpty(comp)
				|| TextUtils.isEmpty(uname) || TextUtils.isEmpty(pwd)
				|| TextUtils.isEmpty(userid) || TextUtils.isEmpty(stfid));

	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login:
			login();
			break;
		case R.id.register:
			register();
			break;
		case R.id.find_pwd:
			findPassWord();
			break;
		default:
			break;
		}

	}

	
	private void register() {
		Intent intent =new Intent(this, RegiesterActivity01.class);
		startActivity(intent);
	}
	
	private void findPassWord() {
		Intent intent =new Intent();
		intent.setClass(this, FindPasswordActivity.class);
		startActivity(intent);

	}

	String address, date;

	private void login() {
		// A saved ROOT takes precedence; the built-in service root is used only when none is
		// stored.
		root = Pref.getString(this, "ROOT", "http://api.service-host.example/axis2/services/");
		comp = "BREAD";
		uname = vName.getText().toString().trim();
		EditText vPwd = (EditText) findViewById(R.id.pwd);
		pwd = vPwd.getText().toString().trim();
		// Both values are trimmed first, so input made only of spaces counts as empty.
		if (TextUtils.isEmpty(uname) || TextUtils.isEmpty(pwd)) {
			toast("请输入完整");
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = root + "HandleLoginAction/login";
		RequestParams params = new RequestParams();
		params.put("compCode", comp);
		params.put("loginName", uname);
		params.put("password", pwd);
		// The dialog is dismissed in both the success and the failure callback.
		final ProgressDialog dlg = ProgressDialog
				.show(Login.this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				dlg.dismiss();
				String json = Parser.parse(response);
				Res r = JSON.parseObject(json, Res.class);
				if (r.ok()) {
					loginOk(root, comp, uname, pwd, r.stfid, r.userName,
							r.userImg, r.hrmEmpid, r.hrmComp, r.hrmCompName,
							r.hrmCheck);
				} else {
					toast("用户名或密码错误！");
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}
	protected void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	private void loginOk(String root, String comp, String uname, String pwd,
			String stfid, String username, String userimg, String hrmempid,
			String hrmcomp, String hrmcompname, String hrmcheck) {
		putUserInfo(root, comp, uname, pwd, stfid, username, userimg, hrmempid,
				hrmcomp, hrmcompname, hrmcheck);
		gotoMain();
	}

	private void gotoMain() {
		Intent i = new Intent(this, BreadQActivity.class);
		startActivity(i);
		finish();
	}

	private void putUserInfo(String root, String comp, String uname,
			String pwd, String stfid, String name, String userimg,
			String hrmempid, String hrmcomp, String hrmcompname, String hrmcheck) {
		Pref.putString(this, "ROOT", root);
		Pref.putString(this, "COMP", comp);
		Pref.putString(this, "USERNAM", uname);
		// USERID receives the response's userName, and hasUserInfo requires it to be non-empty, so
		// a response without userName does not allow the form to be skipped on the next start.
		Pref.putString(this, "USERID", name);
		Pref.putString(this, "PWD", pwd);
		Pref.putString(this, "STFID", stfid);
		Pref.putString(this, "STFIDIMG", userimg);
		Pref.putString(this, "HRMEMPID", hrmempid);
		Pref.putString(this, "HRMCOMP", hrmcomp);
		Pref.putString(this, "HRMCOMPNAME", hrmcompname);
		Pref.putString(this, "HRMCHECK", hrmcheck);

		// Every successful login resets findwork_step to "A#A".
		Pref.putString(this, "findwork_step", "A#A");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This activity closes only for request code 202 with RESULT_OK and no returned intent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 202:
				if (data == null)
					finish();
				break;
			default:
				break;
			}
		}
	}
}

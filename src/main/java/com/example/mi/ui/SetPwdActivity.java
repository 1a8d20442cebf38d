/*
 * Final registration step: the phone number arrives as an intent extra, the user types and
 * confirms a password, and registration is posted only when the agreement box is ticked and the
 * password passes the checks. On a successful reply the session values are written to Pref and the
 * main screen opens, replacing this one. Pressing back sends the user to the launcher instead of
 * returning to the previous screen.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class SetPwdActivity extends Base implements View.OnClickListener{
	private TextView mTxt;
	private EditText mPwd ;
	private EditText mRePwd;
	private EditText mPhoneNum;
	private EditText mApply;
	private String mPhone;
	private CheckBox mAgree;
	private Button mFinish;
	public static final int REQ_CODE_XIEYI = 800;
	/**
	 * Kept in a field so the asynchronous success callback can pass the typed password on to
	 * loginOk.
	 */
	private String Pwd;
	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "设置密码";
	}

	@Override
	protected int $getLayout() {
		return R.layout.set_pwd_activity;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDate();
		initView();
	}

	private void initDate() {
		Intent intent = getIntent();
		// The launching intent must carry extras with "phoneNum"; getExtras() returns null when it
		// carries none, and the call would then throw.
		mPhone = intent.getExtras().getString("phoneNum");
	}
	private void initView() {
		mPhoneNum = (EditText) findViewById(R.id.phone_num); 
		mPhoneNum.setText(mPhone);
		mPwd = (EditText) findViewById(R.id.pwd);
		mRePwd = (EditText)findViewById( R.id.check_pwd);
		mAgree = (CheckBox) findViewById(R.id.set_pwd_check);
		mAgree.setOnClickListener(this);
		mFinish = (Button) findViewById(R.id.set_pwd_finish);
		mFinish.setOnClickListener(this);
		mTxt = (TextView) findViewById(R.id.set_pwd_Txt);
		mTxt.setOnClickListener(this);
	}
	@Override
		public void onClick(View view){
			switch(view.getId()){
			case R.id.set_pwd_check:
				// Ticking the box only swaps the finish button's background; myFinish reads the
				// box again on its own.
				if(mAgree.isChecked()){
					mFinish.setBackgroundResource(R.drawable.btn_workstu_ck);
				}else{
					mFinish.setBackgroundResource(R.drawable.pwd_background);
				}
				break;
			case R.id.set_pwd_Txt:
				Intent intent = new Intent();
				intent.setClass(SetPwdActivity.this, UserAgreementActivity.class);
				startActivity(intent);
				break;
			case R.id.set_pwd_finish:
				myFinish();
				break;
			}
		}
		private String root;
		private String comp;
		private String uname;
		private void myFinish(){
				// Checks run in this order: agreement ticked, password not empty after trimming,
				// length 6 to 18, then equal to the confirmation; e.g. "abc12" fails on length,
				// while "abc123" against "abc124" reaches the mismatch toast.
				if(mAgree.isChecked()){
			 String ivcode = "ivcode";
			 Pwd = mPwd.getText().toString().trim();
			 String RePwd = mRePwd.getText().toString().trim();
			if(Pwd != null&&!Pwd.equals("")){
				if(Pwd.length() >= 6&&Pwd.length() <= 18){
				if(!(Pwd.equals(RePwd))){
					toast("确认密码有误!");
				}else{
					// Falls back to the built-in service root when none is stored; root, comp and
					// uname go into fields because the callback reads them later.
					root = Pref.getString(this, "ROOT", "http://api.service.example/axis2/services/");
					comp = "BREAD";
					uname = mPhone;
					                                                          
					AsyncHttpClient client = new AsyncHttpClient();
					String url = root + Const.REIGSTER;
					RequestParams params = new RequestParams();
					params.put("compCode", comp);
					params.put("phone", uname);
					params.put("password", Pwd);
					params.put("ivcode", ivcode);
					client.post(url, params, new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(String response){
							String json = Parser.parse(response);
							Res r = JSON.parseObject(json, Res.class);
							// Success means the result field equals "succeed"; any other value
							// only shows the failure toast and stays on this screen.
							if(r.ok()){
								toast("注册成功！");
								loginOk(root, comp, uname, Pwd, r.stfid,r.userName);
							}else{
								toast("注册失败！");
							}
						}
						@Override
						public void onFailure(Throwable e, String response) {
							toast("网络出错");
						}
					});
				}
				}else{
					toast("密码错误，请按规则输入密码！");
				}
			}else{
				toast("密码错误，请按规则输入密码！");
			}
				}else{
					toast("请查看面包圈用户协议协议！");
				}
	}
		/**
		 * Reply of the registration call; stfid and userName are saved as the new session's ids.
		 */
		private static class Res{
			public String result;
			public String stfid;
			public String userName;
			
			public boolean ok(){
				return result.equals("succeed");
			}
		}
		
		private void loginOk(String root, String comp, String uname, String pwd, String stfid,String userName) {
			putUserInfo(root, comp, uname, pwd, stfid,userName);
			gotoMain();
		}
	
		/**
		 * The phone number is stored under USERNAM and the returned userName under USERID;
		 * HRMCHECK starts at "0" and STFIDIMG gets a default photo address.
		 */
		private void putUserInfo(String root, String comp, String uname, String pwd, String stfid,String userName) {
			Pref.putString(this, "ROOT", root);
			Pref.putString(this, "COMP", comp);
			Pref.putString(this, "USERNAM", uname);
			Pref.putString(this, "USERID", userName);
			Pref.putString(this, "PWD", pwd);
			Pref.putString(this, "STFID", stfid);
			Pref.putString(this, "HRMCHECK", "0");
			Pref.putString(this, "STFIDIMG", "http://api.service.example/photo/man.png");
		}
		private void gotoMain() {
			startActivity(new Intent(this, BreadQActivity.class));
			// Finishing here means back from the main screen will not return to password setup.
			finish();
		}
	
		@Override
		public void onBackPressed() {
			// Does not call super, so this activity is never popped; the user is sent to the home
			// screen with the activity still in its task.
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		}
}

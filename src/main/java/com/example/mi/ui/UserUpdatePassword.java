/*
 * Changes the user's password. changpwd compares the first field with the password cached in
 * preferences under "PWD", then requires the other two fields to be non-empty and equal before
 * posting the new password with the stored company code and staff id. A "1" reply caches the new
 * password and closes the screen; any other reply, or one that does not parse, shows a failure
 * toast.
 */
package com.example.mi.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class UserUpdatePassword extends Base {
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
}
	@Override
	protected boolean needTitle() {
		return true;
	}
	@Override
	protected String $getTitle() {
		return "修改密码";
	}
	@Override
	protected int $getLayout() {
		return R.layout.user_update_password;
	}
	/**
	 * Routes the password_bottom view to changpwd; all other ids are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_bottom:
			changpwd();
			break;
		default:
			break;
		}
	}
	private void changpwd() {
		EditText oldpwda = (EditText)findViewById(R.id.password01);
		// Despite its name, this is the new-password field, and the next one is its confirmation.
		EditText oldpwd = (EditText)findViewById(R.id.password02);
		EditText newpwd = (EditText)findViewById(R.id.password03);
		String pwdolda = oldpwda.getText().toString();
		String pwdold = oldpwd.getText().toString();
		String pwdnew = newpwd.getText().toString();
		// The check ignores case. If no "PWD" is stored, the preference value is null,
		// equalsIgnoreCase returns false, and the wrong-password toast shows.
		if(!pwdolda.equalsIgnoreCase(Pref.getString(this, "PWD", null))){
			toast("当前密码错误！");
		}
		else{
		if (!TextUtils.isEmpty(pwdold) && !TextUtils.isEmpty(pwdnew)) {
			// The two entries must match exactly, including case.
			if(!pwdold.equals(pwdnew)) {
				toast("请输入相同的密码！");
			}
			else {
				AsyncHttpClient client = new AsyncHttpClient();
				String root = Pref.getString(this, "ROOT", null);
				String url = root + Const.MI_MA_XIU_GAI;
				RequestParams params = new RequestParams();
				String comp = Pref.getString(this, "COMP", null);
				String stfid = Pref.getString(this, "STFID", null);
				params.put("compCode", comp);
				params.put("stfid", stfid);
				params.put("pwd", pwdnew);

				
				final ProgressDialog dlg=ProgressDialog.show(this, "", "稍等");
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						dlg.dismiss();
						String json=Parser.parse(response);
						Response r=null;
						// A reply that fastjson cannot parse is treated as a failure instead of
						// throwing from the callback.
						try {
							r=JSON.parseObject(json, Response.class);
						} catch (Exception e) {
							r=null;
						}
						if(r!=null && "1".equals(r.result)){
							// Updating the cache keeps the next current-password check in step
							// with the server.
							Pref.putString(UserUpdatePassword.this, "PWD", pwdnew);
							toast("修改成功！");
							finish();
						}
						else{
							toast("修改失败！");
						}
					}
					@Override
					public void onFailure(Throwable e, String response) {
						dlg.dismiss();
						toast("网络出错");
					}

				});
			}
		} else {
			toast("请输入完整");
		}
	}}
}

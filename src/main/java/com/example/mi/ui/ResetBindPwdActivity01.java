/*
 * Resets the binding password without an SMS step. The user types the new password twice. Once
 * both entries are long enough and identical, the activity posts it to HRM_BIND_RESET, using the
 * stored HRMEMPID preference as billid. A result of "1" closes the screen; anything else shows a
 * failure toast.
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class ResetBindPwdActivity01 extends Base implements View.OnClickListener{

	private Button mBtn;
	private EditText mETNew,mETRe;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	private void initView() {
		mETNew=(EditText) findViewById(R.id.ResetBindPwd_ET_NewPwd);
		mETRe=(EditText) findViewById(R.id.ResetBindPwd_ET_RePwd);
		mBtn=(Button) findViewById(R.id.ResetBindPwd_Btn);
		mBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ResetBindPwd_Btn:
			// After trimming, an entry shorter than 6 characters is rejected, which also covers
			// the empty case; only this minimum is enforced here.
			if("".equals(mETNew.getText().toString().trim())||mETNew.getText().toString().trim().length()<6){
				toast("请输入6-18位新密码");
				return;
			}
			if("".equals(mETRe.getText().toString().trim())||mETRe.getText().toString().trim().length()<6){
				toast("请输入6-18位确认密码");
				return;
			}
			if(!mETNew.getText().toString().trim().equals(mETRe.getText().toString().trim())){
				toast("新密码与确认密码不一致，请重新输入");
				// On a mismatch only the confirmation field is cleared, so the user keeps the new
				// password and retypes the confirmation.
				mETRe.setText("");
				return;
			}
			CZBindPwd();
			break;
		}
	}

	private void CZBindPwd() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root=Pref.getString(this, "ROOT", null);
		String url = root + Const.HRM_BIND_RESET;
		RequestParams params= new RequestParams();
		// Here billid comes from the HRMEMPID preference instead of a server reply, so no code
		// request is needed first.
		params.put("billid", Pref.getString(this, "HRMEMPID", null));
		params.put("pwd", mETNew.getText().toString().trim());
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
	protected boolean needTitle() {
		return true;
	}
	@Override
	protected String $getTitle() {
		return "重置绑定密码";
	}
	@Override
	protected int $getLayout() {
		return R.layout.reset_bind_pwd;
	}

}

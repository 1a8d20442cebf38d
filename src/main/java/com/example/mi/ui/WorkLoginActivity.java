/*
 * Binds the app user to a company HR workplace account using two chained POST requests. onCreate
 * pre-fills the company code and name saved by an earlier successful bind and wires a banner that
 * opens a web page, a reset-password link and the bind button. bind checks the three inputs and
 * posts them with stored app identity values; only on result "1" does it save the inputs and call
 * updInfo. updInfo posts the returned ids to a second endpoint and, on its own "1", stores them
 * under the HRM keys and restarts the main screen. Both requests build their URLs from the "ROOT"
 * preference.
 */
package com.example.mi.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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

public class WorkLoginActivity extends Base 
{
	private EditText 		number;
	private EditText 		name;
	private EditText 		pass;
	private Button 			ok;
	private Button			findpwd;
	LinearLayout 			mLL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        
		number	=	(EditText) findViewById(R.id.work_number);
    	name	=	(EditText) findViewById(R.id.work_name);
    	pass	=	(EditText) findViewById(R.id.work_pass);
    	findpwd =   (Button) findViewById(R.id.find_pwd);
    	// The label is wrapped in an underline tag and passed through Html.fromHtml so the button
    	// reads like a link.
    	findpwd.setText(Html.fromHtml("<u>忘记了绑定密码？现在重置</u>"));
    	
    	// Both fields fall back to the null default until a bind has succeeded, and setText(null)
    	// leaves the field empty.
    	number.setText(Pref.getString(this, "BINDCOMP", null));
    	name.setText(Pref.getString(this, "BINDNAME", null));
    	
    	mLL = (LinearLayout) findViewById(R.id.login_LL);
    	mLL.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View arg0) 
			{
				Uri uri = Uri.parse("http://www.partner.example");  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(it);  
			}
    	});
    	
    	findpwd.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View arg0) 
			{
				Intent it = new Intent(WorkLoginActivity.this, ResetBindPwdActivity.class);  
				startActivity(it);  
			}
    	});
    	
    	ok = (Button) findViewById(R.id.work_bangding);    	
    	ok.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View arg0) 
			{
				String compcode= number.getText().toString();
				String user 	= name.getText().toString();
				String pwd 	= pass.getText().toString();

				bind(compcode, user, pwd);
			}
    	});
	}
	
	private void bind(final String compcode, final String user, final String pwd)
	{
		String root = Pref.getString(this, "ROOT", null);
		// TextUtils.isEmpty treats both null and "" as empty, so any blank field only shows a
		// toast and no request is sent.
		if(TextUtils.isEmpty(compcode) || TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd))
		{
			toast("请输入完整");
		}
		else
		{
			AsyncHttpClient client = new AsyncHttpClient();
			String url = root + Const.HRM_BIND;
			RequestParams params = new RequestParams();
			params.put("compCode", compcode);
			params.put("phone", user);
			params.put("pwd", pwd);
			// The two identity parameters come from stored preferences and are null if those keys
			// were never saved.
			params.put("appid", Pref.getString(this, "USERNAM", null));
			params.put("name", Pref.getString(this, "USERID", null));
			
			// The dialog is shown before the post and dismissed first thing in both callbacks, so
			// it closes whichever way the request ends.
			final ProgressDialog dlg = ProgressDialog.show(WorkLoginActivity.this, "", "请稍等");
			
			client.post(url, params, new AsyncHttpResponseHandler()
			{
				public void onSuccess(String content)
				{
					dlg.dismiss();
					// Parser.parse unwraps the body before fastjson maps it onto Bind; result is
					// compared as a string: "1" continues, "0" means failure, and any other value
					// is reported as the phone already being bound.
					String res = Parser.parse(content);
					Bind r = JSON.parseObject(res, Bind.class);
					
					if(r.result.equals("1"))
					{
						// The inputs are saved only after the server accepts them, so a failed
						// attempt does not change what the next visit pre-fills.
						Pref.putString(WorkLoginActivity.this, "BINDCOMP", compcode);
						Pref.putString(WorkLoginActivity.this, "BINDNAME", user);
						updInfo(r.compName,r.compid,r.stfid);
					}
					else if(r.result.equals("0"))
					{
						toast("未绑定成功，请与管理员联系");
					}
					else
					{
						toast("该手机号已绑定，请解除绑定后再进行操作");
					}
				}
				
				public void onFailure(Throwable error, String content)
				{
					dlg.dismiss();
					toast("未获取后台系统数据");
				}
			});
		}
	}
	
	/**
	 * Second step of the bind, called only from bind's success branch; compName, compid and empid
	 * are the values the first response returned, with empid taken from its stfid.
	 */
	private void updInfo(final String compName, final String compid, final String empid)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		// This call uses the root stored under "ROOT", as bind does.
		String url = root + Const.BIND_STFINFO;
		RequestParams params = new RequestParams();		
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("compname", compName);
		params.put("compid", compid);
		params.put("empid", empid);
		client.post(url, params, new AsyncHttpResponseHandler()
		{
			public void onSuccess(String content)
			{
				String res = Parser.parse(content);
				Response r = JSON.parseObject(res, Response.class);
				
				if(r.result.equals("1"))
				{
					toast("绑定成功");
					// HRMCHECK always receives "1" here, since this branch only runs when result
					// is "1".
					Pref.putString(WorkLoginActivity.this, "HRMEMPID", empid);
					Pref.putString(WorkLoginActivity.this, "HRMCOMP", compid);
					Pref.putString(WorkLoginActivity.this, "HRMCOMPNAME", compName);
					Pref.putString(WorkLoginActivity.this, "HRMCHECK", r.result);
					// A fresh main screen is started, then this screen and the previously open
					// main screen are closed through its static instance, so the user lands on a
					// reloaded main screen.
					startActivity(new Intent(WorkLoginActivity.this, BreadQActivity.class));
					WorkLoginActivity.this.finish();
					BreadQActivity.instance.finish();
				}
				else
				{
					toast("未绑定成功，请与管理员联系");
				}
			}

			public void onFailure(Throwable error, String content)
			{
				toast("未获取APP数据");
			}
		});
	}
	
	/**
	 * fastjson fills these public fields from response keys of the same names; keys absent from
	 * the response leave their field null.
	 */
	private static class Bind
	{
		public String result;
		public String compName;
		public String compid;
		public String stfid;
	}
	
	/**
	 * Hooks that Base reads to set the title text, the content layout and whether a title bar is
	 * shown.
	 */
	@Override
	protected String $getTitle() 
	{
		return "工作台绑定";
	}

	@Override
	protected int $getLayout() 
	{
		return R.layout.work_login;
	}

	@Override
	protected boolean needTitle() 
	{
		return true;
	} 
}

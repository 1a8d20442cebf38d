/*
 * Shows a dialog with two password fields and, when both are filled and equal, posts that value to
 * the server and reports the result in a toast. UpdPwd must run first because it stores the
 * Context that checkPwd and toast use. The confirm button hands the inflated view to checkPwd,
 * which reads the fields and builds the request from stored preferences. It dismisses its progress
 * dialog in both network callbacks.
 */
package com.example.mi.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class UpdatePassWord {

	private Context context;

	/**
	 * The dialog layout is inflated without a parent, and the positive button's listener captures
	 * that view so checkPwd can find the two EditText fields later.
	 */
	public void UpdPwd(Context con) {
		context = con;
		final View v = LayoutInflater.from(context).inflate(R.layout.dialog,
				null);
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle("修改密码");
		ad.setView(v);
		ad.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkPwd(v);
			}
		});
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ad.show();
	}

	private void checkPwd(View v) {
		EditText oldpwd = (EditText) v.findViewById(R.id.oldpwd);
		EditText newpwd = (EditText) v.findViewById(R.id.newpwd);
		String pwdold = oldpwd.getText().toString();
		String pwdnew = newpwd.getText().toString();
		if (!TextUtils.isEmpty(pwdold) && !TextUtils.isEmpty(pwdnew)) {
			// The request goes out only when the two entries are identical; a difference or an
			// empty field shows a toast instead and sends nothing.
			if (pwdold.equals(pwdnew)) {
				AsyncHttpClient client = new AsyncHttpClient();
				// Server root, company code and staff id come from stored preferences; the url is
				// the root followed by the path constant.
				String root = Pref.getString(context, "ROOT", null);
				String url = root + Const.MI_MA_XIU_GAI;
				RequestParams params = new RequestParams();
				String comp = Pref.getString(context, "COMP", null);
				String stfid = Pref.getString(context, "STFID", null);
				params.put("compCode", comp);
				params.put("stfid", stfid);
				params.put("pwd", pwdnew);
				final ProgressDialog dlg = ProgressDialog.show(context, "", "稍等");
				client.post(url, params, new AsyncHttpResponseHandler() {

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(String response) {
						dlg.dismiss();
						String json = Parser.parse(response);
						Response r = null;
						// A reply that cannot be parsed leaves r null, so it reaches the failure
						// toast just as a result other than "1" does.
						try {
							r = JSON.parseObject(json, Response.class);
						} catch (Exception e) {
							r = null;
						}
						if (r != null && "1".equals(r.result)) {
							toast("修改成功！");
						} else {
							toast("失败！");
						}
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onFailure(Throwable e, String response) {
						dlg.dismiss();
						toast("网络出错");
					}

				});
			} else {
				toast("请输入相同的密码！");
			}
		} else {
			toast("请输入完整");
		}

	}

	private void toast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}

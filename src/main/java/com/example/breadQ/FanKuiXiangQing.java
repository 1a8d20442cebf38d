/*
 * Shows a feedback item inherited from `RenWuXiangQing`, with its image and two actions: close
 * (`JIE_AN`) or return (`TUI_HUI`). Both actions post to the same endpoint, told apart by the
 * "flag" value. A return requires a comment. A success reply finishes with RESULT_OK.
 */
package com.example.breadQ;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.ImageUtil;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class FanKuiXiangQing extends RenWuXiangQing {

	/**
	 * Button actions, sent as flag "1" for close and "2" for return.
	 */
	private static final int JIE_AN = 1;
	private static final int TUI_HUI = 2;

	@Override
	protected String $getTitle() {
		return "反馈详情";
	}

	@Override
	protected void paint() {
		super.paint();
		ImageView iv = (ImageView) findViewById(R.id.img);
		// With no image URL the view stays empty, and tapping it does nothing.
		if (null != item.url) {
			ImageUtil.smartLoadImg(item.url, iv);
		}
		Button btn1 = (Button) findViewById(R.id.btn1);
		Button btn2 = (Button) findViewById(R.id.btn2);
		btn1.setText("结案");
		btn2.setText("退回");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img:
			if (null != item.url) {
				Intent i = new Intent(this, ViewFullImg.class);
				i.putExtra("url", item.url);
				startActivity(i);
			}
			break;
		case R.id.btn1:
			post(JIE_AN);
			break;
		case R.id.btn2:
			post(TUI_HUI);
			break;
		}
	}

	@Override
	protected void post(final int type) {
		// With no item loaded, nothing is sent.
		if (null == item) {
			return;
		}
		EditText vComment = (EditText) findViewById(R.id.comment);
		String comment = vComment.getText().toString();
		if (TUI_HUI == type && TextUtils.isEmpty(comment)) {
			toast("必须填写退回理由");
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			String root = Pref.getString(this, "ROOT", null);
			String url = root + Const.FAN_KUI;
			RequestParams params = new RequestParams();
			String comp = Pref.getString(this, "COMP", null);
			String stfid = Pref.getString(this, "STFID", null);
			params.put("compCode", comp);
			params.put("stfid", stfid);
			params.put("id", item.id);
			params.put("context", comment);
			// "typ" is always "2" here; the image keys are always sent empty.
			params.put("typ", "2");
			params.put("flag", JIE_AN == type ? "1" : "2");
			params.put("imgfile", "");
			params.put("suffix", "");
			final ProgressDialog dlg = ProgressDialog.show(this, "", "稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					dlg.dismiss();
					String json = Parser.parse(response);
					Response r = JSON.parseObject(json, Response.class);
					// `result` is compared as the string "1".
					if (r.result.equals("1")) {
						toast("成功");
						setResult(RESULT_OK);
						finish();
					} else {
						toast("失败");
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					dlg.dismiss();
					toast("网络出错");
				}
			});
		}
	}

}

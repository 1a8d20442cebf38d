/*
 * Lets the user write a report about another staff member and post it to the server. onCreate
 * attaches a TextWatcher that keeps a counter label such as "37/100" and trims input past 100
 * characters. It also sets a button handler that checks the connection and rejects empty text. The
 * handler then posts the company code, the user's own staff id, the intent's "json" extra as the
 * reported id, and the text. A reply whose result is "1" closes the screen; any other reply shows
 * a failure toast and leaves the screen open.
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.util.CheckNetworkConnectState;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 联系人 = 联系人界面 = 人名资料界面 = 举报界面
 * */
public class ContactsFriendsReportActivity extends Base{
	private EditText mReport;//举报内容
	private TextView mTx;//展示字数
	private Button mBtu;//举报按钮
	/**
	 * Limit checked in afterTextChanged; the counter label hardcodes the same 100 as text.
	 */
	private int maxNumber = 100;//最大输入字数
	/**
	 * Added to the text length when the label is built; nothing here changes it from 0, so the
	 * label shows the text length alone.
	 */
	private int mixNumber = 0;//当前字数
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReport = (EditText) findViewById(R.id.friend_report_e);
		mTx = (TextView) findViewById(R.id.friend_report_t);
		mBtu = (Button) findViewById(R.id.friend_report_b);
		// Sets the label to "0/100" before any typing, since the watcher only runs after the first
		// change.
		mTx.setText(mixNumber+"/100");
		mReport.addTextChangedListener(mTextwatcher);
		
		// The "json" extra is sent unchanged as empid, the reported person's id; it is final so
		// the click listener can capture it.
		final String json = getIntent().getStringExtra("json");
		mBtu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/*
				 * compCode = 公司简码
		   			stfid = 操作者MSTFID
		    		empid = 被举报者MSTFID
		    		opinion = 举报内容
		          	返回值：处理结果（0：失败	1：成功）
				 * */
				if (!new CheckNetworkConnectState().isNetworkConnected(
						ContactsFriendsReportActivity.this)) {
					// Stops before any request is built when there is no connection.
					toast("未连接网络,请检查！");
				} else {
					String root = Pref.getString(ContactsFriendsReportActivity.this, "ROOT", null);
					String opinion = mReport.getText().toString();
					// Empty text is rejected locally with a prompt, so no request is sent.
					if (TextUtils.isEmpty(opinion)) {
						toast("请输入举报内容！");
					}else {
						String stfid = Pref.getString(
								ContactsFriendsReportActivity.this, "STFID", null);
						String comp = Pref.getString(
								ContactsFriendsReportActivity.this, "COMP", null);
						AsyncHttpClient client = new AsyncHttpClient();
						// The endpoint is the "ROOT" preference followed by the REPORT_USER path.
						String url = root + Const.REPORT_USER;
						RequestParams params = new RequestParams();
						params.put("compCode",comp);
						params.put("stfid",stfid);
						params.put("empid",json);
						params.put("opinion",opinion);
						client.post(url, params,new AsyncHttpResponseHandler() {
									
									@Override
									public void onSuccess(String response) {
										String json = Parser.parse(response);
										Response r = JSON.parseObject(json,
												Response.class);
										// Only a result of exactly "1" counts as success, matching
										// the contract above; "0" or any other value keeps the
										// text so the user can retry.
										if (r.result.equals("1")) {
											toast("提交成功！");
											finish();
										}else {
											toast("提交失败！");
										}
									}
									@Override
									public void onFailure(Throwable error) {
										// Called on network or HTTP failure; the screen stays open
										// with the text intact.
										toast("未获取APP数据");
									}
								});
					}
				}
			}
		});
	}
	
	/**
	 * 输入监听
	 */
	TextWatcher mTextwatcher = new TextWatcher() {
		// Latest text from onTextChanged, whose length afterTextChanged compares with maxNumber.
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s,int start, int before, int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int star, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// With mixNumber at 0, typing 37 characters gives 37 and the label "37/100".
			int number = mixNumber + s.length();
			mTx.setText(number + "/100");
			editStart = mReport.getSelectionStart();
			editEnd = mReport.getSelectionEnd();
			if (temp.length() > maxNumber) {
				toast("你的输入的字数已经超过了限制！");
				// Removes the characters past the limit just before the cursor; with 100 characters
				// and the cursor at the end, typing one more gives editStart 101 and deletes range
				// 100..101. The delete fires this watcher again, which sets editStart to the cursor
				// after it.
				s.delete(editStart - (temp.length() - maxNumber), editEnd);
				// Saved before setText, which resets the cursor.
				int tempSelection = editStart;
				// setText moves the cursor, so the cursor is put back where the removed characters
				// stood.
				mReport.setText(s);
				mReport.setSelection(tempSelection);
			}
		}
	};
	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "举报此用户";
	}

	@Override
	protected int $getLayout() {
		return R.layout.contacts_friend_report;
	}
	
	
	@Override
	public void back(View v) {
		// Runs the Base back handling first, then swaps in the back-navigation animation pair.
		super.back(v);
		overridePendingTransition(R.anim.animations_back_in,R.anim.animations_back_out);
	}

}

/*
 * Lets the user write a report of up to 100 characters about a topic and posts it to the
 * REPORT_POST address. onCreate binds the views, starts the counter at "0/100" and attaches
 * mTextwatcher, which keeps the counter current and trims any overflow. The button listener checks
 * that the text is not empty, posts it with the stored company and staff ids, and closes the
 * screen when the server's result is "1".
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

import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class TalkNewToicpReportActivity extends Base {
	 private EditText mReport;
	 private TextView mTx;	
	 private Button mBtu;
	 private int maxNumber=100;
	 /**
	  * Keeps Java's default 0 in the shown code, so the counter shows just the text length.
	  */
	 private int mixNumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReport=(EditText)findViewById(R.id.friend_report_e);
		mTx=(TextView)findViewById(R.id.friend_report_t);
		mBtu=(Button)findViewById(R.id.friend_report_b);
		mTx.setText(mixNumber+"/100");
		mReport.addTextChangedListener(mTextwatcher);
		// The "json" extra is the reported topic's id; the report goes out as ContactsFriendsReportActivity's does.
		final String json = getIntent().getStringExtra("json");
		mBtu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String opinion = mReport.getText().toString();
				// Empty text returns before any request is built.
				if (TextUtils.isEmpty(opinion)) {
					toast("请输入举报内容！");
					return;
				}
				RequestParams params = new RequestParams();
				params.put("compCode", Pref.getString(TalkNewToicpReportActivity.this, "COMP", null));
				params.put("stfid", Pref.getString(TalkNewToicpReportActivity.this, "STFID", null));
				params.put("id", json);
				params.put("opinion", opinion);
				String root = Pref.getString(TalkNewToicpReportActivity.this, "ROOT", null);
				new AsyncHttpClient().post(root + Const.REPORT_POST, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						Response r = JSON.parseObject(Parser.parse(response), Response.class);
						// On success finish() closes the screen; on failure the activity stays
						// open with the text kept, so the user can resend.
						if (r.result.equals("1")) {
							toast("提交成功！");
							finish();
						} else {
							toast("提交失败！");
						}
					}

					@Override
					public void onFailure(Throwable error) {
						toast("未获取APP数据");
					}
				});
			}
		});
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "举报此话题";
	}

	@Override
	protected int $getLayout() {
		return R.layout.contacts_friend_report;

	}
	

	// Updates the character counter and trims input beyond maxNumber
	TextWatcher mTextwatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		// Text as of the last onTextChanged, which runs before afterTextChanged for the same edit.
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
 
		@Override
		public void afterTextChanged(Editable s) {
			// At 101 characters this shows "101/100" for a moment, until the delete below runs the
			// watcher again.
			int num = mixNumber + s.length();
			mTx.setText(num + "/100");
			editStart = mReport.getSelectionStart();
			editEnd = mReport.getSelectionEnd();
			if (temp.length() > maxNumber) {
				toast("你的输入的字数已经超过了限制！");
				// Removes the characters past the limit before the cursor through the selection end;
				// typing a 101st character at the end removes range [100, 101). The delete fires this
				// watcher again, which sets editStart to the cursor after it.
				s.delete(editStart - (temp.length() - maxNumber), editEnd);
				// setText fires the watcher again and may change editStart, so the cursor position
				// is saved locally first: after trimming 101 characters back to 100, tempSelection
				// is 100 and the cursor returns there.
				int tempSelection = editStart;
				mReport.setText(s);
				mReport.setSelection(tempSelection);
			}
		}
	};
	
}

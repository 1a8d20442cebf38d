/*
 * Collects a feedback message, shows a live character count against a 200-character limit, and
 * posts the text to the server. The click listener checks connectivity and that the text is not
 * empty. It then sends compCode, stfid and opinion to the ROOT preference plus Const.FEED_BACK.
 * The reply goes through Parser.parse, is read as a Response, and the screen closes when result is
 * "1". The TextWatcher shares mEditFeeback and mTextFeeback with onCreate and trims input past
 * maxNumber as it is typed.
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

public class FeeBackActivity extends Base{

	private EditText mEditFeeback;
	private TextView mTextFeeback;
	private Button mFeeback;
	/**
	 * The watcher enforces this limit, but the "/200" in the counter text is written separately
	 * and would not follow a change here.
	 */
	private int maxNumber = 200;
	/**
	 * This keeps its default of 0 in the code shown, so the counter shows only the text length;
	 * for example, 5 typed characters display "5/200".
	 */
	private int mixNumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.feedback_Txt).setVisibility(View.GONE);
		findViewById(R.id.feedback_TxtComp).setVisibility(View.GONE);
		
		mEditFeeback = (EditText) findViewById(R.id.user_feeback_tx);
		mTextFeeback = (TextView) findViewById(R.id.user_feeback_text);
		mFeeback = (Button) findViewById(R.id.user_feeback_button);
		
		mTextFeeback.setText(mixNumber+"/200");
		mFeeback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CheckNetworkConnectState cnc = new CheckNetworkConnectState();
				boolean netState = cnc.isNetworkConnected(FeeBackActivity.this);
				if(!netState) {
					toast("未连接网络,请检查！");
				} else {
					// ROOT and STFID are read at click time with a null default, so they must
					// already be stored for the URL and the staff id to be set.
					String root = Pref.getString(FeeBackActivity.this, "ROOT", null);
					String comp = "BREAD";
					String opinion = mEditFeeback.getText().toString();
					if(TextUtils.isEmpty(opinion)) {
						toast("请输入反馈意见！");
					} else {
						String stfid = Pref.getString(FeeBackActivity.this, "STFID", null);
						AsyncHttpClient client = new AsyncHttpClient();
						String url = root + Const.FEED_BACK;
						RequestParams params = new RequestParams();
						params.put("compCode", comp);
						params.put("stfid", stfid);
						params.put("opinion", opinion);
						// The post runs asynchronously, and the screen stays open until a "1"
						// result arrives. Any other result only shows a toast, so the user can
						// send again.
						client.post(url, params, new AsyncHttpResponseHandler(){
							@Override
							public void onSuccess(String arg1) {
								arg1 = Parser.parse(arg1);
								Response r = JSON.parseObject(arg1, Response.class);
								if(r.result.equals("1")) {
									toast("提交成功！");
									finish();
								} else {
									toast("提交失败！");
								}
							}
							@Override
							public void onFailure(Throwable arg0) {
								toast("数据接口错误");
							}
						});
					}
				}
			}
		});
		// 添加TextWatcher类的对象
		mEditFeeback.addTextChangedListener(mTextwatcher);
	}
	//TextWatcher类，这个类用于监听EditText输入字数的改变
    TextWatcher mTextwatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart ;  
        private int editEnd ;
        public void onTextChanged(CharSequence s, int start, int before, 
                int count) {
            temp = s;
        }
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            
        }
        public void afterTextChanged(Editable s) {
        	int number = mixNumber + s.length();
        	mTextFeeback.setText(number + "/200");
            // The selection is read after the edit, so editStart sits just past the newly entered
            // characters.
            editStart = mEditFeeback.getSelectionStart();  
            editEnd = mEditFeeback.getSelectionEnd();
            //如果输入的字数超过了限制的最大字数
            if(temp.length() > maxNumber) {
            	toast("你的输入的字数已经超过了限制！");
                
                //这行代码删除新输入的字数
                int excess = temp.length() - maxNumber;
                // Removes only the overflow just before the cursor. For example, 198 characters
                // plus 5 pasted at the end give length 203 and excess 3, so positions 200 to 203
                // are deleted, leaving 200.
                s.delete(editStart - excess, editEnd);
                int tempSelection = editStart;
                // setText fires the watcher again, but the text is now at the limit, so the
                // trimming branch is not re-entered.
                mEditFeeback.setText(s);
                //将之前光标所在为位置赋予新设置的字符串中，这样光标就不会处于最开始的位置
                mEditFeeback.setSelection(tempSelection);
            }
           
        }
    };
	/**
	 * These overrides give Base the title-bar flag, the title and the layout.
	 */
	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "意见反馈";
	}

	@Override
	protected int $getLayout() {
		return R.layout.feedback;
	}
}

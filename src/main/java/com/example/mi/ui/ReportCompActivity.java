/*
 * Shows a report screen built on the feedback layout: the "comp" extra is displayed at the top and
 * later sent with the typed description. Tapping the button posts compCode, stfid, comp and note
 * to the ROOT preference plus Const.JOB_FEEDBACK. A result of "1" shows a success toast and closes
 * the screen. Any other result leaves it open with a failure toast, so the user can resubmit.
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class ReportCompActivity extends Base implements View.OnClickListener{

	private TextView mTxtComp;
	private EditText mET;
	private Button mBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	private void initView() {
		mET=(EditText) findViewById(R.id.user_feeback_tx);
		mET.setHint("请输入详细描述");
		
		mBtn=(Button) findViewById(R.id.user_feeback_button);
		mBtn.setOnClickListener(this);
		
		mTxtComp=(TextView) findViewById(R.id.feedback_TxtComp);
		mTxtComp.setText(getIntent().getStringExtra("comp"));
		
		// Hides a view from the shared feedback layout that this report screen does not use.
		findViewById(R.id.user_feeback_text).setVisibility(View.GONE);
	}
	@Override
	protected String $getTitle() {
		return "举报";
	}
	@Override
	protected boolean needTitle() {
		return true;
	}
	@Override
	protected int $getLayout() {
		return R.layout.feedback;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_feeback_button:
			report();
			break;
		}
	}
	private void report() {
		String root = Pref.getString(this,"ROOT", null);
		// compCode is the fixed value "BREAD", while stfid and ROOT come from stored preferences.
		String comp="BREAD";
		String stfid = Pref.getString(this,"STFID", null);
		AsyncHttpClient client = new AsyncHttpClient();
        String url=root+Const.JOB_FEEDBACK;
        RequestParams params = new RequestParams();
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("comp", getIntent().getStringExtra("comp"));
		// No length check precedes the request, so a blank description is posted as an empty note.
		params.put("note", mET.getText().toString().trim());
        // The response arrives asynchronously, and the screen is only finished after the server
        // answers "1".
        client.post(url, params, new AsyncHttpResponseHandler(){
   		 public void onSuccess(String data){                      // 请求成功
                 String str =Parser.parse(data);
             Response clazz=JSON.parseObject(str, Response.class);
              if(clazz.result.equals("1")){
            	  toast("提交成功！");
            	  finish();
              }else{
            	  toast("提交失败！");
              }              
   	 }
   	 public void onFailure(Throwable error) {
 		    	toast("未获取APP数据");
 			}
        });
		
	}
}

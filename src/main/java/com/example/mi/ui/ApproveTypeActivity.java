/*
 * Shows the verification state named by the "type" extra, which picks both title and layout. "0"
 * gives the waiting title with the approve_type_fail layout, "1" the success title and layout, and
 * any other value the failure title with the waiting layout.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.example.breadQ.Base;
import com.example.breadQ.R;

/**
 * 
 * 认证状态----等待认证，认证成功，认证失败
 * 
 * 
 */
public class ApproveTypeActivity extends Base{
	private Button mBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String type = getIntent().getStringExtra("type");	
		// Only type "2" wires the button, which opens ApproveActivity and closes this screen.
		if ("2".equals(type)) {
			mBtn = (Button)findViewById(R.id.approve_type_waiting_Btn);
			mBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ApproveTypeActivity.this, ApproveActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}		
	}
	@Override
	protected String $getTitle() {
		String type = getIntent().getStringExtra("type");
		return "0".equals(type) ? "等待认证" : ("1".equals(type) ? "认证成功" : "认证失败");
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected int $getLayout() {
		String type = getIntent().getStringExtra("type");
		return "0".equals(type) ? R.layout.approve_type_fail : ("1".equals(type) ? R.layout.approve_type_succeed : R.layout.approve_type_waiting);
	}
}

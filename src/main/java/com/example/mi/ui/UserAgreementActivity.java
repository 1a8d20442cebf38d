/*
 * Shows the registration-agreement screen under a title bar, with two tappable text views: one
 * places a call to a fixed tel: URI and the other opens a fixed web address.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.breadQ.Base;
import com.example.breadQ.R;

public class UserAgreementActivity extends Base implements View.OnClickListener {
	private TextView mTxtPhone, mTxtHtml;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		mTxtPhone = (TextView) findViewById(R.id.user_agreement_TxtPhone);
		mTxtPhone.setOnClickListener(this);
		mTxtHtml = (TextView) findViewById(R.id.user_agreement_TxtHtml);
		mTxtHtml.setOnClickListener(this);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "面包圈用户注册协议";
	}

	@Override
	protected int $getLayout() {
		return R.layout.user_agreement;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.user_agreement_TxtPhone:
			// ACTION_CALL dials immediately rather than opening the dialer, so it needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:000-00000000"));
			startActivity(intent);
			break;

		case R.id.user_agreement_TxtHtml:
			Uri uri = Uri.parse("http://www.company.example");
			// ACTION_VIEW on an http URI lets the system pick an app, such as a browser, to show
			// the page.
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;

		}
	}

}

/*
 * A screen built on Base that supplies the about layout, asks for a title bar with the app QR-code
 * download caption, and registers itself as the click listener on the about_note text view.
 */
package com.example.breadQ;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class About extends Base implements View.OnClickListener{

	private TextView mUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		mUrl = (TextView) findViewById(R.id.about_note);
		mUrl.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		v.getId();
		
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "APP下载二维码";
	}

	@Override
	protected int $getLayout() {
		return R.layout.about;
	}
	
	

}

/*
 * Entry screen with three tap targets. The button and the text both open WorkLoginActivity, and
 * the surrounding layout opens a fixed web address in whatever app handles ACTION_VIEW for it. The
 * layout is inflated without a parent, so attributes that need a parent layout are not applied.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.breadQ.R;

public class FragmentWorkLogin extends Fragment
{
	private TextView  mnut01; 
	private Button	  mnut02;
	private LinearLayout mLL;
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.work_log,null);
		Setlistener(view);
		return view;
	}
	private void Setlistener(View view) 
	{
		mnut02 = (Button)view.findViewById(R.id.work_button02);
		mnut02.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(getActivity(), WorkLoginActivity.class);
				startActivity(intent);
			}
		});
		
		mnut01 = (TextView)view.findViewById(R.id.work_button01);
		mnut01.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(getActivity(), WorkLoginActivity.class);
				startActivity(intent);
			}
		});
		mLL = (LinearLayout)view.findViewById(R.id.log_LL);
		mLL.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// An implicit VIEW intent lets the system choose the browser. If no app can handle
				// it, startActivity throws.
				Uri uri = Uri.parse("http://www.portal.example");     
		        Intent it = new Intent(Intent.ACTION_VIEW, uri);     
		        startActivity(it); 
			}
		});
	}
	

}

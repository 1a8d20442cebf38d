/*
 * Edits a current address kept as one string, "region#detail". The "str" extra is split at '#'
 * into a region label and detail text. Tapping the region row opens `CitySelect1Activity` with a
 * `City` parsed from the label, and the chosen city replaces the label when the screen returns.
 * The button sends the rejoined string back as "CurrentAddress" with `RESULT_OK`. The label is
 * "province-city-district", or only "city-district" for four named provinces.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.mi.city.City;
import com.example.mi.city.CitySelect1Activity;

public class NowAddressActivity extends Base {
	 private EditText mEt;
	 private Button mBtn;
	 private City city;
	 private TextView mTxt;
	 private LinearLayout mLL;
	 private String string;
	 private String sheng;
	 private String shi;
	 private String qu;
	 private String mStr[];
	 private String str;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		mLL=(LinearLayout) findViewById(R.id.NowAddress_LL);
		str=getIntent().getStringExtra("str");
		mTxt=(TextView) findViewById(R.id.NowAddress_Txt);
		mEt=(EditText) findViewById(R.id.NowAddress_Et);
		// A non-empty string is split at '#'; for example "A-B-C#Road 1" gives the label "A-B-C"
		// and the detail "Road 1". An empty string leaves both fields blank.
		if(str.length()>0){
			mStr=str.split("#");
			mTxt.setText(mStr[0]);
			mEt.setText(mStr[1]);
			// Puts the cursor at the end of the detail text.
			mEt.setSelection(mStr[1].length());
		}
		mLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(NowAddressActivity.this, CitySelect1Activity.class);
				City cityDZ=new City();
				if(mTxt.getText().toString().trim().length()>0){
					// Three parts means the label holds province, city and district in that order.
					if(mTxt.getText().toString().trim().split("-").length==3){
						sheng=mTxt.getText().toString().trim().split("-")[0];
						shi=mTxt.getText().toString().trim().split("-")[1];
						qu=mTxt.getText().toString().trim().split("-")[2];
					}else{
						// A two-part label is the municipality form: "X市-Y" gives province "X",
						// city "X市" and district "Y".
						sheng=mTxt.getText().toString().trim().split("-")[0].replace("市", "");
						shi=mTxt.getText().toString().trim().split("-")[0];
						qu=mTxt.getText().toString().trim().split("-")[1];
					}
				}else{
					// Placeholder values are sent when no region has been chosen yet.
					sheng="省";
					shi="市";
					qu="区";
				}
				cityDZ.setProvince(sheng);
				cityDZ.setCity(shi);
				cityDZ.setDistrict(qu);
				intent.putExtra("city", cityDZ);
				// Request code 1 is the one `onActivityResult` checks for.
				startActivityForResult(intent, 1);				
			}
		});
		mBtn=(Button) findViewById(R.id.NowAddress_Btn);
		mBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Whitespace-only input counts as empty and is cleared.
				if(mEt.getText().toString().trim().equals("")){
					toast("请输入完整");
					mEt.setText("");
				}else{					
					// Joins the trimmed label and detail with '#', the same format `initView`
					// splits.
					string=mTxt.getText().toString().trim()+"#"+mEt.getText().toString().trim();
					Intent mData = new Intent();
					mData.putExtra("CurrentAddress", string);
					setResult(RESULT_OK, mData);
					finish();
				}
				
			}
		});
		
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "现住地址";
	}

	@Override
	protected int $getLayout() {
		return R.layout.nowaddress;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a city-select result for request 1 is handled; other results leave the label
		// unchanged.
		if(resultCode==CitySelect1Activity.RESULT_CITY&&requestCode==1){
			city=data.getParcelableExtra("city");
			// These four names get the two-part label that the click handler's else branch parses
			// back; the match ignores case only.
			if(city.getProvince().equalsIgnoreCase("北京")||city.getProvince().equalsIgnoreCase("上海")||city.getProvince().equalsIgnoreCase("天津")||city.getProvince().equalsIgnoreCase("重庆")){
		 		mTxt.setText(city.getCity()+"-"+city.getDistrict());
			} else {
		 		mTxt.setText(city.getProvince()+"-"+city.getCity()+"-"+city.getDistrict());	
			}
		}
	}

}

/*
 * Shows the signed-in staff member's profile screen and routes its rows to other screens. Creating
 * the view ensures the image folder exists, hides a layout bar and wires the click handlers. Each
 * time the fragment becomes visible it requests the profile once and the red-dot state every time;
 * onResume refreshes the red dot again. Every request posts compCode and stfid read from Pref to
 * the ROOT address plus an endpoint. A non-cancelled return from MessageActivity sets flag again
 * so the profile is reloaded.
 */
package com.example.mi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.File;

public class Fragment_Me extends Fragment implements View.OnClickListener {
	public static final String TAG = Fragment_Me.class.getSimpleName();
	private ImageView mImgV;
	private TextView mTxtName;
	private TextView mTxtContent;
	private View view;
	private ImageView mImg;
	private TextView mTxtInfo;
	private TextView tv;
	private ImageView iv;
	private LinearLayout bt;
	String checkid;
	String placeholder;
	/**
	 * Gates load(): load clears it before sending, so later visibility changes skip the profile
	 * request until onActivityResult sets it back to true.
	 */
	Boolean flag =true;
	/**
	 * Only loadApproveType uses this shared instance; load and loadred each build a local
	 * RequestParams.
	 */
	public RequestParams params =new RequestParams();
	public static final String PATH_SDCARD =Environment.getExternalStorageDirectory().getPath();
	public static final String PATH_BREADQ =PATH_SDCARD+"/mianbaoQ";
	/**
	 * For example, this resolves to <external storage>/mianbaoQ/Img, fixed once when the class is
	 * initialised.
	 */
	public static final String PATH_IMAGE= PATH_BREADQ+"/Img";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflating with a null parent means the layout root gets no layout params from container.
		view = inflater.inflate(R.layout.me, null);
		mImg = (ImageView) view.findViewById(R.id.me_Img);
		// Red-dot indicator whose visibility loadred sets.
		iv=(ImageView) view.findViewById(R.id.me_item2_txt_new);
		tv=(TextView) view.findViewById(R.id.title_id);
		tv.setText("我");
		bt=(LinearLayout) view.findViewById(R.id.line);
		bt.setVisibility(View.GONE);
		initDirs();
		// initView must run before any response handler writes to the profile views it binds.
		initView(view);
		return view;
	}
	/**
	 * mkdirs creates PATH_IMAGE and any missing parent folders, and an existing folder is left
	 * untouched.
	 */
	private void initDirs() {
		File book =new File(PATH_IMAGE);
		if(!book.exists()){
			book.mkdirs();
			}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The profile request goes out only while flag is true, but the red-dot request is sent on
		// every visible call.
		if(isVisibleToUser){
			load(view);
			loadred();
		}
	}

	private void load(View view) {
		if (flag) {
			flag =false;
			AsyncHttpClient client = new AsyncHttpClient();
			String root = Pref.getString(getActivity(), "ROOT", null);
			String url = root + Const.VIEW_EMP_INFO;
			RequestParams params = new RequestParams();
			final String comp = Pref.getString(getActivity(), "COMP", null);
			final String stfid = Pref.getString(getActivity(), "STFID", null);
			params.put("compCode", comp);
			params.put("stfid", stfid);
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					// Parser.parse turns the raw response into JSON text, and fastjson fills
					// Item's public fields by name.
					String json = Parser.parse(response);
					Item item = JSON.parseObject(json, Item.class);
					// When name equals this fixed string, only the phone and percentage are shown,
					// and company, badge and avatar keep their previous state.
					if("xC1dsVjawuc=".equals(item.name)){
						mTxtName.setText(item.phone);
						// perinfo is shown as text with a percent sign appended, e.g. "80" becomes
						// "80%".
						mTxtInfo.setText(item.perinfo+"%");
					}else{
						// A null or empty company hides the line, and onActivityResult makes it
						// visible again before reloading.
						if("".equals(item.comp)||item.comp==null){
							mTxtContent.setVisibility(View.GONE);
						}else{
							mTxtContent.setText(item.comp);
						}
						// Only idenstyle "1" shows the badge; any other value, including null,
						// hides it.
						if("1".equals(item.idenstyle)){
							mImgV.setVisibility(View.VISIBLE);
						}else{
							mImgV.setVisibility(View.GONE);
						}
						
						mTxtName.setText(item.name);
						mTxtInfo.setText(item.perinfo+"%");
						// An image path ending in "png" uses a built-in drawable, where sex "男"
						// picks man and any other value woman. Other paths load through Picasso,
						// resized to 200x200 and centre-cropped, with that same drawable on error.
						if(item.imgfile.endsWith("png")){
							mImg.setImageResource("男".equals(item.sex) ? R.drawable.man
									: R.drawable.woman);
						}else{
							Picasso.with(getActivity())
							.load(item.imgfile)
							.error("男".equals(item.sex) ? R.drawable.man
									: R.drawable.woman).resize(200, 200).centerCrop()
									.into(mImg);
						}
						
					}
				}

				@Override
				public void onFailure(Throwable e, String response) {
					// flag stays false here, so the profile is not requested again until
					// onActivityResult resets it.
					Toast.makeText(getActivity(), "未获取APP数据",
							Toast.LENGTH_SHORT).show();

				}

			});
		}
	}
	/**
	 * Has no guard, so it runs on every visible hint and every resume.
	 */
	private void loadred(){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.LOAD_ALLRED;
		RequestParams params = new RequestParams();
		final String comp = Pref.getString(getActivity(), "COMP", null);
		final String stfid = Pref.getString(getActivity(), "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				String json=Parser.parse(response);
				Response result = JSON.parseObject(json, Response.class);
				// Result "1" shows the indicator, and any other value hides it.
				if("1".equals(result.result)){
					iv.setVisibility(View.VISIBLE);
				}else{
					iv.setVisibility(View.GONE);
				}
				
			}
			@Override
			public void onFailure(Throwable e, String response) {
				Toast.makeText(getActivity(), "未获取APP数据",
						Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	@Override
	public void onResume() {
		super.onResume();
		loadred();
	}

	/**
	 * Five rows go to this.onClick, while the header opens MessageActivity for a result under
	 * request code 100.
	 */
	private void initView(View view) {
		mImgV = (ImageView) view.findViewById(R.id.me_ImgV);
		mTxtName = (TextView) view.findViewById(R.id.me_txt_01);
		mTxtContent = (TextView) view.findViewById(R.id.me_txt_02);
		mTxtInfo = (TextView) view.findViewById(R.id.me_txt_04);

		view.findViewById(R.id.me_ll11).setOnClickListener(this);
		view.findViewById(R.id.me_ll1).setOnClickListener(this);
		view.findViewById(R.id.me_ll2).setOnClickListener(this);
		view.findViewById(R.id.me_ll6).setOnClickListener(this);
		view.findViewById(R.id.me_ll9).setOnClickListener(this);
		view.findViewById(R.id.me_LinearLayout).setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), MessageActivity.class);
						startActivityForResult(intent, 100);
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancelled return keeps the current profile.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 100:
			// Returned from the message screen: reload the profile
			mTxtContent.setVisibility(View.VISIBLE);
			// Re-arms the flag guard so load() actually sends the request.
			flag=true;
			load(view);
			break;
		default:
			break;
		}
	} 
	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		switch (arg0.getId()) {
		case R.id.me_ll11:
			loadApproveType();
			break;
		case R.id.me_ll1:
			intent.setClass(getActivity(), MyPurseActivity.class);
			startActivity(intent);
			break;
		case R.id.me_ll2:
			intent.setClass(getActivity(), MyPrivateLetterActivity.class);
			startActivity(intent);
			break;
		
		case R.id.me_ll6:
			intent.setClass(getActivity(), MyPositionOfActivity.class);
			startActivity(intent);
			break;
		case R.id.me_ll9:
			intent.setClass(getActivity(), SettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Asks the auth-state endpoint which approval screen to open, e.g. result "-1" opens
	 * ApproveActivity, while "2" opens ApproveTypeActivity with extra type "2".
	 */
	private void loadApproveType(){
		// Declared final so the response handler can fill and start it.
		final Intent intent=new Intent();
		AsyncHttpClient client=new AsyncHttpClient();
		String root=Pref.getString(getActivity(), "ROOT", null);
		String url=root+Const.STATE_MBQ_AUTH;
		String comp =Pref.getString(getActivity(), "COMP", null);
		final String stfid = Pref.getString(getActivity(), "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json= Parser.parse(response);
				Response r= JSON.parseObject(json, Response.class);
				if(r.result.equals("-1")){
					intent.setClass(getActivity(), ApproveActivity.class);
					startActivity(intent);
				}else{
					intent.setClass(getActivity(), ApproveTypeActivity.class);
					intent.putExtra("type", r.result);
					startActivity(intent);
				}
			}
			@Override
			public void onFailure(Throwable e, String response) {
				Toast.makeText(getActivity(), "未获取APP数据", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * fastjson target for the profile response, with every field kept as text, including the
	 * percentage in perinfo.
	 */
	public static class Item {
		public String sex;
		public String idenstyle;
		public String perinfo;
		public String name;
		public String comp;
		public String phone;
		public String imgfile;
	}

}

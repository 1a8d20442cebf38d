/*
 * Settings screen: each row opens another screen, except the upgrade row, which runs a version
 * check, and the switch-account row, which asks for confirmation and logs out. A version check
 * also runs silently on create to set the version label; flag decides whether the check's result
 * additionally pops a dialog. The version check posts company and staff id, compares the returned
 * version with the installed versionName, and either offers the update through UpdateManager or
 * reports that none exists. Logging out clears some session keys and closes both this screen and
 * the main activity.
 */
package com.example.mi.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.About;
import com.example.breadQ.Base;
import com.example.breadQ.Login;
import com.example.breadQ.R;
import com.example.clazz.UpdateManager;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

@SuppressLint("ResourceAsColor") 
public class SettingActivity extends Base implements View.OnClickListener {
	private LinearLayout mGuanYuMianBaoQ;
	private LinearLayout mShengJiGengXin;
	private LinearLayout mGengGaiMiMa;
	private LinearLayout mYiJianFanKui;
	private LinearLayout mXiaoXiTongZhi;
	private LinearLayout mUserAgreement;
	private LinearLayout mUpdatePhone;
	private TextView BtnQuit;
	private TextView vser;
	/**
	 * 0 means the version check only updates the label; 1, set when the upgrade row is tapped,
	 * also shows a dialog, and nothing here sets it back to 0.
	 */
	int flag = 0;

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "设置";
	}

	@Override
	protected int $getLayout() {
		return R.layout.more_set_up_activity;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		checkUpdate();
	}

	private void initView() {
		BtnQuit = (TextView) findViewById(R.id.more_set_up_ll9);
		vser = (TextView) findViewById(R.id.more_set_up_item2_vser); 
		
		mGuanYuMianBaoQ = (LinearLayout) findViewById(R.id.more_set_up_ll1);
		mShengJiGengXin = (LinearLayout) findViewById(R.id.more_set_up_ll2);
		mGengGaiMiMa = (LinearLayout) findViewById(R.id.more_set_up_ll3);
		mYiJianFanKui  = (LinearLayout) findViewById(R.id.more_set_up_ll7);
		mXiaoXiTongZhi  = (LinearLayout) findViewById(R.id.more_set_up_ll4);
		mUserAgreement  = (LinearLayout) findViewById(R.id.more_set_up_ll8);
		mUpdatePhone  = (LinearLayout) findViewById(R.id.more_set_up_ll6);
		
		BtnQuit.setOnClickListener(this);
		mGuanYuMianBaoQ.setOnClickListener(this);
		mShengJiGengXin.setOnClickListener(this);
		mGengGaiMiMa.setOnClickListener(this);
		mYiJianFanKui.setOnClickListener(this);
		mXiaoXiTongZhi.setOnClickListener(this);
		mUserAgreement.setOnClickListener(this);
		mUpdatePhone.setOnClickListener(this);
	}
	@Override
		public void onClick(View view){
			switch(view.getId()){
			case R.id.more_set_up_ll4://消息通知
				Notification();
				break;
			case R.id.more_set_up_ll6://更换手机号
				userUpdatePhone();
				break;
			case R.id.more_set_up_ll7://意见反馈
				userFeeBack();
				break;
			case R.id.more_set_up_ll2://升级更新
				flag = 1;
				checkUpdate();
				break;
			case R.id.more_set_up_ll8://用户协议
				userAgreement();
				break;
			case R.id.more_set_up_ll1://关于面包圈
				guanYu();
				break;
			case R.id.more_set_up_ll3://修改密码
				xiugai();
				break;
			case R.id.more_set_up_ll9://切换账号
				myOut();
				break;
			}
		}
		/**
		 * 更换手机号
		 */
		private void userUpdatePhone() {
			// Request code 107 is the one matched in onActivityResult.
			startActivityForResult(new Intent(this, MyUpdatePhoneActivity.class),107);
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// This screen closes only when the phone-change screen returns RESULT_OK with no data
			// intent; a result carrying data leaves it open.
			if(resultCode ==RESULT_OK){
				switch (requestCode) {
				case 107:
					if(data == null){
						finish();
					}
					break;
				}
			}
		}
		/**
		 * 用户协议
		 */
		private void userAgreement() {
			startActivity(new Intent(SettingActivity.this, UserAgreementActivity.class));
		}
		/**
		 * 消息通知
		 */
		private void Notification() {
			startActivity(new Intent(SettingActivity.this, MessageNotificationActivity.class));
		}
		/**
		 * 意见反馈
		 */
		private void userFeeBack() {
			startActivity(new Intent(SettingActivity.this, FeeBackActivity.class));
		}
		/**
		 * 修改密码
		 */
		private void xiugai() {
			startActivity(new Intent(SettingActivity.this, UserUpdatePassword.class));
		}
		/**
		 * 关于面包圈
		 */
		private void guanYu() {
			startActivity(new Intent(SettingActivity.this, About.class));
		}
		
		/**
		 * 注销当前账号
		 */
		private void myOut() {
			final Dialog dialog;
			View view = View.inflate(SettingActivity.this, R.layout.del_personal_lable_dialog,null);
			TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);
			dialog_content.setText("确定切换账号吗？");
			final Button OK = (Button) view.findViewById(R.id.del_per_dia_sure);
			final Button Cancel = (Button) view.findViewById(R.id.del_per_dia_cancel);
			dialog = new Dialog(this, R.style.dialog);
			// 设置布局
			dialog.setContentView(view);
			// show the dialog
			dialog.show();
			OK.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View paramView)
				{
					dialog.dismiss();
					logOut();
				}
			});
			Cancel.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					dialog.dismiss();
				}
			});
		}
	
		/**
		 * Parse errors and a null reply end silently, but a network failure shows a toast even for
		 * the silent check made on create.
		 */
		private void checkUpdate(){
			AsyncHttpClient client = new AsyncHttpClient();
			String root = Pref.getString(this, "ROOT", null);
			String url = root+Const.MBQ_VER;
			RequestParams params = new RequestParams();
			String comp = Pref.getString(this, "COMP", null);
			String stfid = Pref.getString(this, "STFID", null);
			params.put("compCode", comp);
			params.put("stfid", stfid);
			client.post(url, params, new AsyncHttpResponseHandler(){ 
				public void onSuccess(String response){
					String json = Parser.parse(response);
					Res r;
					try{
						r = JSON.parseObject(json,Res.class);
					}catch(Exception e){
						return;
					}
					if(r == null){
						return;
					}
					if(hasNewVersion(getVersion(),r.ver)){
						vser.setText("有新版本");
						// An opaque ARGB colour marks the new-version label.
						vser.setTextColor(0xffff9844);
						if(flag == 1){
							doYouWantUpdate(r);
						}
					}else{
						vser.setTextColor(getResources().getColor(R.color.item_tip_text));
						vser.setText("V"+r.ver+"(已是最新版本)");
						if(flag == 1){
							noUpdate();
						}
					}
				};
				public void onFailure(Throwable e, String response){
					toast("未获取APP数据");
				};
			});
			
		}
		
		/**
		 * Returns null if the package lookup fails; hasNewVersion then throws on the null inside
		 * its try and answers false.
		 */
		private String getVersion() {
			PackageManager pm = getPackageManager();
			PackageInfo packageInfo = null;
			try {
				packageInfo = pm.getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return null;
			}
			return packageInfo.versionName;
		}
		
		/**
		 * 按整数逐段比较版本号的前三段
		 */
		private boolean hasNewVersion(String curV, String serverV) {
			try {
				String[] curParts = curV.split("\\.");
				String[] serverParts = serverV.split("\\.");
				for (int i = 0; i < 3; i++) {
					int curVer = Integer.parseInt(curParts[i].trim());
					int serverVer = Integer.parseInt(serverParts[i].trim());
					if (curVer != serverVer) {
						return curVer < serverVer;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return false;
		}
		/**
		 * Version-check reply: ver is compared and shown, url is handed to the downloader, size
		 * and note are only displayed.
		 */
		private static class Res{
			public String ver;
			public String url;
			public String size;
			public String note;
		}
		/**
		 * OK starts the download from r.url and closes the dialog; Cancel only closes it.
		 */
		public void doYouWantUpdate(final Res r){
			final Dialog dialog;
			View view = View.inflate(SettingActivity.this, R.layout.update_app_dialog,null);
			final Button OK = (Button) view.findViewById(R.id.ok);
			final Button Cancel = (Button) view.findViewById(R.id.cancel);
			TextView note = (TextView) view.findViewById(R.id.note_tv);
			TextView version = (TextView) view.findViewById(R.id.version_tv);
			TextView size = (TextView) view.findViewById(R.id.size_tv);
			note.setText(r.note);
			version.setText(r.ver);
			size.setText(r.size);
			dialog = new Dialog(SettingActivity.this, R.style.dialog);
			// 设置布局
			dialog.setContentView(view);
			// show the dialog
			dialog.show();
			OK.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View paramView)
				{
					update(r.url);
					dialog.cancel();
				}
			});
			Cancel.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					dialog.cancel();
				}
			});
		}
		/**
		 * Shown only for a check the user asked for, when the server version is not newer.
		 */
		public void noUpdate(){
			final Dialog dialog;
			View view = View.inflate(SettingActivity.this, R.layout.vser_dialog,null);
			TextView vser_note = (TextView) view.findViewById(R.id.vser_note);
			vser_note.setText("没有新版本");
			final TextView button = (TextView) view.findViewById(R.id.vser_button);
			button.setText("确定");
			dialog = new Dialog(SettingActivity.this, R.style.dialog);
			// 设置布局
			dialog.setContentView(view);
			// show the dialog
			dialog.show();
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
		}
	/**
	 * Hands the download address to UpdateManager, which carries out the download.
	 */
	private void update(String url){
		new UpdateManager(SettingActivity.this,url).startDownload();
	}
	
	/**
	 * Writes null for company, user id, staff id and cached city data; ROOT, USERNAM and PWD are
	 * left as they are.
	 */
	private void logOut() {
		Pref.putString(this, "COMP", null);
		Pref.putString(this, "USERID", null);
		Pref.putString(this, "STFID", null);
		Pref.putString(this, "CITY_JSON", null);
		startActivity(new Intent(SettingActivity.this, Login.class));
		SettingActivity.this.finish();
		// Closes the main screen through its static instance, so that field must already be set
		// when logout runs.
		BreadQActivity.instance.finish();
	}
}

/*
 * Checks the server for a newer app version and offers to download it. checkUpdate must run first
 * because it stores the context that the dialogs, getVersion and update all use. It posts the
 * company code and staff id from preferences, parses the reply into Res, and compares the
 * installed versionName with res.ver segment by segment. A newer version opens a dialog showing
 * note, version and size, whose OK button hands res.url to UpdateManager. flag 1 marks a check
 * where parse failures and no-update results are reported to the user; network failures are never
 * reported.
 */
package com.example.mi.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.clazz.UpdateManager;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class UpdateApp {
	/**
	 * Null until checkUpdate runs, so calling noUpdate or doYouWantUpdate earlier fails.
	 */
	private Context context = null;

	public 	void noUpdate(){
		AlertDialog.Builder	builder	= new AlertDialog.Builder(context);
		builder.setTitle("结果");
		builder.setMessage("没有新版本");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		});
  	builder.show();
	}
	private void update(String downUrl){
		UpdateManager um = new UpdateManager(context,downUrl);
		um.startDownload();
	}
	private String getVersion(){
		String	curver	= null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
			curver = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return curver;
	}
	/**
	 * Compares numeric dot-separated segments, padding the shorter version with zeros: "1.2"
	 * against "1.10" compares 2 with 10 and returns true, while "1.0" against "1" is equal and
	 * returns false.
	 */
	private boolean hasNewVersion(String curVer, String serVer) {
		// 逐段比较版本号
		try{
		String[] cs = curVer.split("\\.");
		String[] ss = serVer.split("\\.");
		for(int i = 0; i < Math.max(cs.length, ss.length); i++){
			int c = i < cs.length ? Integer.parseInt(cs[i].trim()) : 0;
			int s = i < ss.length ? Integer.parseInt(ss[i].trim()) : 0;
			if(c != s){
				return c < s;
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	public void checkUpdate(Context context, final int flag){
		this.context = context;
		
		AsyncHttpClient	client		= new AsyncHttpClient();
		String  ROOT = Pref.getString(this.context, "ROOT", null);
		String	serverUrl	= ROOT + Const.MBQ_VER;
		RequestParams	params		= new RequestParams();
		String   compCode = Pref.getString(this.context, "COMP", null);
		String   stuffId  = Pref.getString(this.context, "STFID", null);
		params.put("compCode", compCode);
		params.put("stfid", stuffId);
		client.post(serverUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				arg0	= Parser.parse(arg0);
				Res	res;
				// Malformed JSON throws from fastjson and is treated the same as an empty result.
				try{
					res	= JSON.parseObject(arg0, Res.class);
				}catch(Exception e){
					res	= null;
				}
				if(res == null){
					if(flag==1){Toast.makeText(UpdateApp.this.context, "检查更新失败", Toast.LENGTH_SHORT).show();}
					return;
				}
				if(hasNewVersion(getVersion(), res.ver)){
					doYouWantUpdate(res);
				}else{
					if(flag==1){noUpdate();}
				} 

			}
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				
				
			}

		});
	}
	public void doYouWantUpdate(final Res res){
		View v = View.inflate(context, R.layout.update_app_dialog, null);
		Button OK = (Button) v.findViewById(R.id.ok);
		Button Cancel = (Button) v.findViewById(R.id.cancel);
		TextView note = (TextView) v.findViewById(R.id.note_tv);
		TextView version = (TextView) v.findViewById(R.id.version_tv);
		TextView size = (TextView) v.findViewById(R.id.size_tv);
		note.setText(res.note);
		version.setText(res.ver);
		size.setText(res.size);
		// Custom dialog using the app's dialog style; both buttons close it, and OK starts the
		// download first.
		final Dialog dialog = new Dialog(context,R.style.dialog);
		dialog.setContentView(v);
		dialog.show();
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				update(res.url);
				dialog.cancel();
			}
		});    
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	/**
	 * fastjson fills these public fields by name from the server reply.
	 */
	private static class Res{
		public	String	note;
		public	String	ver;
		public	String	size;
		public	String	url; 
		
	}
	
}

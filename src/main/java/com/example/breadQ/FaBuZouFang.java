/*
 * Lets the user record a visit, either posting it to the server with a description, the current
 * location and an optional photo, or saving text and photo locally as a draft. `onClick` routes
 * the photo, post and save buttons. Posting needs a description and a known location, and sends
 * the photo in slot 0 as a file part. A successful post shows a dialog whose confirm button calls
 * the overridable `onClickOK`.
 */
package com.example.breadQ;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.quametec.constant.Const;
import com.quametec.db.DBHelper;
import com.quametec.tools.ImageUtil;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

public class FaBuZouFang extends Base {

	/**
	 * Draft payload, stored as JSON in the local "zoufang" table and read back by
	 * `FaBuZouFangLocal`.
	 */
	public static class Item {
		public String text, img;
	}
	
	private static class Res {
		public int result;
		public boolean ok() {
			return 1 == result;
		}
	}

	/**
	 * `post()` relies on `locData` and `addr`; it refuses to send while latitude or longitude is
	 * 0.0 or `addr` is empty.
	 */
	@Override
	protected boolean needLoc() {
		return true;
	}
	
	@Override
	protected String $getTitle() {
		return "发布走访";
	}

	@Override
	protected int $getLayout() {
		return R.layout.fbzf;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img:
			// Slot 0 is the only photo slot that is posted or saved.
			takePhoto(0);
			break;
		case R.id.btn1:
			post();
			break;
		case R.id.btn2:
			save();
			break;
		}
	}
	
	/**
	 * A draft needs text or a photo. It is stored under today's date string, and an id above 0 is
	 * taken as a successful insert.
	 */
	private void save() {
		EditText vText = (EditText) findViewById(R.id.title);
		String text = vText.getText().toString().trim();
		if (TextUtils.isEmpty(text) && TextUtils.isEmpty(imgPath[0]) && TextUtils.isEmpty(imgPath[1])) {
			toast("请输入文字或者拍照");
		}
		else {
			Item item = new Item();
			item.text = text;
			item.img = imgPath[0];
			String json = JSON.toJSONString(item);
			DBHelper db = new DBHelper(this);
			long id = db.insert("zoufang", getDate(), json, "走访");
			if (id > 0) {
				toast("保存成功");
			}
			else {
				toast("保存失败");
			}
		}
	}
	
	private String getDate() {
		Calendar now = Calendar.getInstance();
		int yyyy = now.get(Calendar.YEAR);
		// `Calendar.MONTH` counts from 0, so month index 2 becomes 3 and is padded to "03"; day 5
		// becomes "05".
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);
		String mm = String.valueOf(month);
		if (mm.length() < 2) {
			mm = "0" + mm;
		}
		String dd = String.valueOf(day);
		if (dd.length() < 2) {
			dd = "0" + dd;
		}
		
		return yyyy + "-" + mm + "-" + dd;
	}
	
	private void post() {
		EditText vTitle = (EditText) findViewById(R.id.title);
		String desc = vTitle.getText().toString();
		if (TextUtils.isEmpty(desc)) {
			toast("请输入走访事由");
		}
		else if (0.0 == locData.latitude || 0.0 == locData.longitude || TextUtils.isEmpty(addr)) {
			toast("无法获取当前位置");
		}
		else {
			AsyncHttpClient client = new AsyncHttpClient();
			String root = Pref.getString(this, "ROOT", null);
			String url = root + Const.FA_BU_ZOU_FANG;
			RequestParams params = new RequestParams();
			String comp = Pref.getString(this, "COMP", null);
			String stfid = Pref.getString(this, "STFID", null);
			params.put("compCode", comp);
			params.put("stfid", stfid);
			params.put("desc", desc);
			params.put("longitude", String.valueOf(locData.longitude));
			params.put("latitude", String.valueOf(locData.latitude));
			params.put("location", addr);
			// The fix's accuracy is sent under the key "error".
			params.put("error", String.valueOf(locData.accuracy));
			if (!TextUtils.isEmpty(imgPath[0])) {
				try {
					params.put("imgfile", new File(imgPath[0]));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// If the photo file cannot be opened, the post is abandoned with a toast.
					toast("无法读取照片");
					return;
				}
				params.put("suffix", ImageUtil.getFileExt(imgPath[0]));
			}
			else {
				params.put("imgfile", "");
				params.put("suffix", "");
			}
			// The progress dialog is dismissed in both callbacks, so it never outlives the
			// request.
			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String response) {
					dlg.dismiss();
					String json = Parser.parse(response);
					Res r = JSON.parseObject(json, Res.class);
					if (r.ok()) {
						showDialog();
					}
					else {
						toast("发布失败");
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					dlg.dismiss();
					toast("网络出错");
				}
			});
		}
	}
	
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("提交成功！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onClickOK();
			}
		});
		builder.show();
	}
	
	/**
	 * Hook run after the success dialog; `FaBuZouFangLocal` overrides it to remove the draft
	 * first.
	 */
	protected void onClickOK() {
		setResult(RESULT_OK);
		finish();
	}
}

/*
 * A form for a dated note with up to two photos that can be submitted to the server or kept as a
 * local draft. onCreate fixes today's date and calls load, which fetches that day's entry and
 * fills the text and image slots. post uploads the text and image slots, sending local files as
 * attachments and existing URLs as strings. save stores the same data as JSON in the local
 * database. Subclasses reuse the flow by overriding getType, getSaveType, load and onPostSuccess.
 */
package com.example.breadQ;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.example.clazz.Response;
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
import java.util.List;

public class ChenLieGuanLi extends Base {

	protected ImageView iv0, iv1;
	protected EditText note;

	/**
	 * Today as zero-padded yyyy-MM-dd, used as the server query time and as the local database
	 * key.
	 */
	String date;
	protected Button vDate;

	/**
	 * JSON shape shared by server entries and local drafts; each img field holds either a local
	 * file path or an http URL.
	 */
	public static class Item {
		public String text, img0, img1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		vDate = (Button) this.findViewById(R.id.day);
		note = (EditText) this.findViewById(R.id.desc);
		iv0 = (ImageView) this.findViewById(R.id.iv0);
		iv1 = (ImageView) this.findViewById(R.id.iv1);

		Calendar now = Calendar.getInstance();
		int yyyy = now.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1. Month 3 and day 5 become "03" and "05" in
		// date, while the button shows them unpadded.
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);

		String mm = String.valueOf(month);
		if (mm.length() < 2)
			mm = '0' + mm;
		String dd = String.valueOf(day);
		if (dd.length() < 2)
			dd = '0' + dd;

		date = new StringBuilder().append(yyyy).append('-').append(mm)
				.append('-').append(dd).toString();
		vDate.setText(yyyy + "年" + month + "月" + day + "日");
		// Called last so date is already set; subclasses replace it to load from elsewhere.
		load();
	}

	@Override
	protected String $getTitle() {
		return "陈列管理";
	}

	@Override
	protected int $getLayout() {
		return R.layout.clgl;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1:
			post();
			break;
		case R.id.btn2:
			save();
			break;
		case R.id.iv0:
			// Photo slots 0 and 1 correspond to iv0 and iv1 and to imgPath[0] and imgPath[1].
			takePhoto(0);
			break;
		case R.id.iv1:
			takePhoto(1);
			break;
		default:
			break;
		}
	}

	protected String getSaveType() {
		return "chenlie";
	}

	/**
	 * Needs at least the text or one image. The text is trimmed here, unlike in post. The screen
	 * finishes only when the insert returns a positive row id.
	 */
	private void save() {
		EditText vDesc = (EditText) this.findViewById(R.id.desc);
		String desc = vDesc.getText().toString().trim();
		if (TextUtils.isEmpty(desc) && TextUtils.isEmpty(imgPath[0])
				&& TextUtils.isEmpty(imgPath[1])) {
			toast("请输入文字或者拍照");
		} else {
			Item item = new Item();
			item.text = desc;
			item.img0 = imgPath[0];
			item.img1 = imgPath[1];

			String json = JSON.toJSONString(item);
			DBHelper db = new DBHelper(this);
			String type = getSaveType();
			long rst = db.insert(type, date, json, $getTitle());
			if (rst > 0) {
				toast("保存成功");
				this.finish();
			} else
				toast("保存失败");
		}
	}

	@Override
	protected void setImage(int index, String path) {
		ImageView iv = null;
		switch (index) {
		case 0:
			iv = (ImageView) this.findViewById(R.id.iv0);
			break;
		case 1:
			iv = (ImageView) this.findViewById(R.id.iv1);
			break;
		}
		ImageUtil.smartLoadImg(path, iv);
	}

	/**
	 * Sent as typ by both load and post; subclasses override it to switch categories.
	 */
	protected String getType() {
		return "1";
	}

	// 加载
	protected void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.CHA_KAN_CHEN_JIN;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		// Staff id comes from the STFID preference, not the HRMEMPID key used by Checkin.
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("time", date);
		params.put("typ", getType());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String data) {
				dlg.dismiss();
				String json = Parser.parse(data);
				List<Item> list = JSON.parseArray(json, Item.class);
				paint(list);
			}

			// Only the first entry is shown. An image path is overwritten only when the server
			// gives a non-empty URL, so a later post resends that URL as a string.
			private void paint(List<Item> list) {
				if (list != null && !list.isEmpty()) {
					note.setText(list.get(0).text);
					String url0 = list.get(0).img0;
					if (!TextUtils.isEmpty(url0)) {
						ImageUtil.smartLoadImg(url0, iv0);
						imgPath[0] = url0;
					}
					String url1 = list.get(0).img1;
					if (!TextUtils.isEmpty(url1)) {
						ImageUtil.smartLoadImg(url1, iv1);
						imgPath[1] = url1;
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}

	protected void post() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.TI_JIAO_CHEN_LIE;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		EditText vDesc = (EditText) this.findViewById(R.id.desc);
		String desc = vDesc.getText().toString();
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("context", desc);
		params.put("typ", getType());
		// suffix ends up as the extension of the last non-empty slot among 0 to 3. A local "a.png"
		// in slot 0 and a URL in slot 1 give "jpg".
		String suffix = "";
		for (int i = 0; i < 4; i++) {
			String argName;
			switch (i) {
			case 0:
				argName = "imgfilea";
				break;
			case 1:
				argName = "imgfileb";
				break;
			case 2:
				argName = "imgfilec";
				break;
			case 3:
				argName = "imgfiled";
				break;
			default:
				return;
			}

			if (!TextUtils.isEmpty(imgPath[i])) {
				// A path starting with "http" is treated as already uploaded and sent by value;
				// anything else is attached as a file. Empty slots are sent as "".
				if (!imgPath[i].startsWith("http")) {
					// 不是网络路径
					File img = null;
					try {
						img = new File(imgPath[i]);
						params.put(argName, img);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
						// An unreadable file stops the whole post with a failure toast.
						toast("失败");
						return;
					}
					suffix = ImageUtil.getFileExt(imgPath[i]);
				} else {
					params.put(argName, imgPath[i]);
					suffix = "jpg";
				}
			} else
				params.put(argName, "");
		}

		params.put("suffix", suffix);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String data) {
				dlg.dismiss();
				String json = Parser.parse(data);
				Response r = JSON.parseObject(json, Response.class);
				// Only the string "1" counts as success; anything else shows the failure toast.
				if (r.result.equals("1"))
					onPostSuccess();
				else
					toast("失败");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}

	/**
	 * Sets RESULT_OK and finishes; subclasses extend this rather than replace it.
	 */
	protected void onPostSuccess() {
		toast("成功");
		this.setResult(RESULT_OK);
		this.finish();

	}
}

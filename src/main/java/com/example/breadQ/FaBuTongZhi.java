/*
 * Lets the user publish a notice with a title, a body and a receiver category, then posts it to
 * the server. On create it fetches the categories from the server and fills the spinner; `types`
 * keeps them in spinner order, so `curChoicePos` indexes both. Choosing the last entry opens
 * `XuanZeJieShouRen` for result, and `onActivityResult` turns the picked people into `receiversId`
 * and a visible name line. Choosing any other entry clears those again. `post()` checks the inputs
 * in a fixed order before sending, and a success reply shows a dialog that closes the screen.
 */
package com.example.breadQ;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class FaBuTongZhi extends Base {

	/**
	 * One receiver category from the server's JSON array: `name` is shown in the spinner and
	 * `code` is sent as the "typ" parameter.
	 */
	private static class Item {
		public String name;
		public String code;
	}
	
	/**
	 * Server reply; only `result == 1` counts as success, so a missing field (int default 0) is a
	 * failure.
	 */
	private static class Res {
		public int result;
		public boolean ok() {
			return 1 == result;
		}
	}
	
	/**
	 * Stays null until the category request succeeds; its order matches the spinner's positions.
	 */
	List<Item> types;
	/**
	 * Semicolon-joined ids of individually chosen receivers; set to "" whenever a category other
	 * than the last is selected.
	 */
	String receiversId;
	int curChoicePos;
	
	@Override
	protected String $getTitle() {
		return "发布通知";
	}

	@Override
	protected int $getLayout() {
		return R.layout.fbtz;
	}

	/**
	 * Sends the company code and staff id saved in preferences; on success the parsed list goes
	 * straight to `setSpinner`, and on failure only a toast is shown.
	 */
	private void loadReceiverTypes() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.JIE_SHOU_REN_LEI_BIE;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				List<Item> list = JSON.parseArray(json, Item.class);
				setSpinner(list);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				toast("网络出错");
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Until the category reply arrives `types` is null, so `post()` stops at the
		// choose-receiver check.
		loadReceiverTypes();
	}
	
	/**
	 * `list` must not be null, since it is iterated directly; the adapter's array and `types`
	 * share one order.
	 */
	private void setSpinner(List<Item> list) {
		types = list;
		Spinner spinner = (Spinner) findViewById(R.id.to);
		ArrayList<String> nameList = new ArrayList<String>();
		for (Item item : list) {
			nameList.add(item.name);
		}
		final String[] arr = nameList.toArray(new String[]{});
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_dropdown_item, arr);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				curChoicePos = position;
				// The last entry means "pick people": with 3 categories, position 2 opens the
				// picker and positions 0–1 clear any picked receivers. With a single category,
				// position 0 is also the last, so the picker opens on the spinner's first
				// selection report.
				if (position == arr.length - 1) {
					jump();
				}
				else {
					clearReceivers();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Hides the name line and empties the ids so a later post cannot send receivers picked for
	 * another choice.
	 */
	private void clearReceivers() {
		TextView vDetail = (TextView) findViewById(R.id.to_detail);
		vDetail.setVisibility(View.GONE);
		receiversId = "";
	}
	
	private void jump() {
		Intent i = new Intent(this, XuanZeJieShouRen.class);
		// Request code 100 must match the case in `onActivityResult`.
		startActivityForResult(i, 100);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			post();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the earlier receivers and name line as they were.
		if (RESULT_CANCELED == resultCode) {
			return;
		}
		switch (requestCode) {
		case 100:
			String json = data.getStringExtra("json");
			List<XuanZeJieShouRen.Child> list = JSON.parseArray(json, XuanZeJieShouRen.Child.class);
			String names = "";
			for (XuanZeJieShouRen.Child c : list) {
				names += c.name + ";";
				// Ids are appended to the current `receiversId`: starting from "" with ids 7 and 9
				// gives "7;9;", which the trim below turns into "7;9". The names keep their
				// trailing ";".
				receiversId += c.id + ";";
			}
			if (receiversId.endsWith(";")) {
				receiversId = receiversId.substring(0, receiversId.length() - 1);
			}
			TextView vDetail = (TextView) findViewById(R.id.to_detail);
			vDetail.setVisibility(View.VISIBLE);
			vDetail.setText(names);
			break;
		}
	}
	
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("提交成功！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.show();
	}
	
	private void post() {
		EditText vTitle = (EditText) findViewById(R.id.title);
		EditText vContent = (EditText) findViewById(R.id.content);
		String title = vTitle.getText().toString();
		String content = vContent.getText().toString();
		// The code is null when categories never loaded, which the second check reports.
		String receiverTypeCode = types == null ? null : types.get(curChoicePos).code;
		if (TextUtils.isEmpty(title)) {
			toast("请输入标题");
		}
		else if (TextUtils.isEmpty(receiverTypeCode)) {
			toast("请选择接收人");
		}
		else if (curChoicePos == types.size() - 1 && TextUtils.isEmpty(receiversId)) {
			toast("接收人id有误");
		}
		else if (TextUtils.isEmpty(content)) {
			toast("请输入正文");
		}
		else {
			AsyncHttpClient client = new AsyncHttpClient();
			String root = Pref.getString(this, "ROOT", null);
			String url = root + Const.FA_BU_TONG_ZHI;
			RequestParams params = new RequestParams();
			String comp = Pref.getString(this, "COMP", null);
			String stfid = Pref.getString(this, "STFID", null);
			params.put("compCode", comp);
			params.put("stfid", stfid);
			params.put("title", title);
			// The body goes under the key "context" and the picked ids under "fromid".
			params.put("context", content);
			params.put("typ", types.get(curChoicePos).code);
			params.put("fromid", receiversId);
			client.post(url, params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String response) {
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
					toast("网络出错");
				}
			});
		}
	}
}

/*
 * A form for publishing a task with a title, content, a receiver type from a spinner and, for the
 * last spinner entry, receivers picked in XuanZeJieShouRen. onCreate loads the receiver types, and
 * setSpinner keeps them in types and tracks the selection in curChoicePos. Choosing the last entry
 * opens the picker with request 100, whose JSON result fills a names label and receiversId;
 * choosing any other entry hides the label and clears receiversId. The ok button runs post, which
 * checks the fields in order, sends them, and shows a dialog that closes the screen when
 * Res.result is 1.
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

public class FaBuRenWu extends Base {

	@Override
	protected String $getTitle() {
		return "发布任务";
	}

	@Override
	protected int $getLayout() {
		return R.layout.fbrw;
	}
	
	private void loadReceiverTypes() {
		// A new client per call, not tied to this context; the response is handed straight to
		// setSpinner.
		AsyncHttpClient client = new AsyncHttpClient();
		String url;
		{
			String root = Pref.getString(this, "ROOT", null);
			url = root + Const.JIE_SHOU_REN_LEI_BIE;
		}
		RequestParams params = new RequestParams();
		{
			String comp = Pref.getString(this, "COMP", null);
			String stfid = Pref.getString(this, "STFID", null);
			params.put("compCode", comp);
			params.put("stfid", stfid);
		}
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String responseString) {
				String validJSON = Parser.parse(responseString);
				List<Item> list = JSON.parseArray(validJSON, Item.class);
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
		loadReceiverTypes();
	}
	
	private static class Item {
		/**
		 * name is the spinner label; code is sent to the server as "typ".
		 */
		public String name, code;
	}
	
	private static class Res {
		public int result;
		/**
		 * Only 1 counts as success; any other value, including 0 when the field is absent, is a
		 * failure.
		 */
		public boolean ok() { return result == 1; }
	}
	
	List<Item> types;
	/**
	 * Indexes both types and the spinner labels, which share one order; it starts at 0 until a
	 * selection arrives.
	 */
	int curChoicePos;
	private void setSpinner(List<Item> list) {
		this.types = list;
		Spinner spinner = (Spinner) findViewById(R.id.to);
		// 装载 spinner 数据
		final String[] arr;
		{
			List<String> nameList = new ArrayList<String>();
			// Labels are added in the same order as types, so a spinner position indexes both
			// lists.
			for (Item item : list)
				nameList.add(item.name);
			arr = nameList.toArray(new String[0]);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, arr);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				curChoicePos = pos;
				// The last entry opens the picker; for example, with three types pos 2 calls jump,
				// while pos 0 or 1 hides the receivers label and clears the ids.
				if (pos == arr.length - 1)
					jump();
				else
					clearReceivers();
			}
			
			@Override public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	/**
	 * Semicolon-joined ids from the picker, e.g. ids 7 and 9 give "7;9"; empty when no specific
	 * receivers are chosen.
	 */
	String receiversId = "";
	private void clearReceivers() {
		((TextView)findViewById(R.id.to_detail)).setVisibility(View.GONE);
		receiversId= "";
	}
	
	private void jump() {
		startActivityForResult(new Intent(this, XuanZeJieShouRen.class), 100);
	}
	
	public void onClick(View v) {
		// Only the ok button is handled; any other view id does nothing.
		switch (v.getId()) {
		case R.id.ok:
			post();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0 is RESULT_CANCELED: leaving the picker without choosing keeps the current receivers
		// and label.
		if (0 == resultCode)
			return;
		switch (requestCode) {
		case 100:
			String json = data.getStringExtra("json");
			List<XuanZeJieShouRen.Child> list = JSON.parseArray(json, XuanZeJieShouRen.Child.class);
			String names = "";
			for (XuanZeJieShouRen.Child child : list) {
				// For children A (id 7) and B (id 9), names becomes "A;B;" and receiversId "7;9;"
				// before the trailing separator is trimmed below.
				names += child.name + ";";
				receiversId += child.id  + ";";
			}
			// Only the id string loses its final semicolon; the displayed names keep theirs.
			if (receiversId.endsWith(";"))
				receiversId = receiversId.substring(0, receiversId.length() - 1);
			
			// 把接收人详细信息填进去
			TextView receivers = (TextView) findViewById(R.id.to_detail);
			receivers.setVisibility(View.VISIBLE);
			receivers.setText(names);
			break;

		default:
			break;
		}
	}
	
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("提交成功！")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The form closes only after the user confirms the success dialog.
				finish();
			}
		}).show();
	}
	
	private void post() {
			
		EditText vTitle = (EditText) findViewById(R.id.title);
		EditText vContent = (EditText) findViewById(R.id.content);
		
		final String title = vTitle.getText().toString();
		final String content = vContent.getText().toString();
		// Before the spinner data arrives, types is null; the type check below then asks the
		// user to choose a receiver.
		final String receiverTypeCode = types == null ? null : types.get(curChoicePos).code;
		
		// Checks run in order: title, receiver type, ids when the last type is chosen, then
		// content; the first failure shows a toast and nothing is sent.
		if (TextUtils.isEmpty(title)) {
			toast("请输入标题");
		} else if (TextUtils.isEmpty(receiverTypeCode)) {
			toast("请选择接收人");
		} else if (curChoicePos == types.size() - 1 && TextUtils.isEmpty(receiversId)) {
			toast("接收人id有误");
		} else if (TextUtils.isEmpty(content)) {
			toast("请输入正文");
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			String url;
			{
				String root = Pref.getString(this, "ROOT", null);
				url = root + Const.FA_BU_REN_WU;
			}
			RequestParams params = new RequestParams();
			{
				String comp = Pref.getString(this, "COMP", null);
				String stfid = Pref.getString(this, "STFID", null);
				params.put("compCode", comp);
				params.put("stfid", stfid);
				params.put("title", title);
				// The content goes under the key "context"; toid stays empty unless specific
				// receivers were picked.
				params.put("context", content);
				params.put("typ", types.get(curChoicePos).code);
				params.put("toid", receiversId);
			}
			client.post(url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(String responseString) {
					String validJSON = Parser.parse(responseString);
					Res res = JSON.parseObject(validJSON, Res.class);
					// Any result other than 1 keeps the form open with a failure toast, so the
					// user can retry.
					if (res.ok())
						showDialog();
					else
						toast("发布失败");
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					toast("网络出错");
				}
			});
		}
	}
}

/*
 * Review variant of the visit screen: it loads nothing on creation and waits until a staff member
 * is chosen. Then it loads that person's visits for the chosen day. The who button opens a
 * single-choice picker, and its result sets who. When a day is set, that result triggers query2,
 * whose response is drawn by the inherited paint. Changing the date reloads only when who is set.
 * Menu item2 opens a note dialog and posts it as a review of that person's day, instead of opening
 * the publish screen.
 */
package com.example.breadQ;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class ZouFangShengHe extends ZouFangGuanLi {

	@Override
	protected String $getTitle(){
		return "走访审核";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		super.onCreateOptionsMenu(menu);
		// getItem(1) assumes the menu inflated by the parent has at least two entries; only its
		// icon changes here.
		menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ok));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result=false;
		switch (item.getItemId()) {
		case R.id.item2:
			// A review needs both a date and a chosen person; otherwise the tap does nothing.
			if (!TextUtils.isEmpty(day) && !TextUtils.isEmpty(who))
				popDialog();
			break;
		default:
			result = super.onOptionsItemSelected(item);	
			break;
		}
		return result;
	}

	String who;// 走访人员id

	/**
	 * OK closes the dialog and posts only when the note is non-empty; an empty note leaves the
	 * dialog open.
	 */
	private void popDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dlg);
		dialog.setTitle("审核");
		final EditText et = (EditText) dialog.findViewById(R.id.et);
		final Button ok = (Button) dialog.findViewById(R.id.ok);
		final Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = et.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					dialog.dismiss();
					post(text);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Sends the reviewer's own id as stfid, the reviewed person as toid, type "2", the note and
	 * the day. A result of "1" in the reply counts as success.
	 */
	private void post(String text) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.SHEN_HE_RI_BAO;
		RequestParams params = new RequestParams();

		String comp = Pref.getString(this, "COMP", null);
		String stfid=Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("toid", who);
		
		params.put("typ", "2");//2 走访
		params.put("note", text);
		params.put("time", day);

		final ProgressDialog dlg = ProgressDialog.show(this, "", "稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				dlg.dismiss();
				content=Parser.parse(content);
				Response r=JSON.parseObject(content, Response.class);
				if(r.result.equals("1")) toast("审批完成");
				else toast("审批失败");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}

	@Override
	protected boolean autoLoad() {
		return false;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		int mm = monthOfYear + 1;
		vDay.setText(year + "年" + (mm) + "月" + dayOfMonth + "日");
		day = year + "-" + mm + "-" + dayOfMonth;
		if(!TextUtils.isEmpty(who)) query2(day, who);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The person-picker button appears only on this review screen.
		Button vWho=(Button) findViewById(R.id.who);
		vWho.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.who://选择走访人员
			Intent i=new Intent(this,XuanZeJieShouRen.class);
			i.putExtra("single", true);
			startActivityForResult(i, 200);
			break;
		default:super.onClick(v);break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than cancelled is accepted. Request 200 expects a "json" extra holding
		// a list of people, and only the first is used.
		if(resultCode!=RESULT_CANCELED){
			switch (requestCode) {
			case 200:// 选择人员
				String json=data.getStringExtra("json");
				List<XuanZeJieShouRen.Child> list=JSON.parseArray(json, XuanZeJieShouRen.Child.class);
				String name=list.get(0).name;
				who=list.get(0).id;
				Button vWho=(Button) findViewById(R.id.who);
				vWho.setText(name);
				if(!TextUtils.isEmpty(who)&&!TextUtils.isEmpty(day)) query2(day,who);
				break;
			}
		}
	}

	/**
	 * Same request as the parent's query, except that stfid carries the selected person's id
	 * rather than the signed-in user's.
	 */
	private void query2(String day,String who) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root+Const.CHA_KAN_ZOU_FANG;
		RequestParams params = new RequestParams();

		String comp = Pref.getString(this, "COMP", null);
		String stfid=Pref.getString(this, "STFID", null);
		
		params.put("compCode", comp);
		params.put("stfid", who);
		params.put("time", day);
		
		final ProgressDialog dlg=ProgressDialog.show(this, "", "请稍等");
		client.setTimeout(4000);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				dlg.dismiss();
				content=Parser.parse(content);
				List<Item> list=JSON.parseArray(content, Item.class);
				paint(list);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}
}

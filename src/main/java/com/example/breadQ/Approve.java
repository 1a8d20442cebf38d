/*
 * Approve.java loads one bill's details and then sends the approver's decision on it. The type
 * field picks the service path, the detail action and the row labels. onCreate reads the type and
 * billid, then load posts them and paints the rows built by Res.cook through XiuJiaMingXi's
 * adapter. The pass and reject buttons both go through submit. submit posts the trimmed note and
 * the stored company, user and staff ids to the same service path plus "approve" or "invalid".
 */
package com.example.breadQ;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.XiuJiaMingXi.Item2;
import com.example.breadQ.XiuJiaMingXi.MyListAdapter;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批一张单据：显示单据明细，填写批注后同意或驳回。
 * Intent 参数："type" 1 休假、2 加班；"billid" 单据号。
 * 审批成功后以 RESULT_OK 返回，调用的列表据此刷新。
 */
public class Approve extends Base {

	private int type;
	private String billid;
	private EditText note;

	@Override
	protected int $getLayout() {
		return R.layout.approve;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		// Reads the intent directly instead of the type field, because Base.onCreate asks for the
		// title inside super.onCreate, before the onCreate below has set type.
		return 2 == getIntent().getIntExtra("type", 1) ? "加班审批" : "休假审批";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any value other than 2 is handled as leave everywhere below, including a missing extra,
		// which defaults to 1.
		type = getIntent().getIntExtra("type", 1);
		billid = getIntent().getStringExtra("billid");
		note = (EditText) findViewById(R.id.approve_note);
		load();
	}

	/**
	 * 1 休假 HandleVctAction，2 加班 HandleOvtAction
	 */
	private String service() {
		return 2 == type ? "HandleOvtAction/" : "HandleVctAction/";
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		// For example, type 2 gives ROOT + "HandleOvtAction/getOvtDetails", and type 1 gives ROOT
		// + "HandleVctAction/getVctDetails".
		String url = root + service() + (2 == type ? "getOvtDetails" : "getVctDetails");
		RequestParams params = new RequestParams();
		params.put("compCode", Pref.getString(this, "COMP", null));
		params.put("billid", billid);
		// Sends the same type number again, as the text "1" or "2".
		params.put("style", String.valueOf(type));
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Res r = JSON.parseObject(json, Res.class);
				// A reply that parses but has no detail list counts as a failure, so cook is never
				// run with a null list.
				if (r != null && r.detail != null)
					paint(r.cook(2 == type ? "加班" : "休假"));
				else
					toast("获取数据失败");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("网络出错");
			}
		});
	}

	private void paint(List<Item2> list) {
		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(new MyListAdapter(this, list));
	}

	/** 同意 */
	public void pass(View v) {
		submit("approve");
	}

	/** 驳回 */
	public void reject(View v) {
		// Only rejecting requires a note. Whitespace alone counts as empty because of the trim.
		if (TextUtils.isEmpty(note.getText().toString().trim())) {
			toast("请填写驳回理由");
			return;
		}
		submit("invalid");
	}

	private void submit(String func) {
		String comp = Pref.getString(this, "COMP", null);
		String userid = Pref.getString(this, "USERID", null);
		String stfid = Pref.getString(this, "STFID", null);
		// A missing company, user or staff id stops here, before any request is sent.
		if (TextUtils.isEmpty(comp) || TextUtils.isEmpty(userid) || TextUtils.isEmpty(stfid)) {
			toast("没有用户信息，应该是个bug");
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		RequestParams params = new RequestParams();
		params.put("compCode", comp);
		params.put("userid", userid);
		params.put("stfid", stfid);
		params.put("billid", billid);
		// An empty note is sent as-is when approving.
		params.put("note", note.getText().toString().trim());
		client.post(root + service() + func, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				ShenQing.Res r = JSON.parseObject(json, ShenQing.Res.class);
				if (r != null && r.result != null && r.ok()) {
					toast("审批成功");
					// The result must be set before finish so that the caller's onActivityResult
					// receives RESULT_OK.
					parentShouldUpdateNum();
					finish();
				} else {
					toast("审批失败");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("网络出错");
			}
		});
	}

	/**
	 * Maps the "detail" array of the detail reply. Its fields are shown as text only and are not
	 * checked.
	 */
	private static class Res {
		public List<Item> detail;

		public static class Item {
			public String name;
			public String type;
			public String date;
			public String sdate;
			public String edate;
			public String days;
			public String note;
			public String desc;
		}

		// 把明细拆成 key-value 行
		public List<Item2> cook(String kind) {
			List<Item2> result = new ArrayList<Item2>();
			// Each detail record becomes eight label/value rows in a fixed order, so two records
			// give 16 rows. The kind prefixes the type and hours labels, so "加班" gives "加班类型".
			for (Item i : detail) {
				result.add(new Item2("员工姓名", i.name));
				result.add(new Item2(kind + "类型", i.type));
				result.add(new Item2("申请时间", i.date));
				result.add(new Item2("开始时间", i.sdate));
				result.add(new Item2("结束时间", i.edate));
				result.add(new Item2(kind + "时数", i.days));
				result.add(new Item2("事由", i.note));
				result.add(new Item2("批注", i.desc));
			}
			return result;
		}
	}
}

/*
 * Shows the detail and approval history of one pending item and lets the user approve or reject it
 * with a written opinion. Each method re-reads the "json" intent extra as a
 * WaitApproverXiuJiaFragment.XiuJiaItem only to get its pkvl key. onCreate adds the list header
 * and footer, then starts two independent posts. Load fills the detail fields from viewDetail, and
 * XiuJiaLoad fills the history list from viewProcess. The two buttons share onClick, where
 * PassNote posts to approve and NoPassNote posts to invalid. On a result of "1", either one
 * broadcasts action.refreshXiujia and finishes.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.util.CheckNetworkConnectState;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * Implements View.OnClickListener so that both decision buttons are routed through the single
 * onClick switch on view id.
 */
public class WaitXiuJiaApproveCountActivity extends Base implements View.OnClickListener {
	/**
	 * One history step parsed by fastjson from the viewProcess array; the adapter reads name,
	 * atime, res and opinion.
	 */
	public static class XiuJia {
		public String name, res, opinion, atime, rng;
	}

	/**
	 * Detail record parsed from the viewDetail response. It is a separate type from the fragment's
	 * XiuJiaItem, which is only used here to supply pkvl.
	 */
	public static class XiuJiaItem {
		public String annual, vtype, sdate, edate, days, note, adate, name;
	}

	/**
	 * Caches a history row's child views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	private static class ViewHolder {
		LinearLayout ll;
		TextView mTPerson, mTTime, mResult, mTx;
		View viewline;
	}

	private ListView mList;
	private TextView mName, mLeiBie, mStart, mEnd, mCount, mText, mYear,
			mSTime;
	private EditText mNote;
	private Button mNo, mYes;
	/**
	 * The header row holding mYear; Load shows it or removes it depending on vtype.
	 */
	LinearLayout layout;

	/**
	 * Divider in the header, toggled together with layout.
	 */
	private View line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mList = (ListView) findViewById(R.id.wait_xiujia_count_list);
		android.view.View headerView = getLayoutInflater().inflate(
				R.layout.wait_xiujia_approve_count, null);
		// Header and footer are attached here, before paint calls setAdapter; on older platform
		// versions addHeaderView must come before setAdapter.
		mList.addHeaderView(headerView);
		android.view.View footview = getLayoutInflater().inflate(
				R.layout.wait_xiujia_approve_count_foot, null);
		mList.addFooterView(footview);
		mName = (TextView) findViewById(R.id.wait_xiujia_count_name);
		mLeiBie = (TextView) findViewById(R.id.wait_xiujia_count_leibie);
		mStart = (TextView) findViewById(R.id.wait_xiujia_count_sdate);
		mEnd = (TextView) findViewById(R.id.wait_xiujia_count_edate);
		mCount = (TextView) findViewById(R.id.wait_xiujia_count_number);
		mText = (TextView) findViewById(R.id.wait_xiujia_count_text);
		mYear = (TextView) findViewById(R.id.wait_xiujia_count_time);
		mSTime = (TextView) findViewById(R.id.wait_xiujia_count_time_date);
		mNote = (EditText) findViewById(R.id.wait_xiujia_count_note);
		mNo = (Button) findViewById(R.id.wait_xiujia_count_no_pass);
		mYes = (Button) findViewById(R.id.wait_xiujia_count_yes_pass);
		mNo.setOnClickListener(this);
		mYes.setOnClickListener(this);
		// Looked up on headerView itself, because Load changes these two views' visibility.
		line = headerView.findViewById(R.id.view_06);
		layout = (LinearLayout) headerView.findViewById(R.id.wait_xiujia_07);
		// Both calls only start asynchronous posts and return at once. Their callbacks can arrive
		// in either order, and neither depends on the other.
		Load();
		XiuJiaLoad();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.wait_xiujia_count_no_pass:
			NoPassNote();
			break;
		case R.id.wait_xiujia_count_yes_pass:
			PassNote();
			break;
		default:
			break;
		}
	}

	private void Load() {
		// Only pkvl is taken from the extra; the detail fields come from the server response.
		String json = getIntent().getStringExtra("json");
		WaitApproverXiuJiaFragment.XiuJiaItem item = JSON.parseObject(json, WaitApproverXiuJiaFragment.XiuJiaItem.class);
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + "HRM_HandleAttVct/viewDetail";
		RequestParams params = new RequestParams();
		params.put("pkvl", item.pkvl);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String j = Parser.parse(response);
				XiuJiaItem Item = JSON.parseObject(j, XiuJiaItem.class);
				mName.setText(Item.name);
				mLeiBie.setText((Item.vtype));
				mStart.setText((Item.sdate));
				mEnd.setText((Item.edate));
				// The day count is shown with a fixed unit literal appended, so days "3" is
				// displayed as "3" followed by that unit.
				mCount.setText(Item.days + "\u5929");
				mText.setText(Item.note);
				// Annual leave shows the extra annual-leave row
				if ((Item.vtype.toString().trim().equals("\u5e74\u5047"))) {
					// The divider and the row are switched together so that the divider is never
					// shown without its row.
					line.setVisibility(View.VISIBLE);
					layout.setVisibility(View.VISIBLE);
					mYear.setText(Item.annual);
				} else {
					// GONE rather than INVISIBLE, so the hidden row takes no space in the header.
					line.setVisibility(View.GONE);
					layout.setVisibility(View.GONE);
				}
				// adate is set whatever the vtype.
				mSTime.setText(Item.adate);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// On failure the header keeps its inflated contents and only a toast is shown.
				toast("\u672a\u83b7\u53d6\u540e\u53f0\u7cfb\u7edf\u6570\u636e");
			}
		});
	}

	private void PassNote() {
		String json = getIntent().getStringExtra("json");
		WaitApproverXiuJiaFragment.XiuJiaItem item = JSON.parseObject(json, WaitApproverXiuJiaFragment.XiuJiaItem.class);
		CheckNetworkConnectState che = new CheckNetworkConnectState();
		boolean checknet = che.isNetworkConnected(this);
		// The network check runs before the opinion check, so an offline user is not asked for an
		// opinion and nothing is posted.
		if (!checknet) {
			toast("\u672a\u8fde\u63a5\u7f51\u7edc,\u8bf7\u68c0\u67e5\uff01");
		} else {
			String root = Pref.getString(this, "ROOT", null);
			String noteString = mNote.getText().toString();
			// TextUtils.isEmpty only rejects an empty opinion; text made of spaces passes and is
			// sent as it is.
			if (TextUtils.isEmpty(noteString)) {
				toast("\u8bf7\u8f93\u5165\u5ba1\u6279\u610f\u89c1\uff01");
			} else {
				// The stored HRMEMPID value is sent as the approver.
				String stfid = Pref.getString(this, "HRMEMPID", null);
				AsyncHttpClient client = new AsyncHttpClient();
				// The approve endpoint; NoPassNote sends the same three params to invalid.
				String url = root + "HRM_HandleAttVct/approve";
				RequestParams params = new RequestParams();
				params.put("pkvl", item.pkvl);
				params.put("approver", stfid);
				params.put("opinion", noteString);
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						String j = Parser.parse(response);
						Response r = JSON.parseObject(j, Response.class);
						// Only a result of exactly "1" counts as success. Any other value shows
						// the failure toast and leaves the screen open, so the user can try again.
						if (r.result.equals("1")) {
							toast("\u5ba1\u6279\u6210\u529f\uff01");
							Intent intent = new Intent();
							// Notifies any receiver registered for action.refreshXiujia, so the
							// pending list can reload before this screen closes.
							intent.setAction("action.refreshXiujia");
							sendBroadcast(intent);
							finish();
						} else
							toast("\u5ba1\u6279\u5931\u8d25\uff01");
					}

					@Override
					public void onFailure(Throwable error) {
						toast("\u5ba1\u6279\u5931\u8d25\uff01");
					}
				});
			}
		}
	}

	/**
	 * Mirrors PassNote step for step except for the endpoint, so any change to validation or
	 * result handling must be made in both methods.
	 */
	private void NoPassNote() {
		String json = getIntent().getStringExtra("json");
		WaitApproverXiuJiaFragment.XiuJiaItem item = JSON.parseObject(json, WaitApproverXiuJiaFragment.XiuJiaItem.class);
		CheckNetworkConnectState che = new CheckNetworkConnectState();
		boolean checknet = che.isNetworkConnected(this);
		if (!checknet) {
			toast("\u672a\u8fde\u63a5\u7f51\u7edc,\u8bf7\u68c0\u67e5\uff01");
		} else {
			String root = Pref.getString(this, "ROOT", null);
			String noteString = mNote.getText().toString();
			if (TextUtils.isEmpty(noteString)) {
				toast("\u8bf7\u8f93\u5165\u5ba1\u6279\u610f\u89c1\uff01");
			} else {
				String stfid = Pref.getString(this, "HRMEMPID", null);
				AsyncHttpClient client = new AsyncHttpClient();
				// Rejection goes to invalid with the same pkvl, approver and opinion params as
				// approval.
				String url = root + "HRM_HandleAttVct/invalid";
				RequestParams params = new RequestParams();
				params.put("pkvl", item.pkvl);
				params.put("approver", stfid);
				params.put("opinion", noteString);
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						String j = Parser.parse(response);
						Response r = JSON.parseObject(j, Response.class);
						if (r.result.equals("1")) {
							toast("\u5ba1\u6279\u6210\u529f\uff01");
							Intent intent = new Intent();
							intent.setAction("action.refreshXiujia");
							sendBroadcast(intent);
							finish();
						} else {
							toast("\u5ba1\u6279\u5931\u8d25\uff01");
						}
					}

					@Override
					public void onFailure(Throwable error) {
						toast("\u5ba1\u6279\u5931\u8d25\uff01");
					}
				});
			}
		}
	}

	private void XiuJiaLoad() {
		String json = getIntent().getStringExtra("json");
		WaitApproverXiuJiaFragment.XiuJiaItem item = JSON.parseObject(json, WaitApproverXiuJiaFragment.XiuJiaItem.class);
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		// viewProcess returns the history for the same pkvl and is parsed below as a JSON array,
		// not an object.
		String url = root + "HRM_HandleAttVct/viewProcess";
		RequestParams params = new RequestParams();
		params.put("pkvl", item.pkvl);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String j = Parser.parse(response);
				// Stored in xjlist, which stays null until this callback runs.
				xjlist = JSON.parseArray(j, XiuJia.class);
				paint(xjlist);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("\u672a\u83b7\u53d6\u540e\u53f0\u7cfb\u7edf\u6570\u636e");
			}
		});
	}

	List<XiuJia> xjlist;
	XiuJiaAdapter xjadapter;

	/**
	 * A new adapter is built on each call. The header and footer stay in place, since they belong
	 * to the ListView and not to the adapter.
	 */
	private void paint(List<XiuJia> list) {
		xjadapter = new XiuJiaAdapter(this, list);
		mList.setAdapter(xjadapter);
	}

	/**
	 * Wraps the passed list directly without copying it, and uses position as the item id.
	 */
	public class XiuJiaAdapter extends BaseAdapter {
		Context mContext;
		List<XiuJia> data;

		XiuJiaAdapter(Context context, List<XiuJia> list) {
			this.mContext = context;
			this.data = list;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			XiuJia item = (XiuJia) getItem(position);
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so inflation and lookups
			// happen only for new rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.wait_xiujia_approve_poss_list_item, null);
				holder.mTPerson = (TextView) convertView
						.findViewById(R.id.wait_name);
				holder.mTTime = (TextView) convertView
						.findViewById(R.id.wait_date);
				holder.mResult = (TextView) convertView
						.findViewById(R.id.wait_pass);
				holder.mTx = (TextView) convertView.findViewById(R.id.wait_note);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.wait_layout);
				holder.viewline = convertView.findViewById(R.id.wait_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mTPerson.setText(item.name);
			holder.mTTime.setText(item.atime);
			// A res equal to the literal is drawn in orange; any other value, including null-free
			// unknown results, is drawn in green. The text is set in both branches.
			if (item.res.equals("\u4e0d\u901a\u8fc7")) {
				holder.mResult.setText(item.res);
				holder.mResult.setTextColor(mContext.getResources().getColor(
						R.color.orange));
			} else {
				holder.mResult.setTextColor(mContext.getResources().getColor(
						R.color.green));
				holder.mResult.setText(item.res);
			}
			holder.mTx.setText(item.opinion);
			// An empty opinion hides the opinion block. Both branches set visibility, so a
			// recycled row does not keep the previous row's state.
			if(item.opinion.equals(""))
			{
				holder.ll.setVisibility(View.GONE);
			}else
			{
				holder.ll.setVisibility(View.VISIBLE);
				holder.mTx.setText(item.opinion);
				// getResources here is the enclosing activity's, which is the same context as
				// mContext.
				holder.viewline.setBackgroundColor(getResources().getColor(R.color.work_gridview_line));
			}
			return convertView;
		}
	}

	@Override
	protected String $getTitle() {
		return "\u5f85\u5ba1\u6279\u4f11\u5047";
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected int $getLayout() {
		// onCreate looks up wait_xiujia_count_list right after super.onCreate, so this layout must
		// supply that list.
		return R.layout.wait_xiujia_approve_pass_list;
	}
}

/*
 * Lists the user's work-experience entries, loaded from Const.GONG_ZUO_JING_YAN with the stored
 * COMP and STFID. The button opens AddWorkExperienceActivity, and tapping an entry opens
 * UpdateWorkExperienceActivity with that entry serialized as "json". Both use request code 100,
 * and a RESULT_OK reply triggers a full reload. A long press asks for confirmation, then posts a
 * delete to Const.SHAN_CHU_JIN_LIN and removes the entry locally on success. The static instance
 * points at the live activity while it exists.
 */
package com.example.mi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class WorkExperienceActivity extends Base {

	ListView lv;
	/**
	 * Replaced on each load. The same list object is handed to the adapter, so del's removal
	 * changes what the adapter shows.
	 */
	List<Item> list;
	MyListAdapter adapter;
	String _id = "";

	/**
	 * id is sent when deleting, comp and the two times are shown in each row, and the whole object
	 * is serialized for the update screen.
	 */
	public static class Item {
		public String id, comp, job, stime, etime, note;
	}

	private static class ViewHolder {
		TextView tv1, tv2;
	}

	private Button mBtn;
	public static final String TAG = WorkExperienceActivity.class
			.getSimpleName();
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to this activity.
	 */
	public static WorkExperienceActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lv = (ListView) findViewById(R.id.WorkExperience_LV);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int pos, long arg3) {

				View view = View.inflate(WorkExperienceActivity.this,
						R.layout.del_personal_lable_dialog, null);
				TextView content = (TextView) view
						.findViewById(R.id.dialog_content);
				content.setText("\u786e\u5b9a\u5220\u9664\uff1f");
				Button OK = (Button) view.findViewById(R.id.del_per_dia_sure);
				Button Cancel = (Button) view
						.findViewById(R.id.del_per_dia_cancel);

				final Dialog dialog = new Dialog(WorkExperienceActivity.this,
						R.style.dialog);
				dialog.setContentView(view);
				dialog.show();

				OK.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// del only starts the request; the dialog closes at once, and the list
						// changes later in the callback.
						del(pos);
						dialog.cancel();
					}
				});
				Cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.cancel();
					}
				});

				// Returning true consumes the long press, so the item-click handler does not also
				// open the update screen.
				return true;
			}
		});
		instance = this;
		initView();
		load();
	}

	private void initView() {
		mBtn = (Button) findViewById(R.id.WorkExperience_Btn);
		mBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(WorkExperienceActivity.this,
						AddWorkExperienceActivity.class);
				// Request code 100 is the one code onActivityResult reloads for.
				startActivityForResult(intent, 100);
			}
		});
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.GONG_ZUO_JING_YAN;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String j = Parser.parse(response);
				// The server array becomes the new list and replaces any entries removed locally.
				list = JSON.parseArray(j, Item.class);
				paint(list);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("\u7f51\u7edc\u51fa\u9519");
			}
		});
	}

	protected void paint(List<Item> list) {
		adapter = new MyListAdapter(this, list);
		lv.setAdapter(adapter);
		// Re-registered on every paint; there is no header, so pos maps directly to the adapter
		// position.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1,
					int pos, long arg3) {
				Item datum = (Item) adapter.getItemAtPosition(pos);
				jump(datum);
			}
		});
	}

	protected void jump(Item item) {
		Intent intent = new Intent(this, UpdateWorkExperienceActivity.class);
		// The entry travels as a JSON string in the "json" extra, so the update screen receives
		// its own copy.
		String json = JSON.toJSONString(item);
		intent.putExtra("json", json);
		startActivityForResult(intent, 100);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "\u6211\u7684\u5de5\u4f5c\u7ecf\u5386";
	}

	@Override
	protected int $getLayout() {
		return R.layout.workexperience;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are dropped. With RESULT_OK, code 100 reloads and any
		// other code goes to super.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 100:
				load();
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	private void del(final int position) {
		// The id is read from the current list at the moment OK is pressed.
		String _id = list.get(position).id;
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.SHAN_CHU_JIN_LIN;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("id", _id);
		// typ is sent as the fixed value "0" alongside the id.
		params.put("typ", "0");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String j = Parser.parse(response);
				Response r = JSON.parseObject(j, Response.class);
				if (r.result.equals("1")) {
					// Removes the entry by identity from the shared list, then refreshes the
					// adapter; no reload is made.
					list.remove(adapter.getItem(position));
					adapter.notifyDataSetChanged();
					toast("\u5220\u9664\u6210\u529f\uff01");
				} else
					toast("\u5220\u9664\u5931\u8d25\uff01");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("\u7f51\u7edc\u51fa\u9519");
			}
		});
	}

	private class MyListAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data;

		MyListAdapter(Context context, List<Item> list) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = (Item) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.workexperience_item, null);
				holder = new ViewHolder();
				holder.tv1 = (TextView) convertView
						.findViewById(R.id.workexperience_item_LL_COMP);
				holder.tv2 = (TextView) convertView
						.findViewById(R.id.workexperience_item_LL_TV);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.tv1.setText(item.comp);
			// Shows the range as stime, a literal separator padded by two spaces on each side,
			// then etime.
			holder.tv2.setText(item.stime + "  \u81f3  " + item.etime);
			return convertView;
		}
	}

	@Override
	public void back(View v) {
		// Both exit paths return result code 100 to the caller before finishing.
		setResult(100);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(100);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

}

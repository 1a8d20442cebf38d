/*
 * Shows another staff member's work history as a read-only list. onCreate finds the list view and
 * calls load. load posts the company code and the intent's "json" extra as stfid to the
 * work-experience endpoint. The reply goes through Parser.parse, and fastjson turns it into
 * WorkExperienceActivity.Item objects. paint wraps these in a new adapter whose rows show company,
 * job title and the start–end span. The title-bar and hardware back paths both play the back
 * animation.
 */
package com.example.mi.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 联系人 = 联系人界面 = 人名资料界面 = 工作经历
 * */
public class ContactsFriendsWorkActivity extends Base {
	
	private ListView mWorklist;
	ContactsFriendsWorkAdapter adapter;
	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "工作经历";
	}

	@Override
	protected int $getLayout() {
		return R.layout.contacts_friend_wcllist;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWorklist = (ListView) findViewById(R.id.friend_list);
		// The item-click handler is empty, so tapping a row does nothing.
		mWorklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		load();
	}

	private void load() {
		// Here the "json" extra is a plain staff id sent as stfid, not JSON text.
		String id = getIntent().getStringExtra("json");
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(ContactsFriendsWorkActivity.this, "ROOT", null);
		String comp = Pref.getString(this, "COMP", null);
		String url = root + Const.GONG_ZUO_JING_YAN;
		RequestParams params = new RequestParams();
		params.put("compCode", comp);
		params.put("stfid", id);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				// Reuses the Item type from WorkExperienceActivity, so the fields comp, job, stime
				// and etime must match the server's JSON keys.
				List<WorkExperienceActivity.Item> list = JSON.parseArray(json, WorkExperienceActivity.Item.class);
				paint(list);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("网络出错");
			}
		});
	}

	protected void paint(List<WorkExperienceActivity.Item> list) {
		// Each load builds a new adapter, which replaces the previous rows as a whole.
		adapter = new ContactsFriendsWorkAdapter(this, list);
		mWorklist.setAdapter(adapter);
	}

	/**
	 * Keeps the list reference it is given, and row positions are indexes into it.
	 */
	public class ContactsFriendsWorkAdapter extends BaseAdapter {
		Context mContext;
		List<WorkExperienceActivity.Item> data;

		ContactsFriendsWorkAdapter(Context c, List<WorkExperienceActivity.Item> list) {
			mContext = c;
			data = list;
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
			// The row position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WorkExperienceActivity.Item item = (WorkExperienceActivity.Item) getItem(position);
			ViewHolder holder;
			// Inflates a row only when no recycled view is offered; a recycled view carries its
			// ViewHolder in its tag, so each row view runs findViewById only once.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.contacts_friend_work_itemlist, null);
				holder = new ViewHolder();
				holder.tName = (TextView) convertView
						.findViewById(R.id.friend_work_name);
				holder.tWork = (TextView) convertView
						.findViewById(R.id.friend_work_zhiwei);
				holder.tYear = (TextView) convertView
						.findViewById(R.id.friend_work_year);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tName.setText(item.comp);
			holder.tWork.setText(item.job);
			// The start and end values are joined as start, tab, 至, tab, end.
			holder.tYear.setText(item.stime+"\t"+"至"+"\t"+item.etime);
			
			return convertView;
		}

	}
	
	/**
	 * Caches the three text views of one row so that binding a recycled row skips the lookups.
	 */
	public static class ViewHolder{
		TextView tName;
		TextView tWork;
		TextView tYear;
	}
	
	@Override
	public void back(View v) {
		super.back(v);
		overridePendingTransition(R.anim.animations_back_in,R.anim.animations_back_out);
	}
	
	@Override
	public void onBackPressed() {
		// Hardware back plays the same back animation as the title-bar back.
		super.onBackPressed();
		overridePendingTransition(R.anim.animations_back_in,R.anim.animations_back_out);
	}

}

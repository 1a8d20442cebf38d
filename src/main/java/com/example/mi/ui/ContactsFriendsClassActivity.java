/*
 * Shows a contact's education history as a list. onCreate finds the ListView and then calls
 * loadClass, which posts the contact id and the company code from Pref to the server root plus
 * Const.JIAO_YUE_JING_YAN. On success the response goes through Parser.parse and is read as a JSON
 * array of EdExperienceActivity.Item. paint then wraps that list in a new adapter. Both back paths
 * add the same reverse transition after the default back handling.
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

public class ContactsFriendsClassActivity extends Base {

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "教育经历";
	}

	@Override
	protected int $getLayout() {
		return R.layout.contacts_friend_wcllist;
	}
	
	private ListView mClassList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list must be found before loadClass runs, because the response handler later sets
		// its adapter.
		mClassList = (ListView) findViewById(R.id.friend_list);
		mClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		loadClass();
	}

	ContactsFriendsClassAdapter classAdapter;

	/**
	 * 加载教育经历列表
	 */
	private void loadClass() {
		// The extra is named json, but the profile screen puts the contact id here, and it is sent
		// as stfid.
		String id = getIntent().getStringExtra("json");
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String comp = Pref.getString(this, "COMP", null);
		String url = root + Const.JIAO_YUE_JING_YAN;
		RequestParams params = new RequestParams();
		params.put("compCode", comp);
		params.put("stfid", id);
		// The request is asynchronous. A failure only shows a network-error toast, so the list is
		// never given an adapter.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				List<EdExperienceActivity.Item> list = JSON.parseArray(json,
						EdExperienceActivity.Item.class);
				paint(list);

			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("网络出错");
			}
		});

	}

	protected void paint(List<EdExperienceActivity.Item> list) {
		// Each load builds a new adapter instead of changing the old one's data.
		classAdapter = new ContactsFriendsClassAdapter(this, list);
		mClassList.setAdapter(classAdapter);
	}

	private class ContactsFriendsClassAdapter extends BaseAdapter {
		Context mContext;
		List<EdExperienceActivity.Item> data;

		ContactsFriendsClassAdapter(Context context,
				List<EdExperienceActivity.Item> list) {
			mContext = context;
			data = list;
		}

		@Override
		public int getCount() {
			// The count and the rows come straight from the list passed in at construction.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EdExperienceActivity.Item item = (EdExperienceActivity.Item) getItem(position);
			ViewHolder vh = null;
			// Rows are recycled. A row view is inflated, and its three TextViews cached in a
			// ViewHolder tag, only when convertView is null; otherwise the cached holder is
			// reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.contacts_friend_class_itemlist, null);
				vh = new ViewHolder();
				vh.tClassName = (TextView) convertView
						.findViewById(R.id.friend_class_name);
				vh.tMajor = (TextView) convertView
						.findViewById(R.id.friend_class_zhuanye);
				vh.tClassYear = (TextView) convertView
						.findViewById(R.id.friend_class_year);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tClassName.setText(item.school);
			vh.tMajor.setText(item.pro);
			// The year line is the start time, a tab, 至, a tab, then the end time, for example
			// "2010\t至\t2014".
			vh.tClassYear.setText(item.stime + "\t" + "至" + "\t" + item.etime);
			return convertView;
		}
	}

	public static class ViewHolder {
		TextView tClassName;
		TextView tMajor;
		TextView tClassYear;
	}
	
	@Override
	public void back(View v) {
		super.back(v);
		// Set after super so the back animation replaces the default exit transition.
		overridePendingTransition(R.anim.animations_back_in,
				R.anim.animations_back_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.animations_back_in,
				R.anim.animations_back_out);
	}
}

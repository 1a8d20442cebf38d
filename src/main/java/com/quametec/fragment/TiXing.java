/*
 * Shows a fixed five-row menu. Tapping a row starts the activity class stored with it, and the
 * first, second and fifth rows can carry count badges. checkNum posts the stored ids to the server
 * for two counts. On success it also reads the local row count from DBHelper, and updateNum passes
 * all three counts to the adapter and toggles the icon on the action bar's third tab. Counts
 * refresh on creation, whenever the fragment becomes visible, and when a launched activity returns
 * without cancelling.
 */
package com.quametec.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.DaiShenPiDeJiaBanShenQing;
import com.example.breadQ.DaiShenPiDeXiuJiaShenQing;
import com.example.breadQ.DaiTiJiao;
import com.example.breadQ.R;
import com.example.breadQ.RiBaoShengHe;
import com.example.breadQ.ZouFangShengHe;
import com.quametec.constant.Const;
import com.quametec.db.DBHelper;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class TiXing extends Fragment {

	/**
	 * One menu row: icon resource, label, and the activity class opened on tap.
	 */
	private static class Item {
		int icon;
		String name;
		Class clz;

		public Item(int icon, String name, Class c) {
			this.icon = icon;
			this.name = name;
			this.clz = c;
		}
	}

	protected class MyListAdapter extends BaseAdapter {
		Context mContext;
		int icon = R.drawable.contact_list_owner_bandage;
		/**
		 * Order matters: getView ties badge positions 0, 1 and 4 to xiujia, jiaban and db, so
		 * reordering the rows moves the badges.
		 */
		Item[] items = {
				new Item(icon, "休假审批", DaiShenPiDeXiuJiaShenQing.class),
				new Item(icon, "加班审批", DaiShenPiDeJiaBanShenQing.class),
				new Item(icon, "日报审核", RiBaoShengHe.class),
				new Item(icon, "走访审核", ZouFangShengHe.class),
				new Item(icon, "待传信息", DaiTiJiao.class) };

		int xiujia = 0;
		int jiaban = 0;
		/**
		 * Number of rows in the local table, as passed in by updateNum.
		 */
		int db = 0;

		MyListAdapter(Context context) {
			mContext = context;
		}

		/**
		 * Callers follow this with notifyDataSetChanged so the rows redraw.
		 */
		public void updateNum(int x, int j, int d) {
			xiujia = x;
			jiaban = j;
			db = d;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Item item = (Item) getItem(position);

			// ViewHolder keeps the row's views in the view's tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.manager_list_item, null);

				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				holder.unread = (TextView) convertView
						.findViewById(R.id.unread);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv.setText(item.name);

			// A badge shows only with a positive count; e.g. xiujia 3 shows "3" on row 0, and rows
			// 2 and 3 never show one. Every other case hides the badge, so a recycled row does not
			// keep an earlier count.
			if (0 == position && xiujia > 0) {
				holder.unread.setText(String.valueOf(xiujia));
				holder.unread.setVisibility(View.VISIBLE);
			} else if (1 == position && jiaban > 0) {
				holder.unread.setText(String.valueOf(jiaban));
				holder.unread.setVisibility(View.VISIBLE);
			} else if (4 == position && db > 0) {
				holder.unread.setText(String.valueOf(db));
				holder.unread.setVisibility(View.VISIBLE);
			} else {
				holder.unread.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the field-initialized adapter with one built on the attached activity.
		adapter = new MyListAdapter(getActivity());
		// Created before checkNum, because its reply handler calls db.size().
		db = new DBHelper(getActivity());
		checkNum();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled return leaves the counts as they are.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		// 100 is the request code for every row launch in onCreateView.
		case 100:
			checkNum();
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final ListView v = (ListView) inflater.inflate(R.layout.manager,
				container, false);
		v.setAdapter(adapter);
		v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int pos,
					long arg3) {
				Item item = (Item) adapter.getItemAtPosition(pos);
				// Opens the class stored in the tapped row's Item.
				final Intent intent = new Intent(getActivity(), item.clz);
				startActivityForResult(intent, 100);
			}
		});
		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
			checkNum();
	}

	DBHelper db;
	MyListAdapter adapter = new MyListAdapter(getActivity());
	private final AsyncHttpClient httpClient = new AsyncHttpClient();

	/**
	 * 从服务器获取数据
	 */
	private void checkNum() {
		AsyncHttpClient client = httpClient;
		final String root = Pref.getString(getActivity(), "ROOT", null);
		// The path from Const is appended to ROOT as is.
		final String url = root + Const.TI_XING_SHU_LIANG;
		RequestParams params = new RequestParams();
		final String comp = Pref.getString(getActivity(), "COMP", null);
		final String userid = Pref.getString(getActivity(), "USERID", null);
		final String stfid = Pref.getString(getActivity(), "STFID", null);
		if (TextUtils.isEmpty(comp) || TextUtils.isEmpty(userid)
				|| TextUtils.isEmpty(stfid)) {
			// Without stored user info no request is made, and the counts stay as they were.
			return;
		}
		params.put("compCode", comp);
		params.put("userid", userid);
		params.put("stfid", stfid);
		// Drops a still-running count request for this activity, so only the latest reply updates
		// the badges.
		client.cancelRequests(getActivity(), true);
		client.post(getActivity(), url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				final String json = Parser.parse(response);
				final Res r = JSON.parseObject(json, Res.class);
				// The local count is read when the reply arrives, so it includes rows saved while
				// the request was in flight.
				final int size = db.size();
				updateNum(r, size);
			}

			@Override
			public void onFailure(Throwable e, String response) {
			}
		});
	}

	private void updateNum(Res r, int db) {
		// The icon shows if the server reports any count or local rows exist; e.g. xiujia 0,
		// jiaban 0 and db 2 still shows it.
		getActivity().getActionBar().getTabAt(2).getCustomView()
				.findViewById(R.id.icon).setVisibility(
						r.hasNum() || db > 0 ? View.VISIBLE : View.GONE);

		if (null != adapter) {
			adapter.updateNum(r.xiujia, r.jiaban, db);
			adapter.notifyDataSetChanged();
		}
	}

	public static class Res {
		public int xiujia;
		public int jiaban;

		public boolean hasNum() {
			// Example: xiujia 1 and jiaban 0 give 1, so the result is true.
			return xiujia + jiaban > 0;
		}
	}

	private static class ViewHolder {
		ImageView iv;
		TextView tv, unread;
	}
}

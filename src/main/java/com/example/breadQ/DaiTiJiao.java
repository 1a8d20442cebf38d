/*
 * Lists records held in the local database, showing each record's description and date, and opens
 * the matching local editor for the record tapped. load runs DBHelper.query on a background thread
 * with AsyncTask, then paint binds the result on the UI thread. paint picks the target activity
 * from Item.type and passes the row's _id and json. When that activity returns RESULT_OK, the list
 * reloads and refreshParent is set, so Home reports RESULT_OK to the caller.
 */
package com.example.breadQ;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quametec.db.DBHelper;

import java.util.List;

/**
 * 待提交信息，包含
 * 1. 销量管理
 * 2. 库存管理
 * 3. 陈列管理
 * ...
 *
 */
public class DaiTiJiao extends Base {

	@Override
	protected String $getTitle() {
		return "待传信息";
	}

	@Override
	protected int $getLayout() {
		return R.layout.listview;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		load();
	}
	
	/**
	 * Each call starts a new task; the query stays off the main thread and only the list comes
	 * back to the UI.
	 */
	private void load() {
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				DBHelper db = new DBHelper(DaiTiJiao.this);
				List<Item> list = db.query();
				return list;
			}

			@Override
			protected void onPostExecute(Object result) {
				// The cast is unchecked because the task's result type is Object; doInBackground
				// only returns the List of Item from the query.
				@SuppressWarnings("unchecked")
				List<Item> list = (List<Item>) result;
				paint(list);
			}
			
		}.execute();
	}
	
	private void paint(List<Item> list) {
		ListView lv = (ListView) findViewById(R.id.lv);
		MyListAdapter adapter = new MyListAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {
				Item item = (Item) adapter.getItemAtPosition(pos);
				Intent intent;
				// Type strings must match exactly, case included ("Renwu" has a capital R, unlike
				// the others); any other type ignores the tap and opens nothing.
				if (item.type.equals("xiaoliang"))
					intent = new Intent(DaiTiJiao.this, XiaoLiangGuanLiLocal.class);
				else if (item.type.equals("kucun"))
					intent = new Intent(DaiTiJiao.this, KuCunGuanLiLocal.class);
				else if (item.type.equals("chenlie"))
					intent = new Intent(DaiTiJiao.this, ChenLieGuanLiLocal.class);
				else if (item.type.equals("jinpin"))
					intent = new Intent(DaiTiJiao.this, JingPinGuanLiLocal.class);
				else if (item.type.equals("zoufang"))
					intent = new Intent(DaiTiJiao.this, FaBuZouFangLocal.class);
				else if (item.type.equals("Renwu"))
					intent = new Intent(DaiTiJiao.this, RenWuXiangQingLocal.class);
				else
					return;
				
				// The editor receives the row id and the stored json text of this record.
				intent.putExtra("_id", item._id);
				intent.putExtra("json", item.json);
				startActivityForResult(intent, 100);
			}
			
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is RESULT_OK, so only a successful return reloads; a cancelled editor leaves the list
		// and refreshParent unchanged.
		if (-1 == resultCode) {
			switch (requestCode) {
			case 100:
				refreshParent = true;
				load();
				break;
			default:
				break;
			}
		}
	}
	
	boolean refreshParent = false;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Only after some editor returned RESULT_OK does the caller get RESULT_OK; otherwise
			// finish leaves the default result.
			if (refreshParent)
				setResult(RESULT_OK);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}



	/**
	 * 自定义listview cell 样式
	 */
	private static class ViewHolder {
		TextView tv1, tv2;
	}
	
	/**
	 * 自定义数据实体 
	 */
	public static class Item {
		public long _id;
		public String type, json; // type 是xiaoliang, kucun类型
		public String desc, date; // 要在界面上展示的描述和日期
		
		public Item() {}
		/**
		 * Arguments come in the order id, type, date, json, desc, not the field order, so callers
		 * must pass date before json and desc last.
		 */
		public Item(long _id, String type, String date, String json, String desc) {
			this._id = _id;
			this.desc = desc;
			this.type = type;
			this.date = date;
			this.json = json;
		}
	}
	
	/**
	 * 自定义一个 listview 适配器
	 */
	protected class MyListAdapter extends BaseAdapter {
	
		Context mContext;
		List<Item> data;
		
		MyListAdapter(Context context, List<Item> list) {
			mContext = context;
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
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = (Item) getItem(position);
			ViewHolder holder;
			// Rows are inflated only once, with tv1 holding the description and tv2 the date;
			// recycled rows reuse the holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.dtj_list_item, null);
				holder = new ViewHolder();
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1); // 描述
				holder.tv2 = (TextView) convertView.findViewById(R.id.tv2); // 日期
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv1.setText(item.desc);
			holder.tv2.setText(item.date);
			return convertView;
		}
		
	}

}

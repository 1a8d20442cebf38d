/*
 * Lists the user's own education history and lets them add, edit or delete entries. load posts the
 * company code and staff id from preferences and parses the reply into Items stored in list. paint
 * shows them through an adapter that shares that same list, and a row tap opens the edit screen
 * with the item as JSON. A long press asks for confirmation; del then posts the item's id, and on
 * result "1" it removes the item from the shared list and refreshes the adapter. The add and edit
 * screens use request code 100, and a RESULT_OK return from either reloads the list.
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

/**
 * 教育经历
 * */
public class EdExperienceActivity extends Base {
	public static final String TAG = EdExperienceActivity.class.getSimpleName();
	/**
	 * Set in onCreate and cleared in onDestroy, so it refers to the most recently created
	 * instance while that instance is alive.
	 */
	public static EdExperienceActivity instance = null;
	private Button mBtn;
	ListView lv;
	MyListAdapter adapter;
	/**
	 * Replaced by each load; the adapter holds this same list object, so removals made in del
	 * appear after notifyDataSetChanged.
	 */
	List<Item> list;
	
	/**
	 * 此Activity的职责
	 * 1. 查询个人教育经历表
	 * 2. 点击页面上的新增按钮跳转到新增页面
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lv = (ListView) findViewById(R.id.JiaoYuJingLi_LV);
		// Set once in onCreate, before any data arrives; positions refer to whatever list holds
		// when the press happens.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				// A final copy of the position, so the OK listener inside the dialog can use it.
				final int pos = position;
				//自定义布局删除对话框
				View dialogView = View.inflate(EdExperienceActivity.this, R.layout.del_personal_lable_dialog, null);
				TextView txt = (TextView) dialogView.findViewById(R.id.dialog_content);
				txt.setText("您确认删除？");
				Button OK = (Button) dialogView.findViewById(R.id.del_per_dia_sure);
				Button Cancel = (Button) dialogView.findViewById(R.id.del_per_dia_cancel);
				final Dialog dialog = new Dialog(EdExperienceActivity.this, R.style.dialog);
				dialog.setContentView(dialogView);
				dialog.show();
				OK.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The entry is deleted only after OK; the dialog closes at once while the
						// request is still in flight.
						del(pos);
						dialog.cancel();
					}
				});
				Cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				// Returning true consumes the long press.
				return true;
			}
		});
		// Assigned before the first load starts.
		instance = this;
		initView();
		load();
	}
	
	private void initView() {
		mBtn = (Button) findViewById(R.id.JiaoYuJingLi_Btn);
		mBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 100 matches onActivityResult, which reloads on RESULT_OK.
				startActivityForResult(new Intent().setClass(
						EdExperienceActivity.this, AddEdExperienceActivity.class), 100);
			}
		});
	}

	/**
	 * 查询个人教育经历
	 * */
	private void load() {
		//联网进行查询
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(EdExperienceActivity.this, "ROOT", null);
		String url = root + Const.JIAO_YUE_JING_YAN;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(EdExperienceActivity.this, "COMP", null);
		String stfid = Pref.getString(EdExperienceActivity.this, "STFID", null);
	    params.put("compCode", comp);
	    params.put("stfid", stfid);
	    client.post(url, params, new AsyncHttpResponseHandler() {
	        @Override
	        public void onSuccess(String response) {
	               String json = Parser.parse(response);
	               // Stores the parsed list in the field so that del can find ids by position
	               // later.
	               list = JSON.parseArray(json,Item.class);
	               paint(list);
	        }
	        @Override
	        public void onFailure(Throwable error, String content) {
	               toast("网络出错");
	        }
	    });
		
	}
	
	protected void paint(List<Item> list) {
		adapter = new MyListAdapter(EdExperienceActivity.this, list);
		lv.setAdapter(adapter);
		// The click listener is set again on every paint, which happens after each reload.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int pos, long id) {
				// Reads the item from the adapter, which is the same object as in list.
				Item item = (Item) adapter.getItemAtPosition(pos);
				jump(item);
			}
		});
	}
	
	protected void jump(Item item) {
		    Intent intent = new Intent(EdExperienceActivity.this,UpdateEdExperienceActivity.class);
			// The whole item, including id, edu, pro and note, is serialized to JSON and passed to
			// the edit screen under "json".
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
		return "我的教育经历";
	}

	@Override
	protected int $getLayout() {
		return R.layout.jiaoyujingli;
	}
	
	/**
	 * 结果返回
	 */
	@Override
	public void back(View v) {
		// Reports result code 100 to the caller, not RESULT_OK.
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
		// Clears the static field only if it still points here, so destroying an older instance
		// does not wipe out a newer one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Non-OK results such as a cancel are ignored, so nothing is reloaded; RESULT_OK with
		// another request code goes to super.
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
		// The id is read when the delete is sent, from the list at that moment.
		final String _id = list.get(position).id;
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(EdExperienceActivity.this, "ROOT", null);
		String url = root + Const.SHAN_CHU_JIN_LIN;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(EdExperienceActivity.this, "COMP", null);
		String stfid = Pref.getString(EdExperienceActivity.this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("id", _id);
		params.put("typ", "1");
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json,Response.class);
				if (r.result.equals("1")) {
					// Removes by object, looked up again at the original position when the reply
					// arrives; because the adapter shares this list, notifyDataSetChanged then
					// redraws the rows without the deleted entry.
					list.remove(adapter.getItem(position));
					adapter.notifyDataSetChanged();
					toast("删除成功！");
				} else {
					toast("删除失败！");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("网络出错");
			}
		});
	}
	
	private class MyListAdapter extends BaseAdapter {
		
		Context mContext;
		List<Item> data;
		
		MyListAdapter(Context c, List<Item> list) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = (Item) getItem(position);
			ViewHolder holder;
			// Inflates a row only when no recycled view is given; recycled rows reuse the
			// ViewHolder kept in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.workexperience_item, null);
				holder = new ViewHolder();
				holder.tv1 = (TextView) convertView.findViewById(R.id.workexperience_item_LL_COMP);
				holder.tv2 = (TextView) convertView.findViewById(R.id.workexperience_item_LL_TV);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv1.setText(item.school);
			// Shows the start and end values joined by two spaces, 至 and two spaces.
			holder.tv2.setText(item.stime+"  至  "+item.etime);
			return convertView;
		}

	}
	
	private static class ViewHolder {
		TextView tv1,tv2;
	}
	
	/**
	 * Target type for fastjson, with public String fields named after the server's JSON keys; the
	 * rows show only school, stime and etime.
	 */
	public static class Item {
		/**
		 * list[].id = 内部序号
		     list[].stime = 开始时间
		     list[].etime = 结束时间
		     list[].school = 毕业学校
		     list[].edu = 文化程度ID
		     list[].pro = 专业
		     list[].note = 备注
		 * */
		public String id;
		public String stime;
		public String etime;
		public String school;
		public String edu;
		public String pro;
		public String note;
	}

	

}

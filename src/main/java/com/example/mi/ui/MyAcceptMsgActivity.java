/*
 * Lists messages for the current staff member. load posts the company code and STFID to
 * LOAD_POSTDING and shows a wait dialog until the reply arrives. The reply is parsed into
 * Nearby_Item rows and handed to a new MyListAdapter. Tapping a row turns that item back into JSON
 * and opens TalkAcceptMsgItemActivity with it as the "json" extra. Nearby_Item is the row model
 * shared by the parser, the adapter and that hand-off.
 */
package com.example.mi.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.quametec.constant.Const;
import com.quametec.tools.ImageUtil;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class MyAcceptMsgActivity extends Base {
	Nearby_Item item;
	private ListView mMsgList;
	LayoutInflater mInflater;
	ArrayList<Nearby_Item> list = new ArrayList<Nearby_Item>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		load();

	}

	private void initView() {
		mMsgList = (ListView) findViewById(R.id.my_msg_lv);
	
		mMsgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {
				// getItemAtPosition returns the adapter's own Nearby_Item for the row, so the item
				// passed to jump is the same object the row was drawn from.
				Nearby_Item item = (Nearby_Item) adapter.getItemAtPosition(pos);
				jump(item);
			}
		});

	}
	private void jump(Nearby_Item item) {
		Intent intent = new Intent(MyAcceptMsgActivity.this,
				TalkAcceptMsgItemActivity.class);
		String json = JSON.toJSONString(item);
		intent.putExtra("json", json);
		startActivity(intent);
	}
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.LOAD_POSTDING;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		// The dialog is dismissed in both onSuccess and onFailure, so it closes on either outcome.
		final ProgressDialog dlg = ProgressDialog.show(
				MyAcceptMsgActivity.this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				dlg.dismiss();
				String json = Parser.parse(response);
				list = (ArrayList<Nearby_Item>) JSON.parseArray(json,
						Nearby_Item.class);
				// A null parse result is replaced with an empty list, so getCount returns 0 and
				// the list shows no rows.
				if (list == null) list = new ArrayList<Nearby_Item>();
				paint(list, mInflater);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				dlg.dismiss();
				Toast.makeText(MyAcceptMsgActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Each call builds a new adapter over the given list, replacing whatever the ListView showed
	 * before.
	 */
	protected void paint(ArrayList<Nearby_Item> list, LayoutInflater inflater) {
		MyListAdapter adapter = new MyListAdapter(list, this);
		mMsgList.setAdapter(adapter);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected int $getLayout() {
		return R.layout.my_accept_msg_activity;
	}

	@Override
	protected String $getTitle() {
		return "消息";
	}

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		ImageView img;
		TextView name, address, date, content, comment, title;
		LinearLayout commentLL;
	}

	private class MyListAdapter extends BaseAdapter {

		private ArrayList<Nearby_Item> mItemList;
		Context mContext;

		public MyListAdapter(ArrayList<Nearby_Item> array, Context cot) {
			mItemList = array;
			mContext = cot;
		}

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mItemList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			Nearby_Item mitem = (Nearby_Item) getItem(pos);
			// A fresh holder is always created, but on a recycled row it is replaced by the one
			// stored in the tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.talk_accept_msg_item, null);

				holder.img = (ImageView) convertView
						.findViewById(R.id.talk_content_item_head_iv);
				holder.name = (TextView) convertView
						.findViewById(R.id.talk_content_item_name_tv);
				holder.address = (TextView) convertView
						.findViewById(R.id.talk_content_item_address_tv);
				holder.date = (TextView) convertView
						.findViewById(R.id.talk_content_item_date_tv);
				holder.content = (TextView) convertView
						.findViewById(R.id.talk_content_text_tv);
				
				holder.commentLL=(LinearLayout) convertView.findViewById(R.id.talk_comment_text_ll);
				holder.comment = (TextView) convertView
						.findViewById(R.id.talk_comment_text_tv);
				
				holder.title = (TextView) convertView
						.findViewById(R.id.talk_title_text_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageUtil.loadNetImg(mitem.img, holder.img);
			holder.name.setText(mitem.name);
			// With a non-empty ag, ag becomes the title and the comment row shows the part of bt
			// after the first colon, e.g. "Ann:hello" gives "hello"; a bt with no colon is shown
			// whole. Otherwise the comment row is hidden and bt is the title.
			if(mitem.ag!=null&&!"".equals(mitem.ag)){
				holder.commentLL.setVisibility(View.VISIBLE);
				String[] list=mitem.bt.split(":");
				holder.title.setText(mitem.ag);
				if(list.length>1)holder.comment.setText(list[1]);
				else holder.comment.setText(list[0]);
			}else{
			holder.commentLL.setVisibility(View.GONE);	
			holder.title.setText(mitem.bt);
			}
			holder.address.setText(mitem.prov);
			holder.date.setText(mitem.time);
			
			holder.content.setText(mitem.note);
			return convertView;
		}
	}

	/**
	 * Public fields let fastjson fill rows from the server's JSON and write them back to JSON in
	 * jump.
	 */
	public static class Nearby_Item {
		public String id;
		public String time;
		public String name;
		public String prov;// 限制地区
		public String note;// 说明
		public String img;
		public String bt;
		public String ag; //评论帖子
	}
}

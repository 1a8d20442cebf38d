package com.example.mi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyPrivateLetterActivity extends Base {
	MyListAdapter adapter;
	LayoutInflater mInflater;
	private ListView mList;
	ArrayList<Nearby_Item> list = new ArrayList<Nearby_Item>();
	Nearby_Item item;
	private LinearLayout mLL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		Isload();
	}

	private void initView() {
		mList = (ListView) findViewById(R.id.private_letter_list);
		mLL = (LinearLayout) findViewById(R.id.private_letter_list_LL);
	}
	
	/**
	 * Same gate as the job list, but with typ "3". A result of "1" loads the conversations;
	 * otherwise mLL is shown and opens ContactsFriendsActivity under request code 100.
	 */
	private void Isload() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root     = Pref.getString(this, "ROOT", null);
		String url      = root + Const.CK_MBQ_FIND;
		RequestParams p = new RequestParams();
		String   comp   = Pref.getString(this, "COMP", null);
		String   stfid  = Pref.getString(this, "STFID", null);
		p.put("compCode", comp);
		p.put("stfid",    stfid);
		p.put("typ",      "3");
		client.post(url, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String txt) {
				txt = Parser.parse(txt);
				Response r = JSON.parseObject(txt, Response.class);
				if ("1".equals(r.result)) {
					load();
					mLL.setVisibility(View.GONE);
				} else {
					mLL.setVisibility(View.VISIBLE);
					mLL.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MyPrivateLetterActivity.this,
									ContactsFriendsActivity.class);
							startActivityForResult(intent, 100);
						}
					});
				}
			}

			@Override
			public void onFailure(Throwable e, String s) {
				toast("未获取APP数据");
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled contacts screen leaves the list untouched.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		// Only request code 100 re-runs the gate. Without a break it falls into default, which
		// only breaks.
		case 100:
			Isload();
		default:
			break;
		}
	}
	
	private void jump(Nearby_Item item) {
		String empid = item.empid;
		String name = item.name;
		String empidimg = item.empidimg;
		Intent intent;
		intent = new Intent(this, ChatActivity.class);
		intent.putExtra("empid", empid);
		intent.putExtra("name", name);
		intent.putExtra("empidimg", empidimg);
		startActivity(intent);
	}
	
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root     = Pref.getString(this, "ROOT", null);
		String url      = root + Const.LOAD_MEMES;
		RequestParams p = new RequestParams();
		String   comp   = Pref.getString(this, "COMP", null);
		String   stfid  = Pref.getString(this, "STFID", null);
		p.put("compCode", comp);
		p.put("stfid",    stfid);
				
		client.post(url, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String txt) {
				txt = Parser.parse(txt);
				// The cast holds only if the parsed list is an ArrayList. paint() hands this same
				// object to a new adapter, which keeps list and the adapter's data one object.
				list = (ArrayList<Nearby_Item>) JSON.parseArray(txt, Nearby_Item.class);
				paint(list);
			}

			@Override
			public void onFailure(Throwable e, String s) {
				toast("未获取APP数据");
			}
		});
	}
	protected void paint(ArrayList<Nearby_Item> list) {
		adapter = new MyListAdapter(list, this);
		mList.setAdapter(adapter);
	}
	
	
	private void delTalkItem(final Nearby_Item us) {
		View view = View.inflate(MyPrivateLetterActivity.this,
				R.layout.del_personal_lable_dialog, null);
		TextView cc = (TextView) view.findViewById(R.id.dialog_content);
		cc.setText("确定删除？");
		Button OK = (Button) view.findViewById(R.id.del_per_dia_sure);
		Button Cancel = (Button) view.findViewById(R.id.del_per_dia_cancel);
		final Dialog dialog = new Dialog(MyPrivateLetterActivity.this, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		OK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delTalk(us);
				dialog.cancel();
			}
		});
		Cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	private void delTalk(final Nearby_Item mitem) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root     = Pref.getString(this, "ROOT", null);
		String url      = root + Const.DEL_MBQ_ALLMES;
		RequestParams p = new RequestParams();
		String   comp   = Pref.getString(this, "COMP", null);
		String   stfid  = Pref.getString(this, "STFID", null);
		p.put("compCode", comp);
		p.put("stfid",    stfid);
		p.put("empid",         mitem.empid);

		client.post(url, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String txt) {
				txt = Parser.parse(txt);
				Response r = JSON.parseObject(txt, Response.class);
				if (r.result.equals("1")) {
					// Nearby_Item does not override equals, so this removes the very instance
					// shown in the row. The adapter shares list, so the notify alone redraws it.
					list.remove(mitem);
					adapter.notifyDataSetChanged();
					toast("删除成功！");
				} else {
					toast("删除失败！");
				}
			}

			@Override
			public void onFailure(Throwable e, String s) {
				toast("未获取APP数据");
			}
		});
	}
	
	/**
	 * Fetches the read state of one conversation. A result of "1" hides the new-message dot on vw
	 * and any other result shows it. A failure leaves the dot as it is.
	 */
	protected void LoadRed(final View vw,String empid) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root     = Pref.getString(this, "ROOT", null);
		String url      = root + Const.LOAD_ISREAD;
		RequestParams p = new RequestParams();
		String   comp   = Pref.getString(this, "COMP", null);
		String   stfid  = Pref.getString(this, "STFID", null);
		p.put("compCode", comp);
		p.put("stfid",    stfid);
		p.put("empid",         empid);
		client.post(url, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String txt) {
				txt = Parser.parse(txt);
				Response r = JSON.parseObject(txt, Response.class);
				ImageView iv = (ImageView) vw.findViewById(R.id.talk_content_item_new_img);
				if (r.result.equals("1")) {
					iv.setVisibility(View.GONE);
				}else {
					iv.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onFailure(Throwable e, String s) {
				toast("网络错误");
			}
		});
	}
	
	private class MyListAdapter extends BaseAdapter {
		private ArrayList<Nearby_Item> mItemList;
		Context mContext;

		public MyListAdapter(ArrayList<Nearby_Item> mItemList, Context mContext) {
			this.mItemList = mItemList;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Nearby_Item mitem = (Nearby_Item) getItem(position);
			// Only used when convertView is null. A recycled row takes its holder from the tag
			// instead.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.chat_list_item, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.talk_content_item_head_iv);
				holder.name = (TextView) convertView
						.findViewById(R.id.talk_content_item_name_tv);
				holder.time = (TextView) convertView
						.findViewById(R.id.talk_content_item_time_tv);
				holder.text = (TextView) convertView
						.findViewById(R.id.talk_content_item_text_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Avatar is scaled to 200x200 and center-cropped; R.drawable.abv is shown when loading
			// fails.
			Picasso.with(mContext).load(mitem.empidimg).error(R.drawable.abv)
					.resize(200, 200).centerCrop().into(holder.img);
			holder.name.setText(mitem.name);
			holder.time.setText(mitem.time);
			holder.text.setText(mitem.text);
			
			// Every bind posts one read-state request, so scrolling issues a request per row
			// shown.
			LoadRed(convertView, mitem.empid);
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the dot at once, before the chat opens, without waiting for the
					// server.
					ImageView iv = (ImageView) v.findViewById(R.id.talk_content_item_new_img);
					iv.setVisibility(View.GONE);
					jump(mitem);
				}
			});
			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					delTalkItem(mitem);
					// true consumes the long press, so the click listener does not also fire
					// on release.
					return true;
				}
			});
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView img;
		TextView name;
		TextView time;
		TextView text;
	}

	public static class Nearby_Item {
		public String empid;
		public String name;
		public String text;
		public String time;
		public String empidimg;
		public String flag;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "我的私信";
	}

	@Override
	protected int $getLayout() {
		return R.layout.my_private_letter;
	}
}

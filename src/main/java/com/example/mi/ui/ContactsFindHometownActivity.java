/*
 * Shows colleagues who share the user's hometown and lets the user send each one a friend request.
 * onCreate builds the views and calls Isload, which posts a check to CK_MBQ_FIND. A result of "1"
 * calls load; any other result shows the prompt panel mLL, whose click opens MessageActivity for a
 * result, and onActivityResult then reruns Isload. load posts to SEARCH_LX, keeps the parsed items
 * in the shared list field and hands them to MyListAdapter through paint. Tapping a row opens the
 * person screen, and each row's button calls doAddLX, which reads the same list field by position.
 */
package com.example.mi.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import java.util.List;

public class ContactsFindHometownActivity extends Base implements View.OnClickListener{
	
	ListView lv;
	String _id = "";

	/**
	 * One prompt panel serves two cases, a missing hometown and no matches; its four text views
	 * are rewritten to suit whichever case shows it.
	 */
	private LinearLayout mLL;
	private TextView mTxt01;
	private TextView mTxt02;
	private TextView mTxt03;
	private TextView mTxt04;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because both response handlers touch mLL and the text views it
		// assigns.
		initView();
		Isload();
	}
	
	private void Isload() {
		AsyncHttpClient client = new AsyncHttpClient();
		// ROOT, COMP and STFID are read from preferences on every call rather than cached. The
		// same three parameters, with typ fixed at "0", are also sent by load.
		String root = Pref.getString(this, "ROOT", null);
		String url =new StringBuilder(String.valueOf(root)).append(Const.CK_MBQ_FIND).toString();
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("typ", "0");
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r =  JSON.parseObject(json, Response.class);
				// Only the exact string "1" counts as passing the check; every other value shows
				// the prompt.
				if(	"1".equals(r.result)){
					load();
					// The panel is hidden right away, but the list fills only after load's own
					// request returns.
					mLL.setVisibility(View.GONE);
				}else{
					mLL.setVisibility(View.VISIBLE);
					// The listener is set again each time this branch runs. Request code 100 is
					// the value onActivityResult matches to rerun the check.
					mLL.setOnClickListener((new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(ContactsFindHometownActivity.this, MessageActivity.class);
							startActivityForResult(intent, 100);
						}
					}));
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// On failure only a toast appears; the panel and list keep whatever state they
				// already had.
				toast("未获取APP数据");
			}});
		
	
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a non-cancelled return from request 100 reruns the hometown check.
		if (resultCode == RESULT_CANCELED) {
		} else {
			switch (requestCode){
			case 100:
				Isload();
				break;
			}
		}
	}

	private void initView() {
		mTxt01 = (TextView) findViewById(R.id.friend_validate_Txt01);
		// These defaults are the missing-hometown prompt; load overwrites all four texts when the
		// match list is empty.
		mTxt01.setText("您还没有填写家乡喔!");
		mTxt02 = (TextView) findViewById(R.id.friend_validate_Txt02);
		mTxt02.setText("");
		mTxt03 = (TextView) findViewById(R.id.friend_validate_Txt03);
		mTxt03.setText("立刻填写");
		mTxt04 = (TextView) findViewById(R.id.friend_validate_Txt04);
		mTxt04.setText("吧");
		mLL = (LinearLayout) findViewById(R.id.contacts_friend_validate_LL);
		lv = (ListView)findViewById(R.id.friend_validate_lv);

	lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int pos,
					long arg3) {
				// getItemAtPosition goes through MyListAdapter.getItem, so this is the
				// Honetown_Item from the list field.
				Honetown_Item item = (Honetown_Item) adapter.getItemAtPosition(pos);
				jump(item);
				
			}});
	
	}
	
	/**
	 * The same List reference is passed into MyListAdapter, so an adapter position and
	 * list.get(position) in doAddLX refer to the same item.
	 */
	List<Honetown_Item> list;
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url =new StringBuilder(String.valueOf(root)).append(Const.SEARCH_LX).toString();
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("typ", "0");
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				// Each successful load replaces the field with a newly parsed list.
				list = JSON.parseArray(json, Honetown_Item.class);
				// With no matches, the prompt panel is reused with new text and its click now
				// opens ContactsAddHYActivity instead of MessageActivity.
				if(list.size()==0){
					mTxt01.setText("您暂时没有老乡，添加您的好友吧！");
					mTxt02.setText("");
					mTxt03.setText("");
					mTxt04.setText("");
					mLL.setVisibility(View.VISIBLE);
					mLL.setOnClickListener((new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(ContactsFindHometownActivity.this, ContactsAddHYActivity.class);
							startActivity(intent);
						}
					}));
				}else{
					paint(list);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("网络出错");
			}});
		
	}


	/**
	 * Each call installs a new adapter, replacing any earlier one on the ListView.
	 */
	protected void paint(List<Honetown_Item> list) {
	MyListAdapter adapter = new MyListAdapter(this, list);
	lv.setAdapter(adapter);
	}
	protected void jump(Honetown_Item item) {
		Intent intent = new Intent(this,ContactsFindHometownPersonActivity.class);
		// The whole item is serialized so the detail screen can read empid, flag and valid without
		// another lookup.
		intent.putExtra("json", JSON.toJSONString(item));
		startActivity(intent);
		overridePendingTransition(R.anim.animations_in, R.anim.animations_out);
	}
	//添加老乡的请求
	 private void doAddLX(int position, final Button addBtn) {
		 // position comes from getView's pos; for example, the button in row 2 sends
		 // list.get(2).empid as empid.
		 final Honetown_Item item = list.get(position);
		 String _id = item.empid;
		
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url =new StringBuilder(String.valueOf(root)).append(Const.ADD_HY).toString();
		RequestParams params = new RequestParams();		
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID",null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("empid",_id);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				
				String json = Parser.parse(response);
				Response r =  JSON.parseObject(json, Response.class);
				if("1".equals(r.result)){
					toast("已发送请求,等待验证！");
					// Setting flag to "1" makes any later getView of this row draw it as already
					// added. The button is restyled here at once so the change shows without a
					// rebind.
					item.flag = "1";
					addBtn.setClickable(false);
					addBtn.setBackgroundColor(Color.TRANSPARENT);
					addBtn.setText("待验证");
					addBtn.setTextColor(0xff717171);


				}else{
					toast("发送验证失败！");
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取APP数据");
			}});
		

	
		
	}
	 
	/**
	 * fastjson fills these public fields by name. A flag of "1" marks a request already sent, a
	 * valid of "1" shows the imgV badge, and name carries a dash-joined name and hometown that
	 * getView splits.
	 */
	public static class Honetown_Item {
		public String home;
		public String name;
		public String img;
		public String flag;
		public String empid;
		public String sex;
		public String valid;
		}
	 
	 
	 private class MyListAdapter extends BaseAdapter{
			Context mContext;
			List<Honetown_Item> data;

			MyListAdapter(Context context, List<Honetown_Item> list) {
				mContext =  context;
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

			@SuppressLint({ "ResourceAsColor", "NewApi" })
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final Honetown_Item mitem = (Honetown_Item) getItem(position);
				final int pos = position;
				ViewHolder holder = null;
				// The ViewHolder is built only when a row view is first inflated; recycled views
				// reuse the holder stored in their tag.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.friend_validate_item, null);
					holder = new ViewHolder();
					holder.img = (ImageView) convertView
							.findViewById(R.id.friend_validate_img);
					holder.imgV = (ImageView) convertView
							.findViewById(R.id.friend_validate_imgV);
					holder.img_sex = (ImageView) convertView
							.findViewById(R.id.friend_validate_sex);
					holder.name = (TextView) convertView
							.findViewById(R.id.friend_validate_name);
					holder.hometown = (TextView) convertView
							.findViewById(R.id.friend_validate_company);

					holder.accept = (Button) convertView
							.findViewById(R.id.friend_item_add_btn);
					holder.accept.setText("添加");
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				final ViewHolder holder1 = holder;
				// The listener is reattached on every bind so that it captures this row's pos;
				// otherwise a recycled view would keep the previous row's position.
				holder.accept.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						doAddLX(pos, holder1.accept);
						}});

				
				// Both branches set clickability, background, text, padding and colour, because a
				// recycled view carries the previous row's state.
				if(mitem.flag.equalsIgnoreCase("1")){
					holder.accept.setClickable(false);
					holder.accept.setBackgroundColor(Color.TRANSPARENT);
					holder.accept.setText("已添加");
					holder.accept.setPadding(0, 0, 0, 0);
					holder.accept.setTextColor(0xff717171);

				}else{
					holder.accept.setClickable(true);
					holder.accept.setBackgroundResource(R.drawable.friend_validate_btn_bkg);
					holder.accept.setText("添加");
					holder.accept.setPadding(0, 0, 0, 0);
					holder.accept.setTextColor(Color.WHITE);


				}
				
				if("男".equals(mitem.sex)){
					holder.img_sex.setImageResource(R.drawable.man_logo);
				}else{
					holder.img_sex.setImageResource(R.drawable.woman_logo);

				}
				// The avatar falls back to a drawable chosen by sex if loading fails, and is
				// resized to 200×200 and centre-cropped.
				Picasso.with(mContext).load(mitem.img).error("男".equals(mitem.sex)?R.drawable.man:R.drawable.woman).resize(200, 200).centerCrop().into(holder.img);

				
				// For example, "A-B" shows name A and hometown B, and "A" shows name A with an
				// empty hometown. "A-B-C" still shows only A and B.
				String[] list = mitem.name.split("-");
				if(list.length>=2){
					holder.name.setText(list[0]);
					holder.hometown.setText(list[1]);

				}else{
					holder.name.setText(list[0]);
					holder.hometown.setText("");
				}
				
				String valid = mitem.valid;
				if("1".equals(valid)){
					holder.imgV.setVisibility(View.VISIBLE);
				}else{
					holder.imgV.setVisibility(View.GONE);
				}

				return convertView;
			}
		}

		private static  class ViewHolder {
			ImageView img;
			ImageView imgV;
			ImageView img_sex;
			TextView name;
			TextView hometown;
			Button accept;
		}

	@Override
	public void onClick(View arg0) {
		
	}
	@Override
	protected String $getTitle() {
		return "找老乡";
	}

	@Override
	protected int $getLayout() {
		return R.layout.contacts_friend_validate_activity;
	}
	@Override
	protected boolean needTitle() {
		return true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.animations_back_in,
				R.anim.animations_back_out);
	}

}

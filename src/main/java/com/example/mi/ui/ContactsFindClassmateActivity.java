/*
 * Lists the user's classmates after first asking the server whether the search may run, and lets
 * each row send a friend request. onCreate binds the views, then Isload posts a check with typ
 * "2"; only a result of "1" leads to load, which either shows the shared prompt panel or hands the
 * parsed list to paint. The list field is the same instance the adapter holds, so doAddTX can turn
 * a row position straight into the item whose empid is sent. Tapping the missing-profile prompt
 * opens the education form with request code 100, and a non-cancelled return runs the whole check
 * again.
 */
package com.example.mi.ui;

import android.graphics.Color;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

public class ContactsFindClassmateActivity extends Base {
	
	ListView lv;
	/**
	 * One panel serves two prompts: the missing-profile prompt set up in initView and Isload, and
	 * the empty-result prompt that load writes over it with new texts and a new click target.
	 */
	private LinearLayout mLL;
	/**
	 * Assigned in load's success callback and passed by reference to the adapter, which is what
	 * lets doAddTX index it with an adapter position.
	 */
	List<Classmate_Info_Item> list;
	private TextView mTxt01;
	private TextView mTxt02;
	private TextView mTxt03;
	private TextView mTxt04;
	String _id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		Isload();
	}

	/**
	 * Fills the prompt panel with the missing-profile texts, which stay until load finds an empty
	 * result. The row click reads the item back from the adapter, so it only has rows to act on
	 * once paint has set one.
	 */
	private void initView(){
		mTxt01 = (TextView) findViewById(R.id.friend_validate_Txt01);
		mTxt01.setText("您还没有填写教育经历喔!");
		mTxt02 = (TextView) findViewById(R.id.friend_validate_Txt02);
		mTxt02.setText("");
		mTxt03 = (TextView) findViewById(R.id.friend_validate_Txt03);
		mTxt03.setText("立刻填写");
		mTxt04 = (TextView) findViewById(R.id.friend_validate_Txt04);
		mTxt04.setText("吧");
		mLL = (LinearLayout) findViewById(R.id.contacts_friend_validate_LL);
		
		
		lv = (ListView) findViewById(R.id.friend_validate_lv);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int pos, long arg3) {
				Classmate_Info_Item item = (Classmate_Info_Item) adapter.getItemAtPosition(pos);
				jump(item);
			}
		});
	}
	
	/**
	 * Posts to the check endpoint with the stored company code and staff id. Result "1" starts
	 * load and hides the panel; any other result shows the panel and makes it open the education
	 * form for request code 100. A network failure only shows a toast and leaves the panel as it
	 * was.
	 */
	private void Isload(){
		AsyncHttpClient client = new AsyncHttpClient();
		// Server root, company code and staff id are all read from stored preferences, each
		// falling back to null when unset.
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.CK_MBQ_FIND;
		RequestParams params = new RequestParams();

		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);

		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("typ", "2");
		
		client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						String json = Parser.parse(response);
						Response r = JSON.parseObject(json, Response.class);
						if("1".equals(r.result)){
							load();
							mLL.setVisibility(View.GONE);
						}else{
							mLL.setVisibility(View.VISIBLE);
							mLL.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent();
									intent.setClass(ContactsFindClassmateActivity.this, EdExperienceActivity.class);
									ContactsFindClassmateActivity.this.startActivityForResult(intent, 100);
								}
							});
						}
					} // onSuccess

					@Override
					public void onFailure(Throwable e, String response) {
						toast("未获取APP数据");
					}
				});
	}
	
	
	/**
	 * Any result other than cancel for request code 100 repeats the check, so a profile just
	 * filled in on the form leads on to the search; other request codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED) {
			return;
		} else {
			switch (requestCode) {
			case 100:
				Isload();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Fetches the candidates with typ "0" and parses the reply into list. An empty list switches
	 * the panel to the no-results text, blanks the other three texts and points the panel at the
	 * add-friend screen; a non-empty list goes to paint.
	 */
	private void load(){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.SEARCH_TX;
		RequestParams params = new RequestParams();

		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);

		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("typ", "0");
		
		client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						String json = Parser.parse(response);
						list = JSON.parseArray(json, Classmate_Info_Item.class);
						
						if(list.size()==0){
							mTxt01.setText("您暂时没有同学，添加您的好友吧！");
							mTxt02.setText("");
							mTxt03.setText("");
							mTxt04.setText("");
							mLL.setVisibility(View.VISIBLE);
							mLL.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent();
									intent.setClass(ContactsFindClassmateActivity.this, ContactsAddHYActivity.class);
									startActivity(intent);
								}
							});
						}else{
							paint(list);
						}
					} // onSuccess

					@Override
					public void onFailure(Throwable e, String response) {
						toast("网络出错");
					}
				});
	}
	
	/**
	 * Builds a new adapter on every call, so a repeated load replaces the rows rather than adding
	 * to them.
	 */
	protected void paint(List<Classmate_Info_Item> list) {
		MyListAdapter adapter = new MyListAdapter(this, list);
		lv.setAdapter(adapter);
	}
	
	/**
	 * Sends the whole item to the detail screen as one JSON string extra under the key "json",
	 * then applies the custom enter and exit animations.
	 */
	protected void jump(Classmate_Info_Item item) {
		Intent intent = new Intent(this, ClassmateInfoActivity.class);
		String json = JSON.toJSONString(item);
		intent.putExtra("json", json);
		startActivity(intent);
		overridePendingTransition(R.anim.animations_in, R.anim.animations_out);
	}
	
	/**
	 * Reads the list by reference, so the flag that doAddTX sets on an item is what later binds of
	 * that row see; item ids are just positions.
	 */
	private class MyListAdapter extends BaseAdapter {
		
		Context mContext;

		List<Classmate_Info_Item> data = null;

		MyListAdapter(Context context, List<Classmate_Info_Item> list) {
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
		@SuppressLint({ "ResourceAsColor", "NewApi" })
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Classmate_Info_Item item = (Classmate_Info_Item) getItem(position);
			ViewHolder holder;
			final int pos = position;
			
			// Child views are looked up only when a row is inflated; a recycled row gets them from
			// the holder stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.friend_validate_item, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.friend_validate_img);
				holder.imgV = (ImageView) convertView.findViewById(R.id.friend_validate_imgV);
				holder.img_sex = (ImageView) convertView.findViewById(R.id.friend_validate_sex);
				holder.name = (TextView) convertView.findViewById(R.id.friend_validate_name);
				holder.company = (TextView) convertView.findViewById(R.id.friend_validate_company);
				
				holder.accept = (Button) convertView.findViewById(R.id.friend_item_add_btn);
				holder.accept.setText("添加");
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ViewHolder holder1 = holder;
			
			// Set on every bind rather than only at inflation, because a recycled row must send
			// the request for the position it now shows.
			holder.accept.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					doAddTX(pos,holder1.accept);
				}
			});
			
			
			// Both states are written in full on each bind, since a recycled button may still
			// carry the other one. flag "1" gives a grey, transparent, non-clickable button; any
			// other value restores the clickable button with white text on its drawable.
			if (item.flag.equalsIgnoreCase("1")) {
				holder.accept.setClickable(false);
				holder.accept.setBackgroundColor(Color.TRANSPARENT);
				holder.accept.setText("已添加");
				holder.accept.setPadding(0, 0, 0, 0);
				holder.accept.setTextColor(0xff717171);
			} else {
				holder.accept.setClickable(true);
				holder.accept.setBackgroundResource(R.drawable.friend_validate_btn_bkg);
				holder.accept.setText("添加");
				holder.accept.setPadding(0, 0, 0, 0);
				holder.accept.setTextColor(0xffffffff);
			}

			// Any sex value other than exactly "男", null included, gets the other icon.
			if ("男".equals(item.sex)) {
				holder.img_sex.setImageResource(R.drawable.man_logo);
			} else {
				holder.img_sex.setImageResource(R.drawable.woman_logo);
			}
			// The avatar is cropped to 200 by 200; if loading fails, the default picture for the
			// row's gender is shown.
			Picasso.with(mContext).load(item.img).error("男".equals(item.sex) ? R.drawable.man : R.drawable.woman).resize(200, 200).centerCrop().into(holder.img);
			
			// name holds parts joined by "-": "A-B" gives name "A" and company "B", "A-B-C" also
			// gives "A" and "B", and "A" or "A-" gives an empty company, because split drops
			// trailing empty strings.
			String[] list = item.name.split("-");
			
			if(list.length>=2){//name-学校
				holder.name.setText(list[0]);
				holder.company.setText(list[1]);
			}else{
				holder.name.setText(list[0]);
				holder.company.setText("");
			}
			
			// The badge image appears only when valid is exactly "1".
			if ("1".equals(item.valid)){
				holder.imgV.setVisibility(View.VISIBLE);
			}else{
				holder.imgV.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Child views of one row, found once at inflation and kept in the row's tag.
	 */
	private static class ViewHolder {
		ImageView img;
		ImageView img_sex;
		ImageView imgV;
		TextView name;
		TextView company;
		Button accept;
	}
	
	/**
	 * Sends a friend request for the row's empid. On result "1" the button changes to a disabled
	 * pending state and the item's flag is set to "1", so when this row is drawn again the button
	 * follows flag and stays disabled.
	 */
	private void doAddTX(int position,final Button addBtn) {
		// Reads the activity's list, which is the adapter's own data, so the position picks the
		// tapped row's item.
		final Classmate_Info_Item item = list.get(position);
		String _id = item.empid;

		AsyncHttpClient client = new AsyncHttpClient();
		// compCode stfid empid
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.ADD_HY;
		RequestParams params = new RequestParams();

		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);

		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("empid", _id);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if (r.result.equals("1")) {
					toast("已发送请求,等待验证！");
					item.flag = "1";
					addBtn.setClickable(false);
					addBtn.setBackgroundColor(Color.TRANSPARENT);
					addBtn.setText("待验证");
					addBtn.setPadding(0, 0, 0, 0);
					addBtn.setTextColor(0xff717171);
				} else {
					toast("发送验证失败！");
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// Only a toast; the button keeps its clickable state, so the request can be tried
				// again.
				toast("未获取APP数据");
			}

		});
		
	}

	/**
	 * Field bag filled by fastjson from the search reply and serialised again by jump; flag and
	 * valid are compared against the string "1".
	 */
	@SuppressWarnings("unused")
	public static class Classmate_Info_Item {
		public String empid;
		public String name;
		public String img;
		public String sex;
		public String flag;
		public String valid;
	}
	
	/**
	 * Hooks read by Base to show a title bar with this title and to pick the shared layout.
	 */
	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "找同学";
	}

	@Override
	protected int $getLayout() {
		return R.layout.contacts_friend_validate_activity;
	}
}

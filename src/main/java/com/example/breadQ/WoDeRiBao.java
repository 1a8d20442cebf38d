/*
 * Shows one day's report for the current staff member and its review opinion, with a date button
 * to pick another day. On create and on each picked date, query posts the day to one endpoint and
 * turns the JSON group list into flat rows through serialize and paint. Separately, check posts
 * the same day to a second endpoint and fills tv1 with the opinion. The company code, staff id and
 * server root all come from Pref. The day field holds the yyyy-MM-dd string that both requests
 * send.
 */
package com.example.breadQ;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.constant.Const;
import com.quametec.tools.ImageUtil;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WoDeRiBao extends Base implements DatePickerDialog.OnDateSetListener{
	
	
	@Override
	protected String $getTitle() {
		return "我的日报";
	}
	
	@Override
	protected int $getLayout() {
		return R.layout.wdrb;
	}
	
	protected Button vDay;
	protected TextView tv1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vDay = (Button)findViewById(R.id.day);
		tv1 = (TextView)findViewById(R.id.tv1);
		// Builds today's date as yyyy-MM-dd; Calendar.MONTH is zero-based, so March (2) becomes
		// "03", and single-digit days get a leading zero, e.g. 5 becomes "05".
		Calendar now = Calendar.getInstance();
		int yyyy = now.get(Calendar.YEAR);
		int m = now.get(Calendar.MONTH) + 1;
		int d = now.get(Calendar.DATE);
		String mm = String.valueOf(m);
		if(mm.length() < 2){
			mm = "0" + mm;
		}
		String dd = String.valueOf(d);
		if(dd.length() < 2){
			dd = "0" + dd;
		}
		day = yyyy + "-" + mm + "-" + dd;
		vDay.setText(day);
		// The opinion check runs even when autoLoad turns off the initial report query.
		if(autoLoad()){
			query(day);
		}
		check(day);
	}
	/**
	 * Protected hook; a subclass returning false skips the report query on create.
	 */
	protected boolean autoLoad(){
		return true;
	}
	private void check(String day2) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.RI_BAO_YI_JIAN;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("time", day2);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "稍等");
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				dlg.dismiss();
				String json = Parser.parse(content);
				// A bare "{}" result means nothing came back, which is shown as the
				// not-yet-reviewed text. A parse failure returns without touching tv1, so it keeps
				// whatever it showed for the previous day.
				if(!json.equals("{}")){
					Res r;
					try{
					r = JSON.parseObject(json, Res.class);
					}catch(Exception e){return;}
					if(!TextUtils.isEmpty(r.opinion)){
						tv1.setVisibility(View.VISIBLE);
						tv1.setText("审核意见："+r.opinion);
					}else{
						tv1.setVisibility(View.GONE);
					}
				}else{
					tv1.setVisibility(View.VISIBLE);
					tv1.setText("审核意见："+"未审核");
				}
			}
			public void onFailure(Throwable e, String content) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}
	private static class Res{
		public String opinion;
	}
	/**
	 * JSON shape of one report group: a name, its product code/value pairs, image URLs and a
	 * description.
	 */
	public static class  Group{
		public String name;
		public static class Product{
			public String code;
			public String val;
		}
		public List<Product> product;
		public List<String> img;
		public String desc;
	}
	/**
	 * One flat list row; type selects which layout the adapter inflates and which single field it
	 * reads.
	 */
	protected static class Item{
		public Item() {
			super();
		}
		public Item(int type, String gName, String pName, String num,
				List<String> img, String desc) {
			super();
			this.type = type;
			this.gName = gName;
			this.pName = pName;
			this.num = num;
			this.img = img;
			this.desc = desc;
		}
		List<String> img;
		public int type;
		public static final int HEADER = 0;
		public static final int PRODUCT = 1;
		public static final int IMG = 2;
		public static final int DESC = 3;
		public String gName;
		public String pName;
		public String num;
		public String desc;
	}
	/**
	 * Flattens each named group into a header row, one row per product, one image row and one
	 * description row. A group with two products yields five rows. Groups with a null name add no
	 * rows. The literal strings passed in unused slots are never displayed, because each row type
	 * reads only its own field.
	 */
	protected List<Item> serialize(List<Group> list){
		List<Item> result = new ArrayList<Item>();
		for (Group group : list) {
			if(group.name != null){
				result.add(new Item(Item.HEADER, group.name,
					"pName", "num", null, "desc"));
			for (Group.Product p : group.product) {
				result.add(new Item(Item.PRODUCT, "gName", p.code, p.val, null,
						"desc"));
			}
			result.add(new Item(Item.IMG, "gName", "pName", "num", group.img,
					"desc"));
			result.add(new Item(Item.DESC, "gName", "pName", "num", null,
					group.desc));
			}
		}
		return result;
	}
	protected String day;//yyyy-MM-dd
	private void query(final String day){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.WO_DE_RI_BAO;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("time", day);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "稍等");
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				dlg.dismiss();
				String json = Parser.parse(content);
				// The parsed groups go straight into serialize and paint, so each successful reply
				// replaces the whole list with a new adapter.
				List<Group> list = JSON.parseArray(json,Group.class);
				List<Item> data = serialize(list);
				paint(data);
			}
			public void onFailure(Throwable e, String content) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}
	protected void paint(List<Item> data) {
		ListView lv = (ListView)findViewById(R.id.lv);
		MyListAdapter adapter = new MyListAdapter(this, data);
		lv.setAdapter(adapter);
	}
	
	protected class MyListAdapter extends BaseAdapter implements View.OnClickListener{
		Context mContext;
		List<Item> data;
		MyListAdapter(Context context,List<Item> data) {
			super();
			this.mContext = context;
			this.data = data;
		}
		/**
		 * The type doubles as the view type, so ListView only hands back a recycled row inflated
		 * for the same layout, and the tag cast below gets the matching holder.
		 */
		public int getItemViewType(int position){
			Item item = (Item)getItem(position);
			return item.type;
		}
		/**
		 * Must equal the number of distinct type values, 0 to 3, since ListView expects view types
		 * in the range 0 to count-1.
		 */
		public int getViewTypeCount(){
			return 4;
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
			View view = null;
			ViewHolder holder;
			Item item = (Item)getItem(position);
			int type = getItemViewType(position);
			switch(type){
			case Item.HEADER:
				if(convertView == null){
					convertView = LayoutInflater.from(mContext).inflate(R.layout.wdrb_header, null);
					holder = new ViewHolder();
					holder.tv1 = (TextView)convertView.findViewById(R.id.tv1);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder)convertView.getTag();
				}
				holder.tv1.setText(item.gName);
				view = convertView;
				break;
			case Item.PRODUCT:
				if(convertView == null){
					convertView = LayoutInflater.from(mContext).inflate(R.layout.wdrb_product, null);
					holder = new ViewHolder();
					holder.tv1 = (TextView)convertView.findViewById(R.id.tv1);
					holder.tv2 = (TextView)convertView.findViewById(R.id.tv2);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder)convertView.getTag();
				}
				holder.tv1.setText("    "+item.pName);
				holder.tv2.setText(" 数量："+item.num+"  ");
				view = convertView;
				break;
			case Item.IMG:
				if(convertView == null){
					convertView = LayoutInflater.from(mContext).inflate(R.layout.wdrb_img, null);
					holder = new ViewHolder();
					holder.iv0 = (ImageView)convertView.findViewById(R.id.iv0);
					holder.iv1 = (ImageView)convertView.findViewById(R.id.iv1);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder)convertView.getTag();
				}
				// Only the first two URLs are shown; each slot is hidden when its URL is missing
				// or empty. This resets recycled rows that previously showed an image.
				int size = item.img == null ? 0 : item.img.size();
				
				if(size > 0&&!TextUtils.isEmpty(item.img.get(0))){
					holder.iv0.setVisibility(View.VISIBLE);
					ImageUtil.loadNetImg(item.img.get(0), holder.iv0);
					// The URL stored as the view's tag is what onClick reads to open the full
					// image.
					holder.iv0.setTag(item.img.get(0));
					holder.iv0.setOnClickListener(this);
				}else{
					holder.iv0.setVisibility(View.GONE);
				}
				if(size > 1&&!TextUtils.isEmpty(item.img.get(1))){
					holder.iv1.setVisibility(View.VISIBLE);
					ImageUtil.loadNetImg(item.img.get(1), holder.iv1);
					holder.iv1.setTag(item.img.get(1));
					holder.iv1.setOnClickListener(this);
				}else{
					holder.iv1.setVisibility(View.GONE);
				}
				
				view = convertView;
				break;
			case Item.DESC:
				if(convertView == null){
					convertView = LayoutInflater.from(mContext).inflate(R.layout.wdrb_desc, null);
					holder = new ViewHolder();
					holder.tv1 = (TextView)convertView.findViewById(R.id.tv1);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder)convertView.getTag();
				}
				// An empty description clears whatever text the recycled row already had.
				if(!TextUtils.isEmpty(item.desc)){
					holder.tv1.setText("说明：    "+item.desc);
				}else{
					holder.tv1.setText("");
				}
				view = convertView;
				break;
			}
			return view;
		}
		@Override
		public void onClick(View v) {
			// The tag was set to the image URL when the row was bound, so this opens ViewFullImg
			// for the tapped picture.
			String url = (String)v.getTag();
			Intent i = new Intent(mContext, ViewFullImg.class);
			i.putExtra("url", url);
			mContext.startActivity(i);
		}
	}
	private static class ViewHolder{
		TextView tv1;
		TextView tv2;
		ImageView iv0;
		ImageView iv1;
	}
	/**
	 * Handles clicks on the date button by opening the picker; other ids are ignored.
	 */
	public void onClick(View v){
		switch(v.getId()){
		case R.id.day:
			showDatePicker();
			break;
		}
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		
		// monthOfYear is zero-based; picking index 0 gives "01". Choosing a date refetches both
		// the report and the opinion for it.
		int month = monthOfYear+1;
		String mm = String.valueOf(month);
		if(mm.length() < 2){
			mm = "0" + mm;
		}
		String dd = String.valueOf(dayOfMonth);
		if(dd.length() < 2){
			dd = "0" + dd;
		}
		day = year + "-" + mm + "-" + dd;
		vDay.setText(day);
		query(day);
		check(day);
	}
	private void showDatePicker() {
		Calendar c = Calendar.getInstance();
		DatePickerDialog dlg = new DatePickerDialog(this, 
				WoDeRiBao.this, 
				c.get(Calendar.YEAR),
				c.get(Calendar.MONTH),
				c.get(Calendar.DATE));
		// Limits choices to the span from one month ago through today. Calendar.add clamps the
		// day, so from March 31 the earliest date becomes the last day of February.
		DatePicker dp = dlg.getDatePicker();
		long ms5 = c.getTimeInMillis();
		c.add(Calendar.MONTH, -1);
		long ms4 = c.getTimeInMillis();
		dp.setMinDate(ms4);
		dp.setMaxDate(ms5);
		dlg.show();
	}
	
}

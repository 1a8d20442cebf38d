/*
 * Shows a list of items, each with an editable fee field, together with one photo and a memo, and
 * either posts them to a server or stores them locally. onCreate fixes today's date; load fetches
 * the item list, falling back to a cached copy in preferences when the request fails, and paint
 * binds it to a new MyListAdapter. Edits in each row's EditText are written back into the Item
 * objects by a TextWatcher. As a result, isCompleted, prepareParam, save and post all read the
 * adapter's data list rather than the views. Protected hooks such as getType, getSaveType,
 * getTypeTmp and $getTitle let a subclass reuse the screen for another record type.
 */
package com.example.breadQ;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.db.DBHelper;
import com.quametec.tools.ImageUtil;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class XiaoLiangGuanLi extends Base {
	ListView lv;
	protected Button vDate;
	MyListAdapter adapter;
	/**
	 * Today as yyyy-MM-dd with zero-padded month and day; save uses it as the key of the local
	 * record.
	 */
	String date;
	protected ImageView iv;
	protected EditText et;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lv = (ListView) findViewById(R.id.lv);
		vDate = (Button) findViewById(R.id.day);
		iv = (ImageView) findViewById(R.id.img);
		et = (EditText) findViewById(R.id.memo);
		
		Calendar now = Calendar.getInstance();
		int yyyy = now.get(Calendar.YEAR);
		// Calendar months start at 0, hence +1. The padding below turns month index 2 into "03"
		// and day 5 into "05", while vDate shows the unpadded numbers.
		int month = now.get(Calendar.MONTH)+1;
		int day = now.get(Calendar.DAY_OF_MONTH);

		String mm = String.valueOf(month);
		if(mm.length()<2){
			mm = "0"+mm;
		}
		String dd = String.valueOf(day);
		if (dd.length()<2) {
			dd = "0"+dd;
		}
		date = yyyy+"-"+mm+"-"+dd;
		vDate.setText(yyyy+"年"+month+"月"+day+"日");
		load();
	}
	protected void load(){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.XIAO_LIANG_GUAN_LI;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("typ", getType());
		// Asks the server for the item list of type getType(). On success the reply goes through
		// Parser.parse and is read by fastjson as a list of Item.
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				List<Item> list = JSON.parseArray(json, Item.class);
				paint(list);
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				// On a network failure it tries the JSON stored in preferences under getTypeTmp();
				// with nothing stored, an empty list is painted.
				List<Item> list = JSON.parseArray(Pref.getString(XiaoLiangGuanLi.this, getTypeTmp(), null), Item.class);
				if (list == null) {
					list = new ArrayList<Item>();
				}
				paint(list);
			}
			
		});
	}
	/**
	 * Builds a new adapter for each list. The first item's url and memo fill the photo and memo
	 * field, and the url goes into imgPath[0], so post later sends it back as a remote image.
	 */
	protected void paint(List<Item> list){
		adapter = new MyListAdapter(this, list);
		lv.setAdapter(adapter);
		if (list!=null&&!list.isEmpty()) {
			String url = list.get(0).url;
			String memo = list.get(0).memo;
			if (!TextUtils.isEmpty(url)) {
				ImageUtil.smartLoadImg(url, iv);
				imgPath[0] = url;
			}
			if (!TextUtils.isEmpty(memo)) {
				et.setText(memo);
			}
		}
	}
	@Override
	 protected String $getTitle(){
		return "销量管理";
	}
	 
	 protected String getTypeTmp(){

		return  "";

	}
	 
	@Override
	protected int $getLayout() {
		return R.layout.xlgl;
	}
	/**
	 * Button btn1 posts to the server, btn2 saves locally, and tapping the image calls takePhoto
	 * for slot 0.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1:
			post();
			break;
		case R.id.btn2:
			save();
			break;
		case R.id.img:
			takePhoto(0);
			break;
		default:
			break;
		}
	}
	protected String getSaveType(){
		return "xiaoliang";
	}
	/**
	 * Stores the entry locally under getSaveType() and date. Every item gets the current image
	 * path and memo, and insert must return a value greater than 0 to count as saved.
	 */
	protected void save(){
		if(! isCompleted()){
			toast("请输入完整");
		}else{
			if (adapter!=null) {
				List<Item> list = adapter.data;
				for(Item i :list){
					i.url = imgPath[0];
					i.memo = et.getText().toString();
				}
				String json = JSON.toJSONString(list);
				DBHelper db = new DBHelper(this);
				String type = getSaveType();
				if (db.insert(type, date, json, $getTitle())>0) {
					onPostSuccess();
				}else{
					toast("保存失败");
				}
			}
		}
	}
	/**
	 * Joins each item as "id,fee;". Items (7, "12") and (9, "3") give "7,12;9,3;". It returns null
	 * without an adapter and "" for an empty list.
	 */
	private String prepareParam(){
		String result = null;
		if (adapter!=null) {
			List<Item> list = adapter.data;
			result = "";
			for(Item i :list){
				result += i.id+","+i.fee+";";
			}
		}
		return result;
	}
	/**
	 * True when there is no adapter yet, or when every item has a non-empty fee; the first empty
	 * fee stops the scan.
	 */
	private boolean isCompleted(){
		boolean result = true;
		if (adapter!=null) {
			List<Item> list = adapter.data;
			for(Item i :list){
				if(TextUtils.isEmpty(i.fee)){
					result = false;
					break;
				}
			}
		}
		return result;
	}
	protected String getType(){
		return "1";
	}
	/**
	 * Validates first; the compCode and stfid parameters are set before that check but only sent
	 * when it passes.
	 */
	protected void post() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.TI_JIAO_XIAO_LIANG;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		final EditText vMemo = (EditText) findViewById(R.id.memo);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		if(! isCompleted()){
			toast("请输入完整");
		}else{
			String context = prepareParam();
			params.put("context", context);
			params.put("typ", getType());
			params.put("memo", vMemo.getText().toString());
			// A local path is uploaded as a file with its own extension. An http URL, such as one
			// set by paint, is sent as a string with suffix "jpg". With no image, both values are
			// sent as empty strings.
			if (!TextUtils.isEmpty(imgPath[0])&&!imgPath[0].startsWith("http")) {
				try {
					params.put("imgfile", new File(imgPath[0]));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// A vanished local file aborts the post with a message, before the progress dialog
					// appears.
					toast("图片不存在");
					return;
				}
				String suffix = ImageUtil.getFileExt(imgPath[0]);
				params.put("suffix", suffix);
			}else if (!TextUtils.isEmpty(imgPath[0])&&imgPath[0].startsWith("http")) {
				params.put("imgfile", imgPath[0]);
				params.put("suffix", "jpg");
			}else{
				params.put("imgfile", "");
				params.put("suffix", "");
			}

			final ProgressDialog dlg = ProgressDialog.show(this, "", "稍等");
			client.post(url, params, new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(String response) {
					dlg.dismiss();
					String json = Parser.parse(response);
					Response r = JSON.parseObject(json, Response.class);
					// The reply counts as success only when its result field equals "1".
					if (r.result.equals("1")) {
						onPostSuccess();
					}else {
						toast("失败");
					}
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					dlg.dismiss();
					toast("网络出错");}

			});
		}
	}
	/**
	 * Shows a confirmation; pressing its button sets RESULT_OK for the caller and closes the
	 * screen.
	 */
	protected void onPostSuccess(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("提交成功！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				setResult(RESULT_OK);
				finish();
			}

		});
		builder.show();
	}
	/**
	 * One row of the list as parsed by fastjson; fee is the value edited in the row's EditText,
	 * and type is shown after the name.
	 */
	protected static class Item{
		public String url;	
		public String memo;	
		public String id; 	
		public String name;	
		public String fee;
		public String type;
	}
	protected class MyListAdapter extends BaseAdapter{
		Context mContext;
		/**
		 * The same list paint received, not a copy; append adds to it, and the row watchers write
		 * into its items.
		 */
		List<Item> data;
		int icon = R.drawable.contact_list_owner_bandage;

		MyListAdapter(Context context, List<Item> data){
			this.mContext = context;
			this.data = data;
		}
		public void append(List<Item> more){
			this.data.addAll(more);
			this.notifyDataSetChanged();
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int pos) {
			return data.get(pos);
		}

		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * Reuses recycled row views through ViewHolder. The old watcher must be removed before
		 * setText. Otherwise setting the new item's fee would fire the previous item's watcher and
		 * overwrite that item's fee with this value.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final Item item = (Item) this.getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(this.mContext).inflate(R.layout.xlgl_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.unit = (TextView) convertView.findViewById(R.id.unit);
				holder.num = (EditText) convertView.findViewById(R.id.num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(item.name);
			holder.unit.setText("--("+item.type+")");
			if (holder.watcher != null) {
				holder.num.removeTextChangedListener(holder.watcher);
			}
			holder.num.setText(item.fee != null ? item.fee : "");
			// The new watcher is stored in the holder so it can be removed when this row view is
			// reused for another position.
			holder.num.addTextChangedListener(holder.watcher = new TextWatcher(){

				@Override
				public void afterTextChanged(Editable s) {
					item.fee = s.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void onTextChanged(CharSequence s, int arg1,
						int arg2, int arg3) {
				}
				
			});
		
			return convertView;
		}
	}

	/**
	 * Caches the row's views and its current TextWatcher, so getView needs no lookups and can
	 * detach the watcher on reuse.
	 */
	private static class ViewHolder {
		TextView name;
		TextView unit;
		EditText num;
		TextWatcher watcher;
	}
}

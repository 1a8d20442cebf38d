/*
 * Lets the user pick an entry from a server-supplied list, or type free text, and hands it back to
 * the calling activity as the "comp" extra. On create it posts the company code from preferences
 * with typ "3" and empty text, parses the reply into res and fills the list. Each text change
 * filters the loaded items into a new adapter. Tapping a row or pressing confirm returns with
 * RESULT_OK and finishes; the return button finishes with RESULT_OK but no data. Typing before the
 * reply has arrived leaves the list unchanged.
 */
package com.example.mi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.mi.ui.AddGongSiMingChengActivity.Res;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XiuGaiZhuanYeActivity extends Activity implements OnClickListener {
	public 	RequestParams 			params 				= new RequestParams();
	private	Button  							mSure    						;
	private	LinearLayout  				mReturn    					;
	private	LinearLayout  				mDelHistory    			;
	protected	EditText 							inputSearch					;
	private	MyListAdapter 				adapter							;
	/**
	 * Null until load() succeeds; the text watcher checks it so filtering waits for the data.
	 */
	Res 													res     				;
	ListView 											lv							;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_gong_si_ming_cheng_activity);

		mSure = (Button) findViewById(R.id.add_gong_si_sure_btn);//确定
		mReturn = (LinearLayout) findViewById(R.id.add_gong_si_return_tv);//返回
		mDelHistory = (LinearLayout) findViewById(R.id.del_history);
		
		mDelHistory.setOnClickListener(this);
		mSure.setOnClickListener(this);
		mReturn.setOnClickListener(this);
		
		// paint() uses lv, which is only assigned further down; this works because the response
		// handler is run later on the main thread, after onCreate has returned.
		load();
		
		inputSearch = (EditText) findViewById(R.id.add_gong_si_text_et);
		// Prefills the box with the caller's "str" extra and puts the cursor at its end; this
		// happens before the watcher is attached, so the prefill does not trigger filtering or
		// show the clear button.
		inputSearch.setText(getIntent().getStringExtra("str"));
		int i = inputSearch.getText().toString().length();
		inputSearch.setSelection(i);
		lv = (ListView) findViewById(R.id.add_gong_si_list_lv);

		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				// Clearing the box only hides the clear button; the list keeps whatever it showed
				// last.
				if(s.length()==0) {
					mDelHistory.setVisibility(View.GONE);
				} else {
					mDelHistory.setVisibility(View.VISIBLE);
					// 列表尚未加载完成
					if (res == null || res.type == null) {
						return;
					}
					// Pattern.quote makes characters such as '.' or '(' match literally, and
					// find() turns it into a case-sensitive substring test, so typing 工程 matches
					// an item whose comp is 土木工程.
					Pattern p = Pattern.compile(Pattern.quote(str));//如果英文不区分大小写可以CASE_INSENSITIVE
						 List<Res.Item> list = new ArrayList<Res.Item>();
				for(int j=0;j<res.type.size();j++){
						Res.Item a = res.type.get(j);
						Matcher m = p.matcher(a.comp);
						if(m.find()){
          		 list.add(a);
						}
						// The item click listener set in paint() stays on the ListView, so
						// filtered rows can still be tapped to return their value.
						adapter = new MyListAdapter(getApplicationContext(),list);
	        	lv.setAdapter(adapter);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	private void load(){
		AsyncHttpClient client = new AsyncHttpClient();
		String ROOT = Pref.getString(this, "ROOT", null);
		String serverUrl = ROOT + Const.VIEW_BACK;
		RequestParams params = new RequestParams();
		String curComp = Pref.getString(this, "COMP", null);
		params.put("compCode", curComp);
		params.put("typ", "3");
		params.put("text","");
		// The reply goes through Parser.parse before fastjson maps it onto the shared Res type; a
		// reply without a type list is ignored, and a failure only shows a toast.
		client.post(serverUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				content = Parser.parse(content);
				res = JSON.parseObject(content, Res.class);
				if(res!=null && res.type!=null){
					paint(res.type);
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				Toast.makeText(XiuGaiZhuanYeActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void paint(final List<Res.Item> data){
		adapter = new MyListAdapter(getApplicationContext(), data);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				 Res.Item  comp =  (Res.Item)parent.getItemAtPosition(position);
				 back(comp);
			}
		});
	}
	/**
	 * Returns the tapped item's comp text rather than the box contents.
	 */
	private void back(Res.Item comp){
		Intent dataIntent = new Intent();
   	dataIntent.putExtra("comp", comp.comp);
		setResult(Activity.RESULT_OK,dataIntent);
		finish();
	}
	
	/**
	 * Returns exactly what was typed; with an empty box it shows a toast and the activity stays
	 * open.
	 */
	private void backbt(){
		Intent dataIntent = new Intent();
		String comp = inputSearch.getText().toString();
		if(comp.length() == 0){
			Toast.makeText(XiuGaiZhuanYeActivity.this, "请输入职位名称！", Toast.LENGTH_SHORT).show();
		}else{
   	    dataIntent.putExtra("comp", comp);
		    setResult(Activity.RESULT_OK,dataIntent);
				finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_gong_si_return_tv:// 返回
			FanHuiShangYiCeng();
			break;
		case R.id.del_history://清空输入
			inputSearch.setText("");
			mDelHistory.setVisibility(View.GONE);
			break;
		case R.id.add_gong_si_sure_btn://确定
			backbt();
			break;
		}
	}
	/**
	 * Sets RESULT_OK without an intent, so a caller reading the "comp" extra gets nothing.
	 */
	private void FanHuiShangYiCeng() {// 完成操作，返回上一层
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Shows each item's comp text in att_list_item rows, reusing recycled rows through the
	 * ViewHolder stored in the view's tag.
	 */
	protected class MyListAdapter extends BaseAdapter {
		Context mContext;
		List<Res.Item> data;

		MyListAdapter(Context context, List<Res.Item> data) {
			mContext = context;
			this.data = data;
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
			// Row ids are just positions, so an id refers to the current adapter's list only.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Res.Item	 sot =  (Res.Item) getItem(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.att_list_item, null);
				holder = new ViewHolder();
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv1.setText(sot.comp);
			return convertView;
		}
	}
	private static class ViewHolder {
		TextView tv1;
	}
	
}

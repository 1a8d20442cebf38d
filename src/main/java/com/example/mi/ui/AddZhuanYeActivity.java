/*
 * Offers a server-loaded list of names to choose from, with typed free text as an alternative, and
 * returns the result in the "comp" extra. onCreate hooks up the return, confirm and clear buttons
 * and calls load. On success load stores the reply in res, and paint binds res.type to the list.
 * Typing narrows res.type by literal substring. Choosing a row or confirming the text ends the
 * activity with RESULT_OK.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class AddZhuanYeActivity extends Activity implements View.OnClickListener{
	private Button mSure;
	private LinearLayout mReturn;
	public RequestParams params = new RequestParams();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_gong_si_ming_cheng_activity);
		
		mSure = (Button) findViewById(R.id.add_gong_si_sure_btn);
		mReturn = (LinearLayout) findViewById(R.id.add_gong_si_return_tv);
		mDelHistory = (LinearLayout) findViewById(R.id.del_history);
		
		mDelHistory.setOnClickListener(this);
		mSure.setOnClickListener(this);
		mReturn.setOnClickListener(this);
		
		// Starts the request only. The response callback runs after onCreate has found the views
		// it needs.
		load();
		
		inputSearch = (EditText) findViewById(R.id.add_gong_si_text_et);
		lv = (ListView) findViewById(R.id.add_gong_si_list_lv);
		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String keyword = s.toString();	
				// An empty box just hides the clear button, and the currently shown adapter stays.
				if(s.length() == 0) {
					mDelHistory.setVisibility(View.GONE);
				}
				else {
					mDelHistory.setVisibility(View.VISIBLE);
					// 按字面文本匹配，不把输入当作正则
					Pattern pattern = Pattern.compile(keyword, Pattern.LITERAL);
					List<Res.Item> tmpList = new ArrayList<Res.Item>();
					// 数据未加载完成时不做过滤
					if (res != null && res.type != null) {
						for (int i = 0;i < res.type.size(); i++) {
							Res.Item tmp = res.type.get(i);
							Matcher mc = pattern.matcher(tmp.comp);
						    // Substring search on the literal keyword. Typing "sci" keeps an item
						    // named "Computer science", and a keyword such as "(" is taken as a
						    // plain character.
						    if(mc.find()) {
						    	tmpList.add(tmp);
						    }
						    adapter = new MyListAdapter(getApplicationContext(), tmpList);
							lv.setAdapter(adapter);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Sends compCode from the COMP preference, typ "3" and an empty text to the ROOT preference
	 * joined with Const.VIEW_BACK.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String ROOT = Pref.getString(this, "ROOT", null);
		String url = ROOT + Const.VIEW_BACK;
		RequestParams requestParams = new RequestParams();
		String compCode = Pref.getString(this, "COMP", null);
		requestParams.put("compCode", compCode);	
		requestParams.put("typ", "3");	
		requestParams.put("text", "");	
		client.post(url, requestParams,
				new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(String response) {
						// Parser.parse preprocesses the body before fastjson builds Res from it.
						response = Parser.parse(response);
						res = JSON.parseObject(response, Res.class);
						// A reply whose type list is null is stored but never painted.
						if(res != null && res.type != null) {
							
							paint(res.type);
						}
					}
					
					@Override
					public void onFailure(Throwable error, String response) {
						// On failure a toast is the only effect, and res is not touched.
						Toast.makeText(AddZhuanYeActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * The listener sits on the ListView itself, so adapters swapped in by the filter keep it.
	 * getItemAtPosition returns the item from the adapter shown at tap time.
	 */
	private void paint(List<Res.Item> list) {
		adapter = new MyListAdapter(getApplicationContext(), list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Res.Item tmpItem = (Res.Item) parent.getItemAtPosition(position);
				back(tmpItem);
			}
		});
	}
	
	/**
	 * Hands the chosen row's comp back with RESULT_OK and ends the activity.
	 */
	private void back(Res.Item tmpItem) {
		Intent intent = new Intent();
		intent.putExtra("comp", tmpItem.comp);
		setResult(RESULT_OK, intent);
		finish();	
	}
	
	/**
	 * An empty box triggers a toast and keeps the screen open. Otherwise the typed text is
	 * returned under "comp", the same key a row tap uses.
	 */
	private void backbt() {
		Intent intent = new Intent();
		if(inputSearch.getText().toString().length() == 0) {
			Toast.makeText(this, "请输入职位名称！", Toast.LENGTH_SHORT).show();
		}
		else {
			intent.putExtra("comp", inputSearch.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.add_gong_si_return_tv:
			FanHuiShangYiCeng();
			break;
		case R.id.del_history:
			// setText("") re-enters the watcher with empty text.
			inputSearch.setText("");
			mDelHistory.setVisibility(View.GONE);
			break;
		case R.id.add_gong_si_sure_btn:
			backbt();
			break;
		}
		
	}
	
	/**
	 * RESULT_OK with no data Intent means the caller sees success but null data.
	 */
	private void FanHuiShangYiCeng() {
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Holds a reference to the supplied list without copying it, shows each item's comp in
	 * att_list_item rows, and reports positions as ids.
	 */
	protected class MyListAdapter extends BaseAdapter {
		Context mContext;
		MyListAdapter(Context context, List<Res.Item> data) {
			mContext = context;
			this.data = data;
		}
		List<Res.Item> data;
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
			Res.Item item = (Res.Item) getItem(position);

			ViewHolder holder;
			// A row is inflated only when no recycled view is passed in. The ViewHolder in the tag
			// keeps the TextView, so reused rows avoid another lookup.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.att_list_item, null);
				holder = new ViewHolder();
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv1.setText(item.comp);
			return convertView;
		}
	}
	
	private static class ViewHolder {
		TextView tv1;
	}
	
	private MyListAdapter adapter; // 自定义的适配器
	protected EditText inputSearch; // 搜索框
	ListView lv;
	private LinearLayout mDelHistory;
	/**
	 * Result of the last successful load, null before that. The text filter reads it on each
	 * change.
	 */
	AddGongSiMingChengActivity.Res res;
}

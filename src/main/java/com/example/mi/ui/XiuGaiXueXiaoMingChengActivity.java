/*
 * Lets the user choose an entry from a list loaded from the server, or type their own, and returns
 * it to the caller as the "comp" extra. The start-up request sends the stored company code with
 * typ "2", and the parsed Res is kept in res. That field feeds both the list painter and the text
 * filter, which stays idle until res is set. Typing narrows the list to entries containing the
 * text. Tapping a row returns that entry, and confirming returns the typed text.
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
import com.example.mi.ui.AddGongSiMingChengActivity.Res.Item;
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

public class XiuGaiXueXiaoMingChengActivity extends Activity implements View.OnClickListener {
	private MyListAdapter adapter;			//适配器
	protected EditText inputSearch;			//输入框
	private Button mSure;					//确认按钮
	private LinearLayout mReturn;			//返回按钮
	ListView lv;							//属性列表
	Res res;								//请求结果
	private LinearLayout mDelHistory; 		//清除按钮
	public RequestParams params = new RequestParams();		//创建了参数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_gong_si_ming_cheng_activity);
		mSure = (Button)findViewById(R.id.add_gong_si_sure_btn);
		mReturn = (LinearLayout)findViewById(R.id.add_gong_si_return_tv);
		mDelHistory = (LinearLayout)findViewById(R.id.del_history);
		mDelHistory.setOnClickListener(this);
		mSure.setOnClickListener(this);
		mReturn.setOnClickListener(this);
		// The request is sent before lv is found below. Its reply arrives on the main thread only
		// after onCreate returns, so paint() sees lv assigned.
		load();
		inputSearch = (EditText)findViewById(R.id.add_gong_si_text_et); //输入框
		// This is set before the watcher is added, so the starting text does not filter; the whole
		// loaded list shows until the user edits.
		inputSearch.setText(getIntent().getStringExtra("str"));
		// The cursor goes after the prefilled text so new typing appends to it.
		int	position = inputSearch.getText().toString().length();
		inputSearch.setSelection(position);
		//ListView
		lv = (ListView)findViewById(R.id.add_gong_si_list_lv);	
		inputSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String aa = s.toString();
				// An empty box only hides the clear button; the list still shows the last filtered
				// result, not the full list.
				if (s.length()==0) {
					mDelHistory.setVisibility(View.GONE);
				}else {
					mDelHistory.setVisibility(View.VISIBLE);
					//数据尚未加载时不筛选
					if (res == null || res.type == null) {
						return;
					}
					//筛选装配
					Pattern p=Pattern.compile(Pattern.quote(aa));
					// Because the typed text is quoted, matching is a literal, case-sensitive
					// substring test: "a.b" matches "a.b" but not "axb".
					List<Item> list = new ArrayList<Item>();
					for (int i = 0; i < res.type.size(); i++) {
						Item cc = res.type.get(i);
						Matcher matcher=p.matcher(cc.comp);
						if(matcher.find()){
							//符合条件就加进去
							list.add(cc);
						}
						//创建适配器
						adapter = new MyListAdapter(getApplicationContext(), list);
						// Each pass sets a fresh adapter over the list built so far, so after the
						// loop lv shows every match, or nothing if none matched.
						lv.setAdapter(adapter);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}		
		});
	}
	
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.VIEW_BACK;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		params.put("compCode", comp);
		params.put("typ", "2");
		params.put("text", "");
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String arg0) {
				//数据解析
				String json = Parser.parse(arg0); 
				// If parsing gives no Res or no type list, nothing is painted and the filter never
				// runs.
				res = JSON.parseObject(json, Res.class);
				if(res!=null&&res.type!=null){
					//设置列表点击监听
					paint(res.type);
				}
			}
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				// After a failure res stays null, so the list stays empty and typing filters
				// nothing.
				Toast.makeText(XiuGaiXueXiaoMingChengActivity.this,"网络出错",Toast.LENGTH_SHORT).show();;
			}
		});
	}
	
	private void paint(List<Item> list) {
		adapter = new MyListAdapter(getApplicationContext(), list);
		lv.setAdapter(adapter);
		// Set once, yet it reads the row through parent, which holds the current adapter, so a tap
		// after filtering returns the filtered entry at that position.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				//点击返回  
				Item item = (Item) parent.getItemAtPosition(position);
				back(item);
			}
		}); 
	}
	private void back(Item item) {
		Intent in = new Intent();// 创建Intent对象

		in.putExtra("comp", item.comp);
		setResult(RESULT_OK, in);// 将结果传回上一界面
		finish();
	}
	private void backbt() {		
		Intent in = new Intent();// 创建Intent对象
		// Empty input shows a toast and the screen stays open; any other text, even only spaces,
		// is returned as "comp".
		if(inputSearch.getText().toString().length() == 0){
			Toast.makeText(XiuGaiXueXiaoMingChengActivity.this,"请输入职位名称！",Toast.LENGTH_SHORT).show();
		}else {
			in.putExtra("comp", inputSearch.getText().toString());
			setResult(RESULT_OK, in);// 将结果传回上一界面
			finish();	
		}		
	}
	
	//事件监听
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.add_gong_si_return_tv:       //返回键
			FanHuiShangYiCeng();
			break;
		case R.id.del_history:       //清除键
			// Setting empty text fires the watcher, which hides the clear button too.
			inputSearch.setText("");
			mDelHistory.setVisibility(View.GONE);
			break;
		case R.id.add_gong_si_sure_btn:       //确定
			backbt();
			break;
		default:
			break;
		}
	}
	
	private void FanHuiShangYiCeng() {
		// RESULT_OK is sent without an Intent, so no "comp" extra reaches the caller.
		setResult(RESULT_OK);
		finish();
	}
	/**
	 * Shows the given list without copying it; item ids equal row positions.
	 */
	protected class MyListAdapter extends BaseAdapter {

		Context mContext;
		List<Item> data; 

		MyListAdapter(Context context, List<Item> data) {
			this.mContext = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			Item item = (Item)getItem(arg0);
			ViewHolder holder = null;
			// Reuses a recycled row and its tagged ViewHolder; it inflates att_list_item only when
			// no row is passed in.
			View layout = arg1;
			if (layout == null) {
				layout = LayoutInflater.from(mContext).inflate(R.layout.att_list_item, null);
				holder = new ViewHolder();
				holder.tv1 = (TextView) layout.findViewById(R.id.tv1);
				layout.setTag(holder);
			} else {
				// 转型
				holder = (ViewHolder) layout.getTag();
			}
			holder.tv1.setText(item.comp);// 显示内容
			return layout;// 设置到表格中
		}

	}

	/**
	 * Stored as the row's tag so a reused row needs no findViewById.
	 */
	private static class ViewHolder {
		TextView tv1;
	}
}

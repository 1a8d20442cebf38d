/*
 * Screen for choosing a company name. On start it posts a request for known names and lists them.
 * As the user types, the list is narrowed to names that contain the typed text. Tapping a row
 * returns that row's comp text, and the confirm button returns the typed text; both go back under
 * the extra "comp" with RESULT_OK. The clear control empties the input and is hidden while the
 * input is empty.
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

public class AddGongSiMingChengActivity extends Activity implements View.OnClickListener{
	private LinearLayout mReturn;
	private Button mSure;
	private LinearLayout mDelHistory;
	protected EditText inputSearch;
	 ListView lv;
	private MyListAdapter adapter;
	 /**
	  * Full list from the last successful load. It is null until the request succeeds, and
	  * filtering reads from it.
	  */
	 Res result;
	 public RequestParams params = new RequestParams();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_gong_si_ming_cheng_activity);
		load();
		mSure = (Button) findViewById(R.id.add_gong_si_sure_btn);
		mReturn = (LinearLayout) findViewById(R.id.add_gong_si_return_tv);
		mDelHistory = (LinearLayout) findViewById(R.id.del_history);

		mSure.setOnClickListener(this);
		mReturn.setOnClickListener(this);
		mDelHistory.setOnClickListener(this);
		
		inputSearch = (EditText) findViewById(R.id.add_gong_si_text_et);
		lv = (ListView) findViewById(R.id.add_gong_si_list_lv);
		inputSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String keyword = s.toString();
				// Empty text only hides the clear control; the list is filtered only for non-empty
				// text.
				if (s.length() == 0) {
					mDelHistory.setVisibility(View.GONE);
				} else {
					mDelHistory.setVisibility(View.VISIBLE);
					// 按字面匹配输入内容，列表尚未加载时不做筛选
					if (result == null || result.type == null) {
						return;
					}
					// find looks for the keyword anywhere in comp, so keyword "ab" matches "xaby".
					// A null comp would throw here.
					Pattern pattern = Pattern.compile(Pattern.quote(keyword));
					List<Res.Item> list = new ArrayList<Res.Item>();
					for (int i = 0; i < result.type.size(); i++) {
						Res.Item item = result.type.get(i);
						Matcher matcher = pattern.matcher(item.comp);
						if (matcher.find()) {
							list.add(item);
						}
						adapter = new MyListAdapter(getApplicationContext(), list);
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
	
	private void load(){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.VIEW_BACK;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		params.put("compCode", comp);
		params.put("typ", "0");
		params.put("text", "");
		client.post(url, params, new AsyncHttpResponseHandler(){
		
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				// The reply passes through Parser.parse before fastjson maps it to Res. The list
				// is drawn only when both result and its type list are non-null.
				result = JSON.parseObject(json, Res.class);
				if (result != null && result.type != null) {
					paint(result.type);
				}
			}
		
			@Override
			public void onFailure(Throwable e, String response) {
				Toast.makeText(AddGongSiMingChengActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Shows the whole loaded list and wires taps. Typing replaces the adapter with the filtered
	 * rows in onTextChanged. A tap reads from whichever adapter is current.
	 */
	private void paint(List<Res.Item> list){
		adapter = new MyListAdapter(getApplicationContext(), list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Res.Item item = (Res.Item) adapter.getItemAtPosition(position);
				back(item);
			}
		});
	}
	
	private void back(Res.Item item){
		Intent result = new Intent();
		result.putExtra("comp", item.comp);
		setResult(RESULT_OK, result);
		finish();
	}
	private void backbt(){
		Intent result = new Intent();
		// Empty input shows a prompt and keeps the screen open. The text is not trimmed, so
		// whitespace alone is returned as is.
		if(inputSearch.getText().toString().length()==0){
			Toast.makeText(this, "请输入公司名！", Toast.LENGTH_SHORT).show();
		}else{
			result.putExtra("comp", inputSearch.getText().toString());
			setResult(RESULT_OK, result);
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_gong_si_return_tv:
			FanHuiShangYiCeng();
			break;
		case R.id.del_history:
			inputSearch.setText("");
			break;
		case R.id.add_gong_si_sure_btn:
			backbt();
			break;
		default:
			break;
		}
	}
	private void FanHuiShangYiCeng() {
		// Return also reports RESULT_OK but attaches no Intent, so the caller gets null data and
		// no comp extra.
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Shows each item's comp in tv1 and reuses a recycled row through the ViewHolder stored in its
	 * tag.
	 */
	protected class MyListAdapter extends BaseAdapter {

		private static final int LAYOUT = R.layout.att_list_item;
		Context mContext;
		List<Res.Item> data;

		MyListAdapter(Context context, List<Res.Item> data) {
			this.mContext = context;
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
			// The item id is simply the row position, so it changes whenever the list is filtered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Res.Item item = (Res.Item) getItem(position);
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(LAYOUT,
						null);
				holder = new ViewHolder();
				holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv1.setText(item.comp);

			return convertView;
		}
	}
	
	private static class ViewHolder {
		TextView tv1;
	}
	
	/**
	 * Shape fastjson fills from the reply: a top-level "type" array whose objects each carry a
	 * "comp" string. Public fields let it assign them directly.
	 */
	public static class Res {
		public List<Item> type;

		public static class Item {
			public String comp;
		}
	}
}

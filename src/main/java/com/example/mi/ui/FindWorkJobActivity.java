/*
 * Lets the user enter a job search term, with a suggestion list of past searches, and returns it
 * to the caller as the "pos" extra with RESULT_OK. Searches are stored in the "search_history"
 * preference as one comma-separated string, newest first; after saving, the code calls
 * initSearchHistory on the adapter and shows the list. Two TextWatchers sit on the same R.id.auto
 * view: one feeds the adapter's filter, the other toggles the clear icon. Leaving by the back
 * control or a key press while history is empty sets an empty "pos" as the result.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.mi.util.SearchAutoAdapter;
import com.example.mi.util.SearchAutoData;

import java.util.ArrayList;
import java.util.Arrays;

public class FindWorkJobActivity extends Base implements View.OnClickListener {

	public static final String SEARCH_HISTORY = "search_history";
	private TextView mAutoEdit;
	private ListView mAutoListView;
	private SearchAutoAdapter mSearchAutoAdapter;
	private TextView mTxt;
	private LinearLayout mLLSe, mLLBack, mSearchButtoon, mLLJob;
	private EditText mET;
	private ImageView mImgDe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//第一次点击职位时，无搜索记录时数据默认不显示
		mAutoListView = (ListView) findViewById(R.id.findwork_job_LV);
		SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
		String histrory = sp.getString(SEARCH_HISTORY, "");
		if ("".equals(histrory)) {
			mAutoListView.setVisibility(View.GONE);
		}
		initData();
		initView();
	}

	private void initData() {
		mSearchAutoAdapter = new SearchAutoAdapter(this, -1, this);
		mAutoListView.setAdapter(mSearchAutoAdapter);

		mAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Picking a suggestion fills the box and clicks the search control, which saves
				// the term to history and returns it.
				SearchAutoData data = (SearchAutoData) mSearchAutoAdapter
						.getItem(position);
				mAutoEdit.setText(data.getContent());

				// 触发查询按钮

				mSearchButtoon.performClick();
			}
		});

		// This is the same view that initView stores as mLLSe, and both bind it to this activity
		// as listener.
		mSearchButtoon = (LinearLayout) findViewById(R.id.findwork_job_LL_Mess);
		mSearchButtoon.setOnClickListener(this);

		mAutoEdit = (TextView) findViewById(R.id.auto);
		mAutoEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each text change passes the current text to the adapter's performFiltering.
				mSearchAutoAdapter.performFiltering(s);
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

	private void initView() {
		mImgDe = (ImageView) findViewById(R.id.auto_dele);
		mImgDe.setOnClickListener(this);

		mTxt = (TextView) findViewById(R.id.findwork_job_Txt_Del);
		mTxt.setOnClickListener(this);

		mLLBack = (LinearLayout) findViewById(R.id.findwork_job_LL_Addr);
		mLLBack.setOnClickListener(this);

		mLLJob = (LinearLayout) findViewById(R.id.findwork_job_LL_Pos);
		mLLJob.setOnClickListener(this);

		mLLSe = (LinearLayout) findViewById(R.id.findwork_job_LL_Mess);
		mLLSe.setOnClickListener(this);

		mET = (EditText) findViewById(R.id.auto);
		mET.addTextChangedListener(mTextwatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findwork_job_LL_Addr:
			SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
			String histrory = sp.getString(SEARCH_HISTORY, "");
			// An empty "pos" result is set only when history is empty; otherwise the activity
			// finishes without setting a result here.
			if ("".equals(histrory)) {
				Intent result = new Intent();
				result.putExtra("pos", "");
				this.setResult(RESULT_OK, result);
			}

			FindWorkJobActivity.this.finish();
			break;
		case R.id.auto_dele:
			mET.setText("");
			break;
		case R.id.findwork_job_LL_Mess:
			// History is saved only for non-empty text, but sure() runs either way, so empty text
			// returns "".
			if (mAutoEdit.getText().toString().length() != 0) {
				saveSearchHistory();
				mSearchAutoAdapter.initSearchHistory();
				mAutoListView.setVisibility(View.VISIBLE);
			}
			sure();
			break;
		case R.id.findwork_job_Txt_Del:
			delSearchHistory();
			break;
		}
	}

	private void sure() {
		Intent result = new Intent();
		result.putExtra("pos", mAutoEdit.getText().toString());
		this.setResult(RESULT_OK, result);
		this.finish();
	}

	// 保存历史记录
	private void saveSearchHistory() {
		String text = mAutoEdit.getText().toString().trim();
		if (text.length() >= 1) {
			SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
			String histrory = sp.getString(SEARCH_HISTORY, "");
			// Example: with "java,c," stored and text "c", the split gives [java, c]. The first
			// "c" is removed and reinserted at the front, so "c,java," is saved.
			String[] tmpHistory = histrory.split(",");
			ArrayList<String> historyList = new ArrayList<String>(
					Arrays.asList(tmpHistory));
			if (historyList.size() > 0) {
				// 把搜索的内容插入到第一，如果有相同的内容则把原来的删除
				for (int i = 0; i < historyList.size(); i++) {
					if (text.equals(historyList.get(i))) {
						historyList.remove(i);
						break;
					}
				}
				// 将搜索的内容插入第一个
				historyList.add(0, text);
			}

			if (historyList.size() > 0) {
				// 保存搜索记录
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < historyList.size(); i++) {
					sb.append(historyList.get(i)).append(",");
				}
				// commit() writes synchronously, so the history is on disk before sure() finishes
				// the activity.
				sp.edit().putString(SEARCH_HISTORY, sb.toString()).commit();
			} else {
				sp.edit().putString(SEARCH_HISTORY, text + ",").commit();
			}
		}
	}

	// 删除所有
	private void delSearchHistory() {
		SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
		// Clears by storing "", which onCreate, the back control and onKeyDown all treat as having
		// no history.
		sp.edit().putString(SEARCH_HISTORY, "").commit();
		mAutoListView.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for every key before super, so pressing back with empty history delivers an empty
		// "pos".
		SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
		String histrory = sp.getString(SEARCH_HISTORY, "");
		if("".equals(histrory)){
			Intent result = new Intent();
			result.putExtra("pos", "");
			this.setResult(RESULT_OK, result);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected String $getTitle() {
		return "选择城市";
	}

	@Override
	protected boolean needTitle(){
		return false;
	}

	@Override
	protected int $getLayout() {

		return R.layout.findwork_job;
	}
	  
	TextWatcher mTextwatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// This watcher only toggles the clear icon; filtering is handled by the watcher added
			// in initData on the same view.
			if (s.length() == 0) {
				mImgDe.setVisibility(View.GONE);
			} else {
				mImgDe.setImageDrawable(getResources().getDrawable(
						R.drawable.delete_topic));
				mImgDe.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}

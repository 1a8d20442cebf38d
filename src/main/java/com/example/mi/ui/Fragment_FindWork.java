/*
 * Shows a pull-to-refresh list of job postings fetched from the server, filtered by a city (mLoc)
 * and a search term (mPos), and opens a detail screen when a posting is tapped. The filters get
 * set by the first Baidu location fix that carries a city, by a city picked in
 * FindWorkCityActivity, or by a submitted search. Each of these calls load(), which posts to ROOT
 * + LOAD_JOBINFOVER and shows the first ten results through paint(). Pull-down and pull-up repeat
 * the same query after 500 ms: loadMore appends the next ten results, while Refresh keeps the
 * current count of fresh results. All three paths write into initListnew, the one list the adapter
 * displays. Search terms persist as a comma-joined string in the "search_history"
 * SharedPreferences file and feed a history list.
 */
package com.example.mi.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.example.breadQ.R;
import com.example.mi.util.SearchAutoAdapter;
import com.example.mi.util.SearchAutoData;
import com.example.mi.util.XListView;
import com.example.mi.util.XListView.IXListViewListener;
import com.quametec.constant.Const;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fragment_FindWork extends Fragment implements OnClickListener,
		IXListViewListener,BDLocationListener {
	View view;
	BMapManager mBMapMan;
	private Handler mHandler;
	/**
	 * Holds the full result of the latest load() or loadMore() response, while initListnew holds
	 * only the slice the adapter shows.
	 */
	private List<FindWork_Item> list;
	private LinearLayout mLL;
	private LinearLayout mLLAddr, mLLPos, mLLCollect;

	private LinearLayout mLLEmpty;

	private XListView mLV;

	private TextView mTxt, mTxtPos;

	// 底部
	private TextView mTxtSea;
	private EditText mET;
	private LinearLayout mLLJob, mLLSe;
	// 还原列表
	private List<FindWork_Item> reflist = null;
	// 加载更多使用的列表
	private List<FindWork_Item> initListnew = new ArrayList<FindWork_Item>();
	protected String address;
	ProgressDialog dlg;
	protected LocationData locData = new LocationData();
	String Sex, Exp, Edu;
	/**
	 * Sent as the "loc" and "search" request parameters; onCreateView sets both to "ALL", and an
	 * empty search resets mPos to "ALL".
	 */
	private String mLoc, mPos;
	// 定位获取经纬度
	LocationClient mLocClient;
	// 查询历史
	public static final String SEARCH_HISTORY = "search_history";
	/**
	 * Same value as Activity.RESULT_OK, which onActivityResult compares against.
	 */
	private static final int RESULT_OK = -1;

	private LinearLayout mSearchButtoon;
	private TextView mAutoEdit;

	/**
	 * Stays true until a location with a city arrives; setUserVisibleHint reads it so location is
	 * not restarted after that.
	 */
	boolean flag = true;// 用于判断是否已经执行过定位
	// 搜索历史
	private ListView mAutoListView;
	private ImageView mImgDe;
	private SearchAutoAdapter mSearchAutoAdapter;

	// 列表适配器
	FragmentTalkAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		view = inflater.inflate(R.layout.findwork, null);

		initView(view);

		// 定位
		if (mBMapMan != null) {
			// onCreateView can run again when the view is recreated, so the previous manager is
			// destroyed before a new one replaces it.
			mBMapMan.destroy();
		}
		mBMapMan = new BMapManager(getActivity().getApplicationContext());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		// 定位模式，设置有关定位的参数
		LocationClientOption option = new LocationClientOption();
		// 设置高精度模式
		option.setOpenGps(true);
		// 设置定位结果包含地址信息
		option.setAddrType("all");
		// 设置为bd09ll坐标类型
		option.setCoorType("bd09ll");
		// 如果设置为0这只会定位一次，如果须要循环定位，那么修改该值
		option.setScanSpan(30000);
		// 实例化LocationClient类
		mLocClient = new LocationClient(getActivity());
		// 注册监听，须要实现BDLocationListener接口
		mLocClient.registerLocationListener(this);
		// 设置定位參數
		mLocClient.setLocOption(option);
		// 启动定位SDK
		if ("0".equals(Pref.getString(getActivity(), "HRMCHECK", null))) {
			// Location starts here only when HRMCHECK is "0". For "1" it waits until
			// setUserVisibleHint reports the page visible. The 30000 ms scan span repeats fixes
			// until onReceiveLocation stops the client.
			mLocClient.start();
			// 发起请求
			mLocClient.requestLocation();
		}

		mHandler = new Handler();

		// Initial filters used by any request made before a city or search term is chosen.
		mLoc = "ALL";
		mPos = "ALL";

		mLLEmpty = (LinearLayout) view
				.findViewById(R.id.findwork_validate_LL);

		mLV = (XListView) view.findViewById(R.id.xListView);
		// Enables the pull-up gesture that triggers onLoadMore; onRefresh covers pull-down.
		mLV.setPullLoadEnable(true);
		mLV.setXListViewListener(this);

		return view;
	}

	private void initView(View v) {

		// 上
		mTxt = (TextView) v.findViewById(R.id.findwork_Txt_Addr);
		mTxtPos = (TextView) v.findViewById(R.id.findwork_Txt_Pos);
		mLLCollect = (LinearLayout) v.findViewById(R.id.findwork_LL_Mess);
		mLLCollect.setOnClickListener(this);
		mLLAddr = (LinearLayout) v.findViewById(R.id.findwork_LL_Addr);
		mLLAddr.setOnClickListener(this);
		mLLPos = (LinearLayout) v.findViewById(R.id.findwork_LL_Pos);
		mLLPos.setOnClickListener(this);

		// 初始化搜索历史列表
		mAutoListView = (ListView) v.findViewById(R.id.findwork_LV_Sea);
		// 隐藏历史列表
		if ("".equals(getActivity().getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE).getString(
				SEARCH_HISTORY, "")))
			mAutoListView.setVisibility(View.GONE);

		mImgDe = (ImageView) v.findViewById(R.id.findwork_auto_dele);
		mImgDe.setOnClickListener(this);

		mTxtSea = (TextView) v.findViewById(R.id.findwork_Txt_Sea_Del);
		mTxtSea.setOnClickListener(this);

		// mAutoEdit and mET are bound to the same findwork_auto field, so the history filter and
		// the delete-icon watcher both listen to one input.
		mAutoEdit = (EditText) v.findViewById(R.id.findwork_auto);

		// 底部
		mLLJob = (LinearLayout) v.findViewById(R.id.findwork_LL_Sea_Pos);
		mLLJob.setOnClickListener(this);
		mLLSe = (LinearLayout) v.findViewById(R.id.findwork_LL_Sea_Mess);
		mLLSe.setOnClickListener(this);
		// 底部搜索框
		mET = (EditText) v.findViewById(R.id.findwork_auto);
		mET.addTextChangedListener(mTextwatcher);

		View mViewSea = v.findViewById(R.id.findwork_View_Sea);
		mViewSea.setOnClickListener(this);

		mLL = (LinearLayout) v.findViewById(R.id.findwork_LL_Sea);

		mSearchAutoAdapter = new SearchAutoAdapter(getActivity(), -1,
				Fragment_FindWork.this);

		// 搜索历史
		mAutoListView.setAdapter(mSearchAutoAdapter);
		// 搜索历史点击事件
		mAutoListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a history entry copies it into the search field and clicks the search
				// button, which runs onClick's findwork_LL_Sea_Mess branch. mSearchButtoon is
				// assigned below, before any tap can happen.
				SearchAutoData data = (SearchAutoData) mSearchAutoAdapter
						.getItem(position);
				mAutoEdit.setText(data.getContent());
				mSearchButtoon.performClick();
			}
		});

		// 底部搜索
		mSearchButtoon = (LinearLayout) v
				.findViewById(R.id.findwork_LL_Sea_Mess);
		mSearchButtoon.setOnClickListener(this);

		// 底部搜索框
		mAutoEdit = (TextView) v.findViewById(R.id.findwork_auto);
		mAutoEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 用于为自动完成列表进行数据过滤的。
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

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The pager sets the hint of its first page before the fragment is attached.
		if (isVisibleToUser && getActivity() != null) {
			if ("1".equals(Pref.getString(getActivity(), "HRMCHECK", null))) {
				if (flag) {
					mLocClient.start();
					// 发起请求
					mLocClient.requestLocation();
				}
			}
		}
	}

	/**
	 * Shows the clear icon only while the search field has text; a tap on it runs onClick's
	 * findwork_auto_dele branch.
	 */
	TextWatcher mTextwatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() == 0) {
				mImgDe.setVisibility(View.GONE);
			} else {
				mImgDe.setImageDrawable(Fragment_FindWork.this.getResources()
						.getDrawable(R.drawable.delete_topic));
				mImgDe.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// 保存搜索历史
	private void saveSearchHistory() {
		// Trimmed text is stored; an empty term is not saved at all.
		String text = mAutoEdit.getText().toString().trim();

		if (text.length() < 1) {
			return;
		}

		SharedPreferences sp = getActivity().getSharedPreferences(
				SEARCH_HISTORY, Context.MODE_PRIVATE);
		String longhistory = sp.getString(SEARCH_HISTORY, "");
		// Moves a repeated term to the front instead of storing it twice. Example: stored "a,b,"
		// and text "b" split to [a, b], b is removed and reinserted first, giving "b,a,". Only the
		// first match is removed.
		String[] tmpHistory = longhistory.split(",");
		ArrayList<String> history = new ArrayList<String>(
				Arrays.asList(tmpHistory));
		// 有数据则加入
		if (history.size() > 0) {
			int i = 0;
			for (; i < history.size(); i++) {
				if (text.equals(history.get(i))) {
					history.remove(i);
					break;
				}
			}
			history.add(0, text);
		}
		// 否则加入一组数据
		if (history.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < history.size(); i++) {
				sb.append(history.get(i) + ",");
			}
			// commit() writes synchronously, so initSearchHistory, called right after in onClick,
			// reads the new string.
			sp.edit().putString(SEARCH_HISTORY, sb.toString()).commit();
		} else {
			sp.edit().putString(SEARCH_HISTORY, text + ",").commit();
		}
	}

	// 清除搜索历史
	private void delSearchHistory() {
		SharedPreferences sp = getActivity().getSharedPreferences(
				SEARCH_HISTORY, Context.MODE_PRIVATE);
		// Empties the stored string and hides the list; the adapter's current rows are not
		// reloaded here.
		sp.edit().putString(SEARCH_HISTORY, "").commit();
		mAutoListView.setVisibility(View.GONE);
	}

	private void onLoad() {
		// Ends both XListView spinners; callers invoke this right after posting a request, not
		// when the response arrives.
		mLV.stopRefresh();
		mLV.stopLoadMore();
	}

	// 下拉刷新
	private void Refresh() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.LOAD_JOBINFOVER;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		params.put("compCode", comp);
		params.put("loc", mLoc);
		params.put("search", mPos);
		params.put("compid", Pref.getString(getActivity(), "HRMCOMP", null));

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				String json = Parser.parse(content);
				reflist = JSON.parseArray(json, FindWork_Item.class);

				// Keeps the number of rows the user already has, taken from fresh data. Example:
				// 20 shown and 35 returned gives the first 20 new items; 20 shown and 12 returned
				// gives 12. The empty view is not toggled here.
				int sz = initListnew.size();
				int tz = reflist.size();

				initListnew.clear();
				for (int i = 0; i < (sz > tz ? tz : sz); i++) {
					initListnew.add(reflist.get(i));
				}

				// adapter is null until load() has painted at least once.
				if (adapter != null) {
					adapter.update(initListnew);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}

	// 上拉刷新
	private void loadMore() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.LOAD_JOBINFOVER;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		params.put("compCode", comp);
		params.put("loc", mLoc);
		params.put("search", mPos);
		params.put("compid", Pref.getString(getActivity(), "HRMCOMP", null));

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				String json = Parser.parse(content);
				// The old list is cleared before the reference is replaced by the new parse.
				if (list != null) {
					list.clear();
				}
				list = JSON.parseArray(json, FindWork_Item.class);

				// Appends the next page of up to ten items after those already shown. Example: 10
				// shown and 25 returned adds items 10 to 19; the next call adds 20 to 24; later
				// calls add nothing.
				int sz = initListnew.size();

				for (int i = 0; i < 10; i++) {
					if (sz + i < list.size()) {
						initListnew.add(list.get(sz + i));
					}
				}

				// 改变列表适配器数据
				if (adapter != null) {
					adapter.update(initListnew);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {

			}
		});
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.LOAD_JOBINFOVER;
		RequestParams params = new RequestParams();
		// The dialog is dismissed in both onSuccess and onFailure, so it does not outlive the
		// request.
		dlg = ProgressDialog.show(getActivity(), "", "请稍等");
		String comp = Pref.getString(getActivity(), "COMP", null);
		params.put("compCode", comp);
		params.put("loc", mLoc);
		params.put("search", mPos);
		params.put("compid", Pref.getString(getActivity(), "HRMCOMP", null));

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				String json = Parser.parse(content);
				list = JSON.parseArray(json, FindWork_Item.class);

				// An empty result swaps the list for the empty-state layout; otherwise paint
				// rebuilds the adapter.
				if (list.size() == 0) {
					mLLEmpty.setVisibility(LinearLayout.VISIBLE);
					mLV.setVisibility(ListView.GONE);
				} else {
					mLLEmpty.setVisibility(LinearLayout.GONE);
					mLV.setVisibility(ListView.VISIBLE);
					paint(list);
				}

				dlg.dismiss();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				dlg.dismiss();
			}
		});
	}

	private void paint(List<FindWork_Item> list) {
		// Shows at most the first ten items. A new adapter is created on each load, which resets
		// the list position. It shares the initListnew reference, so later appends become visible
		// through update().
		initListnew.clear();
		for (int i = 0; i < 10; i++) {
			if (i < list.size()) {
				initListnew.add(list.get(i));
			}
		}

		adapter = new FragmentTalkAdapter(getActivity(), initListnew);

		mLV.setAdapter(adapter);
	}

	public class FragmentTalkAdapter extends BaseAdapter implements
			OnClickListener {
		Context mContext;
		List<FindWork_Item> data;

		FragmentTalkAdapter(Context mContext, List<FindWork_Item> data) {
			this.mContext = mContext;
			this.data = data;
		}

		/**
		 * Replaces the data reference and redraws; every caller passes initListnew.
		 */
		public void update(List<FindWork_Item> data) {
			this.data = data;
			this.notifyDataSetChanged();
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final FindWork_Item titem = (FindWork_Item) getItem(position);
			ViewHolder vh;
			// Rows are recycled: child views are looked up once per inflated row and kept in a
			// ViewHolder tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.findwork_item, null);
				vh = new ViewHolder();
				vh.TxtName = (TextView) convertView.findViewById(R.id.findwork_item_post);
				vh.TxtRtime = (TextView) convertView.findViewById(R.id.findwork_item_time);
				vh.TxtPay = (TextView) convertView.findViewById(R.id.findwork_item_sal);
				vh.TxtJobexp = (TextView) convertView.findViewById(R.id.findwork_item_ex);
				vh.TxtEdu = (TextView) convertView.findViewById(R.id.findwork_item_edu);
				vh.TxtSex = (TextView) convertView.findViewById(R.id.findwork_item_sex);
				vh.TxtAge = (TextView) convertView.findViewById(R.id.findwork_item_age);
				vh.TxtRzcomp = (TextView) convertView.findViewById(R.id.findwork_item_entry);
				vh.TxtTjPay = (TextView) convertView.findViewById(R.id.findwork_item_rewardsal);
				vh.TxtStype = (TextView) convertView.findViewById(R.id.findwork_item_type);
				vh.TxtSalType = (TextView) convertView.findViewById(R.id.findwork_item_sal_type);
				vh.LLPosiLab = (LinearLayout) convertView.findViewById(R.id.findwork_lab_ll);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Names longer than 15 characters are cut to 15 plus "…". Below, ".00" is removed from
			// the reward, and "@" in pay becomes a dash, e.g. "3000@5000" shows as "3000-5000".
			vh.TxtName.setText(titem.name);
			if (titem.name.length() > 15) {
				vh.TxtName.setText(titem.name.substring(0, 15) + "…");
			} else {
				vh.TxtName.setText(titem.name);
			}
			// 显示发布时间
			vh.TxtRtime.setText(titem.rtime);
			// 显示奖励
			vh.TxtTjPay.setText(titem.tjpay.replace(".00", ""));
			// 工资
			vh.TxtPay.setText(titem.pay.replace("@", "-"));

			// 职位标签
			vh.LLPosiLab.removeAllViews();
			// Recycled rows keep old label views, so they are removed above before AutoInsertLab
			// inflates labels from allow; a blank allow leaves none.
			if (titem.allow != null && titem.allow.trim().length() > 0) {
				int layoutId = R.layout.position_lable;
				AutoInsertLab.getPosiLable(getActivity(), vh.LLPosiLab,
						titem.allow, layoutId);
			}

			// "不限" alone is ambiguous on the row, so the field name is prefixed, e.g. "经验不限";
			// other values show as is.
			if (titem.jobexp.equals("不限")) {
				vh.TxtJobexp.setText("经验" + titem.jobexp);
			} else
				vh.TxtJobexp.setText(titem.jobexp);

			if (titem.edu.equals("不限")) {
				vh.TxtEdu.setText("学历" + titem.edu);
			} else
				vh.TxtEdu.setText(titem.edu);

			// "月薪" maps to per-month, "日薪" to per-day, and any other stype, including null, to
			// per-hour.
			if ("月薪".equals(titem.stype)) {
				vh.TxtSalType.setText(" 元/月");
			} else if ("日薪".equals(titem.stype)) {
				vh.TxtSalType.setText(" 元/日");
			} else {
				vh.TxtSalType.setText(" 元/小时");
			}
			vh.TxtStype.setText(titem.stype);

			if (titem.sex.equals("不限")) {
				vh.TxtSex.setText("性别不限");
			} else
				vh.TxtSex.setText(titem.sex);

			// Age ranges use "@" as separator, e.g. "18@35" shows as "18-35岁"; empty or "不限" shows
			// "年龄不限".
			if (titem.age.equals("不限") || titem.age.equals("")) {
				vh.TxtAge.setText("年龄不限");
			} else
				vh.TxtAge.setText(titem.age.replace("@", "-") + "岁");
			vh.TxtRzcomp.setText(titem.rzcomp);
			// Set on every bind so the click captures the item currently in this recycled row.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					jump(titem);
				}
			});

			return convertView;
		}

		@Override
		public void onClick(View arg0) {
		}

	}

	private void jump(FindWork_Item itemlist) {
		Intent intent = new Intent(getActivity(), FindworkPosInfoActivity.class);
		// The item goes to the detail activity both as its whole JSON and as separate id and name
		// extras taken from a reparse of that JSON.
		String json = JSON.toJSONString(itemlist);

		FindWork_Item Item = JSON.parseObject(json, FindWork_Item.class);
		intent.putExtra("json", json);
		intent.putExtra("workId", Item.id);
		intent.putExtra("title", Item.name);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.findwork_LL_Mess:
			intent.setClass(getActivity(), MyPositionOfActivity.class);
			startActivity(intent);
			break;

		case R.id.findwork_LL_Addr:
			intent.setClass(getActivity(), FindWorkCityActivity.class);
			// Request code 702 is handled in onActivityResult, which applies the chosen city and
			// reloads.
			startActivityForResult(intent, 702);
			break;

		case R.id.findwork_LL_Pos:
			mLL.setVisibility(LinearLayout.VISIBLE);
			break;

		case R.id.findwork_LL_Sea_Mess:
			// An empty search resets mPos to "ALL" without saving history; otherwise the term is
			// saved, the history list is refreshed and shown, and it becomes mPos.
			if ("".equals(mET.getText().toString().trim())
					|| mET.getText().toString().trim() == null) {
				mPos = "ALL";
			} else {
				// 保存搜索历史
				saveSearchHistory();
				// 更新搜索列表
				mSearchAutoAdapter.initSearchHistory();
				// 显示搜索历史
				mAutoListView.setVisibility(ListView.VISIBLE);
				mPos = mET.getText().toString().trim();
			}
			// mPos is already set, so clearing the field after the call does not affect the
			// request.
			load();
			mET.setText("");
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(mET.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// 继续执行下一分支，隐藏搜索面板

		case R.id.findwork_View_Sea:
			// Reached both from the search branch, which falls through, and from a tap on the
			// findwork_View_Sea view; either way the search panel is hidden.
			mLL.setVisibility(LinearLayout.GONE);
			break;

		case R.id.findwork_Txt_Sea_Del:
			delSearchHistory();
			break;

		case R.id.findwork_auto_dele:
			// 点击清除自动填充搜索数据方法。
			mET.setText("");
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 702:
				if (data != null) {
					String str1 = data.getExtras().getString("str1");

					// The label shows only the first two characters of the city plus "…"; mLoc
					// keeps the full name for the request.
					String pos = str1.substring(0, 2);
					mTxt.setText(pos + "…");
					mLoc = str1;
					load();
				}
				break;
			case 703:
				if (data != null) {
					// Request code 703 takes the search term from the "pos" extra, shows it and
					// reloads with it.
					String str = data.getExtras().getString("pos");

					mTxtPos.setText(str);
					mPos = str;
					load();
				}
				break;
			}
		}
	}

	@Override
	public void onRefresh() {
		// Both pull gestures wait 500 ms before posting. onLoad then stops the spinner straight
		// away, while the list updates later when the response arrives.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Refresh();
				onLoad();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadMore();
				onLoad();
			}
		}, 500);
	}

	/**
	 * Parsed by fastjson from the server's JSON array into these public fields; getView reads
	 * name, rtime, tjpay, pay, allow, jobexp, edu, stype, sex, age and rzcomp.
	 */
	public static class FindWork_Item {
		public String id, compid, rcid, name, stype, pay, jobexp, zpxy, workloc,
				allow, note, sex, age, week, edu, tjpay, intime, rzcomp, rtime,
				img, person, zpcomp;
	}

	private static class ViewHolder{
		TextView TxtName, TxtRtime, TxtPay, TxtJobexp,TxtEdu, TxtSex, TxtAge, TxtRzcomp, TxtTjPay, TxtStype, TxtSalType;
		LinearLayout LLPosiLab;
	}

	// 显示当前定位信息
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Only a fix with a city applies: it sets mLoc, shows the first two characters, loads,
		// then stops and unregisters the client and clears flag. Fixes without a city leave
		// periodic scanning running.
		mTxt = (TextView) view.findViewById(R.id.findwork_Txt_Addr);

		if (location.getCity() != null) {
			address = location.getCity();

			mLoc = address;
			mTxt.setText(address.substring(0, 2) + "…");

			load();
			// 停止定位
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(this);
			flag = false;
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}

	@Override
	public void onDestroy() {
		// 退出时销毁定位
		if (mLocClient != null) {
			// Stops the location client and releases the map manager so no callback reaches the
			// destroyed fragment.
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(this);
		}
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

}

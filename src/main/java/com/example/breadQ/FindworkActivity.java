/*
 * Shows a job list fetched by POST from a server root and company code kept in preferences, with
 * three dropdown filter panels above it. onCreate starts two requests at once: loadCounty fetches
 * the district names for mCounty and then builds every view in initView, while load fetches the
 * job list and paints it if the list view already exists, and otherwise initView paints it later.
 * The rows on screen live in initListnew, a window over the fetched list: paint fills it with ten
 * items, loadMore extends it by up to ten, and Refresh refills it at its current length. Rows open
 * a detail screen, and header taps open city and position pickers whose results come back through
 * onActivityResult with request codes 702 and 703.
 */
package com.example.breadQ;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.mi.adapter.SearchMainAdapter;
import com.example.mi.adapter.SearchMoreAdapter;
import com.example.mi.entity.Model;
import com.example.mi.ui.FindWorkCityActivity;
import com.example.mi.ui.FindWorkJobActivity;
import com.example.mi.ui.FindworkPosInfoActivity;
import com.example.mi.ui.Fragment_FindWork.FindWork_Item;
import com.example.mi.ui.MyPositionOfActivity;
import com.example.mi.util.XListView;
import com.quametec.constant.Const;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindworkActivity extends Base implements View.OnClickListener, XListView.IXListViewListener {
	private LinearLayout mLLCollect;
	private LinearLayout mLLAddr;
	private LinearLayout mLLPos;
	private TextView mTxt;
	private TextView mTxtPos;
	private XListView mLV;
	ImageView mImg;
	/**
	 * City name sent as the city parameter of the district lookup; its first two characters plus
	 * an ellipsis form the address label.
	 */
	private String mCounty;
	/**
	 * Sent as loc by load, loadMore and Refresh; starts at ALL.
	 */
	private String mLoc = "ALL";
	/**
	 * Sent as search by the same requests; it is set from the position picker result (request 703)
	 * before load runs again.
	 */
	private String mPos = "ALL";
	private Handler mHandler;
	/**
	 * Full result of the latest load or loadMore; paint copies only its first ten items to the
	 * screen.
	 */
	private List<FindWork_Item> list;
	private List<FindWork_Item> reflist = null; // 刷新后的数据
	/**
	 * Items currently shown; the row adapter holds this same list object, so changing it and
	 * calling update redraws the rows.
	 */
	private List<FindWork_Item> initListnew = new ArrayList<FindWork_Item>();
	FragmentTalkAdapter adapter;
	private ListView mShoplist_onelist, mShoplist_onelist1;
	private ListView mShoplist_threelist, mShoplist_twolist1;
	private List<Map<String, Object>> mainList1;
	/**
	 * Open flags for the three dropdown panels; MyOnclickListener keeps at most one of them true.
	 */
	private boolean threelistview = false;
	private boolean onelistview = false;
	private boolean mainlistview2 = false;
	private TextView mShoplist_title_textbtn1;
	private TextView mShoplist_title_textbtn2;
	private TextView mShoplist_title_textbtn3;
	private SearchMoreAdapter oneadapter = null;
	private SearchMoreAdapter threeadapter = null;
	private SearchMainAdapter twoadapter2 = null;
	private SearchMoreAdapter twoadapter1 = null;
	private SearchMainAdapter oneadapter1 = null;
	private LinearLayout mShoplist_mainlist1;;
	private LinearLayout mShoplist_mainlist2;
	private LinearLayout mShoplist_mainlist3;

	@Override
	protected String $getTitle() {
		return null;
	}

	@Override
	protected boolean needTitle() {
		return false;
	}

	@Override
	protected int $getLayout() {
		return R.layout.findwork02;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the preference is missing, the start city Shanghai is used.
		mCounty = Pref.getString(this, "上海", "上海");
		// Both requests run in parallel and either may answer first, which is why load checks mLV
		// and initView checks list before painting.
		loadCounty();
		load();

		// Used only to delay the pull-to-refresh and load-more work; it exists before initView
		// attaches the list listener, since initView only runs from a later network callback.
		mHandler = new Handler();
		String str1 = getIntent().getStringExtra("pos");
		toast(str1);
	}

	/**
	 * District names from loadCounty; null until the first response, then given to the
	 * first-column adapter and read by index when a district is picked.
	 */
	String[] county = null;
	/**
	 * Makes initView set the address label only on its first run; later city changes set the label
	 * in onActivityResult.
	 */
	private boolean IsFirst = true;

	/**
	 * Each run looks up the views again and replaces every adapter and item listener with new
	 * ones.
	 */
	private void initView() {
		mTxt = (TextView) findViewById(R.id.findwork02_Txt_Addr);
		mTxtPos = (TextView) findViewById(R.id.findwork02_Txt_Pos);

		// 信息集合
		mLLCollect = (LinearLayout) findViewById(R.id.findwork02_LL_Mess);
		mLLCollect.setOnClickListener(this);

		// 岗位地址
		mLLAddr = (LinearLayout) findViewById(R.id.findwork02_LL_Addr);
		mLLAddr.setOnClickListener(this);

		// 岗位名称
		mLLPos = (LinearLayout) findViewById(R.id.findwork02_LL_Pos);
		mLLPos.setOnClickListener(this);

		// XListView
		mLV = (XListView) findViewById(R.id.xListView02);
		mLV.setPullLoadEnable(true);
		mLV.setXListViewListener(this);

		// 开始的时候是上海
		if (IsFirst) {
			// Example: a city of 上海市 shows as 上海…; the text needs at least two characters.
			mTxt.setText(mCounty.subSequence(0, 2) + "…");
			IsFirst = false;
		}

		this.initModel1();
		this.mShoplist_title_textbtn1 = ((TextView) this.findViewById(R.id.findwork02_Shoplist_title_textbtn1));
		this.mShoplist_title_textbtn2 = ((TextView) this.findViewById(R.id.findwork02_Shoplist_title_textbtn2));
		this.mShoplist_title_textbtn3 = ((TextView) this.findViewById(R.id.findwork02_Shoplist_title_textbtn3));
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		this.mShoplist_title_textbtn1.setOnClickListener(mOnclickListener);
		this.mShoplist_title_textbtn2.setOnClickListener(mOnclickListener);
		this.mShoplist_title_textbtn3.setOnClickListener(mOnclickListener);

		this.mShoplist_onelist = ((ListView) this.findViewById(R.id.findwork02_Shoplist_onelist));
		this.mShoplist_threelist = ((ListView) this.findViewById(R.id.findwork02_Shoplist_threelist));

		this.mShoplist_onelist1 = (ListView) this.findViewById(R.id.findwork02_Shoplist_onelist1);
		this.mShoplist_twolist1 = (ListView) this.findViewById(R.id.findwork02_Shoplist_twolist1);
		this.mShoplist_mainlist1 = (LinearLayout) findViewById(R.id.findwork02_Shoplist_mainlist1);
		this.mShoplist_mainlist2 = (LinearLayout) findViewById(R.id.findwork02_Shoplist_mainlist2);
		this.mShoplist_mainlist3 = (LinearLayout) findViewById(R.id.findwork02_Shoplist_mainlist3);
		// The pay-type column starts with item 0 highlighted, matching initAdapter1(Model.PAY[0])
		// below, so the second column lists the pay values of the first type.
		this.oneadapter1 = new SearchMainAdapter(this, this.mainList1, R.layout.shop_list1_item, true);
		this.oneadapter1.setSelectItem(0);
		// The first column of panel one lists the district names; after a failed lookup it gets an
		// empty array.
		this.oneadapter = new SearchMoreAdapter(this, county, R.layout.shop_list2_item);
		this.threeadapter = new SearchMoreAdapter(this, Model.AAA, R.layout.shop_list2_item);
		this.twoadapter2 = new SearchMainAdapter(this, this.mainList1, R.layout.shop_list1_item, true);
		this.twoadapter2.setSelectItem(0);
		this.mShoplist_onelist1.setAdapter(this.oneadapter1);
		this.initAdapter1(Model.PAY[0]);
		this.mShoplist_onelist.setAdapter(this.oneadapter);
		this.mShoplist_threelist.setAdapter(this.threeadapter);
		Onelistclick1 onelistclick1 = new Onelistclick1();
		Twolistclick1 twolistclick1 = new Twolistclick1();
		OneListOnItemclick OneListOnItemClick = new OneListOnItemclick();
		ThreeListOnItemclick ThreeListOnItemClick = new ThreeListOnItemclick();

		this.mShoplist_onelist1.setOnItemClickListener(onelistclick1);
		this.mShoplist_twolist1.setOnItemClickListener(twolistclick1);
		this.mShoplist_onelist.setOnItemClickListener(OneListOnItemClick);
		this.mShoplist_threelist.setOnItemClickListener(ThreeListOnItemClick);
		// Paints here only when load finished before the views existed; when load finishes later
		// its own callback paints, and an existing adapter is not replaced here.
		if (list != null && adapter == null)
			paint(list);
	}

	/**
	 * Builds one map per entry of Model.PAY_TYPE, holding the text under key txt, for the pay-type
	 * column adapters.
	 */
	private void initModel1() {
		this.mainList1 = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < Model.PAY_TYPE.length; ++i) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("txt", Model.PAY_TYPE[i]);
			this.mainList1.add(map);
		}
	}

	/**
	 * Replaces the second pay column with a new adapter over the given values; Onelistclick1 calls
	 * it with the row of Model.PAY that matches the picked type.
	 */
	private void initAdapter1(String[] list) {
		this.twoadapter1 = new SearchMoreAdapter(this, list, R.layout.shop_list2_item);
		this.mShoplist_twolist1.setAdapter(this.twoadapter1);
		this.twoadapter1.notifyDataSetChanged();
	}

	/**
	 * 加载区域
	 */
	private void loadCounty() {
		// Posts compCode and city to the district endpoint.
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String URL = root + Const.CTY_MBQ;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		params.put("compCode", comp);
		params.put("city", mCounty);
		client.post(URL, params, new AsyncHttpResponseHandler() {

			public void onSuccess(String obj) {

				String json = Parser.parse(obj);
				// The parsed text becomes an array by removing square brackets and splitting on
				// commas, e.g. [A,B,C] gives A, B and C; any quotes or spaces around names stay in
				// the strings.
				county = json.replace("[", "").replace("]", "").split(",");
				// initView runs here after the district list arrives, so every view field and
				// click handler is set up from this callback, or from onFailure with no districts
				// if the views are not set up yet. It runs again each time loadCounty succeeds.
				initView();

			};

			public void onFailure(Throwable error, String content) {
				// Builds the views with no districts only if initView has not run yet; a failure
				// after that leaves the current views and districts as they are.
				if (mLV == null) {
					county = new String[0];
					initView();
				}
			};
		});
	}

	/**
	 * 加载岗位列表
	 */
	private void load() {
		// Fetches the job list for mLoc and mPos behind a progress dialog, which both callbacks
		// dismiss.
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String URL = root + Const.LOAD_JOBINFO;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		params.put("compCode", comp);
		params.put("loc", mLoc);
		params.put("search", mPos);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(URL, params, new AsyncHttpResponseHandler() {

			public void onSuccess(String obj) {
				dlg.dismiss();

				String json = Parser.parse(obj);
				// Replaces list with the new result; paint then shows its first ten items.
				list = JSON.parseArray(json, FindWork_Item.class);
				// Before initView has run mLV is null, so painting is left to initView.
				if (mLV != null)
					paint(list); // 初始化

			};

			public void onFailure(Throwable error, String content) {
				dlg.dismiss();

			};
		});
	}

	/**
	 * 加载更多岗位
	 */
	private void loadMore() {
		// Fetches the whole list again and shows up to ten more items, taking them from the
		// position after the last shown one.
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String URL = root + Const.LOAD_JOBINFO;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		params.put("compCode", comp);
		// Paging and refresh query with mLoc and mPos, the same as load.
		params.put("loc", mLoc);
		params.put("search", mPos);
		client.post(URL, params, new AsyncHttpResponseHandler() {

			public void onSuccess(String obj) {

				String json = Parser.parse(obj);
				list.clear();
				list = JSON.parseArray(json, FindWork_Item.class);
				// Example: with 10 items shown and 25 returned, indices 10 to 19 are added; a
				// second call adds 20 to 24, and once all are shown nothing is added.
				int sz = initListnew.size();
				for (int i = 0; i < 10; i++) {
					if (sz + i < list.size())
						initListnew.add(list.get(sz + i));

				}

				// Redraws the rows from the extended window.
				adapter.update(initListnew);
			};

			public void onFailure(Throwable error, String content) {

			};
		});
	}

	/**
	 * 刷新数据
	 */
	private void Refresh() {
		// Fetches the list again and refills the window with the same number of items from the new
		// result, or fewer when the result is shorter.
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String URL = root + Const.LOAD_JOBINFO;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		params.put("compCode", comp);
		params.put("loc", mLoc);
		params.put("search", mPos);
		client.post(URL, params, new AsyncHttpResponseHandler() {

			public void onSuccess(String obj) {

				String json = Parser.parse(obj);
				reflist = JSON.parseArray(json, FindWork_Item.class);
				// The old size is read before clearing; e.g. 20 shown and 15 returned leaves 15
				// shown, while 10 shown and 30 returned leaves 10.
				int sz = initListnew.size();
				int tz = reflist.size();
				initListnew.clear();
				for (int i = 0; i < (sz > tz ? tz : sz); i++) {
					initListnew.add(reflist.get(i));
				}
				adapter.update(initListnew);
			};

			public void onFailure(Throwable error, String content) {

			};
		});
	}

	/**
	 * Resets the window to the first ten items of the given list, or all of them if there are
	 * fewer (e.g. 4 items show 4), and attaches a new row adapter over that window.
	 */
	private void paint(List<FindWork_Item> list) {
		initListnew.clear();
		for (int i = 0; i < 10; i++) {
			if (i < list.size())
				initListnew.add(list.get(i));
		}
		adapter = new FragmentTalkAdapter(this, initListnew);
		mLV.setAdapter(adapter);
	}

	/**
	 * Opens the detail screen for one job, passing the item as JSON plus its id and name.
	 */
	private void jump(FindWork_Item itemlist) {
		Intent intent = new Intent(this, FindworkPosInfoActivity.class);
		// Item is a copy parsed back from that JSON; its id and name become the workId and title
		// extras.
		String json = JSON.toJSONString(itemlist);
		FindWork_Item Item = JSON.parseObject(json, FindWork_Item.class);

		intent.putExtra("json", json);
		intent.putExtra("workId", Item.id);
		intent.putExtra("title", Item.name);
		startActivity(intent);
	}

	/**
	 * Binds FindWork_Item rows into findwork_item views, reusing recycled rows through ViewHolder;
	 * its data is the initListnew window.
	 */
	public class FragmentTalkAdapter extends BaseAdapter implements View.OnClickListener {
		Context mContext;
		List<FindWork_Item> data;

		FragmentTalkAdapter(Context mContext, List<FindWork_Item> data) {
			this.mContext = mContext;
			this.data = data;
		}

		/**
		 * Swaps in the given list and redraws; callers pass initListnew, the same object the
		 * adapter already holds.
		 */
		public void update(List<FindWork_Item> list) {
			this.data = list;
			notifyDataSetChanged();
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
			// Item ids are just the positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final FindWork_Item titem = (FindWork_Item) getItem(position);
			ViewHolder vh = null;
			// A fresh row is inflated and its child views are cached in a ViewHolder stored as the
			// tag; recycled rows read the holder back instead of searching again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.findwork_item, null);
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

			// Names longer than 15 characters are cut to 15 plus an ellipsis, e.g. a 20-character
			// name shows its first 15.
			if (titem.name.length() > 15) {
				vh.TxtName.setText(titem.name.substring(0, 15) + "…");
			} else {
				vh.TxtName.setText(titem.name);
			}
			vh.TxtRtime.setText(titem.rtime);
			// Example: a tjpay of 300.00 shows as 300, and a pay of 3000@5000 shows as 3000-5000.
			vh.TxtTjPay.setText(titem.tjpay.replace(".00", ""));
			vh.TxtPay.setText(titem.pay.replace("@", "-"));
			// Labels from a previous item are removed first because this row may be recycled;
			// AutoInsertLab adds new ones only when allow has non-blank text.
			vh.LLPosiLab.removeAllViews();
			if (titem.allow != null && titem.allow.trim().length() > 0) {
				final int layoutId = R.layout.position_lable;
				AutoInsertLab.getPosiLable(FindworkActivity.this, vh.LLPosiLab, titem.allow, layoutId);
			}
			// When the value is 不限, the field name is put in front so the row reads as experience
			// or education unlimited; other values show as they are.
			if (titem.jobexp.equals("不限"))
				vh.TxtJobexp.setText("经验" + titem.jobexp);
			else
				vh.TxtJobexp.setText(titem.jobexp);
			if (titem.edu.equals("不限"))
				vh.TxtEdu.setText("学历" + titem.edu);
			else
				vh.TxtEdu.setText(titem.edu);
			// The unit follows stype: 月薪 gives per month, 日薪 gives per day, and any other value,
			// including null, gives per hour; the constant is on the left so a null stype does not
			// throw.
			if ("月薪".equals(titem.stype)) {
				vh.TxtSalType.setText(" 元/月");
			} else if ("日薪".equals(titem.stype)) {
				vh.TxtSalType.setText(" 元/日");
			} else {
				vh.TxtSalType.setText(" 元/小时");
			}
			vh.TxtStype.setText(titem.stype);
			if (titem.sex.equals("不限"))
				vh.TxtSex.setText("性别不限");
			else
				vh.TxtSex.setText(titem.sex);
			// Example: an age of 18@35 shows as 18-35岁; 不限 or an empty string shows the unlimited
			// text.
			if (!titem.age.equals("不限") && !titem.age.equals(""))
				vh.TxtAge.setText(titem.age.replace("@", "-") + "岁");
			else
				vh.TxtAge.setText("年龄不限");
			vh.TxtRzcomp.setText(titem.rzcomp);
			// The listener is set on every bind, so a recycled row opens the item it now shows,
			// not the one it was created for.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					jump(titem);
				}
			});
			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	}

	/**
	 * Holds one row's child views so getView looks them up once per inflated row.
	 */
	private static class ViewHolder {
		TextView TxtName;
		TextView TxtRtime;
		TextView TxtPay;
		TextView TxtJobexp;
		TextView TxtEdu;
		TextView TxtSex;
		TextView TxtAge;
		TextView TxtRzcomp;
		TextView TxtTjPay;
		TextView TxtStype;
		TextView TxtSalType;
		LinearLayout LLPosiLab;
	}

	@Override
	public void onClick(View v) {
		// The address and position headers open pickers with request codes 702 and 703, which
		// onActivityResult matches; the message header opens a screen with no result.
		Intent intent = new Intent();

		switch (v.getId()) {

		case R.id.findwork02_LL_Addr:
			intent.setClass(this, FindWorkCityActivity.class);
			startActivityForResult(intent, 702);
			break;

		case R.id.findwork02_LL_Pos:
			intent.setClass(this, FindWorkJobActivity.class);
			startActivityForResult(intent, 703);
			break;

		case R.id.findwork02_LL_Mess:
			intent.setClass(this, MyPositionOfActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results with data are used; a cancelled picker changes nothing.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 702:
				if (data != null) {
					// The new city shows as its first two characters plus an ellipsis, and
					// loadCounty fetches its districts, which reruns initView on success.
					mCounty = data.getExtras().getString("str1");
					String a = mCounty.substring(0, 2);
					mTxt.setText(a + "…");
					loadCounty();
				}
				break;

			case 703:
				if (data != null) {
					// The picked position becomes both the label and mPos, and load refetches the
					// list, which paint then resets to its first ten items.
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
		// Waits 500 ms on the main thread, then starts Refresh and stops the indicators at once,
		// so they stop as soon as the request is sent rather than when the response arrives.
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
		// Same delay for paging; the rows from loadMore appear when its response arrives, after
		// onLoad has already stopped the indicators.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadMore();
				onLoad();
			}
		}, 500);
	}

	/**
	 * Stops both the pull-down and the load-more indicators of the list.
	 */
	private void onLoad() {
		mLV.stopRefresh();
		mLV.stopLoadMore();
	}

	/**
	 * Handles the three panel headers: the tapped header's panel toggles open or closed with an up
	 * or down arrow, and each other panel is closed with a down arrow, so at most one panel is
	 * open.
	 */
	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Drawable drawable = null;
			int mID = v.getId();
			// Each of the three blocks checks one header, and its else branch closes that panel
			// when a different header was tapped; e.g. tapping header 1 closes panel 3, toggles
			// panel 1, then closes panel 2.
			if (mID == R.id.findwork02_Shoplist_title_textbtn3) {
				if (!threelistview) {
					drawable = getResources().getDrawable(R.drawable.ic_arrow_up_black);
					mShoplist_mainlist3.setVisibility(View.VISIBLE);
					threeadapter.notifyDataSetChanged();
					threelistview = true;
				} else {
					drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
					mShoplist_mainlist3.setVisibility(View.GONE);
					threelistview = false;
				}
				// Compound drawables need their bounds set before setCompoundDrawables, or they
				// are not drawn.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mShoplist_title_textbtn3.setCompoundDrawables(null, null, drawable, null);
			} else {

				drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mShoplist_title_textbtn3.setCompoundDrawables(null, null, drawable, null);

				mShoplist_mainlist3.setVisibility(View.GONE);
				threelistview = false;
			}
			if (mID == R.id.findwork02_Shoplist_title_textbtn1) {
				if (!onelistview) {
					drawable = getResources().getDrawable(R.drawable.ic_arrow_up_black);
					mShoplist_mainlist1.setVisibility(View.VISIBLE);
					oneadapter.notifyDataSetChanged();
					onelistview = true;
				} else {
					drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
					mShoplist_mainlist1.setVisibility(View.GONE);
					onelistview = false;
				}

				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mShoplist_title_textbtn1.setCompoundDrawables(null, null, drawable, null);
			} else {
				drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mShoplist_title_textbtn1.setCompoundDrawables(null, null, drawable, null);
				mShoplist_mainlist1.setVisibility(View.GONE);
				onelistview = false;
			}

			if (mID == R.id.findwork02_Shoplist_title_textbtn2) {
				if (!mainlistview2) {
					drawable = getResources().getDrawable(R.drawable.ic_arrow_up_black);
					mShoplist_mainlist2.setVisibility(View.VISIBLE);
					twoadapter1.notifyDataSetChanged();
					mainlistview2 = true;
				} else {
					drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
					mShoplist_mainlist2.setVisibility(View.GONE);
					mainlistview2 = false;
				}

				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mShoplist_title_textbtn2.setCompoundDrawables(null, null, drawable, null);
			} else {
				drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mShoplist_title_textbtn2.setCompoundDrawables(null, null, drawable, null);
				mShoplist_mainlist2.setVisibility(View.GONE);
				mainlistview2 = false;
			}
		}
	}

	private class Onelistclick1 implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Picking a pay type at position arg2 loads Model.PAY[arg2] into the second column and
			// highlights the picked type; the panel stays open.
			initAdapter1(Model.PAY[arg2]);
			oneadapter1.setSelectItem(arg2);
			oneadapter1.notifyDataSetChanged();// 通知改变数据源
		}
	}

	/* 区域的切换 */
	private class OneListOnItemclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			// Highlights the district, writes county[i] into header 1 and closes panel one with a
			// down arrow.
			oneadapter.setSelectItem(i);
			Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mShoplist_title_textbtn1.setCompoundDrawables(null, null, drawable, null);
			mShoplist_title_textbtn1.setText(county[i]);
			mShoplist_mainlist1.setVisibility(View.GONE);
			onelistview = false;
		}
	}

	private class ThreeListOnItemclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			// Same as the district pick, using Model.AAA for the text of header 3.
			threeadapter.setSelectItem(i);
			Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mShoplist_title_textbtn3.setCompoundDrawables(null, null, drawable, null);
			mShoplist_title_textbtn3.setText(Model.AAA[i]);
			mShoplist_mainlist3.setVisibility(View.GONE);
			threelistview = false;
		}
	}

	/* 薪资的切换 */
	private class Twolistclick1 implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Highlights the pay value and writes Model.PAY[group][arg2] into header 2, where
			// group is the type highlighted in the first column, so the two columns must stay in
			// step as initView and Onelistclick1 keep them.
			twoadapter1.setSelectItem(arg2);
			Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mShoplist_title_textbtn2.setCompoundDrawables(null, null, drawable, null);
			int group = oneadapter1.getSelectItem();
			mShoplist_title_textbtn2.setText(Model.PAY[group][arg2]);
			mShoplist_mainlist2.setVisibility(View.GONE);
			mainlistview2 = false;
		}
	}
}

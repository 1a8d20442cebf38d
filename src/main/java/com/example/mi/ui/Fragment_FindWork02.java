/*
 * Shows a list of job postings that a server returns as JSON, filtered by city, area, pay range,
 * sort order and search keyword. onCreateView starts a county request and, depending on the
 * HRMCHECK preference, a Baidu location request. The county response builds the filter panels
 * through initView. A location fix, a filter pick, a search or a city picked in another activity
 * writes the m* filter fields and calls load(), which posts them and shows the first ten rows.
 * Pull-to-refresh and load-more post the same query again and resize the shared initListnew page,
 * and tapping a row opens the detail screen with that item as JSON.
 */
package com.example.mi.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.example.mi.adapter.SearchMainAdapter;
import com.example.mi.adapter.SearchMoreAdapter;
import com.example.mi.entity.Model;
import com.example.mi.util.SearchAutoAdapter;
import com.example.mi.util.SearchAutoData;
import com.example.mi.util.XListView;
import com.quametec.constant.Const;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 找工作
 * 
 */
public class Fragment_FindWork02 extends Fragment implements View.OnClickListener,XListView.IXListViewListener,
		BDLocationListener {

	/**
	 * Used as both the preference file name and the key. The stored value is a comma-joined list
	 * with a trailing comma and the newest entry first, for example "cook,java,".
	 */
	public static final String SEARCH_HISTORY = "search_history";
	/**
	 * Same value as Activity.RESULT_OK, so onActivityResult can compare the result code against
	 * it.
	 */
	private static final int RESULT_OK = -1;
	/**
	 * Last city reported by the location client, copied into mLoc.
	 */
	protected String address;
	/**
	 * Filter values posted as loc, search, area, payb, paye and order by load, Refresh and
	 * loadMore. "ALL" and "ALLP" are the values they are reset to when a filter goes back to its
	 * "all" choice.
	 */
	private String mLoc;
	private String mPos;
	private String mAddr;
	private String mPayB;
	private String mPayE;
	private String mOrder;
	private EditText mET;
	/**
	 * One job row, filled by fastjson from each JSON object by matching field names. The adapter
	 * reads name, rtime, pay, tjpay, jobexp, edu, sex, age, rzcomp, allow and stype. pay and age
	 * carry an "@" between their lower and upper bounds, for example "18@35".
	 */
	public static class FindWork_Item {
		public String id;
		public String compid;
		public String zpxy;
		public String zpcomp;
		public String name;
		public String rcid;
		public String week;
		public String pay;
		public String intime;
		public String rtime;
		public String edu;
		public String jobexp;
		public String sex;
		public String note;
		public String rzcomp;
		public String img;
		public String person;
		public String age;
		public String allow;
		public String workloc;
		public String tjpay;
		public String stype;
	}


	private LinearLayout mLL;
	private LinearLayout mLLCollect;
	private LinearLayout mLLAddr;
	private LinearLayout mLLSe;
	private LinearLayout mLL01;
	private LinearLayout mLL02;
	private LinearLayout mLLPos;
	private LinearLayout mLL03;
	private TextView mTxt;
	private TextView mTxtPos;
	private TextView mTxtSea;
	private ListView mShoplist_onelist;
	private ListView mShoplist_threelist;
	private TextView mShoplist_title_textbtn1;
	private TextView mShoplist_title_textbtn2;
	private TextView mShoplist_title_textbtn3;
	private LinearLayout mShoplist_mainlist1;
	private LinearLayout mShoplist_mainlist2;
	private LinearLayout mShoplist_mainlist3;
	private SearchMoreAdapter oneadapter = null;
	private SearchMoreAdapter threeadapter = null;

	private ListView mShoplist_onelist1;
	private ListView mShoplist_twolist1;
	private SearchMainAdapter twoadapter2 = null;
	private SearchMoreAdapter twoadapter1 = null;
	private SearchMainAdapter oneadapter1 = null;
	private ListView mLVSea;
	private LinearLayout  mLLJob;

	private LinearLayout mLLEmpty;
	private List<Map<String, Object>> mainList1;
	private LinearLayout mSearchButtoon;
	private SearchAutoAdapter mSearchAutoAdapter;
	private ListView mAutoListView;
	private TextView mAutoEdit;
	private ImageView mImgDe;


	String Sex;
	String Exp;
	String Edu;
	// 下拉刷新
	private XListView mLV;
	/**
	 * Full result of the last load or loadMore; the screen shows only the slice copied into
	 * initListnew.
	 */
	private List<FindWork_Item> list;
	private Handler mHandler;
	private List<FindWork_Item> reflist = null;//下拉刷新
	/**
	 * The page currently on screen. paint hands this same list object to the adapter, so Refresh
	 * and loadMore change what is shown by mutating it.
	 */
	private List<FindWork_Item> initListnew = new ArrayList<FindWork_Item>();//首页加载10个
	// 百度定位
	LocationClient mLocClient;
	protected LocationData locData = new LocationData();

	FragmentTalkAdapter adapter;

	View view;
	BMapManager mBMapMan;
	boolean flag = true;
	/**
	 * Shown before locating starts; load() dismisses it when its request finishes.
	 */
	ProgressDialog dlg;
	/**
	 * Each of these three is true while its drop-down panel is open; MyOnclickListener reads them
	 * to decide whether a title tap opens or closes the panel.
	 */
	private boolean threelistview=false;
	private boolean onelistview=false;
	private boolean mainlistview2=false;
	private String mCounty;
	/**
	 * Area names from the last county response, indexed by row position in the area list.
	 */
	String[] county = null;
	/**
	 * Reset to true for each new view so the search-filter watcher in initView is added once per
	 * view, not once per county reload.
	 */
	private boolean IsFirst=true;
	/**
	 * Inflates the layout, prepares location and the pull-to-refresh list, and sets every filter
	 * to its default. The filter widgets stay unbound until the county request succeeds, because
	 * only that callback runs initView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.findwork03, null);
		IsFirst=true;
		loadCounty();
		
		// A recreated view would otherwise leave the previous map manager alive.
		if (mBMapMan != null) {
			mBMapMan.destroy();
		}
		mBMapMan = new BMapManager(getActivity().getApplicationContext());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		// Asks for a new fix every 30000 ms, that is, every 30 seconds, until the client is
		// stopped in onReceiveLocation or onDestroy.
		option.setScanSpan(30000);
		mLocClient = new LocationClient(getActivity());

		mLocClient.registerLocationListener(this);
		mLocClient.setLocOption(option);

		// HRMCHECK "0" locates right away. "1" leaves it to setUserVisibleHint, and any other
		// value, or none, never starts locating here.
		if("0".equals(Pref.getString(getActivity(), "HRMCHECK", null))){
			dlg = ProgressDialog.show(getActivity(), "", "请稍等");
			mLocClient.start();
			mLocClient.requestLocation();
		}


		// Created on the main thread so the delayed refresh and load-more runnables run there.
		mHandler = new Handler();

		mLoc = "ALL";
		mPos="ALL";
		mAddr="ALL";
		mPayB="ALLP";
		mPayE="ALLP";
		mOrder="ALL";
		mLLEmpty=(LinearLayout) view.findViewById(R.id.findwork_validate_LL);
		mLV = (XListView)view.findViewById(R.id.xListView);
		// Lets the list call onLoadMore when pulled past its end.
		mLV.setPullLoadEnable(true);
		mLV.setXListViewListener(this);

		return view;

	}

	/**
	 * Binds the search panel and the three drop-down filters. It runs again on every successful
	 * county load, so click listeners and adapters are rebuilt each time, while the text
	 * watchers are added once per view.
	 */
	private void initView(final View view) {
		mTxt=(TextView) view.findViewById(R.id.findwork_Txt_Addr);//区域
		mTxtPos=(TextView) view.findViewById(R.id.findwork_Txt_Pos);//职位
		mLLCollect = (LinearLayout) view.findViewById(R.id.findwork_LL_Mess);
		mLLCollect.setOnClickListener(this);
		mLLAddr=(LinearLayout) view.findViewById(R.id.findwork_LL_Addr);
		mLLAddr.setOnClickListener(this);
		mLLPos=(LinearLayout) view.findViewById(R.id.findwork_LL_Pos);
		mLLPos.setOnClickListener(this);
		
		
		
		mAutoListView=(ListView) view.findViewById(R.id.findwork_LV_Sea);
		String historyStr = getActivity().getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE)
				.getString(SEARCH_HISTORY, "");
		// Stored history is "" only when empty or cleared, so the history list is hidden until a
		// search is saved.
		if("".equals(historyStr)){
			mAutoListView.setVisibility(View.GONE);
		}
		mImgDe = (ImageView)view.findViewById(R.id.findwork_auto_dele);
		mImgDe.setOnClickListener(this);
		mTxtSea=(TextView) view.findViewById(R.id.findwork_Txt_Sea_Del);
		mTxtSea.setOnClickListener(this);
		mAutoEdit=(EditText)view.findViewById(R.id.findwork_auto);
		
		mLLJob=(LinearLayout) view.findViewById(R.id.findwork_LL_Sea_Pos);
		mLLJob.setOnClickListener(this);
		mLLSe=(LinearLayout) view.findViewById(R.id.findwork_LL_Sea_Mess);
		mLLSe.setOnClickListener(this);
		mLLSe.setClickable(false);
		mET = (EditText)view.findViewById(R.id.findwork_auto);
		// Removing first keeps repeated initView calls on the same EditText from stacking the same
		// watcher more than once.
		mET.removeTextChangedListener(mTextwatcher);
		mET.addTextChangedListener(mTextwatcher);
		View view1=view.findViewById(R.id.findwork_View_Sea);
		view1.setOnClickListener(this);
		
		mLL = (LinearLayout) view.findViewById(R.id.findwork_LL_Sea);

		mSearchAutoAdapter = new SearchAutoAdapter(getActivity(),-1,this); 
		mAutoListView.setAdapter(mSearchAutoAdapter);
		mAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchAutoData data = (SearchAutoData)mSearchAutoAdapter.getItem(position);
				mAutoEdit.setText(data.getContent());//填入选中的历史记录并直接搜索
				// mSearchButtoon is assigned just below, before any row can be tapped, so this
				// click runs the normal search path in onClick.
				mSearchButtoon.performClick();
			}
		});
		mSearchButtoon = (LinearLayout)view.findViewById(R.id.findwork_LL_Sea_Mess);
		mSearchButtoon.setOnClickListener(this);
		mAutoEdit = (TextView)view.findViewById(R.id.findwork_auto);//搜索输入框
		// The filtering watcher is anonymous and cannot be removed later, so IsFirst limits it to
		// one per view.
		if(IsFirst) mAutoEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mSearchAutoAdapter.performFiltering(s);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
		IsFirst=false;
		
		
		
		
		// 数据适配器
		initModel1();
		// Tapping this layout closes the area panel and resets its arrow without changing any
		// filter; the next two listeners do the same for the pay and sort panels.
		mLL01 = (LinearLayout)view.findViewById(R.id.findwork02_Shoplist_onelist_LL);
		mLL01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mShoplist_title_textbtn1.setCompoundDrawables( null, null, drawable, null);
				mShoplist_mainlist1.setVisibility(View.GONE);
				onelistview=false;
			}
		});
		mLL02 = (LinearLayout)view.findViewById(R.id.findwork02_Shoplist_twolist1_LL);
		mLL02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mShoplist_title_textbtn2.setCompoundDrawables( null, null, drawable, null);
				mShoplist_mainlist2.setVisibility(View.GONE);
				mainlistview2=false;
			}
		});
		mLL03 = (LinearLayout)view.findViewById(R.id.findwork02_Shoplist_threelist_LL);
		mLL03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mShoplist_title_textbtn3.setCompoundDrawables( null, null, drawable, null);
				mShoplist_mainlist3.setVisibility(View.GONE);
				threelistview=false;
			}
		});
		mShoplist_title_textbtn1 = (TextView) view.findViewById(R.id.findwork02_Shoplist_title_textbtn1);
		mShoplist_title_textbtn2 = (TextView) view.findViewById(R.id.findwork02_Shoplist_title_textbtn2);
		mShoplist_title_textbtn3 = (TextView) view.findViewById(R.id.findwork02_Shoplist_title_textbtn3);
		MyOnclickListener onclick = new MyOnclickListener();
		mShoplist_title_textbtn1.setOnClickListener(onclick);
		mShoplist_title_textbtn2.setOnClickListener(onclick);
		mShoplist_title_textbtn3.setOnClickListener(onclick);

		
		mShoplist_onelist = (ListView) view.findViewById(R.id.findwork02_Shoplist_onelist);
		mShoplist_threelist = (ListView) view.findViewById(R.id.findwork02_Shoplist_threelist);
		mShoplist_onelist1 = (ListView) view.findViewById(R.id.findwork02_Shoplist_onelist1);
		mShoplist_twolist1 = (ListView) view.findViewById(R.id.findwork02_Shoplist_twolist1);
		mShoplist_mainlist1 = (LinearLayout) view.findViewById(R.id.findwork02_Shoplist_mainlist1);
		mShoplist_mainlist2 = (LinearLayout) view.findViewById(R.id.findwork02_Shoplist_mainlist2);
		mShoplist_mainlist3 = (LinearLayout) view.findViewById(R.id.findwork02_Shoplist_mainlist3);

		// 数据初始化
		oneadapter1 = new SearchMainAdapter(getActivity(),
				mainList1, R.layout.shop_list1_item,true);
		// The pay-type list starts on row 0, which matches the ranges loaded by
		// initAdapter1(Model.PAY[0]) below.
		oneadapter1.setSelectItem(0);
		
		oneadapter = new SearchMoreAdapter(getActivity(), county, R.layout.shop_list2_item);

		threeadapter = new SearchMoreAdapter(getActivity(), Model.AAA,
				R.layout.shop_list2_item);
		
		twoadapter2 = new SearchMainAdapter(getActivity(),
				mainList1, R.layout.shop_list1_item,true);
		twoadapter2.setSelectItem(0);

		
		mShoplist_onelist1.setAdapter(oneadapter1);
		
		// Fills the pay-range list with the ranges of pay type 0; Onelistclick1 swaps it when
		// another type is picked.
		initAdapter1(Model.PAY[0]);
		
		mShoplist_onelist.setAdapter(oneadapter);
		mShoplist_threelist.setAdapter(threeadapter);

		Onelistclick1 onItemclick = new Onelistclick1();
		Twolistclick1 onItemclick5 = new Twolistclick1();
		
		
		OneListOnItemclick onlistclick = new OneListOnItemclick();
		ThreeListOnItemclick threelistclick = new ThreeListOnItemclick();
		
		mShoplist_onelist1.setOnItemClickListener(onItemclick);
		mShoplist_twolist1.setOnItemClickListener(onItemclick5);
		
		
		mShoplist_onelist.setOnItemClickListener(onlistclick);
		mShoplist_threelist.setOnItemClickListener(threelistclick);
	}
	
	/**
	 * Handles taps on the three filter titles: the tapped panel toggles open or closed, with an up
	 * arrow when open, and the other two are always closed with a down arrow. For example, tapping
	 * the sort title while the area panel is open closes the area panel and opens the sort panel.
	 */
	private class MyOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int mID = v.getId();
			Drawable drawable = null;

			if (mID == R.id.findwork02_Shoplist_title_textbtn3) {
				if(threelistview==false){
					drawable = getResources().getDrawable(R.drawable.ic_arrow_up_black);
					mShoplist_mainlist3.setVisibility(View.VISIBLE);
					threeadapter.notifyDataSetChanged();
					threelistview=true;
				}else{
					drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
					mShoplist_mainlist3.setVisibility(View.GONE);
					threelistview=false;
				}

				// drawable is set on both branches above, so it is never null here.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mShoplist_title_textbtn3.setCompoundDrawables( null, null, drawable, null);
			} else {
				drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mShoplist_title_textbtn3.setCompoundDrawables( null, null, drawable, null);
				mShoplist_mainlist3.setVisibility(View.GONE);
				threelistview=false;
			}

			if (mID == R.id.findwork02_Shoplist_title_textbtn1) {
				if(onelistview==false){
					drawable = getResources().getDrawable(R.drawable.ic_arrow_up_black);
					mShoplist_mainlist1.setVisibility(View.VISIBLE);
					oneadapter.notifyDataSetChanged();
					onelistview=true;
				} else {
					drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
					mShoplist_mainlist1.setVisibility(View.GONE);
					onelistview=false;
				}

				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mShoplist_title_textbtn1.setCompoundDrawables(null, null, drawable, null);
			} else {
				drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mShoplist_title_textbtn1.setCompoundDrawables( null, null, drawable, null);
				mShoplist_mainlist1.setVisibility(View.GONE);
				onelistview=false;
			}

			if (mID == R.id.findwork02_Shoplist_title_textbtn2) {
				if(mainlistview2==false){
					drawable = getResources().getDrawable(R.drawable.ic_arrow_up_black);
					mShoplist_mainlist2.setVisibility(View.VISIBLE);
					twoadapter1.notifyDataSetChanged();
					mainlistview2=true;
				} else {
					drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
					mShoplist_mainlist2.setVisibility(View.GONE);
					mainlistview2=false;
				}

				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mShoplist_title_textbtn2.setCompoundDrawables(null, null, drawable, null);
			} else {
				drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mShoplist_title_textbtn2.setCompoundDrawables( null, null, drawable, null);
				mShoplist_mainlist2.setVisibility(View.GONE);
				mainlistview2=false;
			}
		}
	}
	
	  /**
	   * Posts the company code and the current city (mCounty, still null on the first call from
	   * onCreateView) to get that city's areas. On success it stores them in county and rebuilds
	   * the whole filter UI through initView, which resets every panel's adapter and selection. A
	   * failure is ignored, so the panels stay unbound.
	   */
	  private void loadCounty(){
	        AsyncHttpClient client = new AsyncHttpClient();
	        String root = Pref.getString(getActivity(), "ROOT", null);
	        String url = root + Const.CTY_MBQ;
	        RequestParams params = new RequestParams();
	        String compcode = Pref.getString(getActivity(), "COMP", null);;    	
	        params.put("compCode", compcode);
	        params.put("city", mCounty);
	        client.post(url, params, new AsyncHttpResponseHandler(){

	            @Override
	            public void onSuccess(String arg0) {
	                String result = Parser.parse(arg0);	
	                // Strips the brackets and splits on commas; a result such as "[A, B]" gives
	                // "A" and " B", which is why the area click handler trims each entry.
	                county = result.replace("[", "").replace("]", "").split(",");	
	                initView(view);
	            }

	            @Override
	            public void onFailure(Throwable arg0, String arg1) {
	            }
	        });
	        
	    }
	  /**
	   * Starts locating when the page becomes visible, but only for HRMCHECK "1" and only until
	   * the first city has been found.
	   */
	  @Override
	    public void setUserVisibleHint(boolean isVisibleToUser) {
	        super.setUserVisibleHint(isVisibleToUser);
	        // flag turns false after the first city fix, so later visibility changes do not
	        // restart locating.
	        // The pager sets the hint of its first page before the fragment is attached.
	        if(isVisibleToUser&&getActivity()!=null&&"1".equals(Pref.getString(getActivity(), "HRMCHECK", null))&&flag){
	        	dlg = ProgressDialog.show(getActivity(), "", "请稍等");
				mLocClient.start();
				mLocClient.requestLocation();
	        }
	    }

	
	// 薪资类型
	private void initModel1() {
		// One map per pay type under the key "txt", the shape SearchMainAdapter is given here; row
		// i matches Model.PAY[i].
		mainList1 = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < Model.PAY_TYPE.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("txt", Model.PAY_TYPE[i]);
			mainList1.add(map);
		}
	}
	/**
	 * A new adapter is built each time because the range list changes with the selected pay type;
	 * setting it resets the range selection.
	 */
	private void initAdapter1(String[] resource) {
		twoadapter1 = new SearchMoreAdapter(getActivity(), resource,
				R.layout.shop_list2_item);
		mShoplist_twolist1.setAdapter(twoadapter1);
		twoadapter1.notifyDataSetChanged();
	}
	/**
	 * 判断src字符串是否包含des子字符串
	 * @param src 母字符串
	 * @param des 子字符串
	 * @return src字符串中是否包含des子字符串内容
	 */
	public static boolean containsString(String src, String des) {
		// src and des must both be non-null, since String.contains throws NullPointerException on
		// a null argument.
		boolean result = false;
		if (src.contains(des)) {
			result = true;
		}
		return result;
	}
	// 区域选择
	private class OneListOnItemclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {
			oneadapter.setSelectItem(position);
			Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mShoplist_title_textbtn1.setCompoundDrawables( null, null, drawable, null);
			mShoplist_title_textbtn1.setText(county[position]);
			if("全部地区".equals(county[position].trim())){
				mAddr="ALL";
			}else{
				mAddr=county[position].trim();
			}
			mShoplist_mainlist1.setVisibility(View.GONE);
			onelistview=false;
			load();
		}
	}
	// 排序选择
	private class ThreeListOnItemclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {
			threeadapter.setSelectItem(position);
			Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mShoplist_title_textbtn3.setCompoundDrawables( null, null, drawable, null);
			mShoplist_title_textbtn3.setText(Model.AAA[position]);
			// Three labels map to "ALL", and two map to the order codes "2" and "3". A label not
			// listed here leaves mOrder at its previous value.
			if("智能排序".equals(Model.AAA[position])||"默认排序".equals(Model.AAA[position])||"发布时间排序".equals(Model.AAA[position])){
				mOrder="ALL";
			}else if("推荐金排序".equals(Model.AAA[position])){
				mOrder="2";
			}else if("薪资排序".equals(Model.AAA[position])){
				mOrder="3";
			}
			mShoplist_mainlist3.setVisibility(View.GONE);
			threelistview=false;
			load();
		}
	}
	// 薪资选择
	private class Onelistclick1 implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {
			initAdapter1(Model.PAY[position]);
			oneadapter1.setSelectItem(position);
			oneadapter1.notifyDataSetChanged();
		}
	}
	
	/**
	 * Picking a range turns its label into the payb and paye bounds, closes the panel and reloads.
	 */
	private class Twolistclick1 implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {
			twoadapter1.setSelectItem(position);
			Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mShoplist_title_textbtn2.setCompoundDrawables( null, null, drawable, null);
			// The range list on screen always belongs to the type selected in oneadapter1, because
			// Onelistclick1 updates both together; this index picks the matching row of Model.PAY.
			int mid = oneadapter1.getSelectItem();
			mShoplist_title_textbtn2.setText(Model.PAY[mid][position]);
			// Strips the bound words and unit marks, so a label such as "3000-5000/月" becomes
			// "3000-5000".
			String Una=Model.PAY[mid][position].replace("以上", "").replace("以下","").replace("/", "").replace("月", "").replace("日", "").replace("小时", "");
			String b  = Model.PAY[mid][position];
			
			// The four "all" labels are tested before the contains checks and map to their own
			// codes. A "以下" label gives 0 up to the number, and a "以上" label gives the number up
			// to 1000000. Any other label must contain "-", and its two halves become the bounds,
			// for example 3000 and 5000.
			if("全部".equals(b)){
				mPayB="ALLP";
				mPayE="ALLP";
			}else if("全部月薪".equals(b)){
				mPayB="ALLY";
				mPayE="ALLY";
			}else if("全部日薪".equals(b)){
				mPayB="ALLR";
				mPayE="ALLR";
			}else if("全部时薪".equals(b)){
				mPayB="ALLS";
				mPayE="ALLS";
			}else if(containsString(b, "以下")){
				mPayB="0";
				mPayE=Una;
			}else if(containsString(b, "以上")){
				mPayB=Una;
				mPayE="1000000";
			}else{
				mPayB=Una.split("-")[0];
				mPayE=Una.split("-")[1];
			}
			mShoplist_mainlist2.setVisibility(View.GONE);
			mainlistview2=false;
			load();
		}
	}

	/**
	 * 保存搜索历史
	 */
	private void saveSearchHistory() {
		String text = mAutoEdit.getText().toString().trim();
		if (text.length() < 1) return;
		SharedPreferences sp = getActivity().getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);	
		String longHistory = sp.getString(SEARCH_HISTORY, "");	
		// String.split drops trailing empty strings, so "a,b," gives [a, b], while an empty
		// history gives [""]. The first save therefore writes "text,,", which later reads back as
		// [text].
		String[] tmpHistory = longHistory.split(",");
		
		ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
		
		if (history.size() > 0) {
			for (int i = 0; i <history.size(); i++) {
				if(text.equals(history.get(i))) {
					history.remove(i);
					break;
				}
			}
			history.add(0, text);
		}
		if (history.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < history.size(); i ++) {
            	sb.append(history.get(i) + ",");
            }
            sp.edit().putString(SEARCH_HISTORY, sb.toString()).commit();
        } else {
			sp.edit().putString(SEARCH_HISTORY, text + ",").commit();
        }
    }
	
	/**
	 * 搜索历史记录清空
	 */
	private void delSearchHistory() {
		// Writes "" rather than removing the key, which is the value initView checks to hide the
		// history list.
		SharedPreferences sp = getActivity().getSharedPreferences(SEARCH_HISTORY, Context.MODE_PRIVATE);
			sp.edit().putString(SEARCH_HISTORY, "").commit();
			mAutoListView.setVisibility(View.GONE);
    }	
	
	/**
	 * Stops both list indicators. The callers run it right after starting a request, so the
	 * indicators stop before the response arrives.
	 */
	private void onLoad() {
		mLV.stopRefresh();
		mLV.stopLoadMore();
	}

	/**
	 * Waits 500 ms on the main thread, then re-queries and keeps the number of rows already shown.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Refresh();
				onLoad();
			}
		}, 500);
	}

	/**
	 * Waits 500 ms on the main thread, then re-queries and appends up to ten more rows.
	 */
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
	 * Posts the current filters again and replaces the shown page with the first min(shown,
	 * returned) fresh rows. For example, 20 rows shown and 15 returned leaves 15 rows. With
	 * nothing shown yet, the page stays empty.
	 */
	private void Refresh() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.LOAD_JOBINFOUN; 
		RequestParams params = new RequestParams();
		String compcode = Pref.getString(getActivity(), "COMP", null);    	
		params.put("compCode", compcode);
		params.put("loc", mLoc);
		params.put("search", mPos);
		params.put("area", mAddr);
		params.put("payb", mPayB);
		params.put("paye", mPayE);
		params.put("order", mOrder);
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String arg0) {
				String result = Parser.parse(arg0);
				reflist = JSON.parseArray(result, FindWork_Item.class);
				// The old page size is read before the clear below; after the clear it would be 0.
				int sz=initListnew.size();
				int tz=reflist.size();
				initListnew.clear();
				// 只刷新已加载的条数
				for(int i = 0;i < (sz > tz ? tz : sz); i++){
					initListnew.add(reflist.get(i));
				}
				// adapter is null until paint has run once, so a refresh before any load only
				// updates initListnew.
				if(adapter!=null) adapter.update(initListnew); 
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {

			}
		});
	}
	/**
	 * Re-fetches the whole result and appends the next ten rows from index sz. For example, with
	 * 10 shown and 25 returned, rows 10 to 19 are added; the next call adds rows 20 to 24; after
	 * that nothing is added.
	 */
	private void loadMore() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.LOAD_JOBINFOUN; 
		RequestParams params = new RequestParams();
		String compcode = Pref.getString(getActivity(), "COMP", null);    	
		params.put("compCode", compcode);
		params.put("loc", mLoc);
		params.put("search", mPos);
		params.put("area", mAddr);
		params.put("payb", mPayB);
		params.put("paye", mPayE);
		params.put("order", mOrder);
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String arg0) {
				String result = Parser.parse(arg0);	
				// Clearing the previous result does not touch the screen, because paint and these
				// methods copy rows into initListnew.
				if(list!=null) list.clear();
				list = JSON.parseArray(result, FindWork_Item.class);
				int sz=initListnew.size();
				for(int i=0;i<10;i++){
					if((sz + i)<list.size()){
						initListnew.add(list.get(sz + i));
					}
				}
				if(adapter!=null) adapter.update(initListnew);
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {

			}
		});
	}

	/**
	 * Dispatches taps on the header and search-panel views. Only the city picker is started for a
	 * result (702), which onActivityResult handles.
	 */
	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.findwork_LL_Mess:
			it.setClass(getActivity(), MyPositionOfActivity.class);
			startActivity(it);
			break;
		case R.id.findwork_LL_Addr:
			it.setClass(getActivity(), FindWorkCityActivity.class);
			startActivityForResult(it, 702);
			break;
		case R.id.findwork_LL_Pos:
			mLL.setVisibility(View.VISIBLE);
			// One drawable instance, with its bounds set once, is shared by all three titles to
			// close every panel before the search panel shows.
			Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_down_black);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mShoplist_title_textbtn1.setCompoundDrawables( null, null, drawable, null);
			mShoplist_mainlist1.setVisibility(View.GONE);
			onelistview=false;
			mShoplist_title_textbtn2.setCompoundDrawables(null, null, drawable, null);
			mShoplist_mainlist2.setVisibility(View.GONE);
			mainlistview2=false;
			mShoplist_title_textbtn3.setCompoundDrawables(null, null, drawable, null);
			mShoplist_mainlist3.setVisibility(View.GONE);
			threelistview=false;

			break;
		case R.id.findwork_View_Sea:
			mLL.setVisibility(View.GONE);
			break;
		case R.id.findwork_Txt_Sea_Del:
			delSearchHistory();
			break;
		case R.id.findwork_auto_dele:
			mET.setText("");
			break;
		// An empty query searches with mPos "ALL". Otherwise the text is saved to history, the
		// history list is reloaded and shown, and the text becomes mPos. The input is then
		// cleared, the keyboard hidden and the panel closed.
		case R.id.findwork_LL_Sea_Mess:
			String etStr = mET.getText().toString().trim();
			if("".equals(etStr) || etStr == null){
				mPos="ALL";
			}else{
				saveSearchHistory();
				mSearchAutoAdapter.initSearchHistory();
				mAutoListView.setVisibility(View.VISIBLE);
				mPos = mET.getText().toString().trim();
			}
			load();
			mET.setText("");
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(mET.getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS);
			// 搜索后收起搜索面板
			mLL.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	/**
	 * Shows the clear-input icon only while the search box holds text.
	 */
	TextWatcher mTextwatcher = new TextWatcher() {					
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {					
			if(s.length() == 0){
				mImgDe.setVisibility(View.GONE);
			}else{
				mImgDe.setImageDrawable(getResources().getDrawable(R.drawable.delete_topic));
				mImgDe.setVisibility(View.VISIBLE);
			}
		}								
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {						
		}					
		@Override
		public void afterTextChanged(Editable s) {						
		}					
	};
	/**
	 * Handles the result code first and the request code second, so any result other than
	 * RESULT_OK is ignored. Request 703 sets the keyword from "pos"; request 702 switches city.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 703:
				if (data != null) {
					String pos=data.getExtras().getString("pos");		
					mTxtPos.setText(pos);
					mPos=pos;
					load();
				}
				break;
			case 702:
				if (data != null) {
					String loc =data.getExtras().getString("str1");
					// Reloads areas for the new city; that request is asynchronous, and its
					// initView call resets the three panels' adapters and selections.
					mCounty=loc;
					mShoplist_title_textbtn1.setText("全部地区");
					mShoplist_title_textbtn2.setText("薪资");
					mShoplist_title_textbtn3.setText("默认排序");
					loadCounty();
					// The header shows the first two characters and an ellipsis, so the city name
					// needs at least two characters.
					String nLoc=loc.substring(0, 2);
					mTxt.setText(nLoc+"…");
					mLoc=loc;
					// A new city resets every other filter to its default before reloading.
					mPos="ALL";
					mAddr="ALL";
					mPayB="ALLP";
					mPayE="ALLP";
					mOrder="ALL";
					load();
				}
				break;
			}
		}
	}

	/**
	 * Posts the company code and all six filters to the job endpoint and parses the reply into
	 * FindWork_Item rows. An empty result shows the empty-state layout; otherwise paint shows the
	 * first page.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.LOAD_JOBINFOUN; 
		RequestParams params = new RequestParams();
		String compcode = Pref.getString(getActivity(), "COMP", null);
		params.put("compCode", compcode);
		params.put("loc", mLoc);
		params.put("search", mPos);
		params.put("area", mAddr);
		params.put("payb", mPayB);
		params.put("paye", mPayE);
		params.put("order", mOrder);

		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String arg0) {
				String result = Parser.parse(arg0);		
				list = JSON.parseArray(result, FindWork_Item.class);

				if(list.size()==0){
					mLLEmpty.setVisibility(View.VISIBLE);
					mLV.setVisibility(View.GONE);
				}else{
					mLLEmpty.setVisibility(View.GONE);
					mLV.setVisibility(View.VISIBLE);
					paint(list);
				}
				// Both callbacks dismiss dlg, so every load() relies on dlg already having been
				// shown.
				dlg.dismiss();
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				dlg.dismiss();
			}
		});
	}
	/**
	 * Copies at most the first ten rows into initListnew and binds a new adapter to that same
	 * list. For example, 4 rows give 4 rows shown and 25 give 10.
	 */
	private void paint(List<FindWork_Item> list2) {// 首页加载10个
		initListnew.clear();
		for (int i = 0; i < 10; i++) {
			if(i<list2.size()){
				initListnew.add(list2.get(i));
			}
		}
		adapter = new FragmentTalkAdapter(getActivity(), initListnew);
		mLV.setAdapter(adapter);
	}
	/**
	 * Binds rows from the list it holds. The fragment replaces that list through update after
	 * refresh and load-more.
	 */
	public class FragmentTalkAdapter extends BaseAdapter implements View.OnClickListener {
		Context mContext;
		List<FindWork_Item> data;

		FragmentTalkAdapter(Context mContext,
							List<FindWork_Item> data) {
			this.mContext = mContext;
			this.data = data;
		}
		/**
		 * Replaces the backing list and redraws; callers pass initListnew, so the adapter keeps
		 * sharing the fragment's page.
		 */
		public void update(List<FindWork_Item> data) {
			this.data = data;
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
			return position;
		}

		/**
		 * Reuses the row and its ViewHolder when convertView is given, then refills every field
		 * from the item. name, tjpay, pay, jobexp, edu, sex and age must be non-null, because
		 * methods are called on each.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final FindWork_Item item = (FindWork_Item) getItem(position);
			final FindWork_Item titem = item;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.findwork_item, null);
				holder = new ViewHolder();
				holder.TxtName = (TextView)convertView.findViewById(R.id.findwork_item_post);//名称
				holder.TxtRtime = (TextView)convertView.findViewById(R.id.findwork_item_time);//发布时间
				holder.TxtPay = (TextView)convertView.findViewById(R.id.findwork_item_sal);//多少钱
				holder.TxtJobexp = (TextView)convertView.findViewById(R.id.findwork_item_ex);//经验
				holder.TxtEdu = (TextView)convertView.findViewById(R.id.findwork_item_edu);//学历
				holder.TxtSex = (TextView)convertView.findViewById(R.id.findwork_item_sex);//性别
				holder.TxtAge = (TextView)convertView.findViewById(R.id.findwork_item_age);//年龄
				holder.TxtRzcomp = (TextView)convertView.findViewById(R.id.findwork_item_entry);//入职公司
				holder.TxtTjPay = (TextView)convertView.findViewById(R.id.findwork_item_rewardsal);//推荐金
				holder.TxtStype = (TextView)convertView.findViewById(R.id.findwork_item_type);
				holder.TxtSalType = (TextView)convertView.findViewById(R.id.findwork_item_sal_type);
				holder.LLPosiLab = (LinearLayout)convertView.findViewById(R.id.findwork_lab_ll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.TxtName.setText(item.name);
			// Names longer than 15 characters are cut to 15 plus an ellipsis; for example, an
			// 18-character name shows 15 characters and "…".
			if(item.name.length() > 15){
				holder.TxtName.setText(item.name.substring(0, 15)+"…");
			}else{
				holder.TxtName.setText(item.name);
			}
			holder.TxtRtime.setText(item.rtime);
			// Drops ".00" and turns the "@" separator into a dash; for example, "200.00" shows
			// "200" and "3000@5000" shows "3000-5000".
			holder.TxtTjPay.setText(item.tjpay.replace(".00", ""));
			holder.TxtPay.setText(item.pay.replace("@", "-"));
			//标签
			holder.LLPosiLab.removeAllViews();
			if(item.allow != null && item.allow.trim().length() >0){
				int layoutId = R.layout.position_lable;
				AutoInsertLab.getPosiLable(getActivity(), holder.LLPosiLab, item.allow, layoutId);
			}
			if(item.jobexp.equals("不限")){
				holder.TxtJobexp.setText("经验"+ item.jobexp);
			}else{
				holder.TxtJobexp.setText(item.jobexp);
			}
			if(item.edu.equals("不限")){
				holder.TxtEdu.setText("学历"+ item.edu);
			}else{
				holder.TxtEdu.setText(item.edu);
			}
			// Only "月薪" and "日薪" get their own unit; every other stype value, null included, shows
			// the hourly unit.
			if("月薪".equals(item.stype)) {
				holder.TxtSalType.setText(" 元/月");
			}else if("日薪".equals(item.stype)) {
				holder.TxtSalType.setText(" 元/日");
			}else {
				holder.TxtSalType.setText(" 元/小时");;
			}
			holder.TxtStype.setText(item.stype);
			if(item.sex.equals("不限")){
				holder.TxtSex.setText("性别不限");
			}else{
				holder.TxtSex.setText(item.sex);
			}
			// "不限" or an empty age shows the age-unlimited text; otherwise "18@35" becomes "18-35"
			// followed by the age suffix.
			if(item.age.equals("不限") || item.age.equals("")){
				holder.TxtAge.setText("年龄不限");
			}else{
				holder.TxtAge.setText(item.age.replace("@", "-")+"岁");
			}

			holder.TxtRzcomp.setText(item.rzcomp);
			// Set on each bind so a recycled row opens the item it shows now, not the one it was
			// first made for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jump(titem);
				}
			});
			return convertView;
		}

		@Override
		public void onClick(View arg0) {

		}
	}
	private static class ViewHolder {
		TextView TxtName;
		TextView TxtRtime;
		TextView TxtPay;
		TextView TxtJobexp;
		TextView TxtEdu;
		TextView TxtAge;
		TextView TxtSex;
		TextView TxtRzcomp;
		TextView TxtTjPay;
		TextView TxtStype;
		LinearLayout LLPosiLab;
		TextView TxtSalType;
	}

	/**
	 * Passes the item to the detail screen as JSON and parses that JSON into Fragment_FindWork's
	 * item type to read its id and name for the extras.
	 */
	private void jump(FindWork_Item itemlist) {
		Intent it = new Intent(getActivity(), FindworkPosInfoActivity.class);
		String json=JSON.toJSONString(itemlist);
		Fragment_FindWork.FindWork_Item Item=JSON.parseObject(json, Fragment_FindWork.FindWork_Item.class);
		it.putExtra("json", json);
		it.putExtra("workId", Item.id);
		it.putExtra("title", Item.name);
		startActivity(it);

	}
	/**
	 * Acts only when the fix has a city. It then loads that city's areas and jobs and shows its
	 * first two characters. Locating is stopped and flag cleared, so later visibility changes do
	 * not start it again.
	 */
	@Override
	public void onReceiveLocation(BDLocation arg0) {

		mTxt = (TextView)view.findViewById(R.id.findwork_Txt_Addr);
		if (arg0.getCity() != null) {
			mCounty = arg0.getCity();
			loadCounty();//加载县
			address = arg0.getCity();
			mLoc=address;
			String nLoc=address.substring(0, 2);
			mTxt.setText(nLoc+"…");
			load();
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(this);
			flag = false;
		}
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {

	}
	/**
	 * Stops the location client and releases the map manager before the fragment is destroyed; the
	 * null checks cover a view that was never created.
	 */
	@Override
	public void onDestroy() {	
		if (mLocClient != null) {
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
	public void onResume(){
		super.onResume();
	}


}

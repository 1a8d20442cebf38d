/*
 * Builds a two-page job-referral screen. It is a list whose header holds a scrolling banner, two
 * bonus totals and a pager: one page shows referrals the user made, the other shows referrals sent
 * to the user. Each page fragment posts to the same job endpoint with a different typ value,
 * stores its rows in mlist0 or mlist1, and calls nomiIngMoney so the pending-bonus total is
 * rebuilt from both lists. A row's progress is the code after the last "@" and before "#" in its
 * flag. The second page turns codes 0, 2 and 4 into accept and reject actions that post to the
 * server and then append a new step to the flag locally.
 */
package com.example.mi.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.adapter.MyPagerAdapter;
import com.example.mi.ui.Fragment_Nominate.Nominate_Item;
import com.example.mi.ui.MessageActivity.EmpInfo;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.tools.SetListViewItemHeight;
import com.quametec.view.ChildViewPager;
import com.quametec.view.MarqueeTextView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Hosts the two page fragments, which are inner non-static classes and read and write this
 * object's fields directly.
 */
public class Fragment_Nominate01 extends Fragment {

	private ChildViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private MarqueeTextView mBonusList;
	private ListView mNomiList;
	PagerAdapter adapter;
	private TextView mIngBonus, mEdBonus;
	/**
	 * The lists of the two pages, set by each page's initView; they stay null until that page's
	 * view exists, so the radio listener checks them before resizing the pager.
	 */
	private ListView listView0,listView1;
	
	/**
	 * Latest rows of page one and page two, set in the load callbacks; nomiIngMoney sums over
	 * both, so a reload of one page recomputes the total with the other page's last rows.
	 */
	private List<Nominate_Item> mlist0, mlist1;
	Fragment_Nomi_Posi fragment01;
	Fragment_Apply_Posi fragment02;
	/**
	 * mName is written by both page fragments from the USERID preference; json holds the parsed
	 * body of the last bonus reply.
	 */
	String mName = "", json;
	/**
	 * fragmentFlag2 makes the second page reload once each time it becomes visible: this fragment
	 * sets it back to true when shown, and the page clears it after loading.
	 */
	public boolean fragmentFlag1 = true,fragmentFlag2 = true;
	View content;
	/**
	 * Fixed text for the scrolling banner; it is set once in initView and not loaded from the
	 * server.
	 */
	private String TXT= "  手机尾号2583用户获得推荐金 50 元         "
		+" 手机尾号3323用户获得推荐金 80 元         "
		+" 手机尾号4861用户获得推荐金30 元         "
		+" 手机尾号5583用户获得推荐金 100 元         "
		+" 手机尾号6120用户获得推荐金 140 元";

	/**
	 * Pages in pager order: index 0 is fragment01 and index 1 is fragment02, matching radio
	 * buttons RBtn01 and RBtn02.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_nominate01, null);
		// initDate must run before initView, since the pager adapter is built from mFragmentList;
		// initView must run before loadMoney, whose reply writes into mEdBonus.
		initDate();
		initView(view);
		loadMoney();
		// The header carrying the pager and totals is added before setAdapter, the order older
		// ListView versions require for header views.
		mNomiList.addHeaderView(content);
		// The outer adapter gets an empty list, so mNomiList shows only the header content.
		FragmentTalkAdapter adapter = new FragmentTalkAdapter(getActivity(), new ArrayList<Nominate_Item>());
		mNomiList.setAdapter(adapter);
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This callback can arrive before onCreateView, while mViewPager is still null. Once the
		// view exists, showing this fragment rearms the second page's reload, returns to page one
		// and reloads it. Page one is only loaded through this path, since its own onCreateView
		// does not call load.
		if (isVisibleToUser && mViewPager != null) {//页面显示到前台  刷新数据
			fragmentFlag2 = true;
				// 切回第一个页面
				mViewPager.setCurrentItem(0);
				mRadioGroup.check(R.id.findwork_pos_info_RBtn01);
				fragment01.load();// 刷新第一个页面的职位
		}
	}
	
	/**
	 * Posts company code and staff id to the bonus endpoint and shows the reply's result string as
	 * the settled bonus unchanged. A failed request leaves the text as the layout sets it.
	 */
	private void loadMoney() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.JIANGJIN_JOB ;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		String stfid = Pref.getString(getActivity(), "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				mEdBonus.setText(r.result);
			};

			public void onFailure(Throwable error, String content) {
			};
		});
	}
	
	/**
	 * Recomputes the pending bonus from both pages' rows: each row whose latest state code is not
	 * "-1" adds its tjpay times 0.6 on page one or 0.4 on page two. The int += double narrows
	 * after each addition, so "50.00" on page one adds 30 and "55.00" on page two adds 22, while 7
	 * * 0.6 = 4.2 loses its fraction.
	 */
	private void nomiIngMoney(){
		int money = 0;
		if (mlist0 !=null&&!mlist0.isEmpty()) {
			for (Nominate_Item item : mlist0) {
				// Flag layout: a prefix, "&&", then steps joined by "@", each written code#time.
				// For "p&&0#t1@2#t2" the last step is "2#t2" and the code is "2". Flags without
				// the "&&" part are only logged.
				String[] step = item.flag.split("&&");
				if (step != null && step.length >= 2) {
					String[] state = step[1].split("@");
					if (state != null && state.length > 0 &&
							!"-1".equals(state[state.length - 1].split("#")[0])) {
						// Only a trailing ".00" is stripped before Integer.valueOf, so tjpay must
						// read "N" or "N.00"; a value such as "50.5" throws NumberFormatException.
						money += (Integer.valueOf(item.tjpay.replace(".00", "")) * 0.6);
					}
				} else {
					System.out.println("step:" + item.flag);
				}
			}	
		}
		if(mlist1!=null&&!mlist1.isEmpty()){
			for (Nominate_Item item : mlist1) {
				String[] step = item.flag.split("&&");
				if (step != null && step.length >= 2) {
					String[] state = step[1].split("@");
					if (state != null && state.length > 0 &&
							!"-1".equals(state[state.length - 1].split("#")[0])) {
						money += (Integer.valueOf(item.tjpay.replace(".00", "")) * 0.4);
					}
				} else {
					System.out.println("step:" + item.flag);
				}
			}	
		}
		mIngBonus.setText(money + "");
	}
/**
 * 初始化数据
 */
	private void initDate() {
		// Clearing first stops a recreated view from appending a second pair of pages; the new
		// instances replace the references that setUserVisibleHint uses.
		mFragmentList.clear();
		fragment01 = new Fragment_Nomi_Posi();
		fragment02 = new Fragment_Apply_Posi();
		mFragmentList.add(fragment01);
		mFragmentList.add(fragment02);
		
	}

	/**
	 * 初始化视图
	 */
	private void initView(View view) {
		TextView title_id = (TextView) view.findViewById(R.id.title_id);
		title_id.setText("推荐/应聘");
		mBonusList = (MarqueeTextView) view.findViewById(R.id.honus_tv);
		mBonusList.setText(TXT);
		
		mNomiList  = (ListView) view.findViewById(R.id.nomi_list_lv);
		// content is inflated on its own because it becomes the header of mNomiList; the bonus
		// views and the pager are looked up inside it, not in view.
		content  = LayoutInflater.from( getActivity()).inflate(R.layout.nominate_content, null);
		mIngBonus = (TextView) content.findViewById(R.id.noming_bonus_tv);
		mEdBonus = (TextView) content.findViewById(R.id.nomied_bonus_tv);
		
        // The pager uses the child fragment manager, so the page fragments belong to this
        // fragment.
        PagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(), mFragmentList);
        mViewPager = (ChildViewPager) content.findViewById(R.id.pos_info_VP);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
        adapter.notifyDataSetChanged();// 更新
        // Swiping keeps the radio group in step; checking a button fires the radio listener below,
        // which sets the same page again and resizes the pager.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					mRadioGroup.check(R.id.findwork_pos_info_RBtn01);
					break;
				case 1:
					mRadioGroup.check(R.id.findwork_pos_info_RBtn02);
					break;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
        
		// mRadioGroup is assigned after the page listener is installed; that listener reads it
		// only when a page is selected later.
		mRadioGroup = (RadioGroup) content.findViewById(R.id.findwork_pos_info_RG);
		mRadioGroup.check(R.id.findwork_pos_info_RBtn01);
		// Choosing a tab moves the pager and applies the layout params the height helper builds
		// from that page's list, so the pager's height follows the list it shows.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.findwork_pos_info_RBtn01:
					mViewPager.setCurrentItem(0);
					if (listView0!=null) {
						mViewPager.setLayoutParams(SetListViewItemHeight
								.setListViewHeightBasedOnChildren(listView0));
					}
					break;
				case R.id.findwork_pos_info_RBtn02:
					mViewPager.setCurrentItem(1);
					if (listView1!=null) {
						mViewPager.setLayoutParams(SetListViewItemHeight
								.setListViewHeightBasedOnChildren(listView1));
					}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Adapter for the outer list; it is only given an empty list here, so getView is not reached
	 * for rows and returns the passed view unchanged.
	 */
	public class FragmentTalkAdapter extends BaseAdapter {
		Context mContext;
		List<Nominate_Item> data;

		FragmentTalkAdapter(Context c, List<Nominate_Item> pData) {
			mContext = c;
			data = pData;
		}
		/**
		 * Swaps in the caller's list reference and refreshes; edits the caller makes to that list
		 * later show on the next notify.
		 */
		public void update(List<Nominate_Item> uplist) {
			data = uplist;
			notifyDataSetChanged();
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
			return arg1;
		}

	}
	/**
 	* 已推荐职位的页面
 	* 
 	*/
	public class Fragment_Nomi_Posi extends Fragment {
		private ListView mList;
		View show;
		private TextView mNoList;
		private List<Nominate_Item> list; // 职位的list集合
		String json;

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.posi_list_lv, null);
			// Unlike the second page, this page does not load here; its rows arrive when the outer
			// fragment becomes visible and calls load.
			initDate();
			initView(view);
			return view;
		}

		private void initDate() {
			mName = Pref.getString(getActivity(), "USERID", null);
		}

		private void initView(View view) {
			mList = (ListView) view.findViewById(R.id.nomiListView);
			// Published to the outer listView0 so the radio listener can size the pager from this
			// list.
			listView0 = mList;
			// show is the empty-state view, added as a list header only when a reply has no rows.
			show = LayoutInflater.from(getActivity()).inflate(R.layout.nomi_no_msg_show, null);
			mNoList = (TextView) show.findViewById(R.id.no_nomi_tv);
			mNoList.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens BreadQActivity and finishes the object held in its static instance
					// field, so that field must be set when this is tapped.
					Intent intent = new Intent();
					intent.setClass(getActivity(), BreadQActivity.class);
					startActivity(intent);
					BreadQActivity.instance.finish();
				}
			});
		}

		/**
		 * Posts with typ 1. On success the rows become mlist0, the pending bonus is recomputed
		 * with the other page's last rows, and the list is redrawn. Failures are ignored and keep
		 * the current rows.
		 */
		public  void load() {
			AsyncHttpClient client = new AsyncHttpClient();
			String root = Pref.getString(getActivity(), "ROOT", null);
			String url = root + Const.VIEW_JOBHY;
			RequestParams params = new RequestParams();
			String comp = Pref.getString(getActivity(), "COMP", null);
			String stfid = Pref.getString(getActivity(), "STFID", null);
			params.put("compCode", comp);
			params.put("stfid", stfid);
			params.put("typ", "1");
			client.post(url, params, new AsyncHttpResponseHandler() {
				public void onSuccess(String response) {
					json = Parser.parse(response);
					list = JSON.parseArray(json, Nominate_Item.class);
					mlist0 = list;
					nomiIngMoney();
					paint(list);
				};

				public void onFailure(Throwable error, String content) {
				};
			});
		}

		/**
		 * Removing show first keeps repeated calls from stacking the empty-state header. Both
		 * branches set a fresh adapter and resize the pager from this list, so an empty reply
		 * shows only the header.
		 */
		private void paint(List<Nominate_Item> list2) {
			mList.removeHeaderView(show);
			if (list2 != null && !list2.isEmpty()) {
				FragmentTalkAdapter adapter = new FragmentTalkAdapter(getActivity(),
						list2);
				mList.setAdapter(adapter);
				mViewPager.setLayoutParams(SetListViewItemHeight
						.setListViewHeightBasedOnChildren(mList));
			} else {// 为空时显示值
				mList.addHeaderView(show);
				FragmentTalkAdapter adapter = new FragmentTalkAdapter(getActivity(), new ArrayList<Nominate_Item>());
				mList.setAdapter(adapter);
				mViewPager.setLayoutParams(SetListViewItemHeight
						.setListViewHeightBasedOnChildren(mList));
			}
		}
		/**
		 * Passes the whole row to NominateItemActivity as a JSON string under the "json" extra.
		 */
		private void jump(Nominate_Item itemlist) {
			Intent intent = new Intent(getActivity(), NominateItemActivity.class);
			String json = JSON.toJSONString(itemlist);
			intent.putExtra("json", json);
			startActivity(intent);
		}

		/**
		 * Row adapter for page one; rows are read-only, with the nominator line and the action
		 * buttons hidden.
		 */
		public class FragmentTalkAdapter extends BaseAdapter {
			Context mContext;
			List<Nominate_Item> data;

			FragmentTalkAdapter(Context c, List<Nominate_Item> pData) {
				mContext = c;
				data = pData;
			}
			public void update(List<Nominate_Item> uplist) {
				data = uplist;
				notifyDataSetChanged();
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
				final Nominate_Item titem = (Nominate_Item) getItem(arg0);
	            ViewHolder vh;  
	            // Rows are recycled: a view is inflated and its children cached in a ViewHolder
	            // tag only when no view is passed in.
	            if (arg1 == null) {  
	                arg1 = LayoutInflater.from(mContext).inflate(  
	                        R.layout.nominate_item, null);  
	                vh = new ViewHolder();  
			        vh.TxtName = (TextView) arg1.findViewById(R.id.nominate_item_name_tv);
			        vh.TxtNomiName = (TextView) arg1.findViewById(R.id.nominate_item_nomi_tv);
					vh.TxtComp = (TextView) arg1.findViewById(R.id.nominate_item_comp_tv);
					vh.TxtPosition = (TextView) arg1.findViewById(R.id.nominate_item_pos_tv);
					vh.TxtPosSty = (TextView) arg1.findViewById(R.id.nominate_item_possty_tv);
					vh.TxtPay = (TextView) arg1.findViewById(R.id.nominate_item_pay_tv);
					vh.TxtPayFlag = (TextView) arg1.findViewById(R.id.nominate_item_payflag_tv);
					vh.TxtState = (TextView) arg1.findViewById(R.id.nominate_item_state_tv);
					vh.TxtBonus = (TextView) arg1.findViewById(R.id.nominate_item_bonus_tv);
					vh.TxtTJTime = (TextView) arg1.findViewById(R.id.nominate_item_tjtime_tv);
					vh.TxtTime = (TextView) arg1.findViewById(R.id.nominate_item_time_tv);
					vh.BtnLL  = (LinearLayout) arg1.findViewById(R.id.nominate_item_btnll_ll);
					vh.BtnAccept   	   = (Button)   arg1.findViewById(R.id.nominate_item_accept_bt);
					vh.BtnReject       = (Button)   arg1.findViewById(R.id.nominate_item_reject_bt);
	                arg1.setTag(vh);  
	            }else {
	                vh = (ViewHolder) arg1.getTag();
					}  
	            	// userName holds names joined by "@"; this page shows only the first.
	            	String[] name = titem.userName.split("@");
	            	vh.TxtNomiName.setVisibility(View.GONE);
	      			vh.TxtName.setText(name[0]);
	      			vh.BtnLL.setVisibility(View.GONE);
					String[] step = titem.flag.split("&&");
					if (step != null && step.length >= 2) {
						String[] state = step[1].split("@");
						// The label comes from FragmentNomiInfo.getPosiState for the last step's
						// code, parsed as in nomiIngMoney.
						vh.TxtState.setText(FragmentNomiInfo.getPosiState(state[state.length-1].split("#")[0]));
					} else {
						vh.TxtState.setText("具体流程未知");
						}
			        vh.TxtComp.setText(titem.rzcomp);
					vh.TxtPosition.setText(titem.name);
					vh.TxtTJTime.setText(titem.week+"周");
					// The pay unit follows style; any other or null style falls back to per month.
					if("月薪".equals(titem.style)){
						vh.TxtPayFlag.setText("元/月");
					}else if("日薪".equals(titem.style)){
						vh.TxtPayFlag.setText("元/日");
					}else if("时薪".equals(titem.style)){
						vh.TxtPayFlag.setText("元/小时");
					}else if("年薪".equals(titem.style)){
						vh.TxtPayFlag.setText("元/年");
					}else{
					vh.TxtPayFlag.setText("元/月");
					}
					// A range stored as "3000@5000" shows as "3000-5000"; a tjpay of "80.00" shows
					// as "80".
					vh.TxtPay.setText(titem.pay.replace("@", "-"));
					vh.TxtBonus.setText(titem.tjpay.replace(".00", ""));
					vh.TxtTime.setText(titem.rtime);
					//点击跳转到详情页面
					arg1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							jump(titem);
						}
					});
				return arg1;
			}

		}
	}
	
	/**
	 * 向你推荐职位的页面
	 * 
	 */
	public class Fragment_Apply_Posi extends Fragment {
		private ListView mList;
		View show;
		private TextView mNoList;
		private List<Nominate_Item> list; // 职位的list集合
		/**
		 * stateFlag is overwritten by each getView call, so it holds the code of the last row
		 * drawn, not of a chosen row.
		 */
		String json,stateFlag="NULL";
		/**
		 * message holds the user's profile from loadMessage and stays null until that reply
		 * arrives; acceptInvite checks it before submitting a résumé.
		 */
		EmpInfo message;
		/**
		 * adapter is kept so the action callbacks can call update after changing list in place.
		 */
		FragmentTalkAdapter adapter;

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.posi_list_lv, null);
			initDate();
			initView(view);
			// This page loads its rows and the profile as soon as its view is created.
			load();
			loadMessage();
			return view;
		}
		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			// Reloads only while fragmentFlag2 is true and then clears it, so repeated visibility
			// changes load once until the outer fragment rearms the flag.
			if (isVisibleToUser) {//页面显示到前台  刷新数据
				if(fragmentFlag2){
						load();
					fragmentFlag2=!fragmentFlag2;
				}
			}
		}
		private void loadMessage(){
			AsyncHttpClient client = new AsyncHttpClient();
			String root = Pref.getString(getActivity(), "ROOT", null);
			String url = root + Const.VIEW_EMP_INFO;
			RequestParams params = new RequestParams();
			String comp = Pref.getString(getActivity(), "COMP", null);
			String stfid = Pref.getString(getActivity(), "STFID", null);
			params.put("compCode", comp);
			params.put("stfid", stfid);
			// The dialog is dismissed in both callbacks, so a failed request does not leave it on
			// screen.
			final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {
				public void onSuccess(String response) {
					dlg.dismiss();
					String json = Parser.parse(response);
					message = JSON.parseObject(json, EmpInfo.class);
				};

				public void onFailure(Throwable error, String content) {
					dlg.dismiss();
				};
			});
		}
		private void initDate() {
			mName = Pref.getString(getActivity(), "USERID", null);
		}

		private void initView(View view) {
			mList = (ListView) view.findViewById(R.id.nomiListView);
			// Published as listView1 for the radio listener and for the resize in rejectHandle.
			listView1 = mList;
			show = LayoutInflater.from(getActivity()).inflate(R.layout.nomi_no_msg_show, null);
			// Same empty-state layout as page one with a different tip text.
			TextView title = (TextView) show.findViewById(R.id.tip_text_tv);
			title.setText("您目前还没有职位应聘");
			mNoList = (TextView) show.findViewById(R.id.no_nomi_tv);
			mNoList.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), BreadQActivity.class);
					startActivity(intent);
					BreadQActivity.instance.finish();
				}
			});
		}

		/**
		 * Same request as page one with typ 2; the rows become mlist1 and the bonus total is
		 * recomputed.
		 */
		private void load() {
			AsyncHttpClient client = new AsyncHttpClient();
			String root = Pref.getString(getActivity(), "ROOT", null);
			String url = root + Const.VIEW_JOBHY;
			RequestParams params = new RequestParams();
			String comp = Pref.getString(getActivity(), "COMP", null);
			String stfid = Pref.getString(getActivity(), "STFID", null);
			params.put("compCode", comp);
			params.put("stfid", stfid);
			params.put("typ", "2");
			client.post(url, params, new AsyncHttpResponseHandler() {
				public void onSuccess(String response) {
					json = Parser.parse(response);
					list = JSON.parseArray(json, Nominate_Item.class);
					mlist1 = list;
					nomiIngMoney();
					paint(list);
				};

				public void onFailure(Throwable error, String content) {
				};
			});
		}

		/**
		 * Here the height helper's result is not applied to the pager; the pager is resized to
		 * this list when its radio button is checked or after a rejection.
		 */
		private void paint(List<Nominate_Item> list2) {
			mList.removeHeaderView(show);
			if (list2 != null && !list2.isEmpty()) {
				// The adapter holds list2 itself, the same object as list, so edits to list in the
				// callbacks below change the rows shown.
				adapter = new FragmentTalkAdapter(getActivity(), list2);
				mList.setAdapter(adapter);
				SetListViewItemHeight.setListViewHeightBasedOnChildren(mList);
			} else {// 为空时显示值
				mList.addHeaderView(show);
				adapter = new FragmentTalkAdapter(getActivity(), new ArrayList<Nominate_Item>());
				mList.setAdapter(adapter);
				SetListViewItemHeight.setListViewHeightBasedOnChildren(mList);
			}
		}
		
		/**
		 * Acts on the row's current state code. "0" submits the résumé and then links it through
		 * putResume. "2" and "4" go to handleAccept with the matching type and the next local
		 * state. Any other code does nothing. The "0" branch reads message; while it is missing, it
		 * asks for it again and sends nothing.
		 */
		private void acceptInvite(final Nominate_Item titem, final int position) {
			// Index 1 needs a flag containing "&&"; the accept button is only visible for rows
			// that have it and whose code is 0, 2 or 4.
			String steps = titem.flag.split("&&")[1];
			String[] state = steps.split("@");
			String flag = state[state.length - 1].split("#")[0];
			if ("NULL".equals(flag)) {// 未知
				return;
			} else if ("0".equals(flag)) {// 收到推荐
				if (message == null) {
					Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
					loadMessage();
					return;
				}
				AsyncHttpClient client = new AsyncHttpClient();
				String root = Pref.getString(getActivity(), "ROOT", null);
				String url = root + "HRM_AddRcuResume/addMain";
				RequestParams params = new RequestParams();
				params.put("compid", titem.compid);
				params.put("r_post", titem.jbid);
				// An image path ending in "png" is sent as an empty picture; any other path is
				// sent as it is.
				if(message.imgfile.endsWith("png")){
					params.put("r_pic", "");
				}else{
					params.put("r_pic", message.imgfile);
				}
				params.put("r_name", message.name);
				params.put("r_sex", message.sex);
				params.put("r_birth", message.birth);
				params.put("r_phone", message.phone);
				params.put("r_wyear", message.jobyear);
				params.put("r_hy", message.hy);
				params.put("r_ctype", message.zwlx);
				params.put("r_wplace", message.jobaddr);
				params.put("r_hometown", message.regaddress);
				params.put("r_address", message.address);
				params.put("r_hobby", message.perflag);
				params.put("r_recomend", "");
				params.put("r_source", "app");
				params.put("r_iden", "");
				client.post(url, params, new AsyncHttpResponseHandler() {
					public void onSuccess(String response) {
						String json = Parser.parse(response);
						Response r = JSON.parseObject(json,
								Response.class);
						// The result is "0" on failure, "-1" for a repeat submission, and
						// otherwise the new résumé id, which putResume links to this job.
						if ("0".equals(r.result)) {
							Toast.makeText(getActivity(), "投递简历失败",
									Toast.LENGTH_SHORT).show();  
						} else if ("-1".equals(r.result)) {
							Toast.makeText(getActivity(), "请勿重复投递", Toast.LENGTH_SHORT).show();
						} else {
							putResume(r.result,titem,position);
						}
					};

					public void onFailure(Throwable error, String content) {
						Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT)
								.show();
					};
				});
			
			} else if ("2".equals(flag)) {// 面试
				// An interview invitation sends action type 3 and moves the row to code 3; an
				// onboarding invitation below sends type 4 and moves it to code 5.
				handleAccept("3",titem,position,"3");
			} else if ("4".equals(flag)) {// 入职
				handleAccept("4",titem,position,"5");
			}
		}
		
		/**
		 * Posts the action type with the row's rcid; any result other than "0" counts as success
		 * and calls updateRcid to record nextState. Used for accepting (types 3 and 4) and for
		 * later rejections (type 6).
		 */
		private void handleAccept(final String type,final Nominate_Item item, 
				final int position,final String nextState) {
			AsyncHttpClient client = new AsyncHttpClient();
			String root = Pref.getString(getActivity(), "ROOT", null);
			String url = root + "HRM_HandleRcuResume/handle";
			RequestParams params = new RequestParams();
			params.put("compid", item.compid);
			params.put("pkvl", item.rcid);
			params.put("type", type);
			client.post(url, params, new AsyncHttpResponseHandler() {
				public void onSuccess(String response) {
					String json = Parser.parse(response);
					Response r = JSON.parseObject(json, Response.class);
					if ("0".equals(r.result)) {
						Toast.makeText(getActivity(), "操作失败",
								Toast.LENGTH_SHORT).show();
					} else {
						updateRcid(item,position,nextState);
					}
				};

				public void onFailure(Throwable error, String content) {
					Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT)
							.show();
				};
			});
		}
		
		private void  updateRcid(final Nominate_Item titem,final int position,
				final String nextState){
			AsyncHttpClient client = new AsyncHttpClient();
			String root = Pref.getString(getActivity(), "ROOT", null);
			String url = root + Const.UPDATE_RCIDHRM;
			RequestParams params = new RequestParams();
			String comp = Pref.getString(getActivity(), "COMP", null);
			params.put("compCode", comp);
			params.put("rsmid", titem.rcid);
			params.put("type", nextState);
			params.put("time", getCurrentTime(System.currentTimeMillis()));
			client.post(url, params, new AsyncHttpResponseHandler() {
				public void onSuccess(String response) {
					String json = Parser.parse(response);
					Response r = JSON.parseObject(json, Response.class);
					if ("1".equals(r.result)) {
						Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
						//update
						list.get(position).flag = list.get(position).flag+"@"+nextState+"#"+getCurrentTime(System.currentTimeMillis());
						adapter.update(list);
					} else {
						Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
					}
				};

				public void onFailure(Throwable error, String content) {
					Toast.makeText(getActivity(), "未获取APP数据", Toast.LENGTH_SHORT).show();
				};
			});
		}
		
		/**
		 * Links the new résumé id to this job for this staff member; on result "1" the row gets
		 * step code 1, the submitted state, which hides its buttons.
		 */
		private void putResume(String id,final Nominate_Item titem,final int position){
			AsyncHttpClient client = new AsyncHttpClient();
			String root = Pref.getString(getActivity(), "ROOT", null);
			String url = root + Const.UPDATE_RCID;
			RequestParams params = new RequestParams();
			String comp = Pref.getString(getActivity(), "COMP", null);
			String stfid = Pref.getString(getActivity(), "STFID", null);
			params.put("compCode", comp);
			params.put("stfid", stfid);
			params.put("jobid", titem.id);
			params.put("rcid", id);
			client.post(url, params, new AsyncHttpResponseHandler() {
				public void onSuccess(String response) {
					String json = Parser.parse(response);
					Response r = JSON.parseObject(json, Response.class);
					if ("1".equals(r.result)) {
						Toast.makeText(getActivity(), "操作成功",Toast.LENGTH_SHORT).show();
						//update
						list.get(position).flag = list.get(position).flag+"@1"+"#"+getCurrentTime(System.currentTimeMillis());
						adapter.update(list);
					} else {
						Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
					}
				};

				public void onFailure(Throwable error, String content) {
					Toast.makeText(getActivity(), "未获取APP数据", Toast.LENGTH_SHORT).show();
					};
			});
		}
		
		/**
		 * Code 0 declines the referral itself. Any other code except "NULL" rejects through
		 * handleAccept with type 6 and moves the row to code 100. Here code 0 is compared after
		 * trim, unlike in acceptInvite.
		 */
		private void rejectIncite(final Nominate_Item titem, final int position) {
			String steps = titem.flag.split("&&")[1];
			String[] state = steps.split("@");
			String flag = state[state.length - 1].split("#")[0];
			if ("NULL".equals(flag)) {// 未知
			} else if ("0".equals(flag.trim())) {// 收到推荐
				rejectHandle(titem, position);
			} else { // 拒绝之后进行状态处理
				handleAccept("6", titem, position,"100");
			}
		}
		
		/**
		 * Declines the job on the server; on result "1" the row leaves list. With rows left the
		 * adapter refreshes and the pager is resized to this list. With none the adapter is
		 * cleared and load runs again, so an empty reply makes paint show the empty-state header.
		 */
		private void rejectHandle(final Nominate_Item titem,final int position){
			AsyncHttpClient client = new AsyncHttpClient();
			String root = Pref.getString(getActivity(), "ROOT", null);
			String url = root + Const.DENY_JOB;
			RequestParams params = new RequestParams();
			String comp = Pref.getString(getActivity(), "COMP", null);
			String stfid = Pref.getString(getActivity(), "STFID", null);
			params.put("compCode", comp);
			params.put("stfid", stfid);
			params.put("jobid", titem.id);
			client.post(url, params, new AsyncHttpResponseHandler() {
				public void onSuccess(String response) {
					String json = Parser.parse(response);
					Response r = JSON.parseObject(json, Response.class);
					if ("1".equals(r.result)) {
						Toast.makeText(getActivity(), "拒绝成功", Toast.LENGTH_SHORT).show();
						// remove(Object) finds the row by equality, using the row object the
						// adapter holds at position.
						list.remove(adapter.getItem(position));
						if (list != null&&!list.isEmpty()) {
							adapter.update(list);
							mViewPager.setLayoutParams(SetListViewItemHeight
									.setListViewHeightBasedOnChildren(listView1));
						}else{
							mList.setAdapter(null);
							load();
						}
					} else {
						Toast.makeText(getActivity(), "拒绝失败", Toast.LENGTH_SHORT).show();
					}
				};

				public void onFailure(Throwable error, String content) {
				Toast.makeText(getActivity(), "未获取APP数据", Toast.LENGTH_SHORT).show();
				};
			});
		}
		
		private void jump(Nominate_Item itemlist) {
			Intent intent = new Intent(getActivity(), NominateItemActivity.class);
			String json = JSON.toJSONString(itemlist);
			intent.putExtra("json", json);
			startActivity(intent);
		}

		/**
		 * Row adapter for page two: shows the nominator when that name differs from the user's,
		 * maps the latest state code to a label, and shows the accept and reject buttons only for
		 * codes 0, 2 and 4.
		 */
		public class FragmentTalkAdapter extends BaseAdapter {
			Context mContext;
			List<Nominate_Item> data;

			FragmentTalkAdapter(Context c, List<Nominate_Item> pData) {
				mContext = c;
				data = pData;
			}
			public void update(List<Nominate_Item> uplist) {
				data = uplist;
				notifyDataSetChanged();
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
			public View getView(final int arg0, View arg1, ViewGroup arg2) {
				final Nominate_Item titem = (Nominate_Item) getItem(arg0);
	            ViewHolder vh;  
	            if (arg1 == null) {  
	                arg1 = LayoutInflater.from(mContext).inflate(  
	                        R.layout.nominate_item, null);  
	                vh = new ViewHolder();  
			        vh.TxtName = (TextView) arg1.findViewById(R.id.nominate_item_name_tv);
			        vh.TxtNomiName = (TextView) arg1.findViewById(R.id.nominate_item_nomi_tv);
					vh.TxtComp = (TextView) arg1.findViewById(R.id.nominate_item_comp_tv);
					vh.TxtPosition = (TextView) arg1.findViewById(R.id.nominate_item_pos_tv);
					vh.TxtPosSty = (TextView) arg1.findViewById(R.id.nominate_item_possty_tv);
					vh.TxtPay = (TextView) arg1.findViewById(R.id.nominate_item_pay_tv);
					vh.TxtPayFlag = (TextView) arg1.findViewById(R.id.nominate_item_payflag_tv);
					vh.TxtState = (TextView) arg1.findViewById(R.id.nominate_item_state_tv);
					vh.TxtBonus = (TextView) arg1.findViewById(R.id.nominate_item_bonus_tv);
					vh.TxtTJTime = (TextView) arg1.findViewById(R.id.nominate_item_tjtime_tv);
					vh.TxtTime = (TextView) arg1.findViewById(R.id.nominate_item_time_tv);
					vh.BtnLL  = (LinearLayout) arg1.findViewById(R.id.nominate_item_btnll_ll);
					vh.BtnAccept   	   = (Button)   arg1.findViewById(R.id.nominate_item_accept_bt);
					vh.BtnReject       = (Button)   arg1.findViewById(R.id.nominate_item_reject_bt);
	                arg1.setTag(vh);  
	            }else {
	                vh = (ViewHolder) arg1.getTag();
					}  
	            	String[] name = titem.userName.split("@");
	            	// For "A@B" with A different from B the second name is shown as the nominator;
	            	// "A@A" or a single name hides that line.
	            	if (name!=null&&name.length >= 2&&
	            			!name[0].equals(name[1])) {
		            	vh.TxtNomiName.setVisibility(View.VISIBLE);
		      			vh.TxtName.setText(name[0]);
		      			vh.TxtNomiName.setText("(推荐人: "+name[1]+")");
					} else {
		            	vh.TxtNomiName.setVisibility(View.GONE);
		      			vh.TxtName.setText(name[0]);
					}
					String[] step = titem.flag.split("&&");
					if (step != null && step.length >= 2) {
						String[] state = step[1].split("@");
						stateFlag = state[state.length - 1].split("#")[0];
						if ("-1".equals(stateFlag)) {
							vh.TxtState.setText("对方拒绝推荐");
							vh.BtnLL.setVisibility(View.GONE);
						} else if ("0".equals(stateFlag)) {// 收到推荐
							vh.TxtState.setText("收到推荐");
							vh.BtnLL.setVisibility(View.VISIBLE);
						} else if ("1".equals(stateFlag)) {
							vh.TxtState.setText("已投递简历");
							vh.BtnLL.setVisibility(View.GONE);
						} else if ("2".equals(stateFlag)) {// 面试
							vh.TxtState.setText("收到面试邀请");
							vh.BtnLL.setVisibility(View.VISIBLE);
						} else if ("3".equals(stateFlag)) {// 面试中
							vh.TxtState.setText("面试中");
							vh.BtnLL.setVisibility(View.GONE);
						} else if ("4".equals(stateFlag)) {// 入职
							vh.TxtState.setText("收到入职邀请");
							vh.BtnLL.setVisibility(View.VISIBLE);
						} else if ("5".equals(stateFlag)) {
							vh.TxtState.setText("入职办理中");
							vh.BtnLL.setVisibility(View.GONE);
						} else if ("6".equals(stateFlag)) {
							vh.TxtState.setText("确认入职");
							vh.BtnLL.setVisibility(View.GONE);
						} else if ("7".equals(stateFlag)) {//确认入职之后的状态
							vh.TxtState.setText("已结算推荐金");
							vh.BtnLL.setVisibility(View.GONE);
						} else if ("100".equals(stateFlag)) {
							vh.TxtState.setText("应聘不成功");
							vh.BtnLL.setVisibility(View.GONE);//设置不显示 
						} else if ("999".equals(stateFlag)) {
							vh.TxtState.setText("申诉处理");
							vh.BtnLL.setVisibility(View.GONE);
						} else {
							vh.TxtState.setText("状态未知");
							vh.BtnLL.setVisibility(View.GONE);
						}
					} else {
						vh.TxtState.setText("具体流程未知");
						vh.BtnLL.setVisibility(View.GONE);
						}
			        vh.TxtComp.setText(titem.rzcomp);
					vh.TxtPosition.setText(titem.name);
					vh.TxtTJTime.setText(titem.week+"周");
					if("月薪".equals(titem.style)){
						vh.TxtPayFlag.setText("元/月");
					}else if("日薪".equals(titem.style)){
						vh.TxtPayFlag.setText("元/日");
					}else if("时薪".equals(titem.style)){
						vh.TxtPayFlag.setText("元/小时");
					}else if("年薪".equals(titem.style)){
						vh.TxtPayFlag.setText("元/年");
					}else{
					vh.TxtPayFlag.setText("元/月");
					}
					vh.TxtPay.setText(titem.pay.replace("@", "-"));
					vh.TxtBonus.setText(titem.tjpay.replace(".00", ""));
					vh.TxtTime.setText(titem.rtime);
					//点击事件
					vh.BtnAccept.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							acceptInvite(titem,arg0);
						}
					});
					vh.BtnReject.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							rejectIncite(titem,arg0);
						}
					});
					arg1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							jump(titem);
						}
					});
				return arg1;
			}

		}
	}
	/**
	 * Formats milliseconds to minute precision in the device's default time zone; used for the
	 * time part of each step appended to a flag and for the time sent by updateRcid.
	 */
	private String getCurrentTime( long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String d1 = format.format(new Date(time));
		return d1;
	}
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the lookups; shared by
	 * both page adapters and static because it reads nothing from the enclosing fragment.
	 */
	private static class ViewHolder {
		TextView TxtName;
		TextView TxtNomiName;
		TextView TxtComp;
		TextView TxtPosition;
		TextView TxtPosSty;
		TextView TxtPay;
		TextView TxtPayFlag;
		TextView TxtState;
		TextView TxtBonus;
		TextView TxtTJTime;
		TextView TxtTime;
		LinearLayout BtnLL;
		Button BtnAccept, BtnReject;
	}
}

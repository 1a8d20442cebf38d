/*
 * Shows two lists of job referral records fetched from one endpoint: typ 1 records go to
 * FragmentNomiAdapter and typ 2 records go to FragmentApplyAdapter. A single header carries a
 * radio group that switches between the lists. On creation it loads the earned bonus and the
 * user's work and education records. Each time the page becomes visible it reloads the profile and
 * the application list; that list's success loads the referral list and recomputes the pending
 * bonus from both. A record's current state is the code before '#' in the last '@' entry of the
 * part of flag after '&&'. Accept and reject buttons start chains of POSTs that append a new state
 * entry to flag on success.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.ui.Fragment_Nominate.Nominate_Item;
import com.example.mi.ui.MessageActivity.EmpInfo;
import com.quametec.constant.Const;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.view.MarqueeTextView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Fragment_Nominate03 extends Fragment {
	/**
	 * Pending bonus, computed on the device by nomiIngMoney. Like mEdBonus, it lives in the shared
	 * header view rather than in the fragment layout.
	 */
	private TextView mIngBonus;
	/**
	 * Earned bonus, set straight from the result string returned by loadMoney.
	 */
	private TextView mEdBonus;
	FragmentNomiAdapter nomiAdapter;
	FragmentApplyAdapter applyAdapter;

	/**
	 * Fixed text handed to the marquee view in initView. The runs of spaces separate the entries
	 * as the text scrolls.
	 */
	private String TXT = "  手机尾号2583用户获得推荐金 50 元         " +
			"手机尾号3323用户获得推荐金 80 元          " +
			"手机尾号4861用户获得推荐金30 元          " +
			"手机尾号5583用户获得推荐金 100 元          " +
			"手机尾号6120用户获得推荐金 140 元      ";
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nomi03, null);
		initView(view);
		// These three requests are independent and may finish in any order. workMsg and eduMsg
		// stay null until their requests succeed, and acceptInvite checks for that. Of the three,
		// only these calls fill workMsg and eduMsg.
		loadMoney();
		loadWorkExp();
		loadEduExp();
		return view;
	}

	private View content;
	private FrameLayout nomiHead, applyHead;
	private LinearLayout mEmptyListLL;
	private ListView nomiLV, applyLV;
	private RadioGroup mRadioGroup;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs every time the page is shown. If the second tab was selected, check() fires the tab
		// listener, which moves the header back to nomiHead. The next two lines set list
		// visibility directly in either case.
		if(isVisibleToUser){
			loadMessage();
			mRadioGroup.check(R.id.findwork_pos_info_RBtn01);
			nomiLV.setVisibility(View.VISIBLE);
			applyLV.setVisibility(View.GONE);
			// loadApply calls loadNomi only after it succeeds, so the application list is always
			// replaced before the referral list and the pending bonus.
			loadApply();
		}
	}

	private void initView(View view){
		TextView mTitle = (TextView)view.findViewById(R.id.title_id);
		mTitle.setText("推荐/应聘");

		TextView mBonusList = (MarqueeTextView)view.findViewById(R.id.honus_tv);
		mBonusList.setText(TXT);
		nomiLV = (ListView)view.findViewById(R.id.nomi_list_lv);
		applyLV = (ListView)view.findViewById(R.id.apply_list_lv);
		mEmptyListLL = (LinearLayout) view.findViewById(R.id.empty_list_ll);
		// One header view holds the tab group and the pending and earned bonus fields. It is moved
		// into the header holder of whichever list is shown.
		content = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_nomi02_listhead, null);
		mIngBonus = (TextView)content.findViewById(R.id.noming_bonus_tv);
		mEdBonus = (TextView)content.findViewById(R.id.nomied_bonus_tv);
		mRadioGroup = (RadioGroup) content.findViewById(R.id.findwork_pos_info_RG);
		// The default tab is selected before the listener is attached, so this first check runs no
		// tab-switch code.
		mRadioGroup.check(R.id.findwork_pos_info_RBtn01);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group,int checkedId) {
				// Each case moves the shared header into the hidden-header holder of the list
				// being shown, because a GONE list hides its header as well. Each case then
				// toggles the empty-state view using only that tab's list, where null means it has
				// not loaded yet.
				switch (checkedId) {
				case R.id.findwork_pos_info_RBtn01:
					moveHeader(nomiHead);
					applyLV.setVisibility(View.GONE);
					nomiLV.setVisibility(View.VISIBLE);
					if(listNomi==null||listNomi.isEmpty()){
						mEmptyListLL.setVisibility(View.VISIBLE);
					}else{
						mEmptyListLL.setVisibility(View.GONE);
					}
					break;
				case R.id.findwork_pos_info_RBtn02:
					moveHeader(applyHead);
					applyLV.setVisibility(View.VISIBLE);
					nomiLV.setVisibility(View.GONE);
					if(listApply==null||listApply.isEmpty()){
						mEmptyListLL.setVisibility(View.VISIBLE);
					}else{
						mEmptyListLL.setVisibility(View.GONE);
					}
					break;

				default:
					break;
				}

			}
		});
		// The empty-state layout gets a message view. Tapping anywhere on it switches
		// BreadQActivity's pager to page 0.
		View show = LayoutInflater.from(getActivity()).inflate(R.layout.nomi_no_msg_show, null);
		mEmptyListLL.addView(show);
		mEmptyListLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BreadQActivity.mViewPager.setCurrentItem(0);
			}
		});

		// Two FrameLayouts act as permanent header views, and content is moved between them.
		// content starts in nomiHead to match the default tab. The headers are added before
		// setAdapter, which older ListView versions require.
		nomiHead = new FrameLayout(getActivity());
		applyHead = new FrameLayout(getActivity());
		moveHeader(nomiHead);
		nomiLV.addHeaderView(nomiHead);
		applyLV.addHeaderView(applyHead);

		// Both adapters start with empty lists so getCount works before any data arrives. Later,
		// update swaps in the loaded list objects themselves.
		applyAdapter = new FragmentApplyAdapter(getActivity(), new ArrayList<Nominate_Item>());
		nomiAdapter = new FragmentNomiAdapter(getActivity(), new ArrayList<Nominate_Item>());
		applyLV.setAdapter(applyAdapter);
		nomiLV.setAdapter(nomiAdapter);
	}

	/**
	 * A view can have only one parent, so content is detached from its current holder before
	 * addView, which would otherwise throw. The early return avoids a remove and re-add when
	 * content is already in target.
	 */
	private void moveHeader(FrameLayout target){
		if(content.getParent()==target){
			return;
		}
		if(content.getParent()!=null){
			((ViewGroup)content.getParent()).removeView(content);
		}
		target.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Pending bonus is 60% of tjpay for each referral and 40% of tjpay for each application whose
	 * current state is not -1. tjpay must be a whole number once ".00" is removed, or
	 * Integer.valueOf throws. The compound assignment truncates the running total to int. For
	 * example, two records with "51.00" give (int)(0+30.6)=30 and then (int)(30+20.4)=50. Records
	 * whose flag has no part after "&&" are printed and skipped.
	 */
	private void nomiIngMoney(){
		int money = 0;
		if(listNomi!=null&&!listNomi.isEmpty()){
			for (Nominate_Item item : listNomi) {
				String[] step = item.flag.split("&&");
				String[] state;
				if(step!=null&&step.length>=2){
					state = step[1].split("@");
					if(state!=null&&state.length>0){
						// Takes the last '@' entry and its code before '#'. For example, with
						// step[1] = "0#t@2#t", state is ["0#t","2#t"] and the code is "2".
						if(!"-1".equals(state[state.length-1].split("#")[0])){
							money += (0.6*Integer.valueOf(item.tjpay.replace(".00", "")));
						}
					}		
				}else{
					System.out.println("step:"+item.flag);
				}
			}
		}
		if(listApply!=null&&!listApply.isEmpty()){
			for (Nominate_Item item : listApply) {
				String[] step = item.flag.split("&&");
				String[] state;
				if(step!=null&&step.length>=2){
					state = step[1].split("@");
					if(state!=null&&state.length>0){
						if(!"-1".equals(state[state.length-1].split("#")[0])){
							money += (0.4*Integer.valueOf(item.tjpay.replace(".00", "")));
						}
					}		
				}else{
					System.out.println("step:"+item.flag);
				}
			}
		}

		mIngBonus.setText(money+"");
	}

	/**
	 * Posts the company code and staff id from preferences. The response's result is shown as the
	 * earned bonus. A failure leaves the old text in place.
	 */
	private void loadMoney(){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root+Const.JIANGJIN_JOB;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		String stfid = Pref.getString(getActivity(), "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				mEdBonus.setText(r.result);
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
			}
		});
	}

	/**
	 * Null until loadMessage first succeeds. Each later success replaces it.
	 */
	private EmpInfo message;
	/**
	 * Fills message with the profile that acceptInvite checks and sends. A state-0 accept tapped
	 * before it has arrived shows a toast and reloads it.
	 */
	private void loadMessage(){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root+Const.VIEW_EMP_INFO;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		String stfid = Pref.getString(getActivity(), "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				message = JSON.parseObject(json, EmpInfo.class);
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
			}
		});
	}
	private String workMsg;
	/**
	 * Renames the field names (quoted keys followed by a colon) in the raw JSON text to the r_
	 * names sent as "list" by putWork2Server; values are left unchanged. Each rename runs on the
	 * result of the previous one, so no later key may appear inside an earlier replacement.
	 * workMsg stays null until this succeeds.
	 */
	private void loadWorkExp(){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root+Const.GONG_ZUO_JING_YAN;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		String stfid = Pref.getString(getActivity(), "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				workMsg = Parser.renameKeys(json, new String[] { "comp", "job", "stime", "etime", "note" },
						new String[] { "r_company", "r_position", "r_start", "r_end", "r_desc" });
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
			}
		});
	}
	private String eduMsg;
	/**
	 * Works like loadWorkExp but for education records, renaming six keys. The resulting text is
	 * what putEdu2Server posts as "list". eduMsg stays null until this succeeds.
	 */
	private void loadEduExp(){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root+Const.JIAO_YUE_JING_YAN;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		String stfid = Pref.getString(getActivity(), "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				eduMsg = Parser.renameKeys(json, new String[] { "school", "edu", "pro", "stime", "etime", "note" },
						new String[] { "r_school", "r_degree", "r_major", "r_start", "r_end", "r_desc" });
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
			}
		});
	}

	/**
	 * Both lists are null until their first successful load. After update, each adapter holds the
	 * same list object, so changes made to listApply in the callbacks below show up once the
	 * adapter is notified.
	 */
	private List<Nominate_Item> listApply, listNomi;
	/**
	 * Requests typ "1" records. On success it replaces listNomi and toggles the empty-state view
	 * from this list alone. It then refreshes the adapter and recomputes the pending bonus, using
	 * the listApply that loadApply set just before.
	 */
	public void loadNomi(){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root+Const.VIEW_JOBHY;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		String stfid = Pref.getString(getActivity(), "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("typ", "1");
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				listNomi = JSON.parseArray(json, Nominate_Item.class);
				if(listNomi.isEmpty()){
					mEmptyListLL.setVisibility(View.VISIBLE);
				}else{
					mEmptyListLL.setVisibility(View.GONE);
				}
				nomiAdapter.update(listNomi);
				nomiIngMoney();
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
			}
		});
	}

	/**
	 * Requests typ "2" records. It does not touch the empty-state view. It starts loadNomi only
	 * after success, so a failure leaves both lists and the pending bonus as they were.
	 */
	private void loadApply(){
			AsyncHttpClient client = new AsyncHttpClient();
			String root = Pref.getString(getActivity(), "ROOT", null);
			String url = root+Const.VIEW_JOBHY;
			RequestParams params = new RequestParams();
			String comp = Pref.getString(getActivity(), "COMP", null);
			String stfid = Pref.getString(getActivity(), "STFID", null);
			params.put("compCode", comp);
			params.put("stfid", stfid);
			params.put("typ", "2");
			client.post(url, params, new AsyncHttpResponseHandler(){
	
				@Override
				public void onSuccess(String response) {
					String json = Parser.parse(response);
					listApply = JSON.parseArray(json, Nominate_Item.class);
					applyAdapter.update(listApply);
					loadNomi();
				}
	
				@Override
				public void onFailure(Throwable arg0, String arg1) {
				}
			});
	}

	/**
	 * Passes the whole record to NominateItemActivity as a JSON string in the "json" extra.
	 */
	private void jump(Nominate_Item itemlist){
		Intent intent = new Intent(getActivity(), NominateItemActivity.class);
		String json = JSON.toJSONString(itemlist);
		intent.putExtra("json", json);
		startActivity(intent);
	}
	
	/**
	 * @param titem
	 * @param position
	 * 求职者同意企业的面试邀请，则传递简历到企业人才库。
	 * */
	private void acceptInvite (final Nominate_Item titem,final int position){
		// Acts only in states 0, 2 and 4, the same states whose rows show the buttons. "NULL" and
		// every other state do nothing. flag must contain an "&&" part, or step[1] throws.
		String[] step = titem.flag.split("&&");
		String[] state = step[1].split("@");
		String nowstate = state[state.length-1].split("#")[0];
		if(!"NULL".equals(nowstate)){
			if ("0".equals(nowstate)) {
				// A missing profile triggers a reload, and the user has to tap again after it
				// arrives. Missing work or education data only shows a toast, because only
				// onCreateView loads them.
				if (message == null) {
					Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
					loadMessage();
					return;
				}
				if (workMsg == null || eduMsg == null) {
					Toast.makeText(getActivity(), "未获取APP数据", Toast.LENGTH_SHORT).show();
					return;
				}
				// The profile counts as complete only when the name differs from a fixed value and
				// birth is non-empty. Otherwise a toast asks the user to complete it.
				if(!message.name.equals("xC1dsVjawuc=")&&message.birth!=null&&message.birth.length()!=0){
					AsyncHttpClient client = new AsyncHttpClient();
					String root = Pref.getString(getActivity(), "ROOT", null);
					// Creates the main resume record from the company id, job id and profile
					// fields. The picture path is sent empty whenever imgfile ends in "png".
					String url = root+"HRM_AddRcuResume/addMain";
					RequestParams params = new RequestParams();
					params.put("compid", titem.compid);
					params.put("r_post", titem.jbid);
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
					client.post(url, params, new AsyncHttpResponseHandler(){

						@Override
						public void onSuccess(String response) {
							String json = Parser.parse(response);
							Response r = JSON.parseObject(json, Response.class);
							// "0" means failure and "-1" means a duplicate. Any other result is
							// taken as the new resume id, which flows through putWork2Server, then
							// putEdu2Server, then putResume. Each step continues only on "1", and
							// a failure midway stops the chain without undoing earlier posts or
							// changing the row's state.
							if("0".equals(r.result)){
								Toast.makeText(getActivity(), "投递简历失败", Toast.LENGTH_SHORT).show();
							}else if("-1".equals(r.result)){
								Toast.makeText(getActivity(), "请勿重复投递", Toast.LENGTH_SHORT).show();
							}else{
								putWork2Server(r.result, titem, position);
							}
						}

						@Override
						public void onFailure(Throwable arg0, String arg1) {
							Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
						}
					});
				}else{
					Toast.makeText(getActivity(), "您的信息不完整，请完善个人资料的基本信息", Toast.LENGTH_SHORT).show();
				}
			}else if ("2".equals(nowstate)) {				
				handleAccept("3", titem, position, "3");
			}else if ("4".equals(nowstate)) {		
				handleAccept("4", titem, position, "5");
			}
		}
	}

	/**
	 * @param type
	 * 传递hr处理状态
	 * @param item
	 * 该data项目
	 * @param position
	 * 该data位置
	 * @param nextState
	 * 处理成功后写入的状态
	 * */
	private void handleAccept (String type,final Nominate_Item item,final int position,final String nextState){
		// Posts the company id, the record's rcid as pkvl, and type. Any result except "0" counts
		// as success and goes on to updateRcid, which stores nextState.
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root+"HRM_HandleRcuResume/handle";
		RequestParams params = new RequestParams();
		params.put("compid", item.compid);
		params.put("pkvl", item.rcid);
		params.put("type",type);
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if(!"0".equals(r.result)){
					updateRcid(item, position, nextState);
				}else{
					Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 * @param titem
	 * 该data项目
	 * @param position
	 * 该data对应的位置
	 * @param nextState
	 * 即将修改的状态
	 * 
	 * */
	private void updateRcid(final Nominate_Item titem,final int position, final String nextState){
		// Sends nextState with a minute-precision timestamp. On result "1" it appends
		// "@nextState#time" to the listApply record at position, making nextState the last entry,
		// so the redraw shows the new state and buttons. position indexes listApply because the
		// apply adapter holds that same list. The appended time is formatted separately from the
		// one sent.
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root+Const.UPDATE_RCIDHRM;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		params.put("compCode", comp);
		params.put("rsmid", titem.rcid);
		params.put("type",nextState);
		params.put("time", getCurrentTime(System.currentTimeMillis()));
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if("1".equals(r.result)){
					Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
					listApply.get(position).flag += ("@"+nextState+"#"+getCurrentTime(System.currentTimeMillis()));
					applyAdapter.update(listApply);
				}else{
					Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(getActivity(), "未获取APP数据", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void putResume(final String id,  final Nominate_Item titem,final int position){
		// Final link of the accept chain: ties the job id to the new resume id. On "1" it appends
		// "@1#time", so the row moves to state 1 and its buttons are hidden.
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root+Const.UPDATE_RCID;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		String stfid = Pref.getString(getActivity(), "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("jobid", titem.id);
		params.put("rcid", id);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if("1".equals(r.result)){
					Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
					listApply.get(position).flag+="@1#"+getCurrentTime(System.currentTimeMillis());
					applyAdapter.update(listApply);
				}else{
					Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(getActivity(), "未获取APP数据", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void putWork2Server(final String rcid,final Nominate_Item mItem,final int position){
		// Sends the renamed work records under "list" for the new resume id. Only on "1" does it
		// continue to putEdu2Server.
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root+"HRM_AddRcuResume/addSub01";
		RequestParams params = new RequestParams();
		params.put("compid", mItem.compid);
		params.put("rsmid", rcid);
		params.put("list", workMsg);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if("1".equals(r.result)){
					putEdu2Server(rcid, mItem, position);
				}else{
					Toast.makeText(getActivity(), "发送工作经历失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void putEdu2Server(final String rcid,final Nominate_Item mItem,final int position){
		// Sends the renamed education records for the same resume id. Only on "1" does it continue
		// to putResume.
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root+"HRM_AddRcuResume/addSub02";
		RequestParams params = new RequestParams();
		params.put("compid", mItem.compid);
		params.put("rsmid", rcid);
		params.put("list", eduMsg);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if("1".equals(r.result)){
					putResume(rcid, mItem, position);
				}else{
					Toast.makeText(getActivity(), "发送工作经历失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A state-0 row is declined through rejectHandle, which removes the row. Any other state
	 * except "NULL" posts handle type "6" and records state "100". Only this state-0 comparison
	 * trims the code.
	 */
	private void rejectIncite(final Nominate_Item titem, final int position){
		final String[] step = titem.flag.split("&&");
		String[] state = step[1].split("@");
		String nowstate = state[state.length-1].split("#")[0];
		if(!"NULL".equals(nowstate)){
			if ("0".equals(nowstate.trim())) {
				rejectHandle(titem, position);
			}else {				
				handleAccept("6", titem, position, "100");
			}
		}	
	}

	private void rejectHandle(final Nominate_Item titem, final int position){
		// Posts the job id to decline it. On "1" it removes the row's record from listApply;
		// getItem returns an element of that same list. It then shows the empty-state view if
		// nothing is left, recomputes the pending bonus without the record, and redraws.
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root+Const.DENY_JOB;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		String stfid = Pref.getString(getActivity(), "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("jobid", titem.id);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				if("1".equals(r.result)){
					Toast.makeText(getActivity(), "拒绝成功", Toast.LENGTH_SHORT).show();
					listApply.remove(applyAdapter.getItem(position));
					if(listApply==null||listApply.isEmpty()){
						mEmptyListLL.setVisibility(View.VISIBLE);
					}
					nomiIngMoney();
					applyAdapter.update(listApply);
				}else{
					Toast.makeText(getActivity(), "拒绝失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(getActivity(), "未获取APP数据", Toast.LENGTH_SHORT).show();
			}
		});	
	}
	
	/**
	 * Formats millis as "yyyy-MM-dd HH:mm" in the default locale and time zone, a 16-character
	 * string with minute precision. The result is used both as a request value and inside appended
	 * flag entries.
	 */
	private String getCurrentTime(long date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String str = format.format(new Date(date));
		return str;
	}

	/**
	 * Rows for the application list, the only rows with accept and reject buttons. update swaps in
	 * the given list object and redraws, so getCount needs a non-null list.
	 */
	public class FragmentApplyAdapter extends BaseAdapter{
		Context mContext;
		List<Nominate_Item> data;
		FragmentApplyAdapter(Context context, List<Nominate_Item> list){
			mContext = context;
			data = list;
		}

		public void update(List<Nominate_Item> uplist){
			data = uplist;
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Nominate_Item titem = (Nominate_Item) getItem(position);
			// userName must contain '@'. For "a@b", name[1] is "b", which is shown as the
			// recommender.
			String[] name = titem.userName.split("@");
			ViewHolder vh = null;
			// Recycled rows reuse the ViewHolder stored in their tag instead of calling
			// findViewById again.
			if(convertView==null){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_apply_item, null);
				vh.TxtName = (TextView)convertView.findViewById(R.id.nominate_item_name_tv);
				vh.LLallow = (LinearLayout)convertView.findViewById(R.id.flag);
				vh.BtnLL = (LinearLayout)convertView.findViewById(R.id.nominate_item_btnll_ll);
				vh.BtnAccept = (Button)convertView.findViewById(R.id.nominate_item_accept_bt);
				vh.BtnReject = (Button)convertView.findViewById(R.id.nominate_item_reject_bt);
				vh.TxtNomiName = (TextView)convertView.findViewById(R.id.nominate_item_nomi_tv);
				vh.TxtComp = (TextView)convertView.findViewById(R.id.nominate_item_comp_tv);
				vh.TxtPosition = (TextView)convertView.findViewById(R.id.nominate_item_pos_tv);
				vh.TxtPay = (TextView)convertView.findViewById(R.id.nominate_item_pay_tv);
				vh.TxtPayFlag = (TextView)convertView.findViewById(R.id.nominate_item_payflag_tv);
				vh.TxtState = (TextView)convertView.findViewById(R.id.nominate_item_state_tv);
				vh.TxtBonus = (TextView)convertView.findViewById(R.id.nominate_item_bonus_tv);
				vh.TxtTJTime = (TextView)convertView.findViewById(R.id.nominate_item_tjtime_tv);
				vh.TxtTime = (TextView)convertView.findViewById(R.id.nominate_item_time_tv);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			
			String[] step = titem.flag.split("&&");
			String[] state = step[1].split("@");
			String nowstate = state[state.length-1].split("#")[0];
			vh.LLallow.setVisibility(View.VISIBLE);
			// This layout shows the recommender, so the candidate name view is hidden here.
			vh.TxtName.setVisibility(View.GONE);
			// Maps the state code to label text. The button bar is visible only for 0, 2 and 4,
			// which matches the states acceptInvite and rejectIncite act on, and unknown codes get
			// a fallback label.
			if ("-1".equals(nowstate)) {
				vh.TxtState.setText("对方拒绝推荐");
				vh.BtnLL.setVisibility(View.GONE);
			}else if("0".equals(nowstate)){
				vh.TxtState.setText("收到推荐");
				vh.BtnLL.setVisibility(View.VISIBLE);
			}else if("1".equals(nowstate)){
				vh.TxtState.setText("已投递简历");
				vh.BtnLL.setVisibility(View.GONE);
			}else if("2".equals(nowstate)){
				vh.TxtState.setText("收到面试邀请");
				vh.BtnLL.setVisibility(View.VISIBLE);
			}else if("3".equals(nowstate)){
				vh.TxtState.setText("面试中");
				vh.BtnLL.setVisibility(View.GONE);
			}else if("4".equals(nowstate)){
				vh.TxtState.setText("收到入职邀请");
				vh.BtnLL.setVisibility(View.VISIBLE);
			}else if("5".equals(nowstate)){
				vh.TxtState.setText("入职办理中");
				vh.BtnLL.setVisibility(View.GONE);
			}else if("6".equals(nowstate)){
				vh.TxtState.setText("确认入职");
				vh.BtnLL.setVisibility(View.GONE);
			}else if("7".equals(nowstate)){
				vh.TxtState.setText("已结算推荐金");
				vh.BtnLL.setVisibility(View.GONE);
			}else if("100".equals(nowstate)){
				vh.TxtState.setText("应聘不成功");
				vh.BtnLL.setVisibility(View.GONE);
			}else if("999".equals(nowstate)){
				vh.TxtState.setText("申诉处理");
				vh.BtnLL.setVisibility(View.GONE);
			}else{
				vh.TxtState.setText("状态未知");
				vh.BtnLL.setVisibility(View.GONE);
			}

			// A non-empty allow string is turned into label views inside LLallow by AutoInsertLab.
			// An empty one hides the area.
			if(titem.allow.length()>0){
				vh.LLallow.setVisibility(View.VISIBLE);
				int layoutId = R.layout.position_lable;
				AutoInsertLab.getPosiLable(getActivity(), vh.LLallow, titem.allow,layoutId);
			}else{
				vh.LLallow.setVisibility(View.GONE);
			}

			vh.TxtNomiName.setText("推荐人: "+name[1]);
			vh.TxtComp.setText(titem.rzcomp);
			vh.TxtPosition.setText(titem.name);
			vh.TxtTJTime.setText(titem.week+"周");
			// Picks the pay unit from style. An unknown style falls back to per month.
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
			// For example, pay "3000@5000" shows as "3000-5000" and tjpay "50.00" shows as "50".
			vh.TxtPay.setText(titem.pay.replace("@", "-"));
			vh.TxtBonus.setText(titem.tjpay.replace(".00", ""));
			vh.TxtTime.setText(titem.rtime);

			// Listeners are set again on every bind because recycled rows must act on this
			// position's record, not the one they showed before.
			vh.BtnAccept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					acceptInvite(titem, position);
				}
			});

			vh.BtnReject.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					rejectIncite(titem, position);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					jump(titem);
				}
			});
			return convertView;
		}

	}

	/**
	 * Read-only rows for the referral list: no buttons, labels or recommender, only a row click
	 * that opens the detail activity.
	 */
	public class FragmentNomiAdapter extends BaseAdapter{
		Context mContext;
		List<Nominate_Item> data;
		FragmentNomiAdapter(Context context, List<Nominate_Item> list){
			mContext = context;
			data = list;
		}

		public void update(List<Nominate_Item> uplist){
			data = uplist;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Nominate_Item titem = (Nominate_Item) getItem(position);
			String[] name = titem.userName.split("@");
			ViewHolder vh = null;
			if(convertView==null){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.nominate_item, null);
				vh.TxtName = (TextView)convertView.findViewById(R.id.nominate_item_name_tv);
				vh.LLallow = (LinearLayout)convertView.findViewById(R.id.flag);
				vh.BtnLL = (LinearLayout)convertView.findViewById(R.id.nominate_item_btnll_ll);
				vh.BtnAccept = (Button)convertView.findViewById(R.id.nominate_item_accept_bt);
				vh.BtnReject = (Button)convertView.findViewById(R.id.nominate_item_reject_bt);
				vh.TxtNomiName = (TextView)convertView.findViewById(R.id.nominate_item_nomi_tv);
				vh.TxtComp = (TextView)convertView.findViewById(R.id.nominate_item_comp_tv);
				vh.TxtPosition = (TextView)convertView.findViewById(R.id.nominate_item_pos_tv);
				vh.TxtPay = (TextView)convertView.findViewById(R.id.nominate_item_pay_tv);
				vh.TxtPayFlag = (TextView)convertView.findViewById(R.id.nominate_item_payflag_tv);
				vh.TxtState = (TextView)convertView.findViewById(R.id.nominate_item_state_tv);
				vh.TxtBonus = (TextView)convertView.findViewById(R.id.nominate_item_bonus_tv);
				vh.TxtTJTime = (TextView)convertView.findViewById(R.id.nominate_item_tjtime_tv);
				vh.TxtTime = (TextView)convertView.findViewById(R.id.nominate_item_time_tv);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			String[] step = titem.flag.split("&&");
			String[] state = step[1].split("@");
			String nowstate = state[state.length-1].split("#")[0];

			// name[0] is the part before the first '@' in userName and is shown as the candidate.
			// The state text comes from FragmentNomiInfo01.getPosiState.
			vh.TxtName.setText(name[0]);
			vh.TxtState.setText(FragmentNomiInfo01.getPosiState(nowstate));
			vh.BtnLL.setVisibility(View.GONE);
			vh.TxtName.setVisibility(View.VISIBLE);
			vh.LLallow.setVisibility(View.GONE);
			vh.TxtNomiName.setVisibility(View.GONE);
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

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					jump(titem);
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds the views found for one row and is stored as the row's tag. Both adapters use it,
	 * since both row layouts use the same view ids.
	 */
	private static class ViewHolder {
		TextView TxtName;
		LinearLayout LLallow;
		TextView TxtNomiName;
		TextView TxtComp;
		TextView TxtPosition;
		TextView TxtPay;
		TextView TxtPayFlag;
		TextView TxtState;
		TextView TxtBonus;
		TextView TxtTJTime;
		TextView TxtTime;
		LinearLayout BtnLL;
		Button BtnAccept;
		Button BtnReject;
	}

}

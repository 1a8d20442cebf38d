/*
 * Builds a job-search screen as a support-library Fragment. On creation it shows a footprint line
 * parsed from the "findwork_step" preference, a location label and two tabs: a grid of hot
 * positions paired with pay, and four category grids whose cells open a dialog listing that
 * category's sub-positions. Taps on the location and position rows start other activities with
 * request codes 702 and 703. onActivityResult copies their returned strings into the labels and
 * into mLoc and mPos. SaveXML keeps the footprint string as a most-recent-first list ending in the
 * "A#A" base pair, and the delete icon resets it to that base.
 */
package com.example.mi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.breadQ.R;
import com.quametec.tools.Pref;

import java.util.ArrayList;

public class Fragment_FindWork01 extends Fragment implements View.OnClickListener{
	private LinearLayout mLLCollect;
	private LinearLayout mLLAddr,mLLPos;
	private TextView mTxt,mTxtPos;
	/**
	 * Backs the hot-position grid. MyAdapter holds this same list object, so initData clears and
	 * refills it before handing it over.
	 */
	private ArrayList<Item> ItemList = new ArrayList<Item>();
	private RadioGroup mRG;
	private RadioButton mRBtn01,mRBtn02;
	private GridView mSV01_GV;
	private ScrollView mSV02;
	private GridView mSV02_GV01,mSV02_GV02,mSV02_GV03,mSV02_GV04;
	/**
	 * Parallel arrays from resources: pay[i] is shown beside pos[i], so pay needs at least as many
	 * entries as pos.
	 */
	private String pos[],pay[];
	/**
	 * Category names for the four grids in the second tab. Each index also selects the
	 * sub-position array at the same row of the matching two-dimensional array built in initData.
	 */
	private String mSV02_Pos01[],mSV02_Pos02[],mSV02_Pos03[],mSV02_Pos04[];
	private LinearLayout mSV01;
	MyAdapter adapter;
	MyAdapter01 adapter01,adapter02,adapter03,adapter04;
	private TextView mTxtStep;
	private ImageView mImgDel;
	/**
	 * Full strings last returned by the city and job activities, kept alongside the shortened or
	 * copied label text.
	 */
	private String mLoc,mPos;
	/**
	 * Same value as Activity.RESULT_OK, and compared against resultCode in onActivityResult.
	 */
	private final static int RESULT_OK=-1;
	int screenWidth;
	ViewGroup.LayoutParams para;
	public static final int STEP=200;
	/**
	 * HangHao receives the tapped position in every category grid before its dialog opens.
	 */
	private int HangHao=0,LieHao=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	  Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth=outMetrics.widthPixels;
		
		// initView must run before initData, because initData sets adapters and listeners on the
		// grids that initView looks up.
		View view = inflater.inflate(R.layout.findwork01, null);
		initView(view);
		initData();
		return view;
	}
	private void initView(View v) {
		//已浏览XML文档
		mTxtStep=(TextView) v.findViewById(R.id.findwork01_TxtStep);
		mImgDel=(ImageView) v.findViewById(R.id.findwork01_Del);
		mImgDel.setOnClickListener(this);
		// The footprint is a "#"-separated list whose last two parts are the base pair written by
		// the delete action, so parts minus two is the number of stored categories. Three parts
		// show one name, four show two, and five or more show the first three joined by " · ".
		// With fewer parts, the text and icon stay as the layout defines them.
		String str= Pref.getString(getActivity(), "findwork_step", null);
		if(str.split("#").length==3){
			mImgDel.setVisibility(View.VISIBLE);
			mTxtStep.setText(str.split("#")[0]);
		}else if(str.split("#").length==4){
			mImgDel.setVisibility(View.VISIBLE);
			mTxtStep.setText(str.split("#")[0]+" · "+str.split("#")[1]);
		}else if(str.split("#").length>4){
			mImgDel.setVisibility(View.VISIBLE);
			mTxtStep.setText(str.split("#")[0]+" · "+str.split("#")[1]+" · "+str.split("#")[2]);
		}
		//我的事业档案
		mLLCollect = (LinearLayout) v.findViewById(R.id.findwork01_LL_Mess);
		mLLCollect.setOnClickListener(this);
		//工作地点
		mLLAddr = (LinearLayout) v.findViewById(R.id.findwork01_LL_Addr);
		mLLAddr.setOnClickListener(this);
		//工作职位-上方显示TEXT
		mTxtPos=(TextView) v.findViewById(R.id.findwork01_Txt_Pos);
		//工作职位
		mLLPos = (LinearLayout) v.findViewById(R.id.findwork01_LL_Pos);
		mLLPos.setOnClickListener(this);
		//工作地点-上方显示TEXT
		mTxt=(TextView) v.findViewById(R.id.findwork01_Txt_Addr);
		// Reads the string stored under a key whose default is the same literal, and shows only
		// its first two characters plus an ellipsis, so the value needs at least two characters.
		mTxt.setText(Pref.getString(getActivity(), "上海", "上海").substring(0, 2)+"…");
		mSV01=(LinearLayout) v.findViewById(R.id.findwork01_SV01);
		mSV01_GV=(GridView) v.findViewById(R.id.findwork01_SV01_GV);
		
		mSV02=(ScrollView) v.findViewById(R.id.findwork01_SV02);
		mSV02_GV01=(GridView) v.findViewById(R.id.findwork01_SV02_GV01);
		mSV02_GV02=(GridView) v.findViewById(R.id.findwork01_SV02_GV02);
		mSV02_GV03=(GridView) v.findViewById(R.id.findwork01_SV02_GV03);
		mSV02_GV04=(GridView) v.findViewById(R.id.findwork01_SV02_GV04);
		
		// The first panel is shown explicitly because mRG.check below runs before the listener is
		// attached, so it does not trigger the visibility switch.
		mSV01.setVisibility(View.VISIBLE);
		mSV02.setVisibility(View.GONE);
		v.findViewById(R.id.findwork01_RBtn01).setClickable(true);
		mRG=(RadioGroup) v.findViewById(R.id.findwork01_RG);
		mRG.check(R.id.findwork01_RBtn01);
		// Each tab shows its own panel and hides the other; any other id changes nothing.
		mRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.findwork01_RBtn01:
					mSV01.setVisibility(View.VISIBLE);
					mSV02.setVisibility(View.GONE);
					break;
				case R.id.findwork01_RBtn02:
					mSV01.setVisibility(View.GONE);
					mSV02.setVisibility(View.VISIBLE);
					break;
				}
			}
    	});
	}
	private void initData() {
		String[] mAllPostion_A_01=getActivity().getResources().getStringArray(R.array.findwork01_Allpos_A_01);
		String[] mAllPostion_A_02=getActivity().getResources().getStringArray(R.array.findwork01_Allpos_A_02);
		String[] mAllPostion_A_03=getActivity().getResources().getStringArray(R.array.findwork01_Allpos_A_03);
		String[] mAllPostion_A_04=getActivity().getResources().getStringArray(R.array.findwork01_Allpos_A_04);
		String[] mAllPostion_A_05=getActivity().getResources().getStringArray(R.array.findwork01_Allpos_A_05);
		String[] mAllPostion_A_06=getActivity().getResources().getStringArray(R.array.findwork01_Allpos_A_06);
		String[] mAllPostion_A_07=getActivity().getResources().getStringArray(R.array.findwork01_Allpos_A_07);
		String[] mAllPostion_A_08=getActivity().getResources().getStringArray(R.array.findwork01_Allpos_A_08);
		String[] mAllPostion_A_09=getActivity().getResources().getStringArray(R.array.findwork01_Allpos_A_09);
		String[] mAllPostion_A_10=getActivity().getResources().getStringArray(R.array.findwork01_Allpos_A_10);
		String[] mAllPostion_A_11=getActivity().getResources().getStringArray(R.array.findwork01_Allpos_A_11);
		String[] mAllPostion_A_12=getActivity().getResources().getStringArray(R.array.findwork01_Allpos_A_12);
		String[] mAllPostion_A_13=getActivity().getResources().getStringArray(R.array.findwork01_Allpos_A_13);
		String[] mAllPostion_A_14=getActivity().getResources().getStringArray(R.array.findwork01_Allpos_A_14);
		String[] mAllPostion_A_15=getActivity().getResources().getStringArray(R.array.findwork01_Allpos_A_15);
		// Row i holds the sub-positions for the i-th name in findwork01_Allpos_A. That resource
		// array may therefore hold at most 15 entries, or a tap would index past the end of this
		// array.
		final String[][] mAllPositonA=new String[][]{mAllPostion_A_01,mAllPostion_A_02,mAllPostion_A_03,
				mAllPostion_A_04,mAllPostion_A_05,mAllPostion_A_06,mAllPostion_A_07,mAllPostion_A_08,
				mAllPostion_A_09,mAllPostion_A_10,mAllPostion_A_11,mAllPostion_A_12,mAllPostion_A_13,
				mAllPostion_A_14,mAllPostion_A_15};
		
		String[] mAllPostion_B_01=getResources().getStringArray(R.array.findwork01_Allpos_B_01);
		String[] mAllPostion_B_02=getResources().getStringArray(R.array.findwork01_Allpos_B_02);
		String[] mAllPostion_B_03=getResources().getStringArray(R.array.findwork01_Allpos_B_03);
		String[] mAllPostion_B_04=getResources().getStringArray(R.array.findwork01_Allpos_B_04);
		String[] mAllPostion_B_05=getResources().getStringArray(R.array.findwork01_Allpos_B_05);
		String[] mAllPostion_B_06=getResources().getStringArray(R.array.findwork01_Allpos_B_06);
		String[] mAllPostion_B_07=getResources().getStringArray(R.array.findwork01_Allpos_B_07);
		String[] mAllPostion_B_08=getResources().getStringArray(R.array.findwork01_Allpos_B_08);
		// Same pairing for the second category grid, with eight rows, so findwork01_Allpos_B may
		// hold at most eight names.
		final String[][] mAllPositonB=new String[][]{mAllPostion_B_01,mAllPostion_B_02,mAllPostion_B_03,
				mAllPostion_B_04,mAllPostion_B_05,mAllPostion_B_06,mAllPostion_B_07,mAllPostion_B_08};
		
		String[] mAllPostion_C_01=getResources().getStringArray(R.array.findwork01_Allpos_C_01);
		String[] mAllPostion_C_02=getResources().getStringArray(R.array.findwork01_Allpos_C_02);
		String[] mAllPostion_C_03=getResources().getStringArray(R.array.findwork01_Allpos_C_03);
		String[] mAllPostion_C_04=getResources().getStringArray(R.array.findwork01_Allpos_C_04);
		String[] mAllPostion_C_05=getResources().getStringArray(R.array.findwork01_Allpos_C_05);
		String[] mAllPostion_C_06=getResources().getStringArray(R.array.findwork01_Allpos_C_06);
		String[] mAllPostion_C_07=getResources().getStringArray(R.array.findwork01_Allpos_C_07);
		String[] mAllPostion_C_08=getResources().getStringArray(R.array.findwork01_Allpos_C_08);
		String[] mAllPostion_C_09=getResources().getStringArray(R.array.findwork01_Allpos_C_09);
		String[] mAllPostion_C_10=getResources().getStringArray(R.array.findwork01_Allpos_C_10);
		String[] mAllPostion_C_11=getResources().getStringArray(R.array.findwork01_Allpos_C_11);
		String[] mAllPostion_C_12=getResources().getStringArray(R.array.findwork01_Allpos_C_12);
		// Third category grid: twelve rows, paired by index with findwork01_Allpos_C.
		final String[][] mAllPositonC=new String[][]{mAllPostion_C_01,mAllPostion_C_02,mAllPostion_C_03,
				mAllPostion_C_04,mAllPostion_C_05,mAllPostion_C_06,mAllPostion_C_07,mAllPostion_C_08,
				mAllPostion_C_09,mAllPostion_C_10,mAllPostion_C_11,mAllPostion_C_12};
		
		String[] mAllPostion_D_01=getResources().getStringArray(R.array.findwork01_Allpos_D_01);
		String[] mAllPostion_D_02=getResources().getStringArray(R.array.findwork01_Allpos_D_02);
		String[] mAllPostion_D_03=getResources().getStringArray(R.array.findwork01_Allpos_D_03);
		String[] mAllPostion_D_04=getResources().getStringArray(R.array.findwork01_Allpos_D_04);
		String[] mAllPostion_D_05=getResources().getStringArray(R.array.findwork01_Allpos_D_05);
		String[] mAllPostion_D_06=getResources().getStringArray(R.array.findwork01_Allpos_D_06);
		// Fourth category grid: six rows, paired by index with findwork01_Allpos_D.
		final String[][] mAllPositonD=new String[][]{mAllPostion_D_01,mAllPostion_D_02,mAllPostion_D_03,
				mAllPostion_D_04,mAllPostion_D_05,mAllPostion_D_06};
		
		// Clearing first keeps the hot list from doubling if initData runs again on the same
		// fragment instance.
		ItemList.clear();
		pos=getResources().getStringArray(R.array.findwork01_Hotpos);
		pay=getResources().getStringArray(R.array.findwork01_Hotpay);
		// Each Item pairs the i-th hot position with the i-th pay; for example, the third cell
		// shows pos[2] over pay[2].
		for(int i=0;i<pos.length;i++){
			Item item=new Item();
			item.pos=pos[i];
			item.pay=pay[i];
			ItemList.add(item);
		}
		adapter=new MyAdapter(ItemList,getActivity());
		mSV01_GV.setAdapter(adapter);
		
		mSV02_Pos01=getResources().getStringArray(R.array.findwork01_Allpos_A);
		adapter01=new MyAdapter01(mSV02_Pos01,getActivity());
		mSV02_GV01.setAdapter(adapter01);
		// Tapping the cell at position 2 opens a dialog titled mSV02_Pos01[2] whose grid lists
		// mAllPostion_A_03.
		mSV02_GV01.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HangHao=position;
				dialog(mSV02_Pos01[position],mAllPositonA[position],mAllPositonA);
			}
		});
		
		mSV02_Pos02=getResources().getStringArray(R.array.findwork01_Allpos_B);
		adapter02=new MyAdapter01(mSV02_Pos02,getActivity());
		mSV02_GV02.setAdapter(adapter02);
		// Same flow as the first grid, indexing mSV02_Pos02 and mAllPositonB with the tapped
		// position.
		mSV02_GV02.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HangHao=position;
				dialog(mSV02_Pos02[position],mAllPositonB[position],mAllPositonB);
			}
		});
		
		mSV02_Pos03=getResources().getStringArray(R.array.findwork01_Allpos_C);
		adapter03=new MyAdapter01(mSV02_Pos03,getActivity());
		mSV02_GV03.setAdapter(adapter03);
		// Same flow, indexing mSV02_Pos03 and mAllPositonC.
		mSV02_GV03.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HangHao=position;
				dialog(mSV02_Pos03[position],mAllPositonC[position],mAllPositonC);
			}
		});
		
		mSV02_Pos04=getResources().getStringArray(R.array.findwork01_Allpos_D);
		adapter04=new MyAdapter01(mSV02_Pos04,getActivity());
		mSV02_GV04.setAdapter(adapter04);
		// Same flow, indexing mSV02_Pos04 and mAllPositonD.
		mSV02_GV04.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HangHao=position;
				dialog(mSV02_Pos04[position],mAllPositonD[position],mAllPositonD);
			}	
		});
	}
	/**
	 * Builds and shows a dialog for one category: str becomes its title and allPosition fills its
	 * grid through a fresh MyAdapter01. Lists longer than 15 entries use the findwork01_dialog01
	 * layout; shorter ones use findwork01_dialog.
	 */
	private void dialog(String str,String[] allPosition,String[][] objs){
		final Dialog dialog=new Dialog(getActivity(),R.style.dialog);
		final View view;
		if(allPosition.length>15)
			view= View.inflate(getActivity(), R.layout.findwork01_dialog01,null);
		else
			view= View.inflate(getActivity(), R.layout.findwork01_dialog,null);
		final LinearLayout LL=(LinearLayout) view.findViewById(R.id.findwork01_Dialog_LL);
		TextView mTxt=(TextView) view.findViewById(R.id.findwork01_Dialog_Txt);
		mTxt.setText(str);
		GridView mGV=(GridView) view.findViewById(R.id.findwork01_Dialog_GV);
		MyAdapter01 adapter=new MyAdapter01(allPosition,getActivity());
		mGV.setAdapter(adapter);
		dialog.setContentView(view);
		dialog.show();
		// The dialog variable is final so this anonymous listener can reach it; tapping any
		// sub-position only dismisses the dialog.
		mGV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
			}	
		});
	}
	//保存XML文档
	private void SaveXML(String str){
		// Prepends str to the footprint list, keeping it most-recent-first without repeats among
		// the first three entries. From "A#A", saving "X" gives "X#A#A", and saving "Y" next gives
		// "Y#X#A#A". Saving "X" again matches an entry, so every "X#" is removed, giving "Y#A#A",
		// and the result is "X#Y#A#A".
		String s=Pref.getString(getActivity(), "findwork_step", null);
		if(s.split("#").length==2){
			Pref.putString(getActivity(), "findwork_step", str+"#"+s);
		}else if(s.split("#").length>=3){
			if(s.split("#")[0].equals(str)||s.split("#")[1].equals(str)||s.split("#")[2].equals(str)){
				Pref.putString(getActivity(), "findwork_step", str+"#"
						+s.replace(str+"#", ""));
			}else{
				Pref.putString(getActivity(), "findwork_step", str+"#"+s);
			}
		}
		// Re-reads the stored value and redraws the label with the same part-count rules as
		// initView; five or more parts here equals the greater-than-four test there.
		String str1= Pref.getString(getActivity(), "findwork_step", null);
		System.out.println("------------------"+str1);
		if(str1.split("#").length==3){
			mImgDel.setVisibility(View.VISIBLE);
			mTxtStep.setText(str1.split("#")[0]);
		}else if(str1.split("#").length==4){
			mImgDel.setVisibility(View.VISIBLE);
			mTxtStep.setText(str1.split("#")[0]+" · "+str1.split("#")[1]);
		}else if(str1.split("#").length>=5){
			mImgDel.setVisibility(View.VISIBLE);
			mTxtStep.setText(str1.split("#")[0]+" · "+str1.split("#")[1]+" · "+str1.split("#")[2]);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Both request codes used below must match the cases handled in onActivityResult. The
		// profile row uses plain startActivity, so nothing returns here for it.
		Intent intent=new Intent();
		switch(v.getId()){
		case R.id.findwork01_LL_Addr://工作地点	
			intent.setClass(getActivity(), FindWorkCityActivity.class);
			startActivityForResult(intent, 702);
			break;
		case R.id.findwork01_LL_Pos://工作职位			
			intent.setClass(getActivity(), FindWorkJobActivity.class);
			startActivityForResult(intent, 703);
			break;
		case R.id.findwork01_LL_Mess://我的事业档案
			intent.setClass(getActivity(), MyPositionOfActivity.class);
			startActivity(intent);
			break;
		case R.id.findwork01_Del://删除已浏览HISTORY
			// Writing the two-part base makes the next SaveXML take its length-two branch.
			// initView shows no entries for this value because it has fewer than three parts.
			Pref.putString(getActivity(), "findwork_step", "A#A");
			mTxtStep.setText("足迹:您最近访问的类别会显示在这里");
			mImgDel.setVisibility(View.GONE);
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // Results other than OK, and null data, leave the labels and fields unchanged.
		 if(RESULT_OK == resultCode){
			 switch(requestCode){
			 case 702://工作地点传接
				if(data!=null){
					 // The city label shows only the first two characters plus an ellipsis, so the
					 // "str1" extra needs at least two characters; mLoc keeps the full string.
					 String str=data.getExtras().getString("str1");
					 String tmp=str.substring(0, 2);
					 mTxt.setText(tmp+"…");
					 mLoc=str;
				}
			 	 break;
			 case 703://工作职位传接
				if(data!=null){
					 // The position label and mPos both take the whole "pos" extra.
					 String str=data.getExtras().getString("pos");
					 mTxtPos.setText(str);
					 mPos=str;
				}
				break;
			 }
		 }
	}
	/**
	 * One hot-position cell: a position name and its pay text, filled from the parallel resource
	 * arrays.
	 */
	public static class Item {
        public String pos;//职位
        public String pay;//薪水
    }
	
	/**
	 * 设置数据源适配器
	 *
	 */
	public class MyAdapter extends BaseAdapter {//根据动态数据里面有多少个对象显示多少个列表项
		/**
		 * Same list object as the fragment's ItemList, assigned directly, so edits to ItemList
		 * change what this adapter reports.
		 */
		private ArrayList<Item> mItemList;//动态数据源
		private Context mContext;
		
		public MyAdapter(ArrayList<Item> itemList,Context context){
			mItemList=itemList;
			mContext=context;
		}
		@Override
		public int getCount() {
			// A null list yields zero cells; getItem likewise returns null for it.
			return mItemList!= null ? mItemList.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return mItemList != null ? mItemList.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 找到对应位置的数据
			final Item item = mItemList.get(position);
			// Each cell is inflated once. The ViewHolder kept as its tag saves repeated
			// findViewById calls when the grid passes the view back as convertView.
			ViewHolder holder=null;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=LayoutInflater.from(mContext).inflate(R.layout.findwork01_sv01_gv,null);
				// 缓存每一个item
				holder.pos=(TextView) convertView.findViewById(R.id.findwork01_sv01_gv_TxtPos);
				holder.pay=(TextView) convertView.findViewById(R.id.findwork01_sv01_gv_TxtPay);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String str=item.pos;
			holder.pos.setText(item.pos);
			holder.pay.setText(item.pay);
			// The listener body is empty, so a tap on a hot-position cell runs no code here.
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				}		
			});
			
			return convertView;
		}
	}
	/**
	 * Caches the text views of one grid cell: MyAdapter fills pos and pay, while MyAdapter01 fills
	 * only pos.
	 */
	private static class ViewHolder{
		LinearLayout LL;
		TextView pos,pay;
	}
	
	/**
	 * Shows a plain string array in the same cell layout as the hot grid. It serves both the four
	 * category grids and each dialog's sub-position grid.
	 */
	public class MyAdapter01 extends BaseAdapter {//根据动态数据里面有多少个对象显示多少个列表项
		private String mItemList[];//动态数据源
		private Context mContext;
		
		public MyAdapter01(String itemList[],Context context){
			mItemList=itemList;
			mContext=context;
		}
		@Override
		public int getCount() {
			return mItemList!= null ? mItemList.length : 0;
		}
		@Override
		public Object getItem(int position) {
			return mItemList != null ? mItemList[position] : null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if(convertView==null){
				holder=new ViewHolder();
				// Only the position view is looked up and set, so the pay view in this shared
				// layout keeps whatever the layout defines.
				convertView=LayoutInflater.from(mContext).inflate(R.layout.findwork01_sv01_gv,null);
				holder.pos=(TextView) convertView.findViewById(R.id.findwork01_sv01_gv_TxtPos);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.pos.setText(mItemList[position]);
			
			return convertView;
		}
	}
}

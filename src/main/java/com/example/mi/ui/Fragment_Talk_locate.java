/*
 * Shows posts fetched from the server for the saved company code, ordered by distance from the
 * device, with pull-to-refresh, paging and likes. On creation the fragment starts the Baidu
 * location client and also reads an Android GPS or network fix. Every source writes the same
 * mJD/mWD pair, so sorting uses whichever fix was written last before a response arrives.
 * onCreateView builds the list and calls initDate, whose sorted result goes to paint, which shows
 * the first ten rows. Pull-down re-fetches and keeps the shown count, pull-up appends ten more,
 * and both mutate initListloc, the one list the adapter renders.
 */
package com.example.mi.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.util.ImgView;
import com.example.mi.util.XListView;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own Baidu location listener and list listener, so the location and refresh/load-more
 * callbacks all work on this instance's fields.
 */
public class Fragment_Talk_locate extends Fragment implements BDLocationListener,XListView.IXListViewListener{
	View view=null;
	String json;
	/**
	 * Both stay 0.0 until a fix is written; they hold degrees and are scaled to millionths only
	 * inside sortByDistance.
	 */
	double mWD;//获取经度
	double mJD;//获取纬度  
	private XListView mLV = null;
	private Handler mHandler;
	MyListAdapter adapter;
	private String addr,id;//获取地址
	/**
	 * list holds the initDate result and reflist the latest Refresh result; onLoadMore reads from
	 * reflist once it is non-null.
	 */
	private List<Nearby_Item> list,reflist=null;
    /**
     * Rows actually displayed; the adapter is given this same instance, so clearing or appending
     * here changes what it shows after notifyDataSetChanged.
     */
    private List<Nearby_Item> initListloc=new ArrayList<Nearby_Item>();
    int screenWidth;//屏幕分辨率
    /**
     * Shared by all three thumbnails of a row and by every inflated row; getView sets its size
     * again each time a row is inflated.
     */
    ViewGroup.LayoutParams para;
    
	Nearby_Item item;
	LayoutInflater mInflater;
	
	//定位相关
	LocationClient mLocClient;
	LocationData locData = new LocationData();
	LocationListener locationListener;
	//地图对象
	BMapManager mBMapMan=null; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//定位
		initloc();
		//使用GPS定位方式
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE); 
		// With GPS enabled, only its last known fix is read once and no updates are requested, so
		// locationListener stays null and onDestroy skips removeUpdates.
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) { 
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
			if (location != null) { 
				mJD = location.getLatitude();	
				mWD = location.getLongitude(); 
			} 
		} else { 
			locationListener = new LocationListener() { 
				public void onStatusChanged(String provider, int status, Bundle extras){} 
				public void onProviderEnabled(String provider){} 
				public void onProviderDisabled(String provider){} 
				public void onLocationChanged(Location location) { 
						if (location != null) { 
							Log.e("Map", "Location changed : Lat: " 
							+ location.getLatitude() + " Lng: " 
							+ location.getLongitude()); 
							mJD = location.getLatitude();
							mWD = location.getLongitude();
 
 
						} 
				} 
 
			}; 
			// This listener updates mJD and mWD. Until a fix arrives they hold the last known fix
			// read at creation, or 0.0 if there is none.
			locationManager.requestLocationUpdates( 
			LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener); 
			// Read after registering, so a cached network fix fills the fields at once rather than
			// only when the first update arrives.
			Location location = locationManager 
			.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
			if (location != null) { 
				mJD = location.getLatitude();	
				mWD = location.getLongitude(); 
			} 
		}

	} 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.xlistview_activity, null);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		//获取屏幕分辨率
		screenWidth = dm.widthPixels;
		mLV = (XListView) view.findViewById(R.id.xListView);
		mLV.setPullLoadEnable(true);
		mLV.setXListViewListener(this);
		// Created on the main thread, so the delayed runnables in onRefresh and onLoadMore run on
		// the UI thread and may touch the adapter.
		mHandler = new Handler();
		
		// Called after mLV is assigned, because its success callback reaches paint, which sets the
		// adapter on mLV.
		initDate();
		return view;
	}
	private void initloc(){
		//定位初始化
				mBMapMan=new BMapManager(getActivity().getApplicationContext()); 
				mBMapMan.init("YOUR_BAIDU_MAP_KEY",null);
				
				// Requests GPS, full address text and bd09ll coordinates every 30000 ms (30 s);
				// each result reaches onReceiveLocation.
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);// 打开gps
				option.setAddrType("all");
				option.setCoorType("bd09ll"); // 设置坐标类型
				option.setScanSpan(30000); // 设置发起定位请求的间隔时

				mLocClient = new LocationClient(getActivity());
				mLocClient.registerLocationListener(this);
				mLocClient.setLocOption(option);
				// requestLocation asks for a fix right after start, besides the periodic ones.
				mLocClient.start();
				mLocClient.requestLocation();
	}
	private void initDate() {
		AsyncHttpClient client = new AsyncHttpClient(); 
		String root=Pref.getString(getActivity(), "ROOT", null);
		String uri=root+Const.VIEW_POST;

		RequestParams params=new RequestParams();
		String comp=Pref.getString(getActivity(), "COMP", null);
		params.put("compCode", comp);
		// Dismissed in both callbacks, so the dialog covers the screen only until the request
		// ends.
		final ProgressDialog dlg=ProgressDialog.show(getActivity(), "", "请稍等");
		
		client.post(uri, params,new AsyncHttpResponseHandler(){
		    @Override
		    public void onSuccess(String response) {
		    	dlg.dismiss();
		    	// The parsed array is sorted in place by distance before paint takes its first ten
		    	// entries.
		    	json = Parser.parse(response);
				list = JSON.parseArray(json,Nearby_Item.class);
				ArrayList<Nearby_Item> orderList = (ArrayList<Nearby_Item>)list;
				sortByDistance(orderList);
				paint(orderList);
			}
		    @Override
		    public void onFailure(Throwable e, String response) {
		    	dlg.dismiss();
		    	Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
		     }
		});
	}
	//按距离排序
	private void sortByDistance(List<Nearby_Item> orderList){
		// Bubble sort, nearest first: each pass swaps neighbours j and j+1 when j is farther, so
		// after pass i the i+1 farthest items sit at the end. Both distances are recomputed per
		// comparison, about n² calls; an empty or one-item list skips the loop since size()-1 is
		// at most 0.
		for(int i=0;i<orderList.size()-1;i++){
			for(int j=0;j<orderList.size()-i-1;j++){
				// Degrees are scaled to millionths and truncated to int for GeoPoint, e.g. 30.5
				// becomes 30500000. Item jd pairs with mJD and wd with mWD, and each must parse as
				// a number or parseDouble throws.
				if(Map((int)(mJD*1e6),(int)(mWD*1e6),(int)(Double.parseDouble(orderList.get(j).jd)*1e6),(int)(Double.parseDouble(orderList.get(j).wd)*1e6))
				>Map((int)(mJD*1e6),(int)(mWD*1e6),(int)(Double.parseDouble(orderList.get(j+1).jd)*1e6),(int)(Double.parseDouble(orderList.get(j+1).wd)*1e6))){
					Nearby_Item temp=orderList.get(j);
					orderList.set(j, orderList.get(j+1));
					orderList.set(j+1, temp);
				}
			}
		}
	}
	//计算距离
	private double Map(int aJD,int aWD,int bJD,int bWD){
		
		// Each GeoPoint takes latitude then longitude in millionths of a degree; the result is
		// DistanceUtil's distance between them.
		GeoPoint p1LL = new GeoPoint(aJD,aWD);
	    GeoPoint p2LL = new GeoPoint(bJD,bWD);
		double distance=DistanceUtil.getDistance(p1LL, p2LL);
	    return distance;
	}
	/***************
	 * 创建适配器
	 ***************/
	private void paint(List<Nearby_Item> list){
		// Shows at most ten: a 4-item list adds all 4, a 25-item list adds indices 0 to 9 and
		// leaves the rest for onLoadMore.
		initListloc.clear();
		for(int i=0;i<10;i++){
			if(i<list.size())
				initListloc.add(list.get(i));
		}
		// A new adapter is built on each call, bound to initListloc itself.
		adapter = new MyListAdapter(getActivity(), initListloc);
		mLV.setAdapter(adapter);
	}
	/***************
	 * 跳转
	 ***************/
	protected void jump(Nearby_Item item) {
		// The whole item is serialized under the key json, so the opened activity receives every
		// field, not only the id.
		Intent intent=new Intent(getActivity(),TalkNewTopicItemActivity.class);
		String json = JSON.toJSONString(item);
		intent.putExtra("json", json);
		startActivity(intent);
	}
	/**************
	 * 根据手机分辨率从 px(像素) 的单位 转成为 dp
	 */
	public float px2dip(Context context, int pxValue) {
		// Subtracts 0.5 then divides by density; e.g. 100 px at density 2.0 gives 49.75.
		float scale = context.getResources().getDisplayMetrics().density;
		return (pxValue - 0.5f) /scale;
	}
	/**
	 * Posts a like for post id with the stored STFID; vw is the tapped like layout and pos the
	 * row's index in initListloc.
	 */
	public void dzRefrsh(String id,final View vw,final int pos){
		AsyncHttpClient client = new AsyncHttpClient(); 
		String root=Pref.getString(getActivity(), "ROOT", null);
		String uri=root+Const.DZ_POST;
		String comp=Pref.getString(getActivity(), "COMP", null);
		String stfid=Pref.getString(getActivity(), "STFID", null);
		RequestParams params=new RequestParams();
		params.put("compCode", comp);
		params.put("id", id);
		params.put("typ", "OUT");
		params.put("stfid", stfid);
		client.post(uri, params,new AsyncHttpResponseHandler(){
		    @Override
		    public void onSuccess(String response) {
		    	String json = Parser.parse(response);
		    	Response r=JSON.parseObject(json, Response.class);
		    	// Only result "1" counts as accepted; any other value shows the repeat-action
		    	// message.
		    	if(r.result.equals("1")){
		    		Toast.makeText(getActivity(), "点赞成功", Toast.LENGTH_SHORT).show();
		    		TextView tv=(TextView)vw.findViewById(R.id.talk_nearby_zan_num);
		    		// The count is read back from the TextView, so it must hold an integer, e.g.
		    		// "7" becomes "8". Writing it into initListloc at pos keeps the new count when
		    		// the row is rebound after scrolling.
		    		int a=Integer.parseInt(tv.getText().toString())+1;
		    		tv.setText(String.valueOf(a));
		    		initListloc.get(pos).dz=String.valueOf(a);
		    	}else{
		    		Toast.makeText(getActivity(), "请勿重复操作", Toast.LENGTH_SHORT).show();
		    	}
			}
		});
	}
	/***************
	 * 定位请求回调函数
	 * location
	 *  定位结果，包括定位类型、定位时间、位置坐标、精度半径等信息，具体信息参见类参考中BDLocation类的介绍
	 ***************/

	@Override
	public void onReceiveLocation(BDLocation location) {
		// 地图坐标
		locData.latitude = location.getLatitude();		
		locData.longitude = location.getLongitude();
		locData.accuracy = location.getRadius();
		// Written on every callback, including after the list was sorted; rows already shown keep
		// their order until the next refresh.
		mJD = location.getLatitude();
		mWD = location.getLongitude();
		// addr keeps its previous value when a result carries no address.
		if (location.getAddrStr() != null) {
			addr = location.getAddrStr();
		}
		
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {
		
	}
	/***************
	 * 关于UI组件的方法
	 ***************/
	@Override
	public void onDestroy(){
		//关闭定位
		if (mLocClient != null) {
			// Stops the 30 s Baidu updates and detaches this fragment from the client.
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(this);
		}
		// The Android listener exists only when GPS was disabled at creation, hence the null
		// check.
		if (locationListener != null) {
			((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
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

	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onStop() {
		super.onStop();
	}
	public void onResume() {
		super.onResume();
	
	}
	/***************
	 * 下拉 上拉
	 ***************/
	private void Refresh(){
		// Same request as initDate but without a dialog, and a failure leaves the list unchanged.
		AsyncHttpClient client = new AsyncHttpClient(); 
		String root=Pref.getString(getActivity(), "ROOT", null);
		String uri=root+Const.VIEW_POST;
		RequestParams params=new RequestParams();
		String comp=Pref.getString(getActivity(), "COMP", null);
		params.put("compCode", comp);
		client.post(uri, params,new AsyncHttpResponseHandler(){
		    @Override
		    public void onSuccess(String response) {
		    	String json = Parser.parse(response);
				reflist = JSON.parseArray(json,Nearby_Item.class);
				sortByDistance(reflist);
				int sz=initListloc.size();
				initListloc.clear();
				// Bounded by both sizes, so a shorter new list just shows fewer rows.
				for(int i=0;i<sz && i<reflist.size();i++){
					initListloc.add(reflist.get(i));
				}
				// Refreshed data is sorted by distance as in initDate. The
				// shown count is kept, so if 20 rows were visible, the first 20 of the new list
				// replace them.
				if(adapter==null){
					// No adapter means initDate never succeeded; sz was 0, initListloc stayed
					// empty, and paint now shows the first ten of the refreshed list.
					paint(reflist);
				}else{
					adapter.update(initListloc);
				}
			}
		    @Override
		    public void onFailure(Throwable e, String response) {

		     }
		});
	}
	/**
	 * Ends both the pull-down and pull-up indicators of the list.
	 */
	private void onLoad() {
		mLV.stopRefresh();
		mLV.stopLoadMore();
	}
	//下拉
	@Override
	public void onRefresh() {
		// After 500 ms the fetch is started and the indicators are stopped right away; rows change
		// later, when the response arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Refresh();
				onLoad();
			}
		}, 500);
	}
	//加载
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// sz is fixed before the loop, so indices sz to sz+9 are appended; e.g. 10 shown
				// of 23 adds items 10 to 19, and the next pull adds 20 to 22.
				int sz=initListloc.size();
				for(int i=0;i<10;i++){
					// Once a refresh has succeeded, paging continues from reflist in its refreshed
					// order.
					if(reflist!=null){
						if(sz+i<reflist.size()){
							initListloc.add(reflist.get(sz+i));
						}
					}else{
						if(list!=null && sz+i<list.size()){
							initListloc.add(list.get(sz+i));
						}
					}
				}
				if(adapter!=null)
					adapter.update(initListloc);
				onLoad();
			}
		}, 500);
	}
	/***************
	 * 创建适配器 new BaseAdapter
	 ***************/
	private class MyListAdapter extends BaseAdapter implements
			View.OnClickListener {
		/**
		 * mItemList is the fragment's initListloc, so getCount follows its growth after
		 * notifyDataSetChanged.
		 */
		private Context mContext;
		private List<Nearby_Item> mItemList;
		

		MyListAdapter(Context context, List<Nearby_Item> list) {
			mContext = context;
			mItemList = list;

		}

		/***************
		 * 重写方法
		 ***************/
		@Override
		public void onClick(View arg0) {
		
		}

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mItemList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}
		/**
		 * Points at the given list and redraws; callers pass initListloc, so the reference stays
		 * the same.
		 */
		public void update(List<Nearby_Item> uplist) {
			mItemList = uplist;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
		
			// Rows are recycled through ViewHolder: child views are looked up only when
			// convertView is null, and each bind below resets visibility and listeners so a reused
			// row shows no stale data.
			final Nearby_Item mitem = (Nearby_Item) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.talk_nearby_item,  null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.talk_nearby_item_head_iv);
				holder.name = (TextView) convertView.findViewById(R.id.talk_nearby_item_name_tv);
				holder.img_sex = (ImageView) convertView.findViewById(R.id.talk_nearby_sex_iv);
				holder.address= (TextView)convertView.findViewById(R.id.talk_nearby_address_tv);
				holder.date= (TextView)convertView.findViewById(R.id.talk_nearby_data_tv);
				holder.title= (TextView)convertView.findViewById(R.id.talk_nearby_title_tv);
				holder.content= (TextView)convertView.findViewById(R.id.talk_nearby_content_tv);
				holder.imga= (ImageView)convertView.findViewById(R.id.talk_nearby_item_img01);
				holder.imgb= (ImageView)convertView.findViewById(R.id.talk_nearby_item_img02);
				holder.imgc= (ImageView)convertView.findViewById(R.id.talk_nearby_item_img03);
				holder.share= (TextView)convertView.findViewById(R.id.talk_nearby_share_num);
				holder.comment= (TextView)convertView.findViewById(R.id.talk_nearby_comment_num);
				holder.zan= (TextView)convertView.findViewById(R.id.talk_nearby_zan_num);
				holder.zanLayout=(LinearLayout)convertView.findViewById(R.id.talk_nearby_zan);
				// This adapter-level listener does nothing; the per-bind listener set further down
				// replaces it.
				holder.zanLayout.setOnClickListener(this);
				//设置图片大小
				para=holder.imga.getLayoutParams(); 
		    	// Each thumbnail is a square one third of the width minus 70 px; on a 1080 px
		    	// screen that is (1080-70)/3 = 336 px.
		    	para.height =(screenWidth-70)/3;
		    	para.width = (screenWidth-70)/3;
		    	holder.imga.setLayoutParams(para); 
		    	holder.imgb.setLayoutParams(para); 
		    	holder.imgc.setLayoutParams(para); 
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//设置头像图片
			Picasso.with(getActivity()).load(mitem.img).placeholder(R.drawable.abv).resize(200, 200).centerCrop().into(holder.img);
			holder.name.setText(mitem.name);
			// Any value other than exactly 男, null included, gets the second icon.
			if("男".equals(mitem.sex)){
				holder.img_sex.setImageResource(R.drawable.man_logo);
			}else{
				holder.img_sex.setImageResource(R.drawable.woman_logo);
			}
			holder.address.setText(mitem.prov);
			holder.date.setText(mitem.time);
			holder.title.setText(mitem.bt);
			holder.content.setText(mitem.note);
			// An empty string hides the slot; the field must be non-null because equals is called
			// on it.
			if(mitem.imga.equals("")){
				holder.imga.setVisibility(View.GONE);
			}else{
				holder.imga.setVisibility(View.VISIBLE);
				holder.imga.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// ImgView gets all three URLs joined by # with the tapped slot number,
						// here 1, as the last part.
						new ImgView(getActivity(), mitem.imga+"#"+mitem.imgb+"#"+mitem.imgc+"#"+1).viewimg();
					}
				});
				Picasso.with(getActivity()).load(mitem.imga).placeholder(R.drawable.abv).resize(200, 200).centerCrop().into(holder.imga);
			}
			if(mitem.imgb.equals("")){
				holder.imgb.setVisibility(View.GONE);
			}else{
				holder.imgb.setVisibility(View.VISIBLE);
				holder.imgb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						new ImgView(getActivity(), mitem.imga+"#"+mitem.imgb+"#"+mitem.imgc+"#"+2).viewimg();
					}
				});
				Picasso.with(getActivity()).load(mitem.imgb).placeholder(R.drawable.abv).resize(200, 200).centerCrop().into(holder.imgb);
			}
			if(mitem.imgc.equals("")){
				holder.imgc.setVisibility(View.GONE);
			}else{
				holder.imgc.setVisibility(View.VISIBLE);
				holder.imgc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						new ImgView(getActivity(), mitem.imga+"#"+mitem.imgb+"#"+mitem.imgc+"#"+3).viewimg();
					}
				});
				Picasso.with(getActivity()).load(mitem.imgc).placeholder(R.drawable.abv).resize(200, 200).centerCrop().into(holder.imgc);
			}
			holder.share.setText(mitem.fx);
			holder.comment.setText(mitem.pl);
			holder.zan.setText(mitem.dz);
			// position is captured so dzRefrsh updates initListloc at the same index.
			holder.zanLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dzRefrsh(mitem.id,arg0,position);
				}
			});
			
			// Tapping elsewhere on the row opens the post through jump.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					jump(mitem);
				}
			});
			
			return convertView;
		}
	}

	// 构造内部类
	private static class ViewHolder {
		/**
		 * Holds the row's child views so findViewById runs once per inflated row.
		 */
		ImageView img,img_sex,imga,imgb,imgc;
		TextView name,address,date,title,content,share,comment,zan;
		LinearLayout zanLayout;
	}
	
	public static class Nearby_Item {
		/**
		 * fastjson fills these public fields by name when parsing and writes them all when jump
		 * serializes an item; jd and wd must hold decimal degrees for sortByDistance.
		 */
		public String id,img,name,sex,time,prov,bt,wd,jd,note,imga,imgb,imgc,fx,pl,dz,stfid;
	}

}

/*
 * Shows one day's visit records for the signed-in staff member, both as a list and as map markers
 * joined by a line, and lets the user switch between the two views. On creation it sets up the map
 * overlays and sets the date to today. When autoLoad allows, it then posts that date to the
 * server. The parsed response goes to paint, which fills the list, places the markers and draws
 * the polyline, in that order. The markers, the current marker index and the computed span are
 * state shared with the prev, next and view-all buttons. Picking a date, or an OK result from the
 * publish screen, queries again with the stored day string.
 */
package com.example.breadQ;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.quametec.constant.Const;
import com.quametec.tools.MapUtil;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//走访管理界面，走访审核界面 ZouFangShengHe 继承此类
public class ZouFangGuanLi extends Base implements DatePickerDialog.OnDateSetListener  {
	MapView mapView;
	ListView lv;
	/**
	 * Button bar used for map navigation; swap shows it only while the map is visible.
	 */
	View btn_layer;
	
	Button vDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vDay=(Button) findViewById(R.id.day);
		lv=(ListView) findViewById(R.id.lv);
		btn_layer=(View) findViewById(R.id.btn_layer);
		
		mapView=(MapView) findViewById(R.id.map);
		mapView= (MapView) findViewById(R.id.map);// 地图控件
		mapView.setBuiltInZoomControls(false);
		// Level 19 is only the starting zoom; viewAll later replaces it with a span that fits all
		// markers.
		mapView.getController().setZoom(19);
		mapView.getController().enableClick(true);
		// graphicsOverlay holds the single polyline, which paintLine replaces after every query.
		graphicsOverlay = new GraphicsOverlay(mapView);
		mapView.getOverlays().add(graphicsOverlay);
		mapView.refresh();
		addPntsOverlay();
		

		// Calendar months are zero-based, hence the +1; parts are not zero-padded, so month 3
		// becomes "3" in day, not "03".
		final Calendar cd=Calendar.getInstance();
		int yyyy=cd.get(Calendar.YEAR);
		int mm=cd.get(Calendar.MONTH)+1;
		int dd=cd.get(Calendar.DAY_OF_MONTH);
		day=yyyy+"-"+mm+"-"+dd;
		vDay.setText(yyyy+"年"+mm+"月"+dd+"日");
		
		// Subclasses return false here to skip the first request until they have more input.
		if(autoLoad()) query(day);
	}
	
	/**
	 * Hook that decides whether onCreate loads today's records at once; the default is true.
	 */
	protected boolean autoLoad(){
		return true;
	}
	/**
	 * The popup layout is inflated once and reused: onTap writes into popupText and renders
	 * popupInfo to a bitmap for each bubble.
	 */
	private TextView popupText = null;
	private View viewCache = null;
	private View popupInfo = null;
	private PntsOverlay pntsOverlay = null;
	GraphicsOverlay graphicsOverlay = null;
	/**
	 * Creates the marker overlay with the shared pop drawable as default marker, and inflates the
	 * reusable bubble layout that onTap fills.
	 */
	private void addPntsOverlay() {

		pntsOverlay = new PntsOverlay(ZouFangGuanLi.this, getResources().getDrawable(R.drawable.pop), mapView);
		mapView.getOverlays().add(pntsOverlay);
		// 弹出泡泡图层
		viewCache = this.getLayoutInflater().inflate(R.layout.popup, null);
		popupInfo = (View) viewCache.findViewById(R.id.popinfo);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);
	}
	/**
	 * Marker item; paintPnts stores the visit time as title and the place as snippet.
	 */
	public static class MyOverlayItem extends OverlayItem{

		public MyOverlayItem(GeoPoint pnt, String title, String snippet) {
			super(pnt, title, snippet);
		}
	}
	
	/**
	 * Marker overlay for the day's visits; a tap opens a bubble and records the index, so
	 * prev/next continue from the tapped marker.
	 */
	public class PntsOverlay extends ItemizedOverlay<MyOverlayItem> {

		/**
		 * Index of the last tapped marker, read when the bubble itself is clicked.
		 */
		int clickedOnPop;
		
		public PntsOverlay(Context context,Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
			mContext = context;
			pop = new PopupOverlay(ZouFangGuanLi.this.mapView, new PopupClickListener() {
				@Override
				public void onClickedPopup(int index) {
					String title = getItem(clickedOnPop).getTitle();
					String snippet = getItem(clickedOnPop).getSnippet();
				}
			});
		}

		Context mContext;
		PopupOverlay pop = null;

		@Override
		public boolean onTap(int i) { // 点击图标i
			// Both the overlay's index and the activity's curPntIndex are updated, keeping the
			// prev/next buttons in step with manual taps.
			clickedOnPop = i;
			curPntIndex = i;
			MyOverlayItem item=(MyOverlayItem) getItem(i);
			if (null != item) {
				String time = item.getTitle();
				String addr= item.getSnippet();
				String progress="";
				// The counter only appears when there are several markers; for example, tapping
				// index 2 of 5 gives "(3/5)" before the time.
				if(this.size()>1) progress="("+(clickedOnPop+1)+"/"+this.size()+")";
				popupText.setText(progress+time+"\n "+addr);
				// The bubble view is drawn into a bitmap because the popup overlay shows bitmaps
				// anchored at the item's point.
				pop.showPopup(MapUtil.getBitmapFromView(popupInfo),item.getPoint(),60);
			}
			return false;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
			}
			return false;
		}

	}
	/**
	 * Snapshotted in paintPnts; the next button uses it as its upper bound.
	 */
	private int pntsCount;//一共有多少个点
	private int curPntIndex;//当前点的索引
	/**
	 * Replaces all markers, skipping items whose getLoc returns null, so a marker index can differ
	 * from the item's list position.
	 */
	private void paintPnts(List<Item> list){
		pntsOverlay.removeAll();
		for(Item p:list){
			GeoPoint loc = p.getLoc();
			if (loc != null) {
				MyOverlayItem item = new MyOverlayItem(loc, p.time,p.local);
				pntsOverlay.addItem(item);
			}	
		}
		mapView.refresh();

		// Count and index are reset so prev/next start from the first marker of the new data.
		pntsCount=pntsOverlay.size();
		curPntIndex=0;
		OverlayItem first=pntsOverlay.getItem(0);
		if(null!=first){
			// The first marker is tapped in code, so its bubble is open and the map is centred on
			// it right after loading.
			pntsOverlay.onTap(0);
			mapView.getController().animateTo(first.getPoint());
		}
		
		// The span and centre are stored only for viewAll.
		calculateSpan();
	}
	
	private int latSpanE6,lonSpanE6;
	private GeoPoint center;
	/**
	 * Computes the markers' bounding box in E6 units (degrees times a million) and its midpoint.
	 * With no markers, every bound stays 0, giving a zero span and a centre of (0,0).
	 */
	private void calculateSpan(){
		int minLatE6=0;
		int maxLatE6=0;
		int minLonE6=0;
		int maxLonE6=0;
		
		for(int i=0;i<pntsOverlay.size();i++){
			GeoPoint p=((OverlayItem)pntsOverlay.getItem(i)).getPoint();
			if(i==0){
				maxLatE6=minLatE6=p.getLatitudeE6();
				maxLonE6=minLonE6=p.getLongitudeE6();
			}else{
				int lat=p.getLatitudeE6();
				int lon=p.getLongitudeE6();

				if(lat<minLatE6) minLatE6=lat;
				else if(lat>maxLatE6) maxLatE6=lat;
				
				if(lon<minLonE6) minLonE6=lon;
				else if(lon>maxLonE6) maxLonE6=lon;
			}
		}
		
		// For example, latitudes 30000000 and 30002000 give latSpan 2000 and centre latitude
		// 30000000 + 1000 = 30001000.
		int latSpan=maxLatE6-minLatE6;
		int lonSpan=maxLonE6-minLonE6;
		int centerLatE6=minLatE6+latSpan/2;
		int centerLonE6=minLonE6+ lonSpan/2;
		center=MapUtil.newGeoPoint(centerLatE6,centerLonE6);
		latSpanE6=latSpan;
		lonSpanE6=lonSpan;
	}
	
	//一般请求走访列表后 调用此方法进行绘制
	//1.画listView 2.画paint points 3.画poly line	
	protected void paint(List<Item> list){
		paintList(list);
		paintPnts(list);
		paintLine(list);
	}
	
	/**
	 * Clearing first means a day with fewer than two items leaves no stale line. Only items with a
	 * location become vertices, joined in list order.
	 */
	private void paintLine(List<Item> list){
		graphicsOverlay.removeAll();
		if(list.size()<2) return;
		Geometry lineGeometry = new Geometry();
		int count = list.size();
		List<GeoPoint> ptList = new ArrayList<GeoPoint>();
		GeoPoint p;
		for (int i = 0; i < count; i++) {
			p=list.get(i).getLoc();
			if(p!=null) ptList.add(p);
		}

		GeoPoint points[] = new GeoPoint[ptList.size()];
		points = ptList.toArray(points);

		lineGeometry.setPolyLine(points);
		Symbol lineSymbol = new Symbol();

		Symbol.Color lineColor = MapUtil.getLineColor();
		// Line width is 6, in the colour supplied by MapUtil.
		lineSymbol.setLineSymbol(lineColor, 6);
		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
		graphicsOverlay.setData(lineGraphic);
		mapView.refresh();
	}
	
	/**
	 * Returns early until paintPnts has run, because center is set only by calculateSpan. After
	 * that it zooms to the stored span and pans to its centre.
	 */
	private void viewAll(){
		if(pntsOverlay==null||center==null) return;
		mapView.getController().zoomToSpan(latSpanE6, lonSpanE6);
		
		mapView.getController().animateTo(center);
	}

	@Override
	protected boolean needLoc() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.zfgl, menu);
		return true;
	}

	/**
	 * item2 opens the publish screen with request code 100, which onActivityResult uses to
	 * refresh. item1 toggles between list and map. Cases handled here return false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result=false;
		int id = item.getItemId();
		switch(id){
		case R.id.item2://走访
			startActivityForResult(new Intent(this,FaBuZouFang.class),100);
			break;
		case R.id.item1:
			swap();
			break;
		default:
			result=super.onOptionsItemSelected(item);break;
		}
		return result;
	}

	/**
	 * The list and the map are never shown together; the button bar follows the map.
	 */
	private void swap(){
		if(lv.getVisibility()==View.VISIBLE){
			lv.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);
			btn_layer.setVisibility(View.VISIBLE);
		}else{
			lv.setVisibility(View.VISIBLE);
			mapView.setVisibility(View.GONE);
			btn_layer.setVisibility(View.GONE);
		}
	}

	@Override
	protected String $getTitle() {
		return "走访管理";
	}

	@Override
	protected int $getLayout() {
		return R.layout.zfgl;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	/**
	 * The prev and next buttons stop at 0 and pntsCount-1 instead of wrapping. They re-tap the
	 * current marker even at either end, so its bubble stays open.
	 */
	public void onClick(View v){
		switch(v.getId()){
		case R.id.day:showDatePicker();break;
		case R.id.pre:
			if(pntsOverlay==null||pntsOverlay.size()==0) return;
			if(curPntIndex>0) curPntIndex--;
			pntsOverlay.onTap(curPntIndex);
			mapView.getController().animateTo(pntsOverlay.getItem(curPntIndex).getPoint());
			break;
		case R.id.next:
			if(pntsOverlay==null||pntsOverlay.size()==0) return;
			if(curPntIndex<pntsCount-1) curPntIndex++;
			pntsOverlay.onTap(curPntIndex);
			mapView.getController().animateTo(pntsOverlay.getItem(curPntIndex).getPoint());
			break;
		case R.id.view_all:viewAll();break;
		}
	}

	/**
	 * Only dates from one month ago up to now can be picked: after holds the earlier bound and
	 * before the later one.
	 */
	private void showDatePicker(){
		Calendar now=Calendar.getInstance();
		
		DatePickerDialog dlg=new DatePickerDialog(this,this,now.get(Calendar.YEAR),
				now.get(Calendar.MONTH),now.get(Calendar.DAY_OF_MONTH));
		
		DatePicker datePicker=dlg.getDatePicker();
		long before=now.getTimeInMillis();
		now.add(Calendar.MONTH, -1);
		long after=now.getTimeInMillis();
		datePicker.setMinDate(after);
		datePicker.setMaxDate(before);
		dlg.show();
	}
	
	/**
	 * Last requested date as year-month-day text, reused to refresh after returning from the
	 * publish screen.
	 */
	String day;
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		int mm=monthOfYear+1;
		vDay.setText(year+"年"+(mm)+"月"+dayOfMonth+"日");
		day=year+"-"+mm+"-"+dayOfMonth;
		query(day);
	}

	/**
	 * Posts the company code, own staff id and day, with a 4000 ms timeout. The progress dialog
	 * stays open until either callback dismisses it. The reply goes through Parser.parse before
	 * fastjson reads it as an Item array.
	 */
	private void query(String day){
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root+Const.CHA_KAN_ZOU_FANG;
		RequestParams params = new RequestParams();

		String comp = Pref.getString(this, "COMP", null);
		String stfid=Pref.getString(this, "STFID", null);
		
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("time", day);
		
		final ProgressDialog dlg=ProgressDialog.show(this, "", "请稍等");
		client.setTimeout(4000);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				dlg.dismiss();
				content=Parser.parse(content);
				List<Item> list=JSON.parseArray(content, Item.class);
				paint(list);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				dlg.dismiss();
				toast("网络出错");
			}
		});
	}
	

	/**
	 * Rows show the place in tv1 and the time in tv2, reusing convertView through the ViewHolder
	 * kept in its tag.
	 */
	private class MyListAdapter extends BaseAdapter{
		Context mContext;
		List<Item> data;
		
		MyListAdapter(Context context,List<Item> list){
			mContext=context;
			data=list;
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
			
			Item item=(Item) getItem(position);
			View view=convertView;
			ViewHolder holder;
			if(view==null){
				view=LayoutInflater.from(mContext).inflate(R.layout.zfgl_item, null);
				holder=new ViewHolder();
				holder.tv1=(TextView) view.findViewById(R.id.tv1);
				holder.tv2=(TextView) view.findViewById(R.id.tv2);
				view.setTag(holder);
			}else{
				holder=(ViewHolder) view.getTag();
			}
			
			holder.tv1.setText(item.local);
			holder.tv2.setText(item.time);
			return view;
		}

	}
	private static class ViewHolder{
		TextView tv2;
		TextView tv1;
	}
	
	
	//一般请求走访列表后 调用此方法进行绘制
	//1.画listView 
	protected void paintList(List<Item> list){
		MyListAdapter adapter=new MyListAdapter(this,list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int pos, long id) {
				Item i=(Item) adapter.getItemAtPosition(pos);
				jump(i);
			}
		});
	}
	
	//跳转到走访详情界面 
	protected void jump(Item i){
		// The item is passed as a JSON string in the "json" extra, which the detail screen parses
		// back into Item.
		Intent it=new Intent(this,ZouFangXiangQing.class);
		String json=JSON.toJSONString(i);
		it.putExtra("json", json);
		startActivity(it);
	}

	
	
	/**
	 * Fastjson target for each record; coordinates stay strings, and getLoc builds a new point
	 * from them on each call.
	 */
	public static class Item{
		public String time;
		public String name;
		public String url;
		public String local;
		public String latitude,longitude;
		public String exp;
		
		public GeoPoint getLoc(){
			return MapUtil.newGeoPoint(latitude, longitude);
		}
	}

	@Override
	public void onDestroy() {
		// The map view's lifecycle follows the activity: destroy, pause and resume are forwarded
		// before the superclass call.
		mapView.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)   
	{
		// Only RESULT_OK (-1) is handled; request 100 refreshes the current day after a visit is
		// published, if a day is set.
		if(-1==resultCode){
			switch(requestCode){
			case  100:
				if(!TextUtils.isEmpty(day)) query(day);
				break;
		     default:super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}

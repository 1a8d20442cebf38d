/*
 * Map screen that geocodes the "loc" intent extra with the Android Geocoder at creation and keeps
 * the coordinates in comploc. Each location callback from Base stores the reported address, puts
 * comploc into the location overlay and animates the map to it. Map pause, resume and destroy are
 * forwarded to the MapView.
 */
package com.example.mi.ui;

import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.example.breadQ.Base;
import com.example.breadQ.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Checkin extends Base {

	String addr;
	MapView mMapView;
	MyLocationOverlay mLocationOverlay;
	/**
	 * Set only by getGeoPointBystr. If geocoding fails, it keeps its defaults, and the overlay and
	 * the animation use those values.
	 */
	LocationData comploc = new LocationData();
	IntentFilter filter;

	@Override
	protected boolean needLoc() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String loc = getIntent().getStringExtra("loc");
		// Runs before the map exists. Its return value is ignored; only the comploc side effect is
		// used.
		getGeoPointBystr(loc);
		mMapView = (MapView) findViewById(R.id.map_layer);
		mMapView.getController().setZoom(19); // 设置地图zoom级别
		mLocationOverlay = new MyLocationOverlay(mMapView);// 定位图层初始化
		mLocationOverlay.getMyLocation();
		mMapView.getOverlays().add(mLocationOverlay);// 添加定位图层
		mMapView.refresh();// 刷新地图使生效
		mMapView.invalidate();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		super.onReceiveLocation(location);
		if (location.getAddrStr() != null) {
			addr = location.getAddrStr();
		}
		// The overlay shows the geocoded point in comploc, not the reported fix; only the address
		// string is taken from location.
		mLocationOverlay.setData(comploc);
		mMapView.refresh();
		// 让地图以动画形式移动到指定位置
		GeoPoint geoPoint = new GeoPoint((int) (comploc.latitude * 1E6),	(int) (comploc.longitude * 1E6));
		mMapView.getController().animateTo(geoPoint);
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}

	@Override
	public void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * 根据位置名称获取地理坐标
	 */
	public GeoPoint getGeoPointBystr(String locationName) {

		GeoPoint gpGeoPoint = null;
		if (locationName != null) {
			// Asks for at most one match with the China locale. No match, a null name or an
			// IOException leaves comploc untouched and returns null.
			Geocoder geocoder = new Geocoder(this, Locale.CHINA);
			try {
				List<Address> addressList = geocoder.getFromLocationName(
						locationName, 1);
				if (addressList != null && !addressList.isEmpty()) {
					Address address_temp = addressList.get(0);
					double Latitude = (address_temp.getLatitude()) * 1e6;
					double Longitude = (address_temp.getLongitude()) * 1e6;
					System.out.println("经度：" + Latitude);
					System.out.println("纬度：" + Longitude);
					gpGeoPoint = new GeoPoint((int) Latitude, (int) Longitude);
					comploc.latitude = address_temp.getLatitude();
					comploc.longitude = address_temp.getLongitude();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return gpGeoPoint;
	}

	@Override
	protected String $getTitle() {
		return getIntent().getStringExtra("comp");
	}

	@Override
	protected int $getLayout() {
		return R.layout.check01;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

}

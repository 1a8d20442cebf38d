/*
 * Converts between Baidu map types and app values. Location fixes and decimal-degree strings
 * become GeoPoints in integer micro-degrees, reverse-geocode results become city and address text,
 * and views are rendered to bitmaps. A fixed line colour is also built here, and every method is
 * static with no shared state.
 */
package com.quametec.tools;

import android.graphics.Bitmap;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapUtil {

	/**
	 * 根据定位结果设置设置自己的经纬度
	 */
	public static GeoPoint getGeoPoint(BDLocation location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		// Degrees are scaled by 1e6 and truncated toward zero, so 31.2304567 becomes 31230456.
		int itudeLat = (int) (latitude * 1e6);
		int itudeLon = (int) (longitude * 1e6);
		GeoPoint myGeoPoint = new GeoPoint(itudeLat, itudeLon);
		return myGeoPoint;
	}

	public static String getCity(MKAddrInfo info) {
		return info.addressComponents.city;
	}

	public static String getAddrAfterCity(MKAddrInfo info) {
		return info.addressComponents.district + info.addressComponents.street + info.addressComponents.streetNumber;
	}

	public static GeoPoint newGeoPoint(int latitudeE6, int longitudeE6) {
		return new GeoPoint(latitudeE6, longitudeE6);
	}

	public static GeoPoint newGeoPoint(String latitude, String longitude) {
		// Stays null when either string is null or not a number, because both errors are caught
		// below, so callers must check the result.
		GeoPoint geoPoint = null;
		try {
			double lat = Double.valueOf(latitude);
			double lon = Double.valueOf(longitude);
			geoPoint = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return geoPoint;
	}

	public static Bitmap getBitmapFromView(View view) {
		view.destroyDrawingCache();
		// UNSPECIFIED specs let the view take its natural size, and laying it out at that size
		// gives the drawing cache real dimensions to render into.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		// The bitmap returned is the view's own cache, so a later call on the same view destroys
		// it first at the top of this method.
		Bitmap bitmap = view.getDrawingCache(true);
		return bitmap;
	}

	public static Symbol.Color getLineColor() {
		// Color is an inner class, so a Symbol instance is needed to create one; each channel runs
		// 0 to 255, and alpha 255 is fully opaque.
		Symbol.Color color = new Symbol().new Color();
		color.red = 74;
		color.green = 189;
		color.blue = 204;
		color.alpha = 255;
		return color;
	}
}

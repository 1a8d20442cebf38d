/* Stand-in for the Baidu map SDK (no registry serves it): keeps the zoom, centre and span a MapView is asked for. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;
	private float zoom = 12;
	private GeoPoint center;
	private int latSpanE6, lonSpanE6;
	private boolean clickEnabled = true;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
		mapView.invalidate();
	}

	public float getZoomLevel() {
		return zoom;
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public GeoPoint getCenter() {
		return center;
	}

	/**
	 * Only stores the spans and leaves the zoom as it was, unlike the Baidu SDK, which zooms the
	 * map to fit them.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		this.latSpanE6 = latSpanE6;
		this.lonSpanE6 = lonSpanE6;
		mapView.invalidate();
	}

	public int getLatitudeSpan() {
		return latSpanE6;
	}

	public int getLongitudeSpan() {
		return lonSpanE6;
	}

	public void enableClick(boolean enable) {
		this.clickEnabled = enable;
	}

	public boolean isClickEnabled() {
		return clickEnabled;
	}
}

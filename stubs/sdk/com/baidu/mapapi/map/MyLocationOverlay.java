/* Stand-in for the Baidu map SDK (no registry serves it): the overlay that holds "my position". */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	private final MapView mapView;
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
		mapView.invalidate();
	}

	public LocationData getMyLocation() {
		return data;
	}
}

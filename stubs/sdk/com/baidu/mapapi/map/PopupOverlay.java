/* Stand-in for the Baidu map SDK (no registry serves it): a bubble picture shown above a point of the map. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private final MapView mapView;
	private final PopupClickListener listener;
	private Bitmap bitmap;
	private GeoPoint point;
	private int yOffset;
	private boolean showing;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		this.bitmap = bitmap;
		this.point = point;
		this.yOffset = yOffset;
		this.showing = true;
		mapView.invalidate();
	}

	public void hidePop() {
		showing = false;
		mapView.invalidate();
	}

	public boolean isShowing() {
		return showing;
	}

	public GeoPoint getPoint() {
		return point;
	}

	/** A click on the shown popup goes to the listener (index 0: the popup has one part). */
	public void performClick() {
		if (showing && listener != null)
			listener.onClickedPopup(0);
	}
}

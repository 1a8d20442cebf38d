/* Stand-in for the Baidu map SDK (no registry serves it): the overlay that holds lines and shapes. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {
	private final MapView mapView;
	private final List<Graphic> graphics = new ArrayList<Graphic>();

	public GraphicsOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	/** Adds a graphic and returns its id (its position in the overlay). */
	public long setData(Graphic graphic) {
		graphics.add(graphic);
		mapView.invalidate();
		return graphics.size() - 1;
	}

	public void removeAll() {
		graphics.clear();
	}

	public List<Graphic> getAllGraphics() {
		return graphics;
	}
}

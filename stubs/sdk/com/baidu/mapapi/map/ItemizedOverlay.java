/* Stand-in for the Baidu map SDK (no registry serves it): a list of markers with one default picture. */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	protected final Drawable defaultMarker;
	protected final MapView mapView;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public boolean removeAll() {
		items.clear();
		return true;
	}

	public int size() {
		return items.size();
	}

	/** The item at index, or null when there is none. */
	public Item getItem(int index) {
		if (index < 0 || index >= items.size())
			return null;
		return items.get(index);
	}

	/** A tap on marker index; subclasses react. */
	protected boolean onTap(int index) {
		return false;
	}

	/** A tap on the map at pt (not on a marker). */
	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}
}

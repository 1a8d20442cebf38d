/* Stand-in for the Baidu map SDK (no registry serves it): the shape of a Graphic (here a poly line). */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {
	private GeoPoint[] points = new GeoPoint[0];

	public void setPolyLine(GeoPoint[] points) {
		this.points = points;
	}

	public GeoPoint[] getPoints() {
		return points;
	}
}

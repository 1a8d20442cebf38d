/* Stand-in for the Baidu location SDK (no registry serves it): one position fix. */
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final float radius;
	private final String addr, city;

	public BDLocation(double latitude, double longitude, float radius, String addr, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.addr = addr;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	/**
	 * Always 0 in this stub, unlike the Baidu SDK, which reports the fix's direction.
	 */
	public float getDerect() {
		return 0f;
	}

	public String getAddrStr() {
		return addr;
	}

	public String getCity() {
		return city;
	}
}

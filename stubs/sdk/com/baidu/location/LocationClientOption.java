/* Stand-in for the Baidu location SDK (no registry serves it): the options the app sets. */
package com.baidu.location;

public class LocationClientOption {
	boolean needAddress = true;

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int ms) {
	}

	public void setAddrType(String type) {
		needAddress = "all".equals(type);
	}

	public void setIsNeedAddress(boolean need) {
		needAddress = need;
	}
}
